/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.perf.budget;

public class FrameTimeBudget {

    public int update(int costMillis) {
        return 0;
    }

    public void reset() {
    }
}
