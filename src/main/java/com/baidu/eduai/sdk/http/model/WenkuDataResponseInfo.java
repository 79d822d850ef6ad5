/*
 * Envelope with a nested status block and a typed data payload. The adapter fills data only when
 * it has already read a status with code 0.
 */
package com.baidu.eduai.sdk.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文库 响应status信息对象
 */
public class WenkuDataResponseInfo<T> implements Serializable {
    @SerializedName("status")
    public Status status;

    @SerializedName("data")
    public T data;
}
