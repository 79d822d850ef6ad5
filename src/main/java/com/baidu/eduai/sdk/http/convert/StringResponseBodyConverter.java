/*
 * Reads the whole response body into one String, and this call consumes and closes the body.
 */
package com.baidu.eduai.sdk.http.convert;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class StringResponseBodyConverter implements Converter<ResponseBody, String> {

    @Override
    public String convert(ResponseBody value) throws IOException {
        return value.string();
    }
}
