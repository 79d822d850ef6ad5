/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.core.detector;

import com.baidu.ar.glreader.PixelReadParams;

import java.nio.ByteBuffer;

/**
 * No GL here: reads nothing.
 */
class PixelReader {

    PixelReader(PixelReadParams readParams) {
    }

    ByteBuffer readPixelBuffer(int textureId) {
        return null;
    }

    void release() {
    }
}
