/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.slam;

public class SlamConfig {

    public int width;

    public int height;

    public static SlamConfig create(int width, int height, boolean landscape) {
        SlamConfig config = new SlamConfig();
        config.width = width;
        config.height = height;
        return config;
    }

    public float[] getCameraParams() {
        return null;
    }

    public float[] getAlgorithmParams() {
        return null;
    }

    public float getScale() {
        return 1f;
    }
}
