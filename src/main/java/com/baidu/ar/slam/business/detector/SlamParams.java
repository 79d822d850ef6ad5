/*
 * Configures a SLAM tracking session. It holds the frame size used to build the tracker's
 * configuration, the box-mode flag, and the IMU source whose pose every tracked frame requires.
 * Its cache size defaults to 5. The constructor marks the params as the SLAM detector type.
 */
package com.baidu.ar.slam.business.detector;

import com.baidu.ar.core.builders.DetectorBuilder;
import com.baidu.ar.core.builders.DetectorParams;

public class SlamParams extends DetectorParams {

    private int cacheSize = 5;

    /**
     * When true, the tracker runs in box mode and rescales the returned model poses itself.
     */
    private boolean fromBox;

    private SlamTracker.ImuCallback imuCallback;

    private int frameHeight;

    private int frameWidth;

    public SlamParams() {
        super(DetectorBuilder.Type.SLAM);
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public SlamTracker.ImuCallback getImuCallback() {
        return imuCallback;
    }

    public boolean isFromBox() {
        return fromBox;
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

    public void setFromBox(boolean fromBox) {
        this.fromBox = fromBox;
    }

    public void setImuCallback(SlamTracker.ImuCallback imuCallback) {
        this.imuCallback = imuCallback;
    }
}
