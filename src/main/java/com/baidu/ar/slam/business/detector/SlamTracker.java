/*
 * Drives the native SLAM library. start configures and launches it from SlamParams, and track
 * feeds each frame with a pose derived from the IMU. The model methods add, remove or locate
 * models in the native scene. The running flag gates every native call outside start, so nothing
 * reaches the library after a failed start or after stop. Start, stop and the model edits are
 * synchronized, while track, calModelPosition and reset are not.
 */
package com.baidu.ar.slam.business.detector;

import android.opengl.Matrix;
import android.util.Log;

import com.baidu.ar.perf.budget.FrameTimeBudget;
import com.baidu.ar.slam.ARSlamJniClient;
import com.baidu.ar.slam.SlamConfig;
import com.baidu.ar.slam.TrackModel;
import com.baidu.ar.slam.TrackParams;

import java.util.ArrayList;

public class SlamTracker {

    public interface ImuCallback {
        float getImuAngle();

        float[] getImuPose();
    }

    private static final String tag = SlamTracker.class.getSimpleName();

    SlamConfig slamConfig;

    float[] cameraPose;

    private boolean boxMode = false;

    private SlamParams params;

    private FrameTimeBudget qualityEvaluator;

    private ImuCallback imuCallback;

    boolean running = false;

    private float modelScale;

    /**
     * Rotation is in degrees. A value of 0 means it has not been read yet, so toModelMatrix
     * fetches it from the IMU on its next use.
     */
    float rotation = 0;

    private float[] identity = new float[] {
            1, 0, 0,
            0, 1, 0,
            0, 0, 1};

    /**
     * Column-major 4x4 matrix that negates the x and y axes, which is a 180-degree turn about z.
     */
    float[] flipMatrix = new float[] {-1, 0, 0, 0,
            0,
            -1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

    /**
     * Rewrites a model pose in place for box mode. The rotation block is replaced by the IMU
     * camera pose after invert, flip and invert back. The translation is scaled by the model scale
     * times the config scale, and the pose is then turned about z by rotation - 90 degrees.
     * Example: with rotation 90 the turn is 0 degrees, and a translation x of 2 with scales 0.5
     * and 3 becomes 3.
     */
    private void applyPose(float[] trackVisionPose, float[] illusionPose) {
        float[] illusionInvertCampos = new float[16];
        Matrix.invertM(illusionInvertCampos, 0, illusionPose, 0);

        float[] worldToCameraPoseGL = new float[16];
        Matrix.multiplyMM(worldToCameraPoseGL, 0, flipMatrix, 0, illusionInvertCampos, 0);
        float[] cameraPoseGL = new float[16];
        Matrix.invertM(cameraPoseGL, 0, worldToCameraPoseGL, 0);

        trackVisionPose[0] = cameraPoseGL[0];
        trackVisionPose[1] = cameraPoseGL[1];
        trackVisionPose[2] = cameraPoseGL[2];
        trackVisionPose[4] = cameraPoseGL[4];
        trackVisionPose[5] = cameraPoseGL[5];
        trackVisionPose[6] = cameraPoseGL[6];
        trackVisionPose[8] = cameraPoseGL[8];
        trackVisionPose[9] = cameraPoseGL[9];
        trackVisionPose[10] = cameraPoseGL[10];

        float scale = slamConfig.getScale();
        float sx = trackVisionPose[12] * modelScale * scale;
        float sy = trackVisionPose[13] * modelScale * scale;
        float sz = trackVisionPose[14] * modelScale * scale;
        trackVisionPose[12] = sx;
        trackVisionPose[13] = sy;
        trackVisionPose[14] = sz;

        Matrix.rotateM(trackVisionPose, 0, rotation - 90, 0, 0, 1);

    }

    private float[] toModelMatrix(float[] cameraPose) {
        // Only the first call after start or reset reads the IMU angle. A true zero angle makes it
        // read again on every call.
        if (rotation == 0 && imuCallback != null) {
            rotation = imuCallback.getImuAngle();
        }
        float[] cameraPoseGL = new float[16];
        Matrix.invertM(cameraPoseGL, 0, cameraPose, 0);
        float[] worldToCameraPoseGL = new float[16];
        Matrix.multiplyMM(worldToCameraPoseGL, 0, flipMatrix, 0, cameraPoseGL, 0);

        // Twelve values: the negated entries 4-6, then 0-2, then 8-10 of the flipped matrix,
        // followed by three zeros. The translation is dropped.
        float[] modelMatrix = new float[] {-worldToCameraPoseGL[4], -worldToCameraPoseGL[5], -worldToCameraPoseGL[6],
                -worldToCameraPoseGL[0],
                -worldToCameraPoseGL[1], -worldToCameraPoseGL[2], -worldToCameraPoseGL[8], -worldToCameraPoseGL[9],
                -worldToCameraPoseGL[10], 0, 0, 0 };
        return modelMatrix;
    }

    public synchronized int removeModel(String modelName) {
        if (!running) {
            return 0;
        }
        int ret = ARSlamJniClient.removeModel(modelName);
        return ret;
    }

    public synchronized int insertModel(String modelName, int maxWidth, int maxHeight, float[] loadTransform, float length) {
        // Stored before the running check, so the scale is kept even when insertion returns -1.
        // Box mode then sends unit length to native code and applies this scale in applyPose.
        this.modelScale = length;
        if (!running) {
            return -1;
        }
        if (boxMode) {
            length = 1.0f;
        }
        int ret = ARSlamJniClient.insertModel(modelName, maxWidth, maxHeight, loadTransform, length);
        return ret;

    }

    public TrackResult track(FrameData imageData) {

        TrackResult trackResult = null;
        if (imageData == null || !running) {
            return trackResult;
        }

        float[] imuPose;

        if (imuCallback != null) {
            imuPose = imuCallback.getImuPose();
        } else {
            imuPose = null;
        }

        // Without an IMU pose there is no native call and the result is null, so frames are
        // dropped until the IMU delivers a pose.
        if (imuPose == null || imuPose.length == 0) {
            return trackResult;
        }
        cameraPose = imuPose;
        float[] visionPose = toModelMatrix(imuPose);

        long currentTimeMillis = System.currentTimeMillis();

        TrackParams params = ARSlamJniClient.slamTrack(imageData.getBuffer(), visionPose);
        // Wall time of slamTrack only, excluding the pose fetch and the box correction.
        long elapsedMillis = System.currentTimeMillis() - currentTimeMillis;

        ArrayList<TrackModel> trackModelArrayList = ARSlamJniClient.fetchModelPose();

        if (boxMode) {
            for (TrackModel pose : trackModelArrayList) {
                float[] trackVisionPose = pose.pose;
                applyPose(trackVisionPose, cameraPose);
            }
        }

        trackResult = new TrackResult(imageData.getTimestamp());
        trackResult.setValid(true);
        trackResult.setProcessed(true);
        trackResult.setElapsedMillis(elapsedMillis);
        trackResult.setModelPoses(trackModelArrayList);
        trackResult.setTrackQuality(params.trackQuality);
        trackResult.setStatusText(params.extendedStatusStr);
        trackResult.setProcessTime(params.processTime);
        trackResult.setTimestamp(imageData.getTimestamp());
        trackResult.setTimeBudget(
                qualityEvaluator != null ? qualityEvaluator.update((int) elapsedMillis) : -1);

        return trackResult;
    }

    /**
     * Always returns true, and clears params even when already stopped.
     */
    public synchronized boolean stop() {
        if (running) {
            ARSlamJniClient.slamStop();
            qualityEvaluator.reset();
            running = false;
        }
        params = null;
        return true;
    }

    public synchronized boolean start(SlamParams config) {
        if (config == null) {
            return false;
        }

        qualityEvaluator = new FrameTimeBudget();

        params = config;
        imuCallback = params.getImuCallback();
        boxMode = params.isFromBox();
        slamConfig = SlamConfig.create(params.getFrameWidth(), params.getFrameHeight(), false);
        try {
            running =
                    ARSlamJniClient.slamStart(slamConfig.width, slamConfig.height, slamConfig.getCameraParams(),
                            slamConfig.getAlgorithmParams());
            if (!running) {
                // A failed start still calls slamStop before false is returned.
                ARSlamJniClient.slamStop();
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e(tag, "slam algo UnsatisfiedLinkError");
        }

        return running;
    }

    /**
     * Returns {scale, x, y}. The scale is the native return value, and x and y are written into
     * trackPose by the native call. Returns null when not running. The rotation argument goes to
     * native code, while toModelMatrix uses the cached field.
     */
    public float[] calModelPosition(float rotation, float[] viewMatrix) {
        if (!running) {
            return null;
        }
        float[] visionPose = toModelMatrix(viewMatrix);

        float[] trackPose = new float[2];

        float scale = ARSlamJniClient.calModelPosition(rotation, visionPose, trackPose);
        float[] result = new float[3];
        result[0] = scale;
        result[1] = trackPose[0];
        result[2] = trackPose[1];

        return result;
    }

    public void reset() {
        // Clearing rotation makes the next pose conversion re-read the IMU angle, even when the
        // tracker is not running.
        rotation = 0;
        if (running) {
            ARSlamJniClient.slamReset();
        }
    }

    public synchronized int removeAllModels() {
        if (!running) {
            return 0;
        }
        return ARSlamJniClient.removeAllModel();
    }

}
