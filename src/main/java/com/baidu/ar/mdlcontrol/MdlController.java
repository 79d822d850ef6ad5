/*
 * Drives one model-based frame analyser. Enabling a type loads its model on a background executor,
 * and the load result comes back as a message to a Handler; frames reach the predictor only after
 * a zero result. Predictor output arrives at MdlResultReceiver, which turns each Bundle into a
 * HashMap shaped by the current type and hands it to the MdlCallback. The ready, enabled and
 * released flags are shared by enable, processFrame and the load-result path under the
 * controller's lock. release ends the session and disables the current type before the callback is
 * dropped.
 */
package com.baidu.ar.mdlcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.ar.mdl.MdlEngine;
import com.baidu.ar.mdlcontrol.engine.FramePredictor;
import com.baidu.ar.mdlcontrol.engine.MdlSession;
import com.baidu.ar.support.task.executor.ResultCallback;
import com.baidu.ar.support.task.executor.TaskExecutor;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class MdlController {

    /**
     * Set only by a handled load result (true when the code is 0) or cleared by enable(false);
     * while false, processFrame rejects every frame.
     */
    private boolean ready = false;

    /**
     * Once set by release it is never cleared, so any load result arriving later is discarded and
     * its model released.
     */
    private boolean released = false;

    /**
     * The last value passed to enable. A load result that arrives after enable(false) is released.
     */
    private boolean enabled = false;

    private MdlCallback callback;

    private MdlResultReceiver resultReceiver;

    /**
     * The currently selected type; enable overwrites it on every call, and handleResult reads it
     * to choose the map layout for each result.
     */
    private int mdlType = 10000;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the controller, and load results are handled on that thread.
     */
    private Handler handler;

    /**
     * Cleared by the first type 2 result and never set again, so only that first mask result per
     * controller is withheld from the callback.
     */
    private boolean initialMask = true;

    /**
     * Message code for a finished model load; arg1 carries the init code and arg2 the model type.
     */
    private static final int MESSAGE_MDLSWITCH_RESULT = 1;

    /**
     * Receives converted results; onResult must be implemented, while onMapReady (after a
     * successful load) and onStart (on each disable) default to doing nothing.
     */
    public static abstract class MdlCallback {
        public abstract void onResult(HashMap result, long timeStamp);

        public void onMapReady(HashMap result) {
        }

        public void onStart() {
        }
    }

    /**
     * The receiver and handler are created before the session begins, so the calling thread needs
     * a Looper.
     */
    public MdlController(MdlCallback callback) {
        this.callback = callback;
        resultReceiver = new MdlResultReceiver(this);
        handler = new ResultHandler(this);
        MdlSession.begin();
    }

    /**
     * Sets released first so that a load still in flight is discarded. It calls enable(false)
     * while callback is still set, because that path calls onStart. Stopping the receiver makes
     * later predictor results be ignored.
     */
    public void release() {
        released = true;
        MdlSession.end();
        enable(false, mdlType, null);
        if (resultReceiver != null) {
            resultReceiver.stop();
            resultReceiver = null;
        }
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * Runs under the controller lock, so it never sees a half-applied enable or load result; it
     * returns false without calling the predictor until a model has loaded successfully.
     */
    public synchronized boolean processFrame(ByteBuffer data, int width, int height, long timestamp) {
        return ready ? FramePredictor.predict(mdlType, data, width, height, resultReceiver, 0, timestamp) : false;
    }

    /**
     * Returns false when the controller was released or disabled after the load was queued, which
     * tells the handler to release the model instead; otherwise ready records whether the code was
     * 0.
     */
    private synchronized boolean applyInitResult(int result) {
        if (released || !enabled) {
            return false;
        }
        ready = (result == 0);
        return true;
    }

    /**
     * Returns true on every path. Enabling only queues an MdlTask, so ready keeps its previous
     * value until the load result is handled; if no executor instance exists, the load is never
     * run. Disabling clears ready at once, calls onStart and releases the given type's model
     * synchronously.
     */
    public synchronized boolean enable(boolean enabled, int type, Bundle params) {
        mdlType = type;
        this.enabled = enabled;
        if (enabled) {
            MdlTask task = new MdlTask(type, params);
            TaskExecutor runner = TaskExecutor.getInstance();
            if (runner != null) {
                runner.execute(task);
            }
            return true;
        } else {
            ready = enabled;
            callback.onStart();
            MdlEngine.getInstance().releaseMdl(type);
        }
        return true;
    }

    /**
     * Static and holding only a weak reference, so queued load messages do not keep the controller
     * alive.
     */
    public static class ResultHandler extends Handler {
        WeakReference<MdlController> controllerRef;

        public ResultHandler(MdlController controller) {
            controllerRef = new WeakReference<MdlController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_MDLSWITCH_RESULT: {
                    int mdlOpearte = msg.arg1;
                    MdlController controller = controllerRef.get();
                    // If the controller is gone, released or disabled since the load was queued,
                    // the newly loaded model has no owner, so the type carried in arg2 is released.
                    // A code of 0 means success; any other value leaves frames rejected.
                    if (controller != null && controller.applyInitResult(mdlOpearte)) {
                        if (mdlOpearte == 0) {
                            // On success the params Bundle sent with the task is copied key by key
                            // into the map given to onMapReady; a null or empty Bundle yields an
                            // empty map.
                            HashMap resultMap = new HashMap();
                            Bundle data = msg.getData();
                            if (data != null && !data.isEmpty()) {
                                for (String key : data.keySet()) {
                                    resultMap.put(key, data.get(key));
                                }
                            }
                            controller.callback.onMapReady(resultMap);
                        }
                    } else {
                        MdlEngine.getInstance().releaseMdl(msg.arg2);
                    }
                }
            }
        }
    }


    /**
     * Loads a model off the calling thread. A failed init is followed by one release and one
     * retry, and a second failure releases the model again before the code is posted. It is an
     * inner class so it can post to the controller's handler.
     */
    public class MdlTask implements Runnable {

        Bundle params;

        int mdlType;

        public MdlTask(int type, Bundle params) {
            this.mdlType = type;
            this.params = params;
        }

        @Override
        public void run() {
            int mdlOpearte = MdlEngine.getInstance().initMdl(mdlType, params);
            if (mdlOpearte != 0) {
                MdlEngine.getInstance().releaseMdl(mdlType);
                mdlOpearte = MdlEngine.getInstance().initMdl(mdlType, params);
            }
            if (mdlOpearte != 0) {
                MdlEngine.getInstance().releaseMdl(mdlType);
            }
            // Message.obtain reuses a pooled message; the params Bundle is attached so the handler
            // can pass its entries to onMapReady.
            Message message = Message.obtain();
            message.what = MESSAGE_MDLSWITCH_RESULT;
            message.arg1 = mdlOpearte;
            message.arg2 = mdlType;
            message.setData(params);
            handler.sendMessage(message);
        }
    }

    /**
     * Converts predictor output Bundles into callback maps for the controller's current type;
     * after stop(), every later result is a no-op.
     */
    public static class MdlResultReceiver implements ResultCallback {

        private MdlController controller;

        /**
         * Volatile so that a stop() made on one thread is seen by dispatchResult running on
         * another.
         */
        private volatile boolean released = false;

        public MdlResultReceiver(MdlController controller) {
            WeakReference<MdlController> controllerRef = new WeakReference<MdlController>(controller);
            this.controller = controllerRef.get();
        }

        // 每个手势结果占 13 个浮点数
        private HashMap toGestureMap(float[] data) {
            // Floats are grouped per gesture, and any trailing remainder is dropped. For example,
            // 30 floats give count 2, with entries gesture_result1 and gesture_result2 built from
            // indexes 0-12 and 13-25, and the last four floats ignored. Each entry maps 13 fixed
            // names to the floats at offsets 0 to 12.
            HashMap gestureMap = new HashMap();
            int count = data.length / 13;
            gestureMap.put("id", 5002);
            gestureMap.put("gesture_count", count);
            for (int i = 0; i < count; i++) {
                String key = "gesture_result".concat(i + 1 + "");
                HashMap pointsMap = new HashMap();
                for (int j = 0; j < 13; j++) {
                    switch (j) {
                        case 0:
                            pointsMap.put("reserved", data[i * 13 + j]);
                            break;
                        case 1:
                            Log.e("gdl", "type=" + data[i * 13 + j]);
                            pointsMap.put("type", data[i * 13 + j]);
                            break;
                        case 2:
                            pointsMap.put("score", data[i * 13 + j]);
                            break;
                        case 3:
                            pointsMap.put("x1", data[i * 13 + j]);
                            break;
                        case 4:
                            pointsMap.put("y1", data[i * 13 + j]);
                            break;
                        case 5:
                            pointsMap.put("x2", data[i * 13 + j]);
                            break;
                        case 6:
                            pointsMap.put("y2", data[i * 13 + j]);
                            break;
                        case 7:
                            pointsMap.put("ftx", data[i * 13 + j]);
                            break;
                        case 8:
                            pointsMap.put("fty", data[i * 13 + j]);
                            break;
                        case 9:
                            pointsMap.put("jntx", data[i * 13 + j]);
                            break;
                        case 10:
                            pointsMap.put("jnty", data[i * 13 + j]);
                            break;
                        case 11:
                            pointsMap.put("tjntx", data[i * 13 + j]);
                            break;
                        case 12:
                            pointsMap.put("tjnty", data[i * 13 + j]);
                            break;
                        default:
                            break;
                    }
                }
                gestureMap.put(key, pointsMap);
            }
            return gestureMap;
        }

        /**
         * Missing keys fall back to Bundle defaults (null arrays, 0 for numbers, false), except
         * orientation, which defaults to -90. The type read at call time selects the map, and
         * unknown types produce no callback.
         */
        private void handleResult(Bundle data) {
            float[] result = data.getFloatArray("result");
            byte[] maskResult = data.getByteArray("pixelBytes");
            byte[] previewData = data.getByteArray("previewData");
            int orientation = data.getInt("orientation", -90);
            long timeStamp = data.getLong("timeStamp", 0);
            boolean isFrontCamera = data.getBoolean("isFrontCamera");
            int width = data.getInt("width");
            int height = data.getInt("height");
            int previewWidth = data.getInt("previewWidth");
            int previewHeight = data.getInt("previewHeight");
            int predictTime = data.getInt("predictTime");
            switch (controller.mdlType) {
                // Types -1 and 0 pass the float array through as poses; only type 0 also reports
                // predictTime.
                case -1: {
                    HashMap resultMap = new HashMap();
                    resultMap.put("poses", result);
                    resultMap.put("isFrontCamera", isFrontCamera);
                    controller.callback.onResult(resultMap, timeStamp);
                    break;
                }
                case 0: {
                    HashMap resultMap = new HashMap();
                    resultMap.put("poses", result);
                    resultMap.put("predictTime", predictTime);
                    resultMap.put("isFrontCamera", isFrontCamera);
                    controller.callback.onResult(resultMap, timeStamp);
                    break;
                }
                case 2: {
                    // The first type 2 result is not reported; instead its mask bytes are
                    // overwritten in place with -1. Later results are reported only when the mask
                    // is non-empty.
                    if (controller.initialMask) {
                        controller.initialMask = false;
                        for (int i = 0; i < maskResult.length; i++) {
                            maskResult[i] = -1;
                        }
                    } else if (maskResult != null && maskResult.length > 0) {
                        HashMap resultMap = new HashMap();
                        resultMap.put("mask", maskResult);
                        resultMap.put("width", width);
                        resultMap.put("height", height);

                        resultMap.put("previewData", previewData);
                        resultMap.put("previewWidth", previewWidth);
                        resultMap.put("previewHeight", previewHeight);
                        resultMap.put("orientation", orientation);

                        controller.callback.onResult(resultMap, timeStamp);
                    }
                    break;
                }
                case 3: {
                    HashMap resultMap = new HashMap();
                    resultMap.put("styleData", maskResult);
                    // For type 3 the map's width holds the Bundle's height, and its height holds
                    // the Bundle's width.
                    resultMap.put("width", height);
                    resultMap.put("height", width);
                    resultMap.put("isFrontCamera", isFrontCamera);
                    controller.callback.onResult(resultMap, timeStamp);
                    break;
                }
                case 1: {
                    // A null result becomes an empty array, which gives a map with gesture_count 0
                    // and no entries.
                    float[] gestureData = result == null ? new float[0] : result;
                    controller.callback.onResult(toGestureMap(gestureData), timeStamp);
                    break;
                }
                default:
                    break;
            }
        }

        public void stop() {
            this.released = true;
        }

        @Override
        public void dispatchResult(Bundle data) {
            if (data != null && !released) {
                try {
                    handleResult(data);
                } catch (Exception e) {
                    Log.e("MdlController", "postMdlResult error, ignore this result");
                }
            }
        }
    }
}
