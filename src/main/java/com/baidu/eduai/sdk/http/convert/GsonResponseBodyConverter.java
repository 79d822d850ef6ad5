/*
 * Converts a Retrofit response body into an object of the target type with Gson. It reads the
 * whole body as a string first, and any parse failure is rethrown as DataTypeException.
 */
package com.baidu.eduai.sdk.http.convert;

import com.baidu.eduai.sdk.http.net.DataTypeException;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson mGson;
    private final Type mType;

    GsonResponseBodyConverter(Gson gson, Type type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() buffers the entire body and closes it, so parsing never works on a live stream.
        String response = value.string();
        try {
            T t = mGson.fromJson(response, mType);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            // DataTypeException is an IOException, so it reaches Retrofit's failure path, where
            // RetrofitCallback maps it to UNKNOWN_DATE_TYPE.
            throw new DataTypeException(e);
        }
    }
}
