/*
 * Gson model of a default space's two numeric ids, read from the space_id and category_id keys.
 */
package com.baidu.eduai.faststore.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DefaultSpaceInfo implements Serializable {
    @SerializedName("space_id")
    public int spaceId;

    @SerializedName("category_id")
    public int categoryId;
}
