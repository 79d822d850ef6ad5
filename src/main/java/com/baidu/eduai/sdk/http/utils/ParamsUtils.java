/*
 * Builds request parameters. One method returns a fresh map of common fields for the newer
 * interface. The others use Gson to turn a string map into a JSON request body or a JSON string.
 */
package com.baidu.eduai.sdk.http.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class ParamsUtils {


    /**
     * 新版接口公参
     *
     * @param context   Context
     * @param eduaiUuid cuid
     * @return Map param
     */
    public static Map<String, String> getEduAiV2CommonParams(Context context,
            String eduaiUuid) {
        // Returns a new map on each call, so callers can add or overwrite entries without
        // affecting other calls. The cuid is stored as given, even if null. The timestamp is in
        // whole seconds: 12345678 ms becomes "12345".
        Map<String, String> paramsMap = new HashMap<>(8);
        // 接口协议版本
        paramsMap.put("interfaceVer", "1");
        // 来源
        paramsMap.put("fr", "3");
        // cuid
        paramsMap.put("cuid", eduaiUuid);
        // os
        paramsMap.put("os", PhoneUtil.getBuildVersion());
        paramsMap.put("clientVer", PackageUtil.getVersionName(context));
        // model
        paramsMap.put("model", PhoneUtil.getPhoneModel());
        // timestamp
        paramsMap.put("timestamp", "" + System.currentTimeMillis() / 1000);

        return paramsMap;
    }


    public static RequestBody getJsonRequestBody(String jsonStr) {
        // The media type marks the body as JSON encoded in UTF-8. The string is sent as is and is
        // not validated.
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json;charset=UTF-8"),
                        jsonStr);
        return requestBody;
    }


    public static RequestBody getJsonRequestBody(Map<String, String> map) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Without this setting, Gson writes characters such as <, > and = as Unicode escapes. With
        // it they appear literally in the JSON.
        gsonBuilder.disableHtmlEscaping();
        Gson mGson = gsonBuilder.create();
        String strEntity = mGson.toJson(map);
        return getJsonRequestBody(strEntity);
    }

    /**
     * Uses the same serialization as the RequestBody overload and returns the JSON text, for
     * example {"a":"b"}. A new Gson is built on every call.
     */
    public static String getJsonParams(Map<String, String> map) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson mGson = gsonBuilder.create();
        String strEntity = mGson.toJson(map);
        return strEntity.toString();
    }
}
