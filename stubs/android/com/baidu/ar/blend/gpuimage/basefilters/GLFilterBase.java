/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.blend.gpuimage.basefilters;

import android.graphics.PointF;

import java.nio.FloatBuffer;

/**
 * Builds no GL program: the hooks and setters do nothing.
 */
public class GLFilterBase {

    protected int width;

    protected int height;

    protected FloatBuffer drawTextureBuffer;

    public GLFilterBase() {
    }

    public GLFilterBase(String vertexShader, String fragmentShader) {
    }

    protected void onInit() {
    }

    protected void onDestroy() {
    }

    public void onDraw(int textureId, int frameBufferId) {
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getProgram() {
        return 0;
    }

    protected void runOnDraw(Runnable runnable) {
    }

    public void setFloat(int location, float value) {
    }

    public void setInteger(int location, int value) {
    }

    public void setPoint(int location, PointF point) {
    }

    public void setMvpMatrix(float[] mvpMatrix) {
    }
}
