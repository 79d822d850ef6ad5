/*
 * Is told when the AR and camera drawing surfaces are created or change, with each surface texture
 * and its width and height.
 */
package com.baidu.eduai.faststore.preview.ar.draw;

import android.graphics.SurfaceTexture;

public interface ARRenderCallback {
    public void onARDrawerCreated(SurfaceTexture surfaceTexture, SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener, int width, int height);
    public void onARDrawerChanged(SurfaceTexture surfaceTexture, int width, int height);

    public void onCameraDrawerCreated(SurfaceTexture surfaceTexture, int width, int height);
}
