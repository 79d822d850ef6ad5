/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.face.detector;

public class FaceAlgoManager {

    private static final FaceAlgoManager INSTANCE = new FaceAlgoManager();

    public static FaceAlgoManager getInstance() {
        return INSTANCE;
    }

    public void setAnimateMode(boolean needHeadPose, boolean needSkeleton, boolean needTriggers) {
    }

    public void release() {
    }
}
