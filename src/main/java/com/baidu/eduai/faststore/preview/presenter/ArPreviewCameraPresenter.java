/*
 * Drives the AR camera preview page: it connects the page view, an ArCameraCtrWrapper that owns
 * the camera and effects, permission results, EventBus events and a list of ICameraStateCallback
 * listeners. start must run first, because it creates the wrapper and registers for events;
 * destroy undoes both. The camera starts only once a permission state of 0 or 2 meets ready AR
 * resources, whichever of the two arrives last. A shutter click is debounced and capped by the
 * image count, then captured through the wrapper, and each result is broadcast to listeners as an
 * ImageInfoFd. Selecting a mask downloads its resources when they are missing or failed their
 * check, then switches the effect.
 */
package com.baidu.eduai.faststore.preview.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.baidu.ar.TakePictureCallback2;
import com.baidu.ar.face.FaceAr;
import com.baidu.ar.util.NetworkUtil;
import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.preview.PreviewPageContract;
import com.baidu.eduai.faststore.preview.ar.ArCameraCtrWrapper;
import com.baidu.eduai.faststore.preview.ar.ArConfig;
import com.baidu.eduai.faststore.preview.ar.ArFaceDownloadManager;
import com.baidu.eduai.faststore.preview.ar.ArResourceInit;
import com.baidu.eduai.faststore.preview.ar.ExportPreviewCameraProxyInterface;
import com.baidu.eduai.faststore.preview.model.ArFaceCaseResInfo;
import com.baidu.eduai.faststore.preview.model.ArFilterResInfo;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.preview.plan1.ImageFrame;
import com.baidu.eduai.faststore.preview.plan1.OnFrameAvailableListener;
import com.baidu.eduai.faststore.preview.plan1.camera.ICameraControl;
import com.baidu.eduai.faststore.preview.plan2.event.TextureViewTouchEvent;
import com.baidu.eduai.faststore.preview.task.AsyncTaskManager;
import com.baidu.eduai.faststore.preview.task.YAsyncTask;
import com.baidu.eduai.faststore.preview.view.PreviewActivity;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 前后置AR拍照特效主页面Presenter
 */
public class ArPreviewCameraPresenter extends PreviewPageContract.PreviewOperationPresenter
        implements PermissionPresenter.PermissionCheckListener, OnFrameAvailableListener,
        ICameraControl.ICaptureStateCallback, ExportPreviewCameraProxyInterface {

    /**
     * Display rotation in degrees, from start or onOrientationChanged; only used to tag the
     * shutter trace event.
     */
    private int mLastRotation;
    private Bundle mExtras;
    private int mFrom;
    private WindowManager mWm;
    /**
     * Main-thread handler used to delay the capture after the flash is switched on.
     */
    private Handler mH;

    private CacheImagePresenter.CacheImageProxy mCacheImageProxy;
    private ArCameraCtrWrapper mArCtrWrapper;

    private PreviewPageContract.View mViewProxy;
    private ArPreviewCameraPresenterProxy mSelfProxy;

    private List<ICameraStateCallback> mTakeCallbacks = new ArrayList<ICameraStateCallback>();

    /**
     * Last permission result; 0 and 2 count as granted, so the initial 3 blocks capture until
     * onPermissionResult arrives.
     */
    private int mPermissionCheckState = 3;
    /**
     * Latest mask the user picked, so a download that finishes after another pick does not switch
     * to a stale case.
     */
    private String mCurrentSelectedArFaceCaseId;

    /**
     * Set when the finish event arrives; while set, captured images are dropped instead of
     * delivered. onPageResume clears it.
     */
    private volatile boolean mIsTakeFinishEndingState = false;
    /**
     * Busy flag that rejects new shutter clicks while a capture is pending; cleared by the capture
     * callbacks or after the interval below.
     */
    private volatile AtomicBoolean mHasTakingPicture = new AtomicBoolean(false);

    private static final int MAX_TAKING_PICTURE_INTERVAL = 2 * 1000;
    public static final int MAX_IMAGE = 99;

    private volatile long mLastTakingPictureTs;

    public ArPreviewCameraPresenter(Context context, PreviewPageContract.View proxy) {
        super(context);

        this.mViewProxy = proxy;
        mSelfProxy = new ArPreviewCameraPresenterProxy(this);
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mH = new Handler(Looper.getMainLooper());
    }

    @Override
    public void start() {

        // The wrapper gets the narrow proxy rather than this presenter, so it only sees the
        // surface and readiness calls.
        mArCtrWrapper = new ArCameraCtrWrapper(mContext, mSelfProxy);

        EventBus.getDefault().register(this);

        mPermissionCheckState = 3;

        // getRotation returns an index 0 to 3, so multiplying by 90 gives degrees, e.g. index 1
        // gives 90.
        mLastRotation = mWm.getDefaultDisplay().getRotation() * 90;

        mExtras = mViewProxy.getExtrasData();
        // Source page decides whether images held for the incoming list count toward the MAX_IMAGE
        // limit.
        mFrom = mExtras.getInt(PreviewActivity.KEY_FROM_SOURCE);

        notifyCameraConvert(mArCtrWrapper.isOpenFrontCamera());
        boolean flashOff = mArCtrWrapper.getFlashOffState();
        // Flash mode is 0 when the wrapper reports flash off and 4 otherwise, the same mapping
        // used throughout.
        notifyFlashChanged(flashOff ? 0 : 4);
    }

    @Override
    public void destroy() {

        mArCtrWrapper.onDestroy();

        EventBus.getDefault().unregister(this);

        mTakeCallbacks.clear();
    }

    @Override
    public void onFlashClick(View view) {

        // Flash is ignored for the front camera, so the button state is left unchanged there.
        if (!mArCtrWrapper.isOpenFrontCamera()) {
            // The view tag holds the mode currently shown, and it is toggled; e.g. tag 0 becomes
            // 4, which turns the wrapper flash on.
            int mode = (int) view.getTag();
            mode = transformFlashState(mode);
            notifyFlashChanged(mode);

            mArCtrWrapper.setCameraFlashMode(mode == 4);
        }
    }

    @Override
    public void onCameraConvertViewClick() {
        mArCtrWrapper.switchCamera();
        // Listeners learn the new facing first; flash state is only resent for the back camera,
        // where it applies.
        notifyCameraConvert(mArCtrWrapper.isOpenFrontCamera());

        if (!mArCtrWrapper.isOpenFrontCamera()) {
            boolean flashOff = mArCtrWrapper.getFlashOffState();
            notifyFlashChanged(flashOff ? 0 : 4);
        }
        EventTraceLog.onTracePoint112();
    }

    @Override
    public int getFlashState() {
        return mArCtrWrapper.getFlashOffState() ? 0 : 4;
    }

    @Override
    public void onTakePicClick() {

        // If a capture never reports back, the busy flag is forced clear after 2000 ms; e.g. a
        // shot at 10000 with no callback blocks a click at 11500 but allows one at 12100. Math.abs
        // also covers a clock set backwards.
        long curr = System.currentTimeMillis();
        if (Math.abs(curr - mLastTakingPictureTs) > MAX_TAKING_PICTURE_INTERVAL) {
            mHasTakingPicture.set(false);
        }

        // Capture needs a granted permission state (0 only here) and no pending capture.
        if (mPermissionCheckState == 0 && !mHasTakingPicture.get()) {

            Logger.i("---->>>onTakePicClick-----");

            // At the limit, a tip dialog is shown instead; its button closes the dialog and
            // restores the preview tip for the current facing.
            if (getTakeCacheSize() >= MAX_IMAGE) {
                mViewProxy.showSubmitTipsFragment(mContext.getString(R.string.ea_ft_preview_take_tips4),
                        "", mContext.getString(R.string.ea_ft_ikonw), false, true, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mViewProxy.dismissSubmitTipsFragment();
                                mViewProxy.showPreviewTipsView("", mArCtrWrapper.isOpenFrontCamera());
                            }
                        });
            } else {

                // Timestamp and busy flag are set before the async capture so a rapid second click
                // is rejected.
                mLastTakingPictureTs = curr;
                mHasTakingPicture.set(true);

                notifyTakePictureStarting();

                // Flash is used only on the back camera with flash not off.
                final boolean useFlash = !mArCtrWrapper.getFlashOffState() && !mArCtrWrapper.isOpenFrontCamera();

                if (useFlash) {
                    // Flash is lit before the capture is posted; the 600 ms delay below gives it
                    // time before the shot, and with no flash the capture is posted with no delay.
                    mArCtrWrapper.openCameraFlash();
                }

                mH.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mArCtrWrapper.takePicture(new TakePictureCallback2() {
                            @Override
                            public void onPictureTake(boolean result, final Bitmap bitmap) {

                                Logger.i("--->>onTakePicClick onPictureTake result:" + result);
                                // Flash is closed whether the capture succeeded or not.
                                if (useFlash) {
                                    mArCtrWrapper.closeCameraFlash();
                                }

                                if (result) {
                                    // The count is checked again because images may have been
                                    // added between the click and this callback.
                                    if (getTakeCacheSize() >= MAX_IMAGE) {
                                        Logger.i("--->>onPictureTake max:" + MAX_IMAGE);
                                        return;
                                    }

                                    final ImageInfoFd imageInfoFd = new ImageInfoFd(bitmap, bitmap.getWidth(), bitmap.getHeight());
                                    if (!mIsTakeFinishEndingState) {
                                        notifyTakePictureFinished(imageInfoFd);
                                    }
                                }
                                // The busy flag is cleared on every path except the over-limit
                                // return, where the 2000 ms timeout clears it on the next click.
                                mHasTakingPicture.set(false);
                            }
                        });

                    }
                }, useFlash ? 600 : 0);

                // Rotation of 90 or 270 degrees is traced as 1, any other value as 0.
                EventTraceLog.onTakePicClick((mLastRotation == 90 || mLastRotation == 270) ? 1 : 0);
            }
        }
    }

    @Override
    protected void onPageResume() {

        Logger.i("--->>>PreviewCameraPresenter onPageResume");

        // Returning to the page clears a capture left pending and re-enables delivery after a
        // finish event.
        mHasTakingPicture.set(false);
        mIsTakeFinishEndingState = false;
        mArCtrWrapper.onResume();
    }

    @Override
    protected void onPageStop() {
        Logger.i("--->>>PreviewCameraPresenter onPageStop");
        mArCtrWrapper.onStop();
    }

    @Override
    public void onPermissionResult(int state, List<String> permissions) {

        Logger.i("--->>>PreviewCameraPresenter onPermissionResult result:" + state);
        this.mPermissionCheckState = state;

        // When resources are not ready, init state 0 starts loading local resources and the camera
        // waits for onArLocalResourceInitStateEvent; state 2 starts the camera now and clears any
        // mask; other states do nothing.
        if (state == 0 || state == 2) {
            if (ArResourceInit.getInstance().checkArResReady()) {
                mArCtrWrapper.onPermissionPassedAndResReady();
            } else {
                int arInitState = ArResourceInit.getInstance().getIfArResInitState();
                if (arInitState == 0) {
                    ShowToastUtil.showToast(mContext, "资源初始化中...");
                    ArResourceInit.getInstance().initArLocalSdResource(mContext);
                } else if (arInitState == 2) {
                    mArCtrWrapper.onPermissionPassedAndResReady();
                    mArCtrWrapper.clearFaceMask();
                }
            }
        }
    }

    @Override
    public void onRejectPermission(int state, List<String> permissionGroups) {
        this.mPermissionCheckState = state;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mLastRotation = orientation;
    }

    @Override
    public void onFrameAvailable(ImageFrame frame) {

        Logger.i("--->>onFrameAvailable-----");

        // Any frame callback ends the pending capture, even a null frame.
        mHasTakingPicture.set(false);

        if (frame == null) {
            Logger.i("--->>onFrameAvailable frame is null");
        } else {

            if (getTakeCacheSize() >= MAX_IMAGE) {
                Logger.i("--->>onFrameAvailable max:" + MAX_IMAGE);
                // Every non-null frame is released on each path, including the early returns.
                frame.release();
                return;
            }

            if (mIsTakeFinishEndingState) {
                Logger.i("--->>onFrameAvailable mIsTakeFinishEndingState");
                frame.release();
                return;
            }

            // The ImageInfoFd is built before the frame is released.
            final ImageInfoFd imageInfoFd = new ImageInfoFd(frame);
            frame.release();

            if (!mIsTakeFinishEndingState) {
                notifyTakePictureFinished(imageInfoFd);
            }
        }
    }

    @Override
    public void onCaptureCompleted() {
        Logger.i("--->>onCaptureCompleted-----");
        mHasTakingPicture.set(false);
    }

    /**
     * Toggles between 4 and 0; any unexpected value maps to 0.
     */
    private int transformFlashState(int flashState) {
        int mode;
        switch (flashState) {
            case 4:
                mode = 0;
                break;
            case 0:
                mode = 4;
                break;
            default:
                mode = 0;
                break;
        }
        return mode;
    }

    /**
     * Counts cached images plus, unless the page was opened from NOTE_PAGE_SOURCE, the images held
     * under the extras key image_list_id; e.g. 90 cached and 9 held gives 99, which reaches
     * MAX_IMAGE. mCacheImageProxy must be set through setCacheImageProxy before this is called, as
     * it is used without a null check.
     */
    private int getTakeCacheSize() {
        int size = mCacheImageProxy.getCacheImageCount();
        if (mFrom != PreviewActivity.NOTE_PAGE_SOURCE) {
            String dataId = mExtras.getString("image_list_id");
            if (!TextUtils.isEmpty(dataId)) {
                ArrayList<ImageInfoFd> list = ImageDataHolder.getInstance().getData(dataId, true);
                if (list != null) {
                    size += list.size();
                }
            }
        }
        return size;
    }

    public GLSurfaceView getGLSurfaceView() {
        return mViewProxy.getPreview();
    }

    /**
     * Called by the wrapper through the proxy: true only when the permission state is 0 or 2 and
     * AR resources are ready.
     */
    public boolean permissionPassedAndResReady() {

        boolean flag = false;

        if (mPermissionCheckState == 0 || mPermissionCheckState == 2) {
            flag = true;
        }

        if (flag) {
            if (!ArResourceInit.getInstance().checkArResReady()) {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public void onArFilterItemClick(ArFilterResInfo item) {
        if (item != null) {
            // Filter 500001 is applied with an explicit value of 0; other filters use the
            // wrapper's single-argument call.
            if (item.filterId == 500001) {
                mArCtrWrapper.adjustFaceFilter(item.filterId, 0f);
            } else {
                mArCtrWrapper.adjustFaceFilter(item.filterId);
            }
            EventTraceLog.onTracePoint116("" + item.filterId, item.filterName);
        }
    }

    @Override
    public void onBeautyProgressChanged(FaceAr.FaceBeautyType beautyType, float value) {
        mArCtrWrapper.adjustFaceBeautyValueWithType(beautyType, value);
    }

    @Override
    public void onMaskClicked(ArFaceCaseResInfo item) {
        // A null item or id "-1" removes the current mask and refreshes the sticker list.
        if (item == null || "-1".equals(item.id)) {
            mArCtrWrapper.clearFaceMask();
            mViewProxy.onRefreshArStickerView();
        } else {
            checkCase(item);
            EventTraceLog.onTracePoint114("" + item.arType, item.name);
        }
    }

    private void checkCase(ArFaceCaseResInfo info) {
        if (mArCtrWrapper != null) {
            if (info == null) {
                mArCtrWrapper.clearFaceMask();
                return;
            }

            // Each case has its own folder named by its id under AR_SOURCE_FULL_PATH.
            String savePath = ArConfig.AR_SOURCE_FULL_PATH + info.id;
            mCurrentSelectedArFaceCaseId = info.id;

            boolean needDownload = false;

            File file = new File(savePath);
            // A missing or empty folder forces a download; the folder is created first. An
            // existing folder is reused only if the item's MD5 check passed, otherwise it is
            // downloaded again.
            if (!file.exists() || file.listFiles().length < 1) {
                needDownload = true;
                file.mkdirs();
            }

            if (needDownload) {
                downloadCase(info, savePath);
            } else {
                if (info.getCheckMd5Result() == true) {
                    changeCase(info);
                } else {
                    downloadCase(info, savePath);
                }
            }
        }
    }

    private void downloadCase(final ArFaceCaseResInfo res, final String savePath) {
        // Without a network or with a null item, failure is reported at once and no task runs.
        if (NetworkUtil.isNetworkConnected(mContext) && res != null) {
            mViewProxy.onShowArStickerDownLoading(res);
            YAsyncTask downloadTask = new YAsyncTask<Object, Object, Boolean>() {
                @Override
                protected Boolean doInBackground(Object[] params) {
                    // Runs off the main thread through AsyncTaskManager.doNet; the Boolean result
                    // drives onPostExecute.
                    return ArFaceDownloadManager.getInstance().faceDownloadResource(res, savePath);
                }

                @Override
                protected void onPostExecute(Boolean isDownloadSucced) {
                    super.onPostExecute(isDownloadSucced);
                    if (isDownloadSucced) {
                        mViewProxy.onShowArStickerDownLoadSucceed(res, true);
                        // Marks the item as checked so the next pick applies it without another
                        // download.
                        res.setCheckMd5Result(true);
                        // Applies the downloaded case only if it is still the latest selection.
                        if (res.id.equals(mCurrentSelectedArFaceCaseId)) {
                            changeCase(res);
                        }
                    } else {
                        mViewProxy.onShowArStickerDownLoadSucceed(res, false);
                    }
                }
            };
            AsyncTaskManager.doNet(downloadTask);
        } else {
            mViewProxy.onShowArStickerDownLoadSucceed(res, false);
        }
    }

    private void changeCase(ArFaceCaseResInfo info) {
        if (info != null) {
            mViewProxy.onChangeCase();
            if (info != null) {
                // An empty resPath passes null; otherwise the path is prefixed with
                // AR_SOURCE_ROOT_PATH.
                mArCtrWrapper.switchCase(info.id, info.arType, TextUtils.isEmpty(info.resPath) ? null : ArConfig.AR_SOURCE_ROOT_PATH + info.resPath);
            }
        }
    }

    /**
     * EventBus delivers these handlers on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakeFinishClickEvent(Event.PreviewTakeFinishClickEvent event) {
        Logger.i("--->>>PreviewCameraPresenter###onResetPreviewEvent");
        mIsTakeFinishEndingState = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextureClick(final TextureViewTouchEvent.TextureClick textureClick) throws CameraAccessException {
        Logger.i("--->>>PreviewCameraPresenter###onTextureClick");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArLocalResourceInitStateEvent(Event.ArLocalResourceInitedEvent event) {
        Logger.i("--->>>PreviewCameraPresenter###onArLocalResourceInitStateEvent state:" + event.arInitState);

        // Completes the wait started in onPermissionResult: once resources report state 2 and
        // permission has passed, the camera starts with no mask.
        if (event.arInitState == 2 &&
                (mPermissionCheckState == 0 || mPermissionCheckState == 2)) {
            mArCtrWrapper.onPermissionPassedAndResReady();
            mArCtrWrapper.clearFaceMask();
        }
    }

    /**
     * Must be called before any shutter click or frame callback, which read the cache count.
     */
    public void setCacheImageProxy(CacheImagePresenter.CacheImageProxy proxy) {
        mCacheImageProxy = proxy;
    }

    /**
     * Each notify method works on a snapshot from collectICameraStateCallbacks, so listeners may
     * register or unregister during a callback without affecting the loop.
     */
    private void notifyFlashChanged(@ICameraControl.FlashMode final int flashState) {

        Object[] callbacks = collectICameraStateCallbacks();

        if (callbacks != null) {

            for (int i = 0; i < callbacks.length; ++i) {
                ((ICameraStateCallback) callbacks[i]).onFlashChanged(flashState);
            }
        }
    }

    private void notifyTakePictureStarting() {

        Object[] callbacks = collectICameraStateCallbacks();

        if (callbacks != null) {

            for (int i = 0; i < callbacks.length; ++i) {
                ((ICameraStateCallback) callbacks[i]).onTakePictureStarting();
            }
        }
    }

    private void notifyTakePictureFinished(final ImageInfoFd imageInfoFd) {

        Object[] callbacks = collectICameraStateCallbacks();

        if (callbacks != null) {

            for (int i = 0; i < callbacks.length; ++i) {
                ((ICameraStateCallback) callbacks[i]).onTakePictureFinished(imageInfoFd);
            }
        }
    }

    private void notifyCameraConvert(final boolean isFrontCamera) {

        Object[] callbacks = collectICameraStateCallbacks();

        if (callbacks != null) {

            for (int i = 0; i < callbacks.length; ++i) {
                ((ICameraStateCallback) callbacks[i]).onSwitchCamera(isFrontCamera);
            }
        }

    }

    /**
     * Copies the listeners under the list lock and returns null when there are none, which makes
     * the notify loops skip.
     */
    private Object[] collectICameraStateCallbacks() {
        Object[] callbacks = null;

        synchronized (mTakeCallbacks) {
            if (mTakeCallbacks.size() > 0) {
                callbacks = mTakeCallbacks.toArray();
            }
        }
        return callbacks;
    }

    /**
     * Null listeners are ignored; the same listener added twice is called twice per event.
     */
    public void registerICameraStateCallback(ICameraStateCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (mTakeCallbacks) {
            mTakeCallbacks.add(callback);
        }
    }

    public void unregisterICameraStateCallback(ICameraStateCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (mTakeCallbacks) {
            mTakeCallbacks.remove(callback);
        }
    }

    /**
     * Listeners told of capture start, captured images, flash mode changes and camera switches;
     * calls arrive on the thread of the triggering method.
     */
    interface ICameraStateCallback {

        void onTakePictureStarting();

        void onTakePictureFinished(ImageInfoFd imageInfoFd);

        void onFlashChanged(@ICameraControl.FlashMode int flashState);

        void onSwitchCamera(boolean frontCamera);

    }
}
