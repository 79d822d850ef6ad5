/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.glreader;

import java.nio.ByteBuffer;

public class PixelFrame {

    private PixelType mPixelType;

    private ByteBuffer mPixelData;

    private int mWidth;

    private int mHeight;

    private long mTimestamp;

    private boolean mFrontCamera;

    public PixelFrame(PixelType pixelType, ByteBuffer pixelData, int width, int height) {
        mPixelType = pixelType;
        mPixelData = pixelData;
        mWidth = width;
        mHeight = height;
    }

    public ByteBuffer getPixelData() {
        return mPixelData;
    }

    /**
     * Same as getPixelData; MdlDetector uses this name.
     */
    public ByteBuffer getPixels() {
        return mPixelData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public void setFrontCamera(boolean frontCamera) {
        mFrontCamera = frontCamera;
    }
}
