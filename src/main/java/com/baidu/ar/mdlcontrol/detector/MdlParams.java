/*
 * Holds the sizes an imaging detector is configured with. The camera frame size is what
 * MdlDetector uses to size its NV21 buffer, while the target size is only stored and read back
 * through its accessors here. All four sizes stay 0 until they are set.
 */
package com.baidu.ar.mdlcontrol.detector;

import com.baidu.ar.core.builders.DetectorBuilder;
import com.baidu.ar.core.builders.DetectorParams;

/**
 * 成像算法参数
 */
public abstract class MdlParams extends DetectorParams {

    private int targetWidth;

    private int targetHeight;

    // 相机采集宽高
    private int frameWidth;

    private int frameHeight;

    public MdlParams(DetectorBuilder.Type type) {
        super(type);
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getTargerHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setTargerHeight(int target_height) {
        this.targetHeight = target_height;
    }

    public void setTargetWidth(int target_width) {
        this.targetWidth = target_width;
    }
}
