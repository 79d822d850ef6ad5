/*
 * Carries one frame through DuMixCore: a texture id, a timestamp and a list of detection results
 * that is only created when the first result is added.
 */
package com.baidu.ar.core;

import com.baidu.ar.core.detector.DetectResult;

import java.util.ArrayList;

/**
 * DuMixCore中传递的帧数据结构<br/>
 */
public class FrameInfo {

    private ArrayList<DetectResult> mDetectorResults;
    private long mTimestamp = 0;
    /**
     * -1 marks that no texture has been set yet.
     */
    private int mTextureId = -1;

    /**
     * Creates the list on first use, so getDetectorResults returns null until a result has been
     * added.
     */
    public void addDetectResult(DetectResult detectResult) {
        if (mDetectorResults == null) {
            mDetectorResults = new ArrayList<>();
        }
        mDetectorResults.add(detectResult);
    }

    /**
     * With no list yet, the passed list itself is adopted, so later adds also change the caller's
     * list; otherwise its items are appended. A null argument throws in the append case.
     */
    public void addDetectResults(ArrayList<DetectResult> detectorResults) {
        if (mDetectorResults == null) {
            mDetectorResults = detectorResults;
        } else {
            mDetectorResults.addAll(detectorResults);
        }
    }


    public ArrayList<DetectResult> getDetectorResults() {
        return mDetectorResults;
    }


    public int getTextureId() {
        return mTextureId;
    }


    public long getTimestamp() {
        return mTimestamp;
    }


    public void setTextureId(int textureId) {
        this.mTextureId = textureId;
    }


    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }
}
