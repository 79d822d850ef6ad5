/*
 * Wraps one tracking result as a detector result, tagging it with the detector name and copying
 * the result's timestamp so that the two match.
 */
package com.baidu.ar.slam.business.detector;

import com.baidu.ar.core.detector.DetectResult;

public class SlamDetectResult extends DetectResult {
    private TrackResult trackResult;

    public SlamDetectResult(String detectorName, TrackResult result) {
        trackResult = result;
        setDetectorName(detectorName);
        setTimestamp(result.getTimestamp());
    }

    public TrackResult getTrackResult() {
        return trackResult;
    }
}
