/*
 * Gson model of a file upload reply, mapping snake_case keys to the thumbnail URL, resource URL
 * and resource id.
 */
package com.baidu.eduai.faststore.model;

import com.google.gson.annotations.SerializedName;

public class UploadSuccessInfo {

    @SerializedName("thumbnail_url")
    public String thumbnailUrl;

    @SerializedName("resource_url")
    public String resourceUrl;

    @SerializedName("resource_id")
    public String resourceId;
}
