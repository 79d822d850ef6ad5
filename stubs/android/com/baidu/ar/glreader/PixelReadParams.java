/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.glreader;

import com.baidu.ar.gldraw2d.models.FrameSize;

public class PixelReadParams {

    private PixelType mPixelFormat;

    private FrameSize mFrameSize;

    private FrameSize mOutputFrameSize;

    public PixelReadParams(PixelType pixelFormat) {
        mPixelFormat = pixelFormat;
    }

    public PixelType getPixelFormat() {
        return mPixelFormat;
    }

    /**
     * Falls back to the output size for the detectors that set only that one.
     */
    public FrameSize getFrameSize() {
        return mFrameSize != null ? mFrameSize : mOutputFrameSize;
    }

    public void setFrameSize(FrameSize frameSize) {
        mFrameSize = frameSize;
    }

    public void setOutputFrameSize(FrameSize outputFrameSize) {
        mOutputFrameSize = outputFrameSize;
    }
}
