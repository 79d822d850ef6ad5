// Stand-in for the Baidu AR SDK's ARController (outside SDK; the AR engine is not rebuilt). It keeps
// what the app sets (paths, case, filter, beauty values, camera facing, orientation), keeps the
// latest camera frame and makes pictures from that frame's luma plane. It renders nothing.
package com.baidu.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;

import com.baidu.ar.blend.blender.Blender;
import com.baidu.ar.face.FaceAr;
import com.baidu.ar.face.FaceArSettings;
import com.baidu.ar.face.detector.FaceResultModel;
import com.baidu.ar.resloader.ArCaseDownloadListener;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the app's settings and the latest preview frame; setup, reSetup, resume, pause, release
 * and switchCase report true to the DuMixCallback at once, on the calling thread. release then
 * drops the callback, so later calls report nothing until setup runs again. Frames are copied in
 * under mFrameLock and read by takePicture under the same lock, so a picture never mixes two
 * frames.
 */
public class ARController {
    private Context mContext;
    private FaceListener mFaceListener;

    private String mMdlModelPath;
    private String mFaceModelPath;
    private String mFilterConfigPath;
    private String mFilterResPath;
    private String mFaceBeautyFilterPath;

    private DuMixSource mDuMixSource;
    private DuMixTarget mDuMixTarget;
    private DuMixCallback mDuMixCallback;
    private boolean mResumed;
    private boolean mFrontCamera;
    private int mOrientation;

    private String mCaseKey;
    private int mCaseType;
    private String mCasePath;
    private int mFilterId;
    private float mFilterValue;
    private final Map<FaceAr.FaceBeautyType, Float> mBeautyValues = new EnumMap<>(FaceAr.FaceBeautyType.class);

    private final Object mFrameLock = new Object();
    private byte[] mFrame;
    private int mFrameWidth;
    private int mFrameHeight;

    public ARController(Context context) {
        mContext = context;
    }

    public void setFaceListener(FaceListener faceListener) {
        mFaceListener = faceListener;
    }

    public void setMdlModelPath(String path) {
        mMdlModelPath = path;
    }

    public void setFaceModelPath(String path) {
        mFaceModelPath = path;
    }

    public String getFaceModelPath() {
        return mFaceModelPath;
    }

    public void setFilterConfigPath(String path) {
        mFilterConfigPath = path;
    }

    public void setFilterResPath(String path) {
        mFilterResPath = path;
    }

    public void setFaceBeautyFilterPath(String path) {
        mFaceBeautyFilterPath = path;
    }

    public void setup(DuMixSource source, DuMixTarget target, DuMixCallback callback) {
        mDuMixSource = source;
        mDuMixTarget = target;
        mDuMixCallback = callback;
        if (callback != null) {
            callback.onSetup(true);
        }
    }

    public void reSetup(SurfaceTexture target, int width, int height) {
        if (mDuMixTarget == null) {
            mDuMixTarget = new DuMixTarget(target, null, width, height, true);
        } else {
            mDuMixTarget.setTargetSize(target, width, height);
        }
        if (mDuMixCallback != null) {
            mDuMixCallback.onReset(true);
        }
    }

    public DuMixTarget getDuMixTarget() {
        return mDuMixTarget;
    }

    public void resume() {
        mResumed = true;
        if (mDuMixCallback != null) {
            mDuMixCallback.onResume(true);
        }
    }

    public void pause() {
        mResumed = false;
        if (mDuMixCallback != null) {
            mDuMixCallback.onPause(true);
        }
    }

    public void release() {
        mResumed = false;
        synchronized (mFrameLock) {
            mFrame = null;
        }
        if (mDuMixCallback != null) {
            mDuMixCallback.onRelease(true);
        }
        mDuMixCallback = null;
    }

    /**
     * Keeps a copy of the latest NV21 frame; width and height are the size the caller gives.
     */
    public void onCameraPreviewFrame(byte[] data, int width, int height) {
        if (data == null) {
            return;
        }
        synchronized (mFrameLock) {
            if (mFrame == null || mFrame.length != data.length) {
                mFrame = new byte[data.length];
            }
            System.arraycopy(data, 0, mFrame, 0, data.length);
            mFrameWidth = width;
            mFrameHeight = height;
        }
    }

    /**
     * Hands back a grey picture made from the luma plane of the latest frame, on the calling
     * thread; (false, null) when there is no frame or it is smaller than its stated size.
     */
    public void takePicture(TakePictureCallback2 callback) {
        Bitmap bitmap = null;
        synchronized (mFrameLock) {
            int width = mFrameWidth;
            int height = mFrameHeight;
            if (mFrame != null && width > 0 && height > 0 && mFrame.length >= width * height) {
                int[] pixels = new int[width * height];
                for (int i = 0; i < pixels.length; i++) {
                    // Only the first width*height bytes are read, which is the luma plane of NV21;
                    // each becomes an opaque grey pixel, e.g. byte 0x80 gives 0xff808080, and a
                    // 640x480 frame needs at least 307200 bytes.
                    int y = mFrame[i] & 0xff;
                    pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
                }
                bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            }
        }
        if (callback != null) {
            callback.onPictureTake(bitmap != null, bitmap);
        }
    }

    public void switchCamera(boolean front) {
        mFrontCamera = front;
    }

    public boolean getIsFrontCamera() {
        return mFrontCamera;
    }

    // What the repo's FaceAr (com/baidu/ar/face) asks of its controller; nothing here builds a FaceAr.
    private final FaceArSettings mFaceArSettings = new FaceArSettings();
    private final Blender mBlender = new Blender();

    public FaceArSettings getFaceArSettings() {
        return mFaceArSettings;
    }

    public Blender getBlender() {
        return mBlender;
    }

    public void onFaceArInited() {
        if (mFaceListener != null) {
            mFaceListener.onFaceArInited();
        }
    }

    public void onFaceResult(FaceResultModel faceResultModel) {
        if (mFaceListener != null) {
            mFaceListener.onFaceResult(faceResultModel);
        }
    }

    public void onTriggerFired(String trigger) {
        if (mFaceListener != null) {
            mFaceListener.onTriggerFired(trigger);
        }
    }

    public void onFaceLoadingFinished(boolean withSticker, List<String> triggers) {
    }

    public void enableMdl(boolean enable, int type, Bundle params) {
    }

    public void enableMdl(boolean enable, int type) {
    }

    public void orientationChange(int orientation) {
        mOrientation = orientation;
    }

    public void switchCase(String arKey, int arType, String casePath) {
        mCaseKey = arKey;
        mCaseType = arType;
        mCasePath = casePath;
        if (mDuMixCallback != null) {
            mDuMixCallback.onCaseChange(true);
        }
    }

    public void clearFaceMask() {
        mCaseKey = null;
        mCasePath = null;
    }

    public void changeFaceFilter(int filterId) {
        mFilterId = filterId;
        if (mFaceListener != null) {
            mFaceListener.onFilterAvailable();
        }
    }

    public void adjustFaceFilterValue(float value) {
        mFilterValue = value;
    }

    public void adjustFaceBeautyValueWithType(FaceAr.FaceBeautyType type, float value) {
        mBeautyValues.put(type, value);
    }

    /**
     * The stand-in has no case server of its own: the app downloads cases itself.
     */
    public void downloadCase(String arKey, ArCaseDownloadListener listener) {
        if (listener != null) {
            listener.onFinish(arKey, false, null);
        }
    }

    public interface FaceListener {
        void onFaceArInited();

        void onFaceResult(FaceResultModel faceResultModel);

        void onTriggerFired(String trigger);

        void onStickerLoadingFinished(List<String> triggers);

        void onFilterAvailable();
    }
}
