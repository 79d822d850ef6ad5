/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.core.detector;

public class DetectResult {

    private String mDetectorName;

    private long mTimestamp;

    public void setDetectorName(String detectorName) {
        mDetectorName = detectorName;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }
}
