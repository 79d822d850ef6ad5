/*
 * Carries tracker configuration to TrackEngine. The model path and frame size feed arInit and the
 * camera matrix, cacheSize sets how many pose buffers the engine rotates through, and the target
 * size scales the reported distance. These are plain mutable properties with no checks: sizes
 * default to 0 and the model path to null.
 */
package com.baidu.ar.track2d.business.detector;

import com.baidu.ar.core.builders.DetectorBuilder;
import com.baidu.ar.core.builders.DetectorParams;

public class Track2DParams extends DetectorParams {

    private String modelPath;
    private int frameWidth;
    private int frameHeight;
    /**
     * TrackEngine overwrites the target width and height whenever arGetMarkerSize succeeds after a
     * frame, so values set here count only until then.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Must be positive. TrackEngine takes the frame count modulo this value, so 0 throws
     * ArithmeticException on the first frame.
     */
    private int cacheSize = 5;

    public int getCacheSize() {
        return cacheSize;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public String getModelPath() {
        return modelPath;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public Track2DParams() {
        super(DetectorBuilder.Type.TRACK2D);
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

}
