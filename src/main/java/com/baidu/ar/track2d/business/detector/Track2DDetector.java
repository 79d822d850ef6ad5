/*
 * Adapts the 2D tracker to the FrameDetector framework. setInitParam stores the Track2DParams,
 * setupFrameDetector hands them to the shared TrackWorker, detectFrame forwards each pixel frame
 * to it, and releaseFrameDetector asks it to release. Results come back asynchronously through a
 * DetectorListener on the worker's thread. The listener tags each result with this detector's name
 * and passes it to mDetectorCallback. setInitParam must come before setup: without params, setup
 * only logs, worker stays null, and every frame is ignored.
 */
package com.baidu.ar.track2d.business.detector;

import android.util.Log;

import com.baidu.ar.core.detector.FrameDetector;
import com.baidu.ar.core.detector.ResultModel;
import com.baidu.ar.gldraw2d.models.FrameSize;
import com.baidu.ar.glreader.PixelType;

public class Track2DDetector extends FrameDetector {

    private static final String TAG = Track2DDetector.class.getSimpleName();

    private Track2DParams params;

    private TrackWorker worker;

    public Track2DDetector() {
        // The format and size requested here decide the buffer that reaches arTracking. arInit and
        // the camera matrix, however, are built from the frame width and height in Track2DParams.
        mReadParams = new com.baidu.ar.glreader.PixelReadParams(PixelType.NV21);
        mReadParams.setOutputFrameSize(new FrameSize(1280, 720));
    }

    private DetectorListener createListener() {
        return new DetectorListener() {

            @Override
            public void onSetup(boolean result) {
                if (mDetectorCallback != null) {
                    mDetectorCallback.onSetup(new ResultModel(getName(), result));
                }
            }

            @Override
            public void onDetected(TrackData result) {
                // A null result is dropped instead of being wrapped, because TrackDetectResult
                // reads its timestamp.
                if (mDetectorCallback != null && result != null) {
                    TrackDetectResult realResult = new TrackDetectResult(getName(), result);
                    mDetectorCallback.onDetected(realResult);
                }
            }

            @Override
            public void onRelease(boolean result) {
                if (mDetectorCallback != null) {
                    mDetectorCallback.onRelease(new ResultModel(getName(), result));
                }
            }
        };
    }

    @Override
    protected boolean detectFrame(com.baidu.ar.glreader.PixelFrame frame) {
        if (worker != null) {
            // A new FrameData is built for each frame. The worker keeps only the newest frame that
            // has not been handled yet, so a slow tracker skips frames instead of queuing them.
            FrameData data = new FrameData(frame.getPixelData(), frame.getTimestamp());
            worker.track(data);
        }
        // Returns true whether or not a worker exists.
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected void releaseFrameDetector() {
        // worker.release only posts a message, so the native release happens later on the worker
        // thread. Clearing the reference makes the next setup fetch the singleton again.
        if (worker != null) {
            worker.release();
            worker = null;
        }
        params = null;
    }

    @Override
    public void setInitParam(Object obj) {
        // null and objects of any other type are ignored, and any params stored earlier stay in
        // place.
        if (obj != null && obj instanceof Track2DParams) {
            params = (Track2DParams) obj;
            Log.d(TAG, "setInitParam mTrack2DParams.getModelPath() = " + params.getModelPath());
        }
    }

    @Override
    protected void setupFrameDetector() {
        if (params == null) {
            Log.e(TAG, "setupFrameDetector mTrack2DParams is NULLLL");
        } else {
            // A worker kept from an earlier setup is reused, but TrackWorker.setup starts a new
            // handler thread on every call.
            if (worker == null) {
                worker = TrackWorker.getInstance();
            }
            DetectorListener listener = createListener();
            worker.setup(params, listener);
        }
    }

}
