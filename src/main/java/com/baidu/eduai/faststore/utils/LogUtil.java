/*
 * Wraps android.util.Log so that every message is dropped unless the shared isDebug flag is true;
 * each level has one form using the fixed TAG and one taking the caller's tag.
 */
package com.baidu.eduai.faststore.utils;

import android.util.Log;

public class LogUtil {
    public final static String TAG = "result";
    /**
     * Starts false, so nothing is logged until some code sets this plain static field, which every
     * call reads.
     */
    public static boolean isDebug = false;

    public static void logi(String message) {
        if (isDebug) Log.i(TAG, message);
    }

    public static void logi(String tag, String message) {
        if (isDebug) Log.i(tag, message);
    }

    public static void logd(String message) {
        if (isDebug) Log.d(TAG, message);
    }

    public static void logd(String tag, String message) {
        if (isDebug) Log.d(tag, message);
    }

    public static void loge(String message) {
        if (isDebug) Log.e(TAG, message);
    }

    public static void loge(String tag, String message) {
        if (isDebug) Log.e(tag, message);
    }

    public static void logw(String message) {
        if (isDebug) Log.w(TAG, message);
    }

    public static void logw(String tag, String message) {
        if (isDebug) Log.w(tag, message);
    }
}
