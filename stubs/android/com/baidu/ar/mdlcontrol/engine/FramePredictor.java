/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.mdlcontrol.engine;

import com.baidu.ar.support.task.executor.ResultCallback;

import java.nio.ByteBuffer;

public class FramePredictor {

    public static boolean predict(int type, ByteBuffer data, int width, int height, ResultCallback callback,
                                  int orientation, long timestamp) {
        return false;
    }
}
