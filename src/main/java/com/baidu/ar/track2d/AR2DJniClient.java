/*
 * Static native entry points into the 2D tracker. TrackEngine calls arInit once, arTracking and
 * arGetMarkerSize on every frame, and arRelease at the end, and treats a return of 1 as success.
 */
package com.baidu.ar.track2d;

import java.nio.ByteBuffer;

public class AR2DJniClient {
    public static native int arInit(int width, int height, float[] intrinsic_matrix, String model_path);

    public static native int arRelease();

    public static native boolean arGetMarkerSize(int[] out_marker_size);

    public static native int arTracking(ByteBuffer rgba_buf, float[] out_camera_pose);

    @Deprecated
    public static native int arTracking(byte[] rgba_buf, float[] out_camera_pose);

    public static native float arGetRelativeDistance(float[] out_camera_pose);

    public static native int getVersion();
}
