// Stand-in for the Baidu AR SDK's DuMixTarget (outside SDK): the output surface of the AR engine.
package com.baidu.ar;

import android.graphics.SurfaceTexture;

/**
 * Holds the output surface, listener and size; setTargetSize is package-private, so within this
 * package it is changed through ARController.reSetup.
 */
public class DuMixTarget {
    private SurfaceTexture mDrawTarget;
    private SurfaceTexture.OnFrameAvailableListener mFrameListener;
    private int mTargetWidth;
    private int mTargetHeight;
    private boolean mIsCameraTarget;

    public DuMixTarget(SurfaceTexture drawTarget, SurfaceTexture.OnFrameAvailableListener frameListener,
            int width, int height, boolean isCameraTarget) {
        mDrawTarget = drawTarget;
        mFrameListener = frameListener;
        mTargetWidth = width;
        mTargetHeight = height;
        mIsCameraTarget = isCameraTarget;
    }

    void setTargetSize(SurfaceTexture drawTarget, int width, int height) {
        mDrawTarget = drawTarget;
        mTargetWidth = width;
        mTargetHeight = height;
    }

    public int getTargetWidth() {
        return mTargetWidth;
    }

    public int getTargetHeight() {
        return mTargetHeight;
    }
}
