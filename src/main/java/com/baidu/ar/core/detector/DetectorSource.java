package com.baidu.ar.core.detector;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import com.baidu.ar.gldraw2d.models.FrameSize;

/**
 * Define information of detection source.
 * <p/>
 */
public class DetectorSource {

  /* shared EGL context. */
  private EGLContext mSharedEGLContext;

  /* id of texture. */
  private int mTextureId = -1;

  /* surface texture. */
  private SurfaceTexture mSurfaceTexture;

  /**
   * The three constructors fill different fields. A texture id of -1 means no texture was given.
   */
  private boolean mCameraSource;

  private FrameSize mFrameSize;

  /**
   * Only the surface texture is set here; the EGL context stays null and the texture id stays -1.
   */
  public DetectorSource(SurfaceTexture surfaceTexture, boolean isCameraSource, FrameSize frameSize) {
    this.mSurfaceTexture = surfaceTexture;
    this.mCameraSource = isCameraSource;
    this.mFrameSize = frameSize;
  }

  public DetectorSource(EGLContext sharedEGLContext, int textureId, boolean isCameraSource, FrameSize frameSize) {
    this.mSharedEGLContext = sharedEGLContext;
    this.mTextureId = textureId;
    this.mCameraSource = isCameraSource;
    this.mFrameSize = frameSize;
  }

  /**
   * Only the camera flag and frame size are set; the texture fields keep null and -1.
   */
  public DetectorSource(boolean isCameraSource, FrameSize frameSize) {
    this.mCameraSource = isCameraSource;
    this.mFrameSize = frameSize;
  }

  public FrameSize getFrameSize() {
    return mFrameSize;
  }

  /**
   * Get shared EGL context.
   *
   * @return EGL context shared by sources.
   */
  public EGLContext getSharedEGLContext() {
    return mSharedEGLContext;
  }

  /**
   * Get surface texture of source.
   *
   * @return surface texture of source.
   */
  public SurfaceTexture getSurfaceTexture() {
    return mSurfaceTexture;
  }

  /**
   * Get identifier of texture.
   *
   * @return identifier of texture.
   */
  public int getTextureId() {
    return mTextureId;
  }

  public boolean isCameraSource() {
    return mCameraSource;
  }

  /**
   * All fields return to their defaults, including a texture id of -1. This only drops references;
   * the texture and context objects are not released here.
   */
  public void release() {
    mSharedEGLContext = null;
    mTextureId = -1;
    mSurfaceTexture = null;
    mCameraSource = false;
    mFrameSize = null;
  }

  public void setCameraSource(boolean isCameraSource) {
    this.mCameraSource = isCameraSource;
  }

  public void setFrameSize(FrameSize frameSize) {
    this.mFrameSize = frameSize;
  }

  /**
   * Set shared EGL context.
   *
   * @param eglContext EGL context shared by sources.
   */
  public void setSharedEGLContext(EGLContext eglContext) {
    mSharedEGLContext = eglContext;
  }

  /**
   * Set surface texture of source.
   *
   * @param surfaceTexture surface texture of source
   */
  public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
    mSurfaceTexture = surfaceTexture;
  }

  /**
   * Set identifier of texture.
   *
   * @param textureId identifier of texture.
   */
  public void setTextureId(int textureId) {
    mTextureId = textureId;
  }
}
