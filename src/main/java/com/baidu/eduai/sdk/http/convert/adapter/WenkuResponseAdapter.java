/*
 * Gson type adapter that streams a JSON object into WenkuDataResponseInfo. It reads a nested
 * status object with code and msg. It parses data with the inner type only when a status already
 * read has code SUCCESS. Unrecognized keys are skipped, and so is a status value that is not an
 * object.
 */
package com.baidu.eduai.sdk.http.convert.adapter;

import com.baidu.eduai.sdk.http.constant.ResponseCodeEnum;
import com.baidu.eduai.sdk.http.model.Status;
import com.baidu.eduai.sdk.http.model.WenkuDataResponseInfo;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 文库响应解析adaptor
 */
public class WenkuResponseAdapter<T> extends TypeAdapter<WenkuDataResponseInfo<T>> {

    /**
     * Gson instance used for the data field, so any adapters registered on it apply to the inner
     * type.
     */
    private Gson mGson;

    /**
     * WenkuResponseAdapter内部的type类型
     */
    private Type mAdapterType;

    public WenkuResponseAdapter(Gson gson, Type mAdapterType) {
        this.mGson = gson;
        this.mAdapterType = mAdapterType;
    }

    @Override
    public void write(JsonWriter out, WenkuDataResponseInfo<T> value) throws IOException {

    }

    @Override
    public WenkuDataResponseInfo<T> read(JsonReader in) throws IOException {
        // Stays null when the top-level token is not an object. Retrofit then delivers a null
        // body, which WenKuCallback reports as RESPONSE_BODY_NOT_FOUND.
        WenkuDataResponseInfo<T> responseInfo = null;
        JsonToken jsonToken = in.peek();
        if (jsonToken == JsonToken.BEGIN_OBJECT) {
            responseInfo = new WenkuDataResponseInfo<>();
            in.beginObject();
            while (in.hasNext()) {
                String tagName = in.nextName();
                if (tagName.equals("status")) {
                    JsonToken innerJsonToken = in.peek();
                    if (innerJsonToken == JsonToken.BEGIN_OBJECT) {
                        in.beginObject();
                        Status status = new Status();
                        // Starting at -1 means a status object without a code key, such as
                        // {"msg":"x"}, counts as a failure. Otherwise code would default to 0,
                        // which means SUCCESS.
                        status.code = -1; //注意这里默认设置一个错误码
                        while (in.hasNext()) {
                            final String innerTagName = in.nextName();
                            if ("code".equals(innerTagName)) {
                                status.code = in.nextInt();
                            } else if ("msg".equals(innerTagName)) {
                                status.msg = in.nextString();
                            } else {
                                in.skipValue();
                            }
                        }
                        responseInfo.status = status;
                        in.endObject();
                    } else {
                        in.skipValue();
                    }
                } else if (tagName.equals("data")) {
                    // Unlike DataResponseAdapter, data is parsed only if status appeared earlier
                    // in the object. For example, {"status":{"code":0},"data":{...}} fills data.
                    // But {"data":{...},"status":{"code":0}} skips it, leaving data null even
                    // though the callback still reports success.
                    if (responseInfo.status != null
                            && responseInfo.status.code == ResponseCodeEnum.SUCCESS.code()) {
                        T result = mGson.fromJson(in, mAdapterType);
                        responseInfo.data = result;
                    } else {
                        in.skipValue();
                    }
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
        }
        return responseInfo;
    }
}
