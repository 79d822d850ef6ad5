// Stand-in for the Baidu AR SDK's DuMixSource (outside SDK): the camera input of the AR engine.
package com.baidu.ar;

import android.graphics.SurfaceTexture;

/**
 * Stores what it is given; this stub has no getters, so nothing reads the values back.
 */
public class DuMixSource {
    private SurfaceTexture mCameraSource;
    private int mSourceWidth;
    private int mSourceHeight;
    private String mArKey;
    private int mArType;
    private String mResFilePath;
    private boolean mFrontCamera;

    public DuMixSource(SurfaceTexture cameraSource, int width, int height) {
        mCameraSource = cameraSource;
        mSourceWidth = width;
        mSourceHeight = height;
    }

    public void setArKey(String arKey) {
        mArKey = arKey;
    }

    public void setArType(int arType) {
        mArType = arType;
    }

    public void setResFilePath(String resFilePath) {
        mResFilePath = resFilePath;
    }

    public void setFrontCamera(boolean frontCamera) {
        mFrontCamera = frontCamera;
    }
}
