package com.baidu.ar.track2d.business.detector;

/**
 * Called by TrackWorker on its handler thread.
 */
public interface DetectorListener {
    void onSetup(boolean arg0);

    void onDetected(TrackData arg0);

    void onRelease(boolean arg0);
}
