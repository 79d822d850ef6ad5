/*
 * Describes where DuMixCore input comes from: the device camera, marked by the camera flag
 * together with a front-camera choice, or a SurfaceTexture supplied by the caller, along with the
 * source width and height. Every field is a plain value written and read through a matching setter
 * and getter, with no checks between them.
 */
package com.baidu.ar.core;

import android.graphics.SurfaceTexture;

/**
 * DuMixCore的数据源载体<br />
 * 包括摄像头源或纹理Surface源<br />
 */
public class DuMixCoreSource {
    /**
     * Defaults to false; nothing here stops the camera flag and a source surface from both being
     * set at once.
     */
    private boolean mCameraSource;
    /**
     * Defaults to the back camera unless setFrontCamera(true) is called.
     */
    private boolean mFrontCamera = false;
    /**
     * Width and height default to 0 and the surface to null until their setters run.
     */
    private int mSourceHeight;
    private SurfaceTexture mSourceSurface;
    private int mSourceWidth;


    /**
     * @return 数据源的高
     */
    public int getSourceHeight() {
        return mSourceHeight;
    }


    /**
     * @return 数据源的SurfaceTexture
     */
    public SurfaceTexture getSourceSurface() {
        return mSourceSurface;
    }


    /**
     * @return 数据源的宽
     */
    public int getSourceWidth() {
        return mSourceWidth;
    }


    /**
     * @return 用户是否使用摄像头作为数据源<br />
     * true, 使用摄像头作为数据源
     */
    public boolean isCameraSource() {
        return mCameraSource;
    }


    /**
     * @return 前置相机
     */
    public boolean isFrontCamera() {
        return mFrontCamera;
    }


    /**
     * 使用系统摄像头数据作为数据源
     */
    public void setCameraSource(boolean cameraSource) {
        this.mCameraSource = cameraSource;
    }


    /**
     * 设置是否前置相机
     */
    public void setFrontCamera(boolean isFrontCamera) {
        this.mFrontCamera = isFrontCamera;
    }


    /**
     * 设置数据源的高
     */
    public void setSourceHeight(int sourceHeight) {
        this.mSourceHeight = sourceHeight;
    }


    /**
     * 设置数据源的SurfaceTexture
     */
    public void setSourceSurface(SurfaceTexture sourceSurface) {
        this.mSourceSurface = sourceSurface;
    }


    /**
     * 设置数据源的宽
     */
    public void setSourceWidth(int sourceWidth) {
        this.mSourceWidth = sourceWidth;
    }
}
