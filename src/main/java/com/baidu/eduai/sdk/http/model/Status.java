/*
 * Code and message of a status block. WenkuResponseAdapter presets code to -1 before reading it,
 * and WenKuCallback treats code 0 as success.
 */
package com.baidu.eduai.sdk.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Status implements Serializable {

    /**
     * 错误码
     */
    @SerializedName("code")
    public int code;

    /**
     * 错误信息
     */
    @SerializedName("msg")
    public String msg;
}
