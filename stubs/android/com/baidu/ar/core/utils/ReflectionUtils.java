/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.core.utils;

public class ReflectionUtils {

    /**
     * Creates an instance of the named class with its no-arg constructor; a class that is not
     * packaged throws ClassNotFoundException, as DetectorBuilder expects.
     */
    public static Object getNewInstance(String className) throws ClassNotFoundException {
        try {
            return Class.forName(className).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }
}
