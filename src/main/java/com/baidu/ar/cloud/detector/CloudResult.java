/*
 * Wraps a CloudModel as a detection result, tagging it with the detector name and copying the
 * model's timestamp into the result.
 */
package com.baidu.ar.cloud.detector;

import com.baidu.ar.core.detector.DetectResult;

/**
 * 云识别结果
 */
public class CloudResult extends DetectResult {

    public CloudResult(String detectName, CloudModel recgModel) {
        this.mRecgModel = recgModel;
        setDetectorName(detectName);
        // recgModel must not be null, since its timestamp is read here.
        setTimestamp(recgModel.getTimeStamp());
    }

    private CloudModel mRecgModel;

    public CloudModel getRecgModel() {
        return mRecgModel;
    }
}
