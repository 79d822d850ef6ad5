/*
 * Receives the setup, per-frame tracking and release outcomes. Calls arrive on the controller's
 * worker thread.
 */
package com.baidu.ar.slam.business.detector;

public interface SlamCallback {
    void onTrackResult(TrackResult result);

    void onSetupResult(boolean success);

    void onReleaseResult(boolean success);
}
