/*
 * Gson type adapter that streams a JSON object into DataResponseInfo. It reads error and errmsg,
 * and parses data with the inner type only when the error value already read equals SUCCESS.
 * Unknown keys are skipped.
 */
package com.baidu.eduai.sdk.http.convert.adapter;

import com.baidu.eduai.sdk.http.constant.ResponseCodeEnum;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class DataResponseAdapter<T> extends TypeAdapter<DataResponseInfo<T>> {

    /**
     * Gson instance used to parse the data field, so any adapters registered on it apply to the
     * inner type.
     */
    private Gson mGson;

    /**
     * DataResponseAdapter内部的type类型
     */
    private Type mAdapterType;

    public DataResponseAdapter(Gson gson, Type adapterType) {
        mGson = gson;
        mAdapterType = adapterType;
    }

    @Override
    public void write(JsonWriter writer, DataResponseInfo<T> value) throws IOException {

    }

    @Override
    public DataResponseInfo<T> read(JsonReader in) throws IOException {
        // Stays null when the next token is not an object. Retrofit then delivers a null body,
        // which RetrofitCallback reports as RESPONSE_BODY_NOT_FOUND.
        DataResponseInfo<T> response = null;
        JsonToken jsonToken = in.peek();
        if (jsonToken == JsonToken.BEGIN_OBJECT) {
            response = new DataResponseInfo<>();
            in.beginObject();
            while (in.hasNext()) {
                String tagName = in.nextName();
                if (tagName.equals("error")) {
                    response.error = in.nextInt();
                } else if (tagName.equals("errmsg")) {
                    response.errmsg = in.nextString();
                } else if (tagName.equals("data")) {
                    // This check depends on key order. If data comes before error, error still
                    // holds its default of 0, which equals SUCCESS, so data is parsed. If error
                    // arrives first with a value such as 8, data is skipped and stays null.
                    if (response.error == ResponseCodeEnum.SUCCESS.code()) {
                        T result = mGson.fromJson(in, mAdapterType);
                        response.data = result;
                    } else {
                        in.skipValue();
                    }
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
        }
        return response;
    }
}
