/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.face.detector;

import com.baidu.ar.core.builders.DetectorBuilder;
import com.baidu.ar.core.builders.DetectorParams;

public class FaceParams extends DetectorParams {

    public FaceParams() {
        super(DetectorBuilder.Type.FACE);
    }

    public void setImbinModelPath(String path) {
    }

    public void setAnakinDetectModelPath(String path) {
    }

    public void setAnakinTrackCorePath0(String path) {
    }

    public void setAnakinTrackCorePath1(String path) {
    }

    public void setAnakinTrackCorePath2(String path) {
    }

    public void setTrackingSmoothAlpha(float alpha) {
    }

    public void setTrackingSmoothTheshold(float threshold) {
    }

    public void setFrameWidth(int width) {
    }

    public void setFrameHeight(int height) {
    }
}
