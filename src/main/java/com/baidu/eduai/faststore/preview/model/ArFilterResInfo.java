/*
 * Groups a filter's id, icon name, name and float value.
 */
package com.baidu.eduai.faststore.preview.model;

public class ArFilterResInfo {
    public int filterId;
    public String filterIconName;
    public float filterValue;

    public String filterName;

}
