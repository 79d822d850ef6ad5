/*
 * Abstract detector that feeds NV21 frames to the shared MdlManager; subclasses supply the result
 * callback through createCallback. setInitParam must store MdlParams before setupFrameDetector
 * runs, and setup then initialises the manager and reports success; without params, setup only
 * logs an error. Release drops the manager's controller and reports release to the detector
 * callback.
 */
package com.baidu.ar.mdlcontrol.detector;

import android.os.Bundle;
import android.util.Log;

import com.baidu.ar.core.abilities.IMdl;
import com.baidu.ar.core.detector.FrameDetector;
import com.baidu.ar.core.detector.ResultModel;
import com.baidu.ar.glreader.PixelFrame;
import com.baidu.ar.glreader.PixelReadParams;
import com.baidu.ar.gldraw2d.models.FrameSize;
import com.baidu.ar.glreader.PixelType;
import com.baidu.ar.mdlcontrol.MdlController;
import com.baidu.ar.mdlcontrol.MdlManager;
import com.baidu.ar.support.ARResourceRelease;

/**
 * 2D 成像算法类型
 */
public abstract class MdlDetector extends FrameDetector implements IMdl {

    private static final String TAG = MdlDetector.class.getSimpleName();
    protected MdlParams params;

    private boolean async = false;

    private MdlManager controller;

    public MdlDetector() {
        mReadParams = new PixelReadParams(PixelType.NV21);
        mReadParams.setFrameSize(new FrameSize(1280, 720));
    }

    /**
     * The field and getInstance() refer to the same singleton. createCallback runs on every call,
     * but the manager keeps its first controller, so later callbacks are discarded until release.
     * The buffer size passed is one NV21 frame: width*height luma bytes plus half that again for
     * chroma, so 1280x720 gives 1,382,400.
     */
    private void initMdl() {
        if (controller == null) {
            controller = MdlManager.getInstance();
        }
        MdlManager.getInstance().init(createCallback());
        ARResourceRelease.prepare(params.getFrameWidth(), params.getFrameHeight(), params.getFrameWidth() * params.getFrameHeight() * 3 / 2);
    }

    protected abstract MdlController.MdlCallback createCallback();

    @Override
    protected boolean detectFrame(PixelFrame bitmap) {
        // Reads the field once so a concurrent release cannot null it mid-call; frames are
        // rejected after release.
        MdlManager current = controller;
        return current == null ? false : current.detect(bitmap.getPixels(), bitmap.getWidth(), bitmap.getHeight(), bitmap.getTimestamp());
    }

    @Override
    public void enableMdl(boolean enable, int type, Bundle params) {
        MdlManager.getInstance().enableMdl(enable, type, params);
    }

    @Override
    public boolean isAsyncCallback() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    @Override
    public void notifyFrontCamera(boolean isFrontCamera) {
    }

    @Override
    public void notifyIsSharing(boolean isSharing) {
        MdlManager.getInstance().setSharing(isSharing);
    }

    @Override
    public void notifyOrientationChange(int orientation) {
    }

    @Override
    protected void releaseFrameDetector() {
        // Releases the singleton's controller, which every MdlDetector shares through MdlManager.
        if (controller != null) {
            controller.release();
            controller = null;
        }
        params = null;
        if (mDetectorCallback != null) {
            mDetectorCallback.onRelease(new ResultModel(getName(), true));
        }
    }

    @Override
    public void setInitParam(Object param) {
        if (param != null && param instanceof MdlParams) {
            this.params = (MdlParams) param;
        }
    }

    @Override
    protected void setupFrameDetector() {
        if (params == null) {
            Log.e(getName(), "setupFrameDetector mMdlParams is null or empty");
        } else {
            initMdl();
            if (mDetectorCallback != null) {
                mDetectorCallback.onSetup(new ResultModel(getName(), true));
            }
        }
    }
}
