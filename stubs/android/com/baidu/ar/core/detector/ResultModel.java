/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.core.detector;

public class ResultModel {

    private String mDetectorName;

    private boolean mResult;

    public ResultModel(String detectorName, boolean result) {
        mDetectorName = detectorName;
        mResult = result;
    }
}
