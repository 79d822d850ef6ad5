/*
 * Keeps one process-wide MdlController behind a lazily created singleton. init creates the
 * controller only when none exists, enableMdl and detect forward to it, and release drops it so a
 * later init can build a new one.
 */
package com.baidu.ar.mdlcontrol;

import android.os.Bundle;

import java.nio.ByteBuffer;

/**
 * 成像控制器, 负责打开关闭一个成像算法
 */
public class MdlManager {

    private static MdlManager instance;

    private MdlController controller;

    private boolean enabled = false;

    private  MdlManager() {

    }

    public static synchronized MdlManager getInstance() {
        if (instance == null) {
            instance = new MdlManager();
        }
        return instance;
    }

    public synchronized void init(MdlController.MdlCallback callback) {
        if (controller == null) {
            controller = new MdlController(callback);
        }
    }

    public void setSharing(boolean sharing) {
        enabled = !sharing;
    }

    public void enableMdl(boolean enable, int type, Bundle params) {
        if (controller != null) {
            if (controller.enable(enable, type, params)) {
                enabled = enable;
            }
        }
    }

    public boolean detect(ByteBuffer data, int width, int height, long timestamp) {
        // Copied to a local so that a concurrent release nulling the field cannot cause a null
        // dereference between the check and the call.
        MdlController current = controller;
        return current == null ? false : current.processFrame(data, width, height, timestamp);
    }

    public synchronized void release() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }
}
