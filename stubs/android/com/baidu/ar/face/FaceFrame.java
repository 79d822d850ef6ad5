/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.face;

import java.util.List;

public class FaceFrame {

    public List<String[]> getTriggersList() {
        return null;
    }

    public List<FAUPoint2D[]> getTrackedPointsList() {
        return null;
    }
}
