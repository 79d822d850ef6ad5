/*
 * Gives Retrofit a converter only when the declared result type is exactly InputStream or Reader,
 * so the body is passed on unparsed. For any other type it returns null, and Retrofit tries the
 * next factory.
 */
package com.baidu.eduai.sdk.http.convert;

import java.io.InputStream;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands InputStream and Reader results the raw body.
 */
public class IOResponseConverterFactory extends Converter.Factory {

    public static IOResponseConverterFactory create() {
        return new IOResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // This is an exact class match, so a subtype such as FileInputStream gets no converter
        // here.
        if (type == InputStream.class) {
            return new InputStreamResponseBodyConverter();
        }
        if (type == Reader.class) {
            return new ReaderResponseBodyConverter();
        }
        return null;
    }
}
