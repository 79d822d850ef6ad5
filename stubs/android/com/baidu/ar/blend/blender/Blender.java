/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.blend.blender;

import android.graphics.PointF;

/**
 * The face beauty blend values FaceAr hands on; no GL here, so they are dropped.
 */
public class Blender {

    public void setLargeEyeValue(float value) {
    }

    public void setThinFaceValue(float value) {
    }

    public void setFaceliftLandmarks(PointF[] landmarks) {
    }

    public void reset() {
    }
}
