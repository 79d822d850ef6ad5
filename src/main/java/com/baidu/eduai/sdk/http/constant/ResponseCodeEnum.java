/*
 * Pairs each numeric result code with a display message for the callbacks and adapters. SUCCESS
 * (0) is the value they compare the error or status code against to decide whether a call
 * succeeded.
 */
package com.baidu.eduai.sdk.http.constant;

public enum ResponseCodeEnum {
    UNKNOWN_HOST(-11, "网络错误"),
    UNKNOWN_DATE_TYPE(-10,"解析数据错误"),
    UNKNOWN(-1, "未知错误"),
    SUCCESS(0, "OK"),
    RESPONSE_BODY_NOT_FOUND(10001, "没有检测到body内容"),
    USER_NOT_EXIST(8,"用户不存在"),
    PASSWORD_ERROR(1506,"服务器返回");

    private int mCode;
    private String mMessage;

    ResponseCodeEnum(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int code() {
        return mCode;
    }

    public String message() {
        return mMessage;
    }
}
