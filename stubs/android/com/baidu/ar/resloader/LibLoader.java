/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.resloader;

public interface LibLoader {

    boolean isRequired();

    String getLibName();

    boolean checkAvailable();
}
