/*
 * Collects the configuration handed to DuMixCore: build parameters for detectors, detectors
 * supplied by the user, and flags for automatic caching and frame synchronisation. Each value is
 * stored and returned as given, with no checks or copying, so a caller changing a list after
 * setting it changes what the getters return.
 */
package com.baidu.ar.core;

import com.baidu.ar.core.builders.DetectorParams;
import com.baidu.ar.core.detector.IDetector;

import java.util.List;

/**
 * DuMixCore的参数载体<br />
 */
public class DuMixCoreParams {
    /**
     * Both flags default to true, so a caller that never calls their setters gets caching and
     * frame sync turned on.
     */
    private boolean mAutoCache = true;
    /**
     * Stays null until setDetectorBuildParams runs; the getter then returns null rather than an
     * empty list, and the same holds for the user-defined detector list.
     */
    private List<DetectorParams> mDetectorParams;
    private boolean mFrameSync = true;
    private List<IDetector> mUserDefinedDetectors;


    /**
     * @return 检测器的构建参数
     */
    public List<DetectorParams> getDetectorBuildParams() {
        return mDetectorParams;
    }


    /**
     * @return 用户自定义的检测器
     */
    public List<IDetector> getUserDefinedDetectors() {
        return mUserDefinedDetectors;
    }


    /**
     * @return 自动播放缓存设置
     */
    public boolean isAutoCache() {
        return mAutoCache;
    }


    /**
     * @return 是否在DuMixCore中做帧同步
     */
    public boolean isFrameSync() {
        return mFrameSync;
    }


    /**
     * 设置自动播放缓存设置
     */
    public void setAutoCache(boolean autoCache) {
        this.mAutoCache = autoCache;
    }


    /**
     * 配置检测器的构建参数
     */
    public void setDetectorBuildParams(List<DetectorParams> builderParams) {
        this.mDetectorParams = builderParams;
    }


    /**
     * 输入的图像帧是否同步
     */
    public void setFrameSync(boolean frameSync) {
        this.mFrameSync = frameSync;
    }


    /**
     * 设置用户自定义的检测器
     */
    public void setUserDefinedDetectors(List<IDetector> userDefinedDetectors) {
        this.mUserDefinedDetectors = userDefinedDetectors;
    }
}
