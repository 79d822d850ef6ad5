/*
 * Supplies a converter only for a String result type. For any other type it returns null, so
 * Retrofit moves on to the next converter factory in its list.
 */
package com.baidu.eduai.sdk.http.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands String results the body text.
 */
public class StringResponseConverterFactory extends Converter.Factory {

    public static StringResponseConverterFactory create() {
        return new StringResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // This is an exact class check, so a CharSequence or Object result is not handled here.
        return type == String.class ? new StringResponseBodyConverter() : null;
    }
}
