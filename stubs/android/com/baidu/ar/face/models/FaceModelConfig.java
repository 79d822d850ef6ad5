/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.face.models;

/**
 * Reads no model files: there is no config.
 */
public class FaceModelConfig {

    public ModelConfig getFaceModelConfig(String faceModelPath) {
        return null;
    }

    public int getCpuLevel(String vipListPath) {
        return 0;
    }

    public static class ModelConfig {
        public String mImbin;
        public String mDetectModel;
        public DeviceModel mHighDeviceModel;
        public DeviceModel mMediumDeviceModel;
        public DeviceModel mLowDeviceModel;
    }

    public static class DeviceModel {
        public String mTrackParam0;
        public String mTrackParam1;
        public String mTrackParam2;
        public String mTrackingSmoothAlpha;
        public String mTrackingSmoothThreshold;
    }
}
