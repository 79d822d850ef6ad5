/*
 * Runs TrackEngine on its own HandlerThread so native tracking stays off the caller's thread. One
 * process-wide worker exists at a time. setup stores the listener, starts a thread and posts a
 * setup message. track and release post messages to the current handler. That thread dispatches
 * them in order to handleSetup, handleTrack and handleRelease, which call the engine and report
 * through the listener. track removes any still-queued frame first, so only the newest pending
 * frame is kept.
 */
package com.baidu.ar.track2d.business.detector;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class TrackWorker {

    private static final String TAG = TrackWorker.class.getSimpleName();

    /**
     * A current release clears this so that the next getInstance builds a new worker.
     */
    private static volatile TrackWorker instance;

    private HandlerThread thread;

    /**
     * Caller threads read this in track and release, while handleRelease clears it on the worker
     * thread.
     */
    private volatile WorkHandler handler;

    /**
     * Created on the first setup and kept for later setups of this instance.
     */
    private TrackEngine engine;

    private DetectorListener listener;

    private TrackWorker() {

    }

    /**
     * Double-checked locking; the volatile field makes the new worker visible to other threads.
     */
    public static TrackWorker getInstance() {
        if (instance == null) {
            synchronized (TrackWorker.class) {
                if (instance == null) {
                    instance = new TrackWorker();
                }
            }
        }
        return instance;
    }

    private void handleSetup(Track2DParams params) {
        if (engine == null) {
            engine = new TrackEngine();
        }
        // Runs on the worker thread, and the listener receives the result there too.
        boolean result = engine.init(params);
        Log.d(TAG, "handleSetup result = " + result);
        if (listener != null) {
            listener.onSetup(result);
        }
    }

    private void handleTrack(FrameData data) {
        TrackData result = null;
        if (engine != null) {
            result = engine.trackFrame(data);
        }
        // Frames that arrive before setup, or after a failed init, yield null and are not
        // reported.
        if (listener != null && result != null) {
            listener.onDetected(result);
        }
    }

    private void startThread() {
        thread = new HandlerThread(TAG);
        thread.start();
        // The handler is bound to the new thread's looper, so every message is handled on that
        // thread.
        handler = new WorkHandler(thread.getLooper());
    }

    /**
     * A current release clears the singleton afterwards, so the next getInstance builds a fresh
     * worker and thread. Each release quits the thread it runs on.
     */
    private void handleRelease() {
        // A setup made after this release was queued has already replaced thread, handler and
        // listener, and starts the engine again, so a stale release leaves all of them alone.
        boolean current = thread != null && thread.getLooper() == Looper.myLooper();
        boolean result = false;
        if (current && engine != null) {
            result = engine.release();
        }
        Log.d(TAG, "handleRelease result = " + result);

        if (current && listener != null) {
            listener.onRelease(result);
            listener = null;
        }

        // Quitting ends the loop without handling further messages, so frames queued behind the
        // release are dropped.
        Looper.myLooper().quit();
        if (current) {
            thread = null;
            handler = null;
            clearInstance();
        }
    }

    private static void clearInstance() {
        instance = null;
    }

    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_SETUP:
                    handleSetup((Track2DParams) msg.obj);
                    break;
                case WHAT_TRACK:
                    handleTrack((FrameData) msg.obj);
                    break;
                case WHAT_RELEASE:
                    handleRelease();
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * These codes only need to be distinct within this handler.
     */
    private static final int WHAT_SETUP = 1001;

    private static final int WHAT_TRACK = 1002;

    private static final int WHAT_RELEASE = 1003;

    public void setup(Track2DParams init, DetectorListener listener) {
        if (init == null) {
            Log.e(TAG, "setup Track2DParams is NULLLL!!!");
        } else {
            this.listener = listener;
            startThread();
            // Setup is the first message on the new thread, so it runs before any frame posted
            // afterwards.
            Message msg = handler.obtainMessage(WHAT_SETUP, init);
            handler.sendMessage(msg);
        }
    }

    public void track(FrameData data) {
        WorkHandler handler = this.handler;
        if (handler != null) {
            // Removing an unhandled frame keeps the queue from growing when tracking is slower
            // than the camera.
            handler.removeMessages(WHAT_TRACK);
            Message msg = handler.obtainMessage(WHAT_TRACK, data);
            handler.sendMessage(msg);
        } else {
            Log.e(TAG, "track mTrack2DHandler is NULLLL!!!");
        }
    }

    public void release() {
        WorkHandler handler = this.handler;
        // Without a handler, release only logs and the engine is left as it is.
        if (handler != null) {
            Message msg = handler.obtainMessage(WHAT_RELEASE);
            handler.sendMessage(msg);
        } else {
            Log.e(TAG, "track mTrack2DHandler is NULLLL!!!");
        }
    }

}
