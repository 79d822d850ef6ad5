/*
 * Gson target for an upload result, mapping snake-case JSON keys onto camel-case fields.
 */
package com.baidu.eduai.faststore.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadAlbumRspInfo implements Serializable {
    @SerializedName("space_id")
    public String spaceId;

    @SerializedName("album_id")
    public String albumId;

    /**
     * The JSON key image_resource_id lands in resourceId, so field name and key differ.
     */
    @SerializedName("image_resource_id")
    public String resourceId;

    /**
     * Stays false when the key is absent.
     */
    @SerializedName("is_repeated")
    public boolean isRepeated;

    @SerializedName("resource_url")
    public String resourceUrl;

    @SerializedName("thumbnail_url")
    public String thumbnailUrl;

    @SerializedName("image_id")
    public String imageId;
}
