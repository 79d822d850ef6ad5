/*
 * Exposes the response body as a character reader that OkHttp decodes with the body's charset,
 * without buffering it in advance.
 */
package com.baidu.eduai.sdk.http.convert;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ReaderResponseBodyConverter implements Converter<ResponseBody, Reader> {

    @Override
    public Reader convert(ResponseBody value) throws IOException {
        return value.charStream();
    }
}
