/*
 * Extends the detector build parameters with a frame cache size and the frame width and height,
 * all plain values with matching getters and setters. The detector type given to the constructor
 * is held by the superclass.
 */
package com.baidu.ar.cloud.detector;

import com.baidu.ar.core.builders.DetectorBuilder;
import com.baidu.ar.core.builders.DetectorParams;

public class CloudParams extends DetectorParams {

    /**
     * Cache size used when setCacheSize is never called; the frame width and height have no such
     * default and start at 0.
     */
    private static final int DEFAULT_CACHE_SIZE = 5;

    private int mCacheSize = DEFAULT_CACHE_SIZE;
    private int mFrameHeight;
    private int mFrameWidth;


    public CloudParams(DetectorBuilder.Type type) {
        super(type);
    }


    public int getCacheSize() {
        return mCacheSize;
    }


    public int getFrameHeight() {
        return mFrameHeight;
    }


    public int getFrameWidth() {
        return mFrameWidth;
    }


    /**
     * Both type overrides only forward to the superclass and change nothing about how the type is
     * stored.
     */
    @Override
    public DetectorBuilder.Type getType() {
        return super.getType();
    }


    public void setCacheSize(int cacheSize) {
        this.mCacheSize = cacheSize;
    }


    public void setFrameHeight(int height) {
        this.mFrameHeight = height;
    }


    public void setFrameWidth(int width) {
        this.mFrameWidth = width;
    }


    @Override
    public void setType(DetectorBuilder.Type type) {
        super.setType(type);
    }
}
