/*
 * Adapts the SLAM controller to the frame detector pipeline. It asks for NV21 frames scaled to
 * 1280x720 and forwards each one to the controller as FrameData. It turns the controller's
 * callbacks into detector results and setup or release models that carry this detector's name.
 * setInitParam must supply SlamParams before setupFrameDetector, which otherwise logs and returns.
 * Model calls from the ISlam ability pass through to the controller and do nothing before setup or
 * after release.
 */
package com.baidu.ar.slam.business.detector;

import android.util.Log;

import com.baidu.ar.core.abilities.ISlam;
import com.baidu.ar.core.detector.FrameDetector;
import com.baidu.ar.core.detector.ResultModel;
import com.baidu.ar.gldraw2d.models.FrameSize;
import com.baidu.ar.glreader.PixelFrame;
import com.baidu.ar.glreader.PixelReadParams;
import com.baidu.ar.glreader.PixelType;

public class SlamDetector extends FrameDetector implements ISlam {
    private static final String tag = SlamDetector.class.getSimpleName();

    private SlamController slamController;

    private SlamParams slamParams;

    public SlamDetector() {
        mReadParams = new PixelReadParams(PixelType.NV21);
        mReadParams.setOutputFrameSize(new FrameSize(1280, 720));
    }

    private SlamCallback createCallback() {
        return new SlamCallback() {
            @Override
            public void onTrackResult(TrackResult result) {
                // Results arrive here on the controller's worker thread. A null result or an
                // absent detector callback drops the frame's result.
                if (mDetectorCallback != null && result != null) {
                    SlamDetectResult slamDetectResult = new SlamDetectResult(getName(), result);
                    mDetectorCallback.onDetected(slamDetectResult);
                }
            }

            @Override
            public void onSetupResult(boolean success) {
                if (mDetectorCallback != null) {
                    mDetectorCallback.onSetup(new ResultModel(getName(), success));
                }
            }

            @Override
            public void onReleaseResult(boolean success) {
                if (mDetectorCallback != null) {
                    mDetectorCallback.onRelease(new ResultModel(getName(), success));
                }
            }
        };
    }

    @Override
    public float[] calModelPosition(float rotation, float[] viewMatrix) {
        if (slamController != null) {
            return slamController.calModelPosition(rotation, viewMatrix);
        } else {
            return new float[16];
        }
    }

    @Override
    protected boolean detectFrame(PixelFrame frame) {
        if (slamController != null) {
            // Posting does not block, and tracking happens later on the worker thread. The method
            // returns true even when no controller exists.
            slamController.track(new FrameData(frame.getPixelData(), frame.getTimestamp()));
        }
        return true;
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void insertModel(String modelName, int width, int height, float[] imuMatrix, float rotation) {
        if (slamController != null) {
            slamController.insertModel(modelName, width, height, imuMatrix, rotation);
        }
    }

    @Override
    protected void releaseFrameDetector() {
        if (slamController != null) {
            // The release is queued behind any pending frame. Both references are cleared, so a
            // new setup needs setInitParam again.
            slamController.release();
            slamController = null;
        }
        slamParams = null;
    }

    @Override
    public void removeAllModel() {
        if (slamController != null) {
            slamController.removeAllModels();
        }
    }

    @Override
    public void removeModel(String modelName) {
        if (slamController != null) {
            slamController.removeModel(modelName);
        }
    }

    @Override
    public void resetModel() {
        if (slamController != null) {
            slamController.reset();
        }
    }

    @Override
    public void setInitParam(Object param) {
        // Objects of any other type are ignored, and earlier params stay in place.
        if (param != null && param instanceof SlamParams) {
            slamParams = (SlamParams) param;
        }
    }

    @Override
    public void setupFrameDetector() {
        if (slamParams == null) {
            Log.e(tag, "setupFrameDetector mSlamParams is NULLLL");
            return;
        }
        if (slamController == null) {
            slamController = SlamController.getInstance();
        }
        // A fresh callback is made for each setup and replaces the previous one in the shared
        // controller.
        SlamCallback callback = createCallback();
        slamController.setup(slamParams, callback);
    }
}
