/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.slam;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * No SLAM library here: it never starts.
 */
public class ARSlamJniClient {

    public static boolean slamStart(int width, int height, float[] cameraParams, float[] algorithmParams) {
        return false;
    }

    public static void slamStop() {
    }

    public static void slamReset() {
    }

    public static TrackParams slamTrack(ByteBuffer data, float[] visionPose) {
        return new TrackParams();
    }

    public static ArrayList<TrackModel> fetchModelPose() {
        return new ArrayList<>();
    }

    public static int insertModel(String modelName, int maxWidth, int maxHeight, float[] loadTransform, float length) {
        return -1;
    }

    public static int removeModel(String modelName) {
        return 0;
    }

    public static int removeAllModel() {
        return 0;
    }

    public static float calModelPosition(float rotation, float[] visionPose, float[] trackPose) {
        return 0;
    }
}
