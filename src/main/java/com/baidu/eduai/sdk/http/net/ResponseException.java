/*
 * Checked exception that carries a result code and its own message. The cause is null when the
 * failure came from an HTTP status rather than a thrown error.
 */
package com.baidu.eduai.sdk.http.net;

public class ResponseException extends Exception {
    private int mCode;
    private String mMessage;

    public ResponseException(int code, String message, Throwable cause) {
        super(cause);
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }
}
