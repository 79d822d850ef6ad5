/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.face;

import android.os.Handler;

public class FaceStateMachine {

    private static final FaceStateMachine INSTANCE = new FaceStateMachine();

    public enum STATE {
        RESUME,
        PAUSE,
        DESTROY
    }

    public static FaceStateMachine getInstance() {
        return INSTANCE;
    }

    public static void setAppState(STATE state) {
    }

    public static void destroy() {
    }

    public void init() {
    }

    public void setMainThreadHandler(Handler handler) {
    }
}
