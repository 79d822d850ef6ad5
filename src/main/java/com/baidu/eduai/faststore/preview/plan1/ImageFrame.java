package com.baidu.eduai.faststore.preview.plan1;

import android.graphics.Bitmap;

/**
 * A captured frame: its bitmap and size.
 */
public class ImageFrame {
    private Bitmap mBitmap;
    private final int mWidth;
    private final int mHeight;

    public ImageFrame(Bitmap bitmap, int width, int height) {
        mBitmap = bitmap;
        mWidth = width;
        mHeight = height;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void release() {
        mBitmap = null;
    }
}
