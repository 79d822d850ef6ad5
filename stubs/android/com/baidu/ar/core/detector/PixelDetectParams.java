/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.core.detector;

public class PixelDetectParams extends DetectParams {

    public int getTextureId() {
        return -1;
    }

    public boolean isFrontCamera() {
        return false;
    }
}
