/*
 * Runs the native 2D tracker and turns each result into a TrackData. init stores the params,
 * builds a camera matrix from the frame size and calls arInit. Only if that succeeds does it
 * allocate cacheSize pose arrays of 12 floats and mark itself initialized. trackFrame writes each
 * pose into the next array of that ring, refreshes the target size from the marker, derives a
 * scaled distance and updates a StateTracker. release frees the native side and clears params,
 * poses and frame count, so init must run again before tracking.
 */
package com.baidu.ar.track2d.business.detector;

import android.util.Log;

import com.baidu.ar.track2d.AR2DJniClient;
import com.baidu.ar.track2d.business.StateTracker;

public class TrackEngine {

    private static final String TAG = TrackEngine.class.getSimpleName();

    private long frameCount;

    private Track2DParams params;

    private float[][] poses;

    /**
     * Set only when arInit returns 1. While it is false, trackFrame returns null.
     */
    boolean initialized = false;

    private com.baidu.ar.a.b.a resultFilter;
    private StateTracker stateTracker;

    public TrackEngine() {
        frameCount = 0;
    }

    private float normalizeDistance(int width, int height, float distanceRaw) {
        if (!Float.isNaN(distanceRaw)) {
            // A 300 by 400 target has a diagonal of 500 and leaves the distance unchanged, while
            // 600 by 800 halves it. NaN, meaning no pose, is returned unchanged.
            float diameter = (float) Math.sqrt(width * width + height * height);
            float accurateDiameter = 500.0F;
            return distanceRaw * accurateDiameter / diameter;
        }
        return distanceRaw;
    }

    private float computeRelativeDistance(boolean found, float[] pose) {
        float distance = Float.NaN;
        if (found && pose != null) {
            // Euclidean length of pose elements 9, 10 and 11. The value stays NaN when the frame
            // is not tracked or the pose is null.
            distance = (float) Math.sqrt(pose[9] * pose[9] + pose[10] * pose[10] + pose[11] * pose[11]);
            distance = normalizeDistance(params.getTargetWidth(), params.getTargetHeight(), distance);
        }
        return distance;
    }

    /**
     * 构建相机内参数
     */
    private float[] buildCameraMatrix(int width, int height) {
        // The focal length grows with width, from 600 at 640 pixels. For 1280 by 720 this gives fx
        // = fy = 1200 and a principal point at (640, 360), laid out row-major in a 3 by 3 matrix.
        float ratio = 640;
        float fx, fy, cx, cy;

        fx = 600.0F * width / ratio;
        fy = fx;

        cx = width / 2.0F;
        cy = height / 2.0F;

        float[] cameraMatrix = new float[] {
                fx, 0, cx,
                0, fy, cy,
                0, 0, 1
        };
        return cameraMatrix;
    }

    public TrackData trackFrame(FrameData data) {
        TrackData trackData = null;
        if (data != null && initialized) {
            // Picks the next pose buffer in the ring. With cacheSize 5, frame count 7 uses index
            // 2.
            int index = (int) (frameCount % params.getCacheSize());
            float[] pose = poses[index];
            frameCount++;

            // Measures only the native tracking call, in wall-clock milliseconds.
            long costMillis = System.currentTimeMillis();
            int resultCode = AR2DJniClient.arTracking(data.getData(), pose);
            costMillis = System.currentTimeMillis() - costMillis;

            boolean tracking = (resultCode == 1);
            {
                // The marker size is queried after every frame, tracked or not. On success it
                // replaces the target size that the distance below is scaled by.
                int[] markerSize = new int[2];
                boolean result = AR2DJniClient.arGetMarkerSize(markerSize);
                if (!result) {
                    Log.i("bdar", "arGetMarkerSize--fail");
                } else {
                    params.setTargetWidth(markerSize[0]);
                    params.setTargetHeight(markerSize[1]);
                }

            }
            float distance = computeRelativeDistance(tracking, pose);

            trackData = new TrackData();
            trackData.setFound((resultCode == 1));
            trackData.setPose(pose);
            trackData.setTracking(tracking);
            // update must run before the stable and acquired queries, because they read the states
            // it has just shifted.
            trackData.setChanged(stateTracker.update(tracking));
            trackData.setStable(stateTracker.isTrackingStable());
            trackData.setAcquired(stateTracker.isJustAcquired());
            trackData.setDistance(distance);
            trackData.setCostMillis(costMillis);
            trackData.setTimestamp(data.getTimestamp());
            // The cost is cast to int for the filter, and the value it returns becomes
            // filterState.
            trackData.setFilterState(resultFilter != null ? resultFilter.a((int) costMillis) : -1);

        }
        return trackData;
    }

    public boolean release() {
        boolean successful = false;
        if (initialized) {
            // Returns true only when arRelease reports 1. The Java state below is cleared even if
            // the engine was never initialized.
            int resultCode = AR2DJniClient.arRelease();
            Log.d(TAG, "release resultCode = " + resultCode);
            initialized = false;
            successful = resultCode == 1;
        }
        params = null;
        poses = null;
        frameCount = 0;
        if (resultFilter != null) {
            resultFilter.a();
        }
        return successful;
    }

    public boolean init(Track2DParams init) {
        boolean successful = false;
        if (init != null) {
            // A new filter and a new StateTracker are made on each init, so no tracking state
            // carries over a re-init.
            resultFilter = new com.baidu.ar.a.b.a();
            this.params = init;
            float[] intrinsic_mat = buildCameraMatrix(init.getFrameWidth(), init.getFrameHeight());
            int resultCode = AR2DJniClient.arInit(init.getFrameWidth(), init.getFrameHeight(),
                    intrinsic_mat, init.getModelPath());
            Log.d(TAG, "init resultCode = " + resultCode);
            initialized = resultCode == 1;

            if (initialized) {
                // Each slot holds 12 floats, which covers the highest index, 11, that
                // computeRelativeDistance reads.
                int[] size = new int[] { init.getCacheSize(), 12 };
                poses = new float[size[0]][size[1]];
            } else {
                // After a failed arInit the native side is released and poses stays unallocated.
                AR2DJniClient.arRelease();
            }
            stateTracker = new StateTracker();
            successful = initialized;
        }
        return successful;
    }
}
