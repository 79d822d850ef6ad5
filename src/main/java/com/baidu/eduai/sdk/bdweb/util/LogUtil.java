/*
 * Logs at error level; a null message is logged as the text "null".
 */
package com.baidu.eduai.sdk.bdweb.util;

import android.util.Log;

/**
 * bdweb日志
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
