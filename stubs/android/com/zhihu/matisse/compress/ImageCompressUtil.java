// Stand-in for the customised Matisse fork's ImageCompressUtil: the stand-in picker hands back the
// original files and makes no compressed copies, so there is nothing to clear.
package com.zhihu.matisse.compress;

public class ImageCompressUtil {
    private static final ImageCompressUtil sInstance = new ImageCompressUtil();

    public static ImageCompressUtil getInstance() {
        return sInstance;
    }

    public void clearCompressedImages() {
    }
}
