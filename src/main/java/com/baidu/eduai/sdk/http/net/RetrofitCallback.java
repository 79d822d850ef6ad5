/*
 * Base Retrofit callback that sends each outcome to one hook. onSuccess gets a body whose error
 * equals SUCCESS, onError gets a non-zero error or a missing body, and onFailure gets a
 * ResponseException for HTTP errors and for transport or parse failures. After each hook a code
 * goes to onHttpCode. Subclasses return their own name from getClassName, so the body type can be
 * read from their generic superclass.
 */
package com.baidu.eduai.sdk.http.net;

import com.baidu.eduai.sdk.http.constant.ResponseCodeEnum;
import com.baidu.eduai.sdk.http.model.ResponseInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetrofitCallback<T extends ResponseInfo> implements Callback<T> {
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response == null) {
            onFailure(call, new ResponseException(ResponseCodeEnum.UNKNOWN.code(), ResponseCodeEnum.UNKNOWN.message(), null));
            onHttpCode(ResponseCodeEnum.UNKNOWN.code());
        } else if (!response.isSuccessful()) {
            // For a non-2xx reply, the HTTP status becomes the exception code and the request URL
            // becomes its message, for example 404 with the URL.
            onFailure(call, new ResponseException(response.code(), call.request().url().toString(), null));
            onHttpCode(response.code());
        } else if (response.body() == null) {
            try {
                // Builds a placeholder body of the response type to carry RESPONSE_BODY_NOT_FOUND.
                // If the type cannot be resolved or instantiated, for example because it lacks a
                // no-arg constructor, onError receives null instead.
                TypeToken<?> type = TypeToken.get(getRspType());
                Class<T> rawType = (Class<T>) (Class) type.getRawType();
                T errorResponseInfo = rawType.newInstance();
                errorResponseInfo.error = ResponseCodeEnum.RESPONSE_BODY_NOT_FOUND.code();
                errorResponseInfo.errmsg = ResponseCodeEnum.RESPONSE_BODY_NOT_FOUND.message();
                onError(call, errorResponseInfo);
            } catch (Exception e) {
                e.printStackTrace();
                onError(call, null);
            }
            onHttpCode(response.code());
        } else {
            T responseInfo = response.body();
            if (responseInfo.error == ResponseCodeEnum.SUCCESS.code()) {
                onSuccess(call, responseInfo);
            } else {
                onError(call, responseInfo);
            }
            // Reports the HTTP status, such as 200, and not the body's error code.
            onHttpCode(response.code());
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        // Any thrown failure defaults to UNKNOWN_HOST (-11). Only a DataTypeException from the
        // Gson converter is reported as UNKNOWN_DATE_TYPE (-10).
        int errno = ResponseCodeEnum.UNKNOWN_HOST.code();
        String errmsg = ResponseCodeEnum.UNKNOWN_HOST.message();
        if(t instanceof DataTypeException){
            errno = ResponseCodeEnum.UNKNOWN_DATE_TYPE.code();
            errmsg = ResponseCodeEnum.UNKNOWN_DATE_TYPE.message();
        }
        onFailure(call,new ResponseException(errno, errmsg, t));
        onHttpCode(errno);
    }

    public void onFailure(Call<T> call, ResponseException ex) {

    }

    public void onSuccess(Call<T> call, T t) {

    }

    public void onError(Call<T> call, T errorRsp) {

    }

    public void onHttpCode(int code) {

    }

    public abstract String getClassName();

    /**
     * Reads the first type argument of the named class's generic superclass, which is ResponseInfo
     * for DefaultResponseCallback. Returns null if the class cannot be loaded or its superclass is
     * not parameterized.
     */
    protected Type getRspType() {
        Type type = null;
        try {
            Class<?> entryClass = Class.forName(getClassName());
            ParameterizedType parameterizedType = (ParameterizedType) entryClass.getGenericSuperclass();
            type = parameterizedType.getActualTypeArguments()[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
}
