/*
 * Callbacks that TrackWorker invokes on its worker thread after setup, after each reported frame
 * and after release.
 */
package com.baidu.ar.track2d.business.detector;

public interface DetectorListener {
    void onSetup(boolean result);

    void onDetected(TrackData result);

    void onRelease(boolean result);
}
