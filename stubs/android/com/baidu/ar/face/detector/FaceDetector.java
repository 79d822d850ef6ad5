/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.face.detector;

import com.baidu.ar.core.detector.FrameDetector;
import com.baidu.ar.glreader.PixelFrame;

/**
 * No face algorithm here: it detects nothing.
 */
public class FaceDetector extends FrameDetector {

    public void destroyHandle(long faceFrameHandle) {
    }

    @Override
    protected boolean detectFrame(PixelFrame frame) {
        return false;
    }

    @Override
    protected void releaseFrameDetector() {
    }

    @Override
    protected void setupFrameDetector() {
    }

    @Override
    public String getName() {
        return FaceDetector.class.getSimpleName();
    }

    @Override
    public void setInitParam(Object params) {
    }
}
