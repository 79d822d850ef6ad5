/*
 * Forwards the two ExportPreviewCameraProxyInterface methods to the wrapped
 * ArPreviewCameraPresenter, letting callers typed by that interface reach its GL surface and
 * readiness check.
 */
package com.baidu.eduai.faststore.preview.presenter;

import android.opengl.GLSurfaceView;

import com.baidu.eduai.faststore.preview.ar.ExportPreviewCameraProxyInterface;

/**
 * 只对ExportPreviewCameraProxyInterface暴露外部接口
 */
public class ArPreviewCameraPresenterProxy implements ExportPreviewCameraProxyInterface {

    ArPreviewCameraPresenter mProxy;

    public ArPreviewCameraPresenterProxy(ArPreviewCameraPresenter proxy) {
        mProxy = proxy;
    }

    @Override
    public GLSurfaceView getGLSurfaceView() {
        return mProxy.getGLSurfaceView();
    }

    @Override
    public boolean permissionPassedAndResReady() {
        return mProxy.permissionPassedAndResReady();
    }
}
