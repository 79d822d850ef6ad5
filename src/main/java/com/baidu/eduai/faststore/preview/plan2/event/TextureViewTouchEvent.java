package com.baidu.eduai.faststore.preview.plan2.event;

/**
 * Touch events on the camera preview.
 */
public class TextureViewTouchEvent {
    public static class TextureClick {
        public final float x;
        public final float y;

        public TextureClick(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
