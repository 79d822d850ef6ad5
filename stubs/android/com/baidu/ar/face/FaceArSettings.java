/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.face;

public class FaceArSettings {

    public Beauty getBeautyByName(String name) {
        return null;
    }

    public static class Beauty {
        public float currentValue;
    }
}
