/*
 * Gson target holding a single JSON value, the album_id string.
 */
package com.baidu.eduai.faststore.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlbumInfo implements Serializable {
    @SerializedName("album_id")
    public String album_id;
}
