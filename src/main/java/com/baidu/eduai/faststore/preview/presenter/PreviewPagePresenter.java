/*
 * Top-level presenter of the preview page: it builds four child presenters, wires them together
 * and forwards view actions and lifecycle calls to the child that owns each one. The cache
 * presenter is built first so that its shared proxy can be passed to the UI and camera presenters.
 * The camera presenter reports shot events to the cache and UI presenters, and the permission
 * presenter reports check results to the camera and UI presenters. It also listens for two album
 * click events on the EventBus, only to record trace points.
 */
package com.baidu.eduai.faststore.preview.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.baidu.ar.face.FaceAr;
import com.baidu.eduai.faststore.preview.PreviewPageContract;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;
import com.baidu.eduai.faststore.preview.model.ArFilterResInfo;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.zhihu.matisse.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍照预览页
 */
public class PreviewPagePresenter extends PreviewPageContract.Presenter {

    private PreviewPageContract.View mViewProxy;
    PermissionPresenter mPermissionPresenter;
    ArPreviewCameraPresenter mCameraPresenter;
    CacheImagePresenter mCacheImagePresenter;
    PreviewUiPresenter mUiPresenter;

    public PreviewPagePresenter(Context context, PreviewPageContract.View viewProxy, Bundle bundle) {
        super(context, bundle);
        mViewProxy = viewProxy;
        // The view gets this presenter before the children exist, so view calls made during
        // construction would reach unwired children.
        mViewProxy.setPresenter(this);

        mCacheImagePresenter = new CacheImagePresenter(context, viewProxy);

        mUiPresenter = new PreviewUiPresenter(context, viewProxy);
        // The UI and camera presenters receive the same proxy instance and read the same count,
        // last image and list.
        mUiPresenter.setCacheImageProxy(mCacheImagePresenter.getCacheImageProxy());

        mCameraPresenter = new ArPreviewCameraPresenter(context, viewProxy);
        mCameraPresenter.setCacheImageProxy(mCacheImagePresenter.getCacheImageProxy());

        // The cache presenter receives each finished shot this way and stores it; the UI presenter
        // is notified as well.
        mCameraPresenter.registerICameraStateCallback(mCacheImagePresenter);
        mCameraPresenter.registerICameraStateCallback(mUiPresenter);
        mPermissionPresenter = new PermissionPresenter(context, viewProxy);

        mPermissionPresenter.registerPermissionCheckListener(mCameraPresenter);
        mPermissionPresenter.registerPermissionCheckListener(mUiPresenter);

        // Added as children of the base presenter, apart from the explicit start and destroy calls
        // below.
        addChild(mPermissionPresenter);
        addChild(mCameraPresenter);
        addChild(mUiPresenter);
        addChild(mCacheImagePresenter);
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
        // Starts each child in this order; the cache presenter starts last, and only then do its
        // folders and executor exist for shots.
        mCameraPresenter.start();
        mUiPresenter.start();
        mPermissionPresenter.start();
        mCacheImagePresenter.start();
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        mCameraPresenter.destroy();
        mUiPresenter.destroy();
        mPermissionPresenter.destroy();
        mCacheImagePresenter.destroy();
    }

    // 相册完成点击埋点
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumFinishClickEvent(Event.PreviewAlbumFinishClickEvent clickEvent) {
        // Event here is the picker library's event type imported above, not the app's own Event
        // class used by the other presenters.
        EventTraceLog.onTracePoint108();
    }

    // 相册预览点击埋点
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumPreviewClickEvent(Event.PreviewAlbumPreviewClickEvent clickEvent) {
        EventTraceLog.onTracePoint109();
    }

    @Override
    public void onFlashClick(View v) {
        mCameraPresenter.onFlashClick(v);
    }

    @Override
    public int getFlashState() {
        return mCameraPresenter.getFlashState();
    }

    @Override
    public void onTakePicClick() {
        // The shot comes back to the cache presenter through the camera-state callback wired in
        // the constructor, not through this call.
        mCameraPresenter.onTakePicClick();
    }

    @Override
    public void onTakeFinishClick() {
        // The cache presenter ends its session separately, when the finish-click event arrives on
        // the EventBus.
        mUiPresenter.onTakeFinishClick();
    }

    @Override
    public void onCloseViewClick() {
        mUiPresenter.onCloseViewClick();
    }

    @Override
    public void onAlbumViewClick() {
        mUiPresenter.onAlbumViewClick();
    }

    @Override
    public void onCameraConvertViewClick() {
        mCameraPresenter.onCameraConvertViewClick();
    }

    @Override
    public void onArFilterViewClick() {
        mUiPresenter.onArFilterViewClick();
    }

    @Override
    public void onArCaseViewClick() {
        mUiPresenter.onArCaseViewClick();
    }

    @Override
    public void onArBeautyViewClick() {
        mUiPresenter.onArBeautyViewClick();
    }

    @Override
    public void onArFilterItemClick(ArFilterResInfo arEffectInfo) {
        mCameraPresenter.onArFilterItemClick(arEffectInfo);
    }

    @Override
    public void onBeautyProgressChanged(FaceAr.FaceBeautyType beauty, float progress) {
        mCameraPresenter.onBeautyProgressChanged(beauty, progress);
    }

    @Override
    public void onMaskClicked(ArFaceCaseResInfo faceCaseResInfo) {
        mCameraPresenter.onMaskClicked(faceCaseResInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the permission presenter gets these results, and it acts only on its own request
        // code.
        mPermissionPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onOrientationChanged(int preOrientation) {
        // The camera and UI presenters both receive the previous orientation.
        mCameraPresenter.onOrientationChanged(preOrientation);
        mUiPresenter.onOrientationChanged(preOrientation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the cache presenter gets activity results, and it handles only album-picker results
        // with an OK code.
        mCacheImagePresenter.onActivityResult(requestCode, resultCode, data);
    }
}
