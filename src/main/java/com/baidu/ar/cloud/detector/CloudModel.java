/*
 * Carries the outcome of one cloud recognition, keyed by the frame timestamp given to the
 * constructor, with a file name, a success flag, a tracked flag and a time cost that are all
 * filled in afterwards through setters.
 */
package com.baidu.ar.cloud.detector;

public class CloudModel {
    private String mFileName;
    private boolean mResult;
    private long mTimeCost;
    private long mTimeStamp;
    private boolean mTracked;

    /**
     * Only the timestamp is set here, so the file name stays null, both flags false and the time
     * cost 0 until their setters run.
     */
    public CloudModel(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getTimeCost() {
        return mTimeCost;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public boolean isResult() {
        return mResult;
    }

    public boolean isTracked() {
        return mTracked;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setResult(boolean result) {
        this.mResult = result;
    }

    public void setTimeCost(long timeCost) {
        this.mTimeCost = timeCost;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public void setTracked(boolean tracked) {
        this.mTracked = tracked;
    }
}
