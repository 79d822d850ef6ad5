/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.slam;

public class TrackParams {

    public int trackQuality;

    public String extendedStatusStr;

    public float processTime;
}
