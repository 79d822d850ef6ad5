/*
 * Carries one frame's tracking outcome from the tracker to the detector callback. It holds the
 * model poses, the native status text, quality and process time, the wall time of the native call,
 * and the frame budget value. The tracker marks every result it builds as valid and processed.
 */
package com.baidu.ar.slam.business.detector;

import com.baidu.ar.slam.TrackModel;

import java.util.ArrayList;

public class TrackResult {
    /**
     * 当前帧跟踪得到的的模型位姿
     */
    private ArrayList<TrackModel> modelPoses;

    /**
     * 当前帧的检测状态
     */
    private String statusText;

    /**
     * 当前帧是否有效
     */
    private boolean valid;

    /**
     * 是否已经处理完成
     */
    private boolean processed;

    /**
     * Frame timestamp, set by the constructor and again by the tracker to the same value.
     */
    private long timestamp;

    /**
     * 当前帧处理的耗时
     */
    private long elapsedMillis;
    /**
     * Copied from the native track output, like processTime.
     */
    private int trackQuality;
    private float processTime;
    /**
     * Value returned by the frame time budget, or -1 when the tracker had no budget.
     */
    private int timeBudget;

    public TrackResult(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setProcessTime(float processTime) {
        this.processTime = processTime;
    }

    public void setTrackQuality(int trackQuality) {
        this.trackQuality = trackQuality;
    }

    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setModelPoses(ArrayList<TrackModel> modelPoses) {
        this.modelPoses = modelPoses;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimeBudget(int timeBudget) {
        this.timeBudget = timeBudget;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public int getTrackQuality() {
        return trackQuality;
    }

    public String getStatusText() {
        return statusText;
    }

    public float getProcessTime() {
        return processTime;
    }

    public ArrayList<TrackModel> getModelPoses() {
        return modelPoses;
    }

    public int getTimeBudget() {
        return timeBudget;
    }
}
