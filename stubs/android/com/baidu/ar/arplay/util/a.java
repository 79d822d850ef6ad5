/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.arplay.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helper under its obfuscated name (the base filters): a(float[]) wraps coordinates in a
 * buffer; a(target, w, h) would create a texture and b(id) delete one (no GL here).
 */
public class a {

    public static FloatBuffer a(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static int a(int target, int width, int height) {
        return -1;
    }

    public static void b(int textureId) {
    }
}
