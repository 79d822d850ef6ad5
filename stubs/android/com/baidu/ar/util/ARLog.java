/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.util;

import android.util.Log;

public class ARLog {

    public static void e(String msg) {
        Log.e("ARLog", msg);
    }
}
