/*
 * Stand-in for the passport SDK's debug log: writes to android.util.Log while enabled.
 */
package com.baidu.sapi2.base.debug;

import android.text.TextUtils;

public class Log {
    private static boolean sEnabled;

    public static void enable(boolean enabled) {
        sEnabled = enabled;
    }

    public static void i(String tag, Object... msgs) {
        if (sEnabled) {
            android.util.Log.i(tag, TextUtils.join(" ", msgs));
        }
    }
}
