/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.face;

public class FAUPoint2D {

    public float getX() {
        return 0;
    }

    public float getY() {
        return 0;
    }
}
