/*
 * Holds one image frame as a raw byte array plus its timestamp, both given to the constructor, and
 * a width and height that are only filled in through their setters.
 */
package com.baidu.ar.cloud.detector;

/**
 * 图像帧
 */
public class CloudFrame {

    /**
     * The array reference is kept as given; width and height stay 0 until setWidth and setHeight
     * are called.
     */
    public CloudFrame(byte[] data, long timestamp) {
        this.mData = data;
        this.mTimestamp = timestamp;
    }

    private byte[] mData;
    private int mHeight;
    private long mTimestamp;
    private int mWidth;

    public byte[] getData() {
        return mData;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }
}
