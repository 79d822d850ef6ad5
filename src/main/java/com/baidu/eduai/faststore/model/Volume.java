/*
 * Gson model of a volume reading; the hyphenated key volume-percent needs SerializedName.
 */
package com.baidu.eduai.faststore.model;

import com.google.gson.annotations.SerializedName;

public class Volume {
    public int volume;
    @SerializedName("volume-percent")
    public int volumePercent;
}
