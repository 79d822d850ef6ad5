/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.base;

import android.content.Context;
import android.os.Bundle;

import com.baidu.ar.ARController;
import com.baidu.ar.algo.AlgoActionParam;
import com.baidu.ar.bean.ResourceConfig;
import com.baidu.ar.bean.TrackRes;
import com.baidu.ar.core.FrameInfo;
import com.baidu.ar.core.detector.DetectorCallback;
import com.baidu.ar.core.detector.IDetector;

/**
 * Base of the engines (FaceAr): the state its subclasses read, and hooks that do nothing.
 */
public abstract class ARBaseEngine {

    protected Context mApplicationContext;

    protected ARController mARController;

    protected IDetector mDetector;

    protected DetectorCallback mDetectorCallback;

    protected ARMessageHandler mARMessageHandler;

    protected TrackRes mTrackRes;

    protected ResourceConfig mResConfigs;

    protected int mPreviewWidth;

    protected int mPreviewHeight;

    public ARBaseEngine(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    public void switchCamera(boolean isFrontCamera) {
    }

    public void parseResource(String resourceConfig) {
    }

    public void release() {
    }

    public void releaseForSwitchCase() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDetected(FrameInfo frameInfo) {
    }

    protected void tracked(Bundle bundle) {
    }

    protected void executeAlgoAction(byte[] data, AlgoActionParam params) {
    }

    protected void notifyResourceParsed(String path) {
    }

    protected void releaseAndInitEngine() {
    }

    protected void setupCaseFilter(String resPath) {
    }
}
