/*
 * Ties the camera, a GL renderer and an AR controller into one preview pipeline. Camera frames go
 * to the renderer's camera texture and, through the preview callback, to the controller. The
 * renderer's callbacks build the source and target that the controller is set up with, and each
 * new frame on the AR texture requests one render. Lifecycle calls drive the whole flow: onResume
 * creates the controller if needed, reapplies the remembered beauty levels, filter and case, then
 * opens the camera and starts preview. onStop pauses and releases the camera and controller, and
 * onDestroy releases the renderer and the orientation listener. The last chosen values live in
 * public fields, so they survive the controller being recreated.
 */
package com.baidu.eduai.faststore.preview.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.baidu.ar.ARController;
import com.baidu.ar.DuMixCallback;
import com.baidu.ar.DuMixSource;
import com.baidu.ar.DuMixTarget;
import com.baidu.ar.TakePictureCallback2;
import com.baidu.ar.bean.ARResource;
import com.baidu.ar.face.FaceAr;
import com.baidu.ar.face.detector.FaceResultModel;
import com.baidu.ar.resloader.ArCaseDownloadListener;
import com.baidu.ar.util.SystemInfoUtil;
import com.baidu.eduai.faststore.preview.ar.camera.CameraHandlerThread;
import com.baidu.eduai.faststore.preview.ar.draw.ARRenderCallback;
import com.baidu.eduai.faststore.preview.ar.draw.ARRenderer;
import com.baidu.eduai.faststore.preview.presenter.ArPreviewCameraPresenterProxy;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Holds at most one controller at a time, and it is null from releaseAR until the next onResume
 * builds a new one.
 */
public class ArCameraCtrWrapper {
    private Context mContext;
    private ARController mARController;
    private DuMixSource mDuMixSource;
    private DuMixTarget mDuMixTarget;
    private ARRenderer mARRenderer;
    private CameraHandlerThread mCameraHandlerThread;
    private ArPreviewCameraPresenterProxy mCameraPresenterProxy;
    private GLSurfaceView mGlSView;
    private ArDuMixCallbackImpl mDuMixCallback;
    private ArFaceStateListener mArFaceStateListener;
    private ARControllerOrientation mAROrientation;

    /**
     * Requested camera preview size; the same width and height are passed with every preview frame
     * to the controller.
     */
    private int mCameraPreviewWidth = 1920;
    private int mCameraPreviewHeight = 1080;

    /**
     * Set only by the camera error callbacks and cleared by startCamera; onResume restarts the
     * camera when it is true.
     */
    private boolean mCameraError = false;
    private boolean mOpenFrontCamera = false;
    /**
     * Keeps onResume from repeating the start sequence until releaseCamera clears it.
     */
    private boolean mStartedCamera = false;
    private boolean mIsFlashOff = true;

    /**
     * Both flags are cleared by releaseAR, so onResume redoes the controller and resource setup
     * after onStop.
     */
    private volatile boolean mIsArResourceInited = false;
    private volatile boolean mIsSdkArInited = false;

    /**
     * The renderer is built at once, but resource paths, renderer callbacks and stored beauty and
     * filter values are applied here only when resources are already on disk; otherwise onResume
     * does the path and callback setup later.
     */
    public ArCameraCtrWrapper(Context context, ArPreviewCameraPresenterProxy presenterProxy) {
        // Keeps the application context, so neither the wrapper nor the orientation listener holds
        // the caller's context.
        mContext = context.getApplicationContext();
        mCameraPresenterProxy = presenterProxy;
        mGlSView = presenterProxy.getGLSurfaceView();
        mDuMixCallback = new ArDuMixCallbackImpl();
        mArFaceStateListener = new ArFaceStateListener();
        initArRenderer();
        if (!mIsSdkArInited) {
            mIsSdkArInited = true;
            mARController = new ARController(mContext);
            mAROrientation = new ARControllerOrientation(mContext, mARController);
            mARController.setFaceListener(mArFaceStateListener);
        }
        if (ArResourceInit.getInstance().checkArResReady()) {
            mIsArResourceInited = true;
            initArResPath();
            configArRenderer();
            initDefaultArBeautyValue();
            initArFilterValue();
        }
    }

    private void initArRenderer() {
        // GLSurfaceView needs the client version set before setRenderer.
        mGlSView.setEGLContextClientVersion(2);
        mARRenderer = new ARRenderer(SystemInfoUtil.isScreenOrientationLandscape(mContext));
        // Each new frame on the AR output texture requests one draw, which is what drives
        // RENDERMODE_WHEN_DIRTY below.
        mARRenderer.setARFrameListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mGlSView.requestRender();
            }
        });
        mGlSView.setRenderer(mARRenderer);
        mGlSView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Points the controller at the model, filter and beauty resources named in ArConfig; the
     * filter config value is not built on the source root, unlike the others.
     */
    private void initArResPath() {
        mARController.setMdlModelPath(ArConfig.AR_MDL_CONFIG_PATH);
        mARController.setFaceModelPath(ArConfig.AR_MODELS_PATH);
        mARController.setFilterConfigPath(ArConfig.AR_FILTER_CONFIG_FILE_PATH);
        mARController.setFilterResPath(ArConfig.AR_FILTER_RES_FILE_PATH);
        mARController.setFaceBeautyFilterPath(ArConfig.AR_FACE_BEAUTY_FILTER_PATH);
    }

    /**
     * Applies the four stored beauty levels; each call also records its level in the matching
     * mLast field.
     */
    private void initDefaultArBeautyValue() {
        adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.whiten, FastStorePrefUtils.getArBeautyMeifuValue());
        adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.smooth, FastStorePrefUtils.getArBeautyMopiValue());
        adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.eye, FastStorePrefUtils.getArBeautyBigeyeValue());
        adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.thinFace, FastStorePrefUtils.getArBeautyShoulianValue());
    }

    /**
     * A stored id of 0 means no filter and is skipped. Id 500001 gets intensity 0f, and any other
     * id gets the 0.5f default of the one-argument adjustFaceFilter.
     */
    private void initArFilterValue() {
        int defaultFilterId = FastStorePrefUtils.getArLastFilterIdValue();
        if (defaultFilterId != 0) {
            if (defaultFilterId == 500001) {
                adjustFaceFilter(defaultFilterId, 0f);
            } else {
                adjustFaceFilter(defaultFilterId);
            }
        }
    }

    /**
     * onARDrawerCreated reads mDuMixSource, so it relies on onCameraDrawerCreated having run
     * first. Setup and resume of the controller happen only once both drawers exist.
     */
    private void configArRenderer() {
        mARRenderer.setARRenderCallback(new ARRenderCallback() {
            @Override
            public void onCameraDrawerCreated(SurfaceTexture texture, int cameraWidth, int cameraHeight) {
                mDuMixSource = new DuMixSource(texture, cameraWidth, cameraHeight);
                mDuMixSource.setArKey("");
                mDuMixSource.setArType(10);
                mDuMixSource.setResFilePath("");

            }

            @Override
            public void onARDrawerCreated(SurfaceTexture texture, SurfaceTexture.OnFrameAvailableListener frameListener, int width, int height) {
                // In landscape the drawer size is swapped before building the target; a 1920x1080
                // drawer gives a 1080x1920 target.
                if (SystemInfoUtil.isScreenOrientationLandscape(mContext)) {
                    mDuMixTarget = new DuMixTarget(texture, frameListener, height, width, true);
                } else {
                    mDuMixTarget = new DuMixTarget(texture, frameListener, width, height, true);
                }
                if (mARController != null) {
                    // The facing flag has to reach the source before setup, so the controller
                    // starts with the current camera.
                    if (mOpenFrontCamera) {
                        mDuMixSource.setFrontCamera(true);
                    }
                    mARController.setup(mDuMixSource, mDuMixTarget, mDuMixCallback);
                    mARController.resume();
                }
            }

            @Override
            public void onARDrawerChanged(SurfaceTexture texture, int width, int height) {
                if (mARController != null) {
                    if (SystemInfoUtil.isScreenOrientationLandscape(mContext)) {
                        // Same landscape swap as in onARDrawerCreated, applied when the surface
                        // size changes.
                        mARController.reSetup(texture, height, width);
                    } else {
                        mARController.reSetup(texture, width, height);
                    }
                }
            }
        });
    }

    public void openArCamera() {
        startCamera();
    }

    /**
     * Opens the camera on a new handler thread with the current facing and preview size, and
     * routes its preview to the renderer's camera texture. A later camera error only sets
     * mCameraError, which the next onResume acts on.
     */
    private void startCamera() {
        mCameraError = false;
        mCameraHandlerThread = new CameraHandlerThread();
        mCameraHandlerThread.openCamera(mOpenFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK, mCameraPreviewWidth, mCameraPreviewHeight);
        mCameraHandlerThread.setPreviewSurface(mARRenderer.getCameraTexture());
        mCameraHandlerThread.setOnCameraError(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                mCameraError = true;
            }
        });
    }

    /**
     * Does nothing until startCamera has created the handler thread.
     */
    public void startPreview() {
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The buffer goes back to the handler thread before the controller reads the
                    // same bytes.
                    mCameraHandlerThread.addCameraCallbackBuffer(data);

                    if (mARController != null) {
                        mARController.onCameraPreviewFrame(data, mCameraPreviewWidth, mCameraPreviewHeight);
                    }
                }
            });

            mCameraHandlerThread.startPreview();
        }
    }

    public void stopPreview() {
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.stopPreview();
        }
    }

    /**
     * No-op unless the camera is started and a controller exists. The controller learns the new
     * facing first, then the camera is reopened on the same thread with the texture and error
     * callback attached again, and the filter is reapplied before preview restarts.
     */
    public void switchCamera() {
        if (mCameraHandlerThread != null && mARController != null) {
            mOpenFrontCamera = !mOpenFrontCamera;

            mARController.switchCamera(mOpenFrontCamera);
            mCameraHandlerThread.switchCamera(mOpenFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK, mCameraPreviewWidth, mCameraPreviewHeight);
            mCameraHandlerThread.setPreviewSurface(mARRenderer.getCameraTexture());
            mCameraHandlerThread.setOnCameraError(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    mCameraError = true;
                }
            });
            // This reapplies the last chosen filter and intensity, or the stored filter when none
            // was chosen.
            if (mLastFilterId != 0) {
                adjustFaceFilter(mLastFilterId, mLastFilterValue);
            } else {
                initArFilterValue();
            }
            startPreview();
        }
    }

    public boolean isOpenFrontCamera() {
        return mOpenFrontCamera;
    }

    /**
     * Clearing mStartedCamera lets the next onResume run the full start sequence again.
     */
    public void releaseCamera() {
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.destoryThread();
        }
        mStartedCamera = false;
    }

    /**
     * Clearing both flags makes onResume build a new controller and set its resource paths and
     * renderer callbacks again.
     */
    private void releaseAR() {
        if (mARController != null) {
            mARController.release();
            mARController = null;
        }
        mIsArResourceInited = false;
        mIsSdkArInited = false;
    }

    /**
     * Matches when the device model string contains this name; onResume then restarts the camera
     * on every start.
     */
    private boolean huaWeiMT7Device() {
        String model = "HUAWEI MT7";
        return Build.MODEL.contains(model);
    }

    public boolean happenedCameraError() {
        return mCameraError;
    }

    /**
     * The start sequence runs only when the presenter reports permission granted and resources
     * ready, and only once until releaseCamera. Beauty levels prefer the in-memory mLast values,
     * which are -1 until set, and otherwise fall back to stored preferences. The filter is
     * reapplied 800 ms later on the main thread.
     */
    public void onResume() {
        if (mCameraPresenterProxy.permissionPassedAndResReady() && !mStartedCamera) {
            mStartedCamera = true;
            if (!mIsSdkArInited) {
                mIsSdkArInited = true;
                mARController = new ARController(mContext);
                mAROrientation = new ARControllerOrientation(mContext, mARController);
                mARController.setFaceListener(mArFaceStateListener);
            }
            if (!mIsArResourceInited) {
                mIsArResourceInited = true;
                initArResPath();
                configArRenderer();
            }
            // E.g. mLastMeifuValue of 0.3 is used as is, while -1 falls back to the stored
            // preference.
            if (mLastMeifuValue >= 0) {
                adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.whiten, mLastMeifuValue);
            } else {
                adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.whiten, FastStorePrefUtils.getArBeautyMeifuValue());
            }
            if (mLastMopiValue >= 0) {
                adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.smooth, mLastMopiValue);
            } else {
                adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.smooth, FastStorePrefUtils.getArBeautyMopiValue());
            }
            if (mLastBigEyeValue >= 0) {
                adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.eye, mLastBigEyeValue);
            } else {
                adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.eye, FastStorePrefUtils.getArBeautyBigeyeValue());
            }
            if (mLastShoulianValue >= 0) {
                adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.thinFace, mLastShoulianValue);
            } else {
                adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType.thinFace, FastStorePrefUtils.getArBeautyShoulianValue());
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLastFilterId != 0) {
                        adjustFaceFilter(mLastFilterId, mLastFilterValue);
                    } else {
                        initArFilterValue();
                    }
                }
            }, 800);
            // An empty or null key means no case was chosen or it was cleared.
            if (!TextUtils.isEmpty(mLastArCaseKey)) {
                switchCase(mLastArCaseKey, mLastArCaseType, mLastArCasePath);
            }
            openArCamera();
            if (mARController != null) {
                mARController.resume();
            }
            // startCamera inside openArCamera has just cleared mCameraError, so this only catches
            // an error reported since then.
            if (mCameraError || huaWeiMT7Device()) {
                releaseCamera();
                startCamera();
            }
            startPreview();
        }
        // Runs on every call, even when the start sequence was skipped; an exception from enabling
        // the listener is only printed.
        try {
            if (mAROrientation != null) {
                mAROrientation.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The controller is paused before the camera and controller are released; the renderer stays,
     * so a later onResume reuses it.
     */
    public void onStop() {
        if (mARController != null) {
            mARController.pause();
        }
        releaseCamera();
        releaseAR();
        try {
            if (mAROrientation != null) {
                mAROrientation.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the renderer and orientation listener are torn down here; the camera and controller are
     * released in onStop.
     */
    public void onDestroy() {
        if (mARRenderer != null) {
            mARRenderer.release();
            mARRenderer = null;
        }
        if (mAROrientation != null) {
            mAROrientation.disable();
            mAROrientation = null;
        }
    }

    /**
     * Starts the pipeline once permission and resources arrive, unless onResume has already
     * started it.
     */
    public void onPermissionPassedAndResReady() {
        if (!mStartedCamera) {
            onResume();
        }
    }

    /**
     * Wraps the caller's callback to log the result; a null callback2 is allowed.
     */
    public void takePicture(final TakePictureCallback2 callback2) {
        // Both outcomes reach the caller, which turns the torch off and frees the shutter either
        // way.
        mARController.takePicture(new TakePictureCallback2() {
            @Override
            public void onPictureTake(boolean success, Bitmap bitmap) {
                Logger.i("--->>>takePicture result:" + success);
                if (callback2 != null) {
                    callback2.onPictureTake(success, bitmap);
                }
            }
        });
    }

    /**
     * Last case chosen, kept so onResume can load it into a new controller.
     */
    public String mLastArCaseKey;
    public int mLastArCaseType;
    public String mLastArCasePath;

    /**
     * The case is recorded even with no controller, so the next onResume applies it.
     */
    public void switchCase(String arKey, int arType, String arCasePath) {
        mLastArCaseKey = arKey;
        mLastArCaseType = arType;
        mLastArCasePath = arCasePath;
        if (mARController != null) {
            mARController.switchCase(arKey, arType, arCasePath);
        }
    }

    /**
     * Empty key and path stop onResume from reloading a case; the controller then clears the mask
     * and switches to no case.
     */
    public void clearFaceMask() {
        mLastArCaseKey = "";
        mLastArCaseType = 10;
        mLastArCasePath = "";
        if (mARController != null) {
            mARController.clearFaceMask();
            mARController.switchCase(null, 10, "");
        }
    }

    /**
     * -1 means no level set yet, so onResume uses the stored preference; any level of 0 or more is
     * used instead.
     */
    public float mLastMeifuValue = -1;
    public float mLastMopiValue = -1;
    public float mLastBigEyeValue = -1;
    public float mLastShoulianValue = -1;

    /**
     * The level is recorded before forwarding, so a level set while no controller exists still
     * applies on the next onResume.
     */
    public void adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType faceBeautyType, float mLevel) {
        switch (faceBeautyType) {
            case smooth:       // 磨皮
                mLastMopiValue = mLevel;
                break;
            case whiten: //美肤
                mLastMeifuValue = mLevel;
                break;
            case thinFace: //瘦脸
                mLastShoulianValue = mLevel;
                break;
            case eye: //大眼
                mLastBigEyeValue = mLevel;
                break;
            default:
                break;
        }
        if (mARController != null) {
            mARController.adjustFaceBeautyValueWithType(faceBeautyType, mLevel);
        }
    }

    /**
     * Id 0 means no filter chosen, and switchCamera and onResume then fall back to the stored id.
     */
    public int mLastFilterId;
    public float mLastFilterValue;

    /**
     * Selects the filter first, then sets its intensity; both values are remembered even without a
     * controller.
     */
    public void adjustFaceFilter(int filterId, float iResoluction) {
        mLastFilterId = filterId;
        mLastFilterValue = iResoluction;
        if (mARController != null) {
            mARController.changeFaceFilter(filterId);
            mARController.adjustFaceFilterValue(iResoluction);
        }
    }

    /**
     * Uses a default intensity of 0.5f.
     */
    public void adjustFaceFilter(int techniqueId) {
        adjustFaceFilter(techniqueId, 0.5f);
    }

    /**
     * Progress and finish events reach the caller's listener, and are dropped when it is null.
     */
    public void downloadCase(String arKey, final ArCaseDownloadListener listener) {
        mARController.downloadCase(arKey, new ArCaseDownloadListener() {
            @Override
            public void onProgress(String arKey, int progress) {
                if (listener != null) {
                    listener.onProgress(arKey, progress);
                }
            }

            @Override
            public void onFinish(String arKey, boolean success, String casePath) {
                if (listener != null) {
                    listener.onFinish(arKey, success, casePath);
                }
            }
        });
    }

    /**
     * Torch mode keeps the light on; no-op before the camera is opened.
     */
    public void openCameraFlash() {
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.setCameraFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
    }

    public void closeCameraFlash() {
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.setCameraFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Only records the state read by getFlashOffState; the camera itself is changed by
     * openCameraFlash and closeCameraFlash.
     */
    public void setCameraFlashMode(boolean open) {
        mIsFlashOff = !open;
    }

    public boolean getFlashOffState() {
        return mIsFlashOff;
    }

    public OrientationEventListener getOrientationEventListener() {
        return mAROrientation;
    }

    /**
     * Passes each orientation reading unchanged to the controller; the weak reference means this
     * listener does not keep a controller reachable.
     */
    private static class ARControllerOrientation extends OrientationEventListener {
        private WeakReference<ARController> mARControllerRef;

        public ARControllerOrientation(Context context, ARController arController) {
            super(context);
            mARControllerRef = new WeakReference<>(arController);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (mARControllerRef.get() != null) {
                mARControllerRef.get().orientationChange(orientation);
            }
        }
    }

    /**
     * Only onStateChange does anything, logging the state and message; every other callback is
     * empty.
     */
    private static class ArDuMixCallbackImpl implements DuMixCallback {

        @Override
        public void onSetup(boolean result) {

        }

        @Override
        public void onCaseCreated(ARResource arResource) {

        }

        @Override
        public void onCaseChange(boolean result) {

        }

        @Override
        public void onPause(boolean result) {

        }

        @Override
        public void onResume(boolean result) {

        }

        @Override
        public void onReset(boolean result) {

        }

        @Override
        public void onRelease(boolean result) {

        }

        @Override
        public void onStateChange(int state, Object msg) {
            Logger.e("--->>>onStateChange, state = " + state + " msg = " + msg);
            switch (state) {
                default:
                    break;
            }
        }

        @Override
        public void onStateError(int error, String msg) {

        }

        @Override
        public void onLuaMessage(HashMap<String, Object> hashMap) {

        }
    }

    /**
     * Only onFilterAvailable does anything, logging the event; face results, triggers and sticker
     * loading are ignored.
     */
    private class ArFaceStateListener implements ARController.FaceListener {
        @Override
        public void onFaceArInited() {

        }

        @Override
        public void onFaceResult(FaceResultModel faceResultModel) {

        }

        @Override
        public void onTriggerFired(String trigger) {

        }

        @Override
        public void onStickerLoadingFinished(List<String> list) {

        }

        @Override
        public void onFilterAvailable() {
            Logger.i("---->>>onFilterAvailable");
        }
    }
}
