/*
 * Describes where DuMixCore renders its output: a SurfaceTexture to draw into plus its width and
 * height, each stored as given and returned unchanged.
 */
package com.baidu.ar.core;

import android.graphics.SurfaceTexture;

/**
 * DuMixCore的数据输出载体<br>
 */
public class DuMixCoreTarget {
    /**
     * Dimensions default to 0 and the surface to null until their setters run.
     */
    private int mTargetHeight;
    private SurfaceTexture mTargetSurface;
    private int mTargetWidth;


    /**
     * @return 渲染目标Surface
     */
    public SurfaceTexture getOutputSurface() {
        return mTargetSurface;
    }


    /**
     * @return 渲染目标高
     */
    public int getTargetHeight() {
        return mTargetHeight;
    }


    /**
     * @return 渲染目标宽
     */
    public int getTargetWidth() {
        return mTargetWidth;
    }


    /**
     * 设置输出的渲染Surface
     */
    public void setOutputSurface(SurfaceTexture outputSurface) {
        this.mTargetSurface = outputSurface;
    }


    /**
     * 设置输出的渲染的高
     */
    public void setTargetHeight(int targetHeight) {
        this.mTargetHeight = targetHeight;
    }


    /**
     * 设置输出的渲染的宽
     */
    public void setTargetWidth(int targetWidth) {
        this.mTargetWidth = targetWidth;
    }
}
