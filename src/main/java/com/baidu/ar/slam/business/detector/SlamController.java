/*
 * Runs the shared tracker on one background thread. Setup, frame tracking and release are posted
 * as messages to that thread's handler, so they execute one at a time in queue order. Each outcome
 * goes to the callback given at setup. Setup must come first, because track and release only post
 * once a handler exists. Model edits, reset and position queries skip the queue and call the
 * tracker on the caller's thread. A release that runs on the live thread drops the singleton, so
 * the next getInstance builds a fresh controller.
 */
package com.baidu.ar.slam.business.detector;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SlamController {

    //单例
    private static volatile SlamController instance;
    private static final String tag = SlamController.class.getSimpleName();
    private SlamCallback callback;
    private HandlerThread workerThread;
    private SlamTracker tracker;
    /**
     * This is volatile because setup and release write it on threads other than the track
     * caller's. Readers copy it to a local so that the null check and the send use the same
     * handler.
     */
    private volatile Handler handler;

    private SlamController() {}

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 1001, 1002 and 1003 are the setup, track and release messages posted by the
            // public methods below.
            switch (msg.what) {
                case 1001:
                    SlamParams params = (SlamParams) msg.obj;
                    handleSetup(params);
                    break;

                case 1002:
                    FrameData imageData = (FrameData) msg.obj;
                    handleTrack(imageData);
                    break;

                case 1003:
                    handleRelease();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void handleSetup(SlamParams params) {
        // The tracker is created once and reused by later setups on this controller, and each
        // setup restarts it with new params.
        if (tracker == null) {
            tracker = new SlamTracker();
        }
        boolean result = tracker.start(params);
        Log.d(tag, "handleSetup result = " + result);

        if (callback != null) {
            callback.onSetupResult(result);
        }
    }

    private void handleTrack(FrameData imageData) {
        TrackResult trackResult = null;
        if (tracker != null) {
            trackResult = tracker.track(imageData);
        }

        // A null result is skipped rather than reported. This happens with no tracker, a stopped
        // tracker or a missing IMU pose.
        if (callback != null && trackResult != null) {
            callback.onTrackResult(trackResult);
        }
    }

    private void startThread() {
        workerThread = new HandlerThread(tag);
        workerThread.start();
        handler = new WorkerHandler(workerThread.getLooper());
    }

    private void handleRelease() {
        // A setup made after this release was queued has already replaced thread, handler and
        // callback, and restarts the shared tracker, so a stale release leaves all of them alone.
        boolean current = workerThread != null && workerThread.getLooper() == Looper.myLooper();
        boolean result = false;
        if (current && tracker != null) {
            result = tracker.stop();
        }
        Log.d(tag, "handleRelease result = " + result);

        if (current && callback != null) {
            callback.onReleaseResult(result);
            callback = null;
        }
        // Quits whichever looper runs this message, so even a stale release ends its own old
        // thread.
        Looper.myLooper().quit();
        if (current) {
            workerThread = null;
            handler = null;
            clearInstance();
        }
    }

    public static SlamController getInstance() {
        if (instance == null) {
            synchronized (SlamController.class) {
                if (instance == null) {
                    instance = new SlamController();
                }
            }
        }
        return instance;
    }

    private static void clearInstance() {
        instance = null;
    }

    /**
     * Each call starts a new worker thread and handler and replaces the callback. Null params
     * return before any of that and keep the previous state.
     */
    public void setup(SlamParams params, SlamCallback callback) {
        if (params == null) {
            Log.e(tag, "setup SlamParams is NULLLL!!!");
            return;
        }
        this.callback = callback;
        startThread();
        handler.sendMessage(handler.obtainMessage(1001, params));
    }

    public void track(FrameData imageData) {
        Handler handler = this.handler;
        if (handler != null) {
            // Drops any frame still queued, so at most one frame waits and a slow tracker always
            // gets the newest one.
            handler.removeMessages(1002);
            handler.sendMessage(handler.obtainMessage(1002, imageData));
        } else {
            Log.e(tag, "track mSlamHandler is NULLLL!!!");
        }
    }

    public void removeModel(String modelName) {
        if (tracker != null) {
            tracker.removeModel(modelName);
        }
    }

    public void insertModel(String modelName, int maxWidth, int maxHeight, float[] loadTransform, float length) {
        if (tracker != null) {
            tracker.insertModel(modelName, maxWidth, maxHeight, loadTransform, length);
        }
    }

    public float[] calModelPosition(float rotation, float[] viewMatrix) {
        if (tracker != null) {
            return tracker.calModelPosition(rotation, viewMatrix);
        } else {
            // Without a tracker, a zero-filled 16-element array is returned.
            return new float[16];
        }
    }

    public void release() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1003));
        } else {
            Log.e(tag, "track mSlamHandler is NULLLL!!!");
        }
    }

    public void removeAllModels() {
        if (tracker != null) {
            tracker.removeAllModels();
        }
    }

    public void reset() {
        if (tracker != null) {
            tracker.reset();
        }
    }
}
