/*
 * Response envelope that adds a typed data payload to the error code and message inherited from
 * ResponseInfo.
 */
package com.baidu.eduai.sdk.http.model;

import com.google.gson.annotations.SerializedName;

public final class DataResponseInfo<T> extends ResponseInfo {

    @SerializedName("data")
    public T data;

}
