/*
 * Gson target mapping space_name, album_id, category_id and space_id onto camel-case fields;
 * absent keys stay null.
 */
package com.baidu.eduai.faststore.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MountAlbumRspInfo implements Serializable {
    @SerializedName("space_name")
    public String spaceName;

    @SerializedName("album_id")
    public String albumId;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("space_id")
    public String spaceId;
}
