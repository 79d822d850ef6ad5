/*
 * IOException that marks a response body Gson could not parse. RetrofitCallback reports it as
 * UNKNOWN_DATE_TYPE.
 */
package com.baidu.eduai.sdk.http.net;

import java.io.IOException;

public class DataTypeException extends IOException {
    public DataTypeException(Exception e) {
        super(e);
    }
}
