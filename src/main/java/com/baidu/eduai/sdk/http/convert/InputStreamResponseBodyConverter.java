/*
 * Hands the response body to the caller as a raw byte stream without reading it, and the caller
 * must consume and close it.
 */
package com.baidu.eduai.sdk.http.convert;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class InputStreamResponseBodyConverter implements Converter<ResponseBody, InputStream> {

    @Override
    public InputStream convert(ResponseBody value) throws IOException {
        return value.byteStream();
    }
}
