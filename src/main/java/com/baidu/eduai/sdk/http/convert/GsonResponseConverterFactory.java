/*
 * Builds one Gson instance that decodes DataResponseInfo and WenkuDataResponseInfo envelopes with
 * dedicated adapters and every other type with Gson's defaults. Retrofit gets a body converter
 * using that instance for any response type it asks about. The factory sits in the Gson instance,
 * so each type it decodes, nested ones included, passes through the same envelope check.
 */
package com.baidu.eduai.sdk.http.convert;

import com.baidu.eduai.sdk.http.convert.adapter.DataResponseAdapter;
import com.baidu.eduai.sdk.http.convert.adapter.WenkuResponseAdapter;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.eduai.sdk.http.model.WenkuDataResponseInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts every response body with Gson; the two envelope types go through their own adapters.
 */
public class GsonResponseConverterFactory extends Converter.Factory {
    private final Gson mGson;

    public static GsonResponseConverterFactory create() {
        return new GsonResponseConverterFactory();
    }

    private GsonResponseConverterFactory() {
        // Gson asks this factory about each type it meets. Returning null hands the type on to
        // Gson's built-in adapters.
        mGson = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
                Class<?> raw = typeToken.getRawType();
                Type type = typeToken.getType();
                // The first type argument is the payload type given to the adapter:
                // DataResponseInfo<List<String>> passes List<String>, and a raw DataResponseInfo
                // passes Object.
                Type inner = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
                // The raw class is compared with ==, so subclasses of the envelope types are not
                // matched and get default handling.
                if (raw == DataResponseInfo.class) {
                    return (TypeAdapter<T>) new DataResponseAdapter<>(gson, inner);
                }
                if (raw == WenkuDataResponseInfo.class) {
                    return (TypeAdapter<T>) new WenkuResponseAdapter<>(gson, inner);
                }
                return null;
            }
        }).create();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // This never returns null, so factories added to Retrofit after it are never reached.
        // String and stream factories only take effect if they are added before it.
        return new GsonResponseBodyConverter<>(mGson, type);
    }
}
