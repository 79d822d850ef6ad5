/*
 * Wraps a TrackData as a DetectResult tagged with the detector name and the data's timestamp. data
 * must be non-null.
 */
package com.baidu.ar.track2d.business.detector;

import com.baidu.ar.core.detector.DetectResult;

public class TrackDetectResult extends DetectResult {

    private TrackData data;

    public TrackDetectResult(String detectorName, TrackData data) {
        this.data = data;
        setDetectorName(detectorName);
        setTimestamp(data.getTimestamp());
    }

    public TrackData getData() {
        return data;
    }

}
