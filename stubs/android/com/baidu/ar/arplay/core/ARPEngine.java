/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.arplay.core;

/**
 * No ARPlay scene engine here: every call does nothing.
 */
public class ARPEngine {

    private static final ARPEngine INSTANCE = new ARPEngine();

    private final Scene mCurrentScene = new Scene();

    public static ARPEngine getInstance() {
        return INSTANCE;
    }

    public void setFaceCallBack(FaceCallback callback) {
    }

    public void registerCaseProcess(CaseCallback callback) {
    }

    public void onAppear() {
    }

    public void onFaceStatusChanged(int status) {
    }

    public Scene getCurrentScene() {
        return mCurrentScene;
    }

    public void setFaceVideoOrientation(int orientation) {
    }

    public void setFaceVideoNeedMirror(int needMirror) {
    }

    public void setIsFrontCamera(boolean isFrontCamera) {
    }

    public void executeOnGLThread(Runnable runnable) {
    }

    public void createSceneAppWithViewPortSize(String path, Object params, int width, int height, float density) {
    }

    public interface FaceCallback {
        void onFaceFrameHandleDestory(long faceFrameHandle);
    }

    public interface CaseCallback {
        void beforeCreate();

        void afterCreate();
    }

    public static class Scene {
        public void setActive(boolean active) {
        }
    }
}
