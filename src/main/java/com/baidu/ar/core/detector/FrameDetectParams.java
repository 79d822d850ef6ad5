package com.baidu.ar.core.detector;

import com.baidu.ar.gldraw2d.models.Texture;

/**
 * Define parameters of detection based frame.
 * <p/>
 */
public class FrameDetectParams extends DetectParams {

    /* data of texture. */
    private Texture mTexture;

    /**
     * Get data of texture.
     *
     * @return data of texture.
     */
    public Texture getTexture() {
        return mTexture;
    }

    /**
     * Set data of texture.
     *
     * @param texture data of texture.
     */
    public void setTexture(Texture texture) {
        // The reference is stored as is. Null is accepted.
        mTexture = texture;
    }
}
