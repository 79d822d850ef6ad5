/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.base;

public class StatusReporter {

    public static void report(int status) {
    }

    public static void report(int status, Object data) {
    }
}
