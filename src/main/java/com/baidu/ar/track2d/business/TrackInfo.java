/*
 * Plain mutable holder of a name, an int buffer, an index and a count.
 */
package com.baidu.ar.track2d.business;

public class TrackInfo {
    public String name;
    public int[] buffer;
    public int index;
    public int count;
}
