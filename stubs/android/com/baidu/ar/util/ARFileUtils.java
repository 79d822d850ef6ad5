/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.util;

public class ARFileUtils {

    /**
     * Knows no face JSON: an empty path, which names no file.
     */
    public static String getFaceJsonPath(String unzipPath) {
        return "";
    }
}
