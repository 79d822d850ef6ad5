/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.a.b;

/**
 * Frame-time filter under its obfuscated name (TrackEngine): a(costMillis) gives the filter state.
 */
public class a {

    public int a(int costMillis) {
        return 0;
    }

    public void a() {
    }
}
