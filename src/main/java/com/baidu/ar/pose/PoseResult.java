/*
 * Carries a detector's keypoint array, name, timestamp and the model-reported prediction time to
 * the detector callback; points is kept as passed and may be null.
 */
package com.baidu.ar.pose;

import com.baidu.ar.core.detector.DetectResult;

public class PoseResult extends DetectResult {
    private float[] points;

    private int predictTime;

    public PoseResult(String detectorName, float[] points, long ts, int predictTime) {
        this.points = points;
        setDetectorName(detectorName);
        setTimestamp(ts);
        this.predictTime = predictTime;

    }

    public float[] getPoints() {
        return points;
    }

    public int getPredictTime() {
        return predictTime;
    }

}
