/*
 * Base envelope holding an integer error code and a message. RetrofitCallback treats an error of 0
 * as success and any other value as an error.
 */
package com.baidu.eduai.sdk.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseInfo implements Serializable {

    /**
     * 错误码（error:整型, 错误编码)
     */
    @SerializedName("error")
    public int error;

    /**
     * 错误信息（errmsg:string, 出错时的错误信息）
     */
    @SerializedName("errmsg")
    public String errmsg;
}
