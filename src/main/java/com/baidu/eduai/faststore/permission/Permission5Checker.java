package com.baidu.eduai.faststore.permission;

import android.hardware.Camera;

/**
 * Below Android 6 permissions cannot be asked; the camera is usable when it opens.
 */
public class Permission5Checker {

    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
