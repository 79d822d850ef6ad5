/*
 * Retrofit callback for WenkuDataResponseInfo that brackets each request with onPre, called from
 * the constructor, and onFinish, called once after every outcome. A body whose status code is
 * SUCCESS goes to onSuccess. A null status, a non-zero code or a missing body goes to onError.
 * HTTP errors and thrown failures go to onFailure with a ResponseException. A code is then
 * reported through onHttpCode before onFinish.
 */
package com.baidu.eduai.sdk.http.net;

import com.baidu.eduai.sdk.http.constant.ResponseCodeEnum;
import com.baidu.eduai.sdk.http.model.Status;
import com.baidu.eduai.sdk.http.model.WenkuDataResponseInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文库 - 网络请求接口返回回调类
 */
public class WenKuCallback<T> implements Callback<WenkuDataResponseInfo<T>> {
    /**
     * onPre runs during construction, before any subclass field initializers, so an override must
     * not depend on subclass fields.
     */
    public WenKuCallback() {
        this.onPre();
    }

    @Override
    public final void onResponse(Call<WenkuDataResponseInfo<T>> call, Response<WenkuDataResponseInfo<T>> response) {
        //返回null处理
        if (response == null) {
            onFailure(call, new ResponseException(ResponseCodeEnum.UNKNOWN.code(), ResponseCodeEnum.UNKNOWN.message(), null));
            onHttpCode(ResponseCodeEnum.UNKNOWN.code());
            this.onFinish();
        } else if (!response.isSuccessful()) {
            //http error
            onFailure(call, new ResponseException(response.code(), call.request().url().toString(), null));
            onHttpCode(response.code());
            this.onFinish();
        } else if (response.body() == null) {
            //body数据为空
            try {
                // Builds a synthetic envelope whose status carries RESPONSE_BODY_NOT_FOUND
                // (10001), so onError gets a code instead of null.
                WenkuDataResponseInfo<T> errorResponseInfo = new WenkuDataResponseInfo<>();
                // 错误信息
                Status status = new Status();
                status.code = ResponseCodeEnum.RESPONSE_BODY_NOT_FOUND.code();
                status.msg = ResponseCodeEnum.RESPONSE_BODY_NOT_FOUND.message();
                errorResponseInfo.status = status;
                onError(call, errorResponseInfo);
            } catch (Exception e) {
                e.printStackTrace();
                onError(call, null);
            }
            onHttpCode(response.code());
            this.onFinish();
        } else {
            //正常数据
            WenkuDataResponseInfo<T> responseInfo = response.body();
            if (responseInfo.status != null && responseInfo.status.code == ResponseCodeEnum.SUCCESS.code()) {
                //成功
                onSuccess(call, responseInfo);
            } else {
                //错误：status为空或错误码非0
                onError(call, responseInfo);
            }
            // Reports the HTTP status, not status.code. onFinish follows, so cleanup runs after
            // both hooks.
            onHttpCode(response.code());
            this.onFinish();
        }
    }

    /**
     * 失败类型：数据异常，未响应，网络不通畅，无网络，请求超时
     */
    @Override
    public final void onFailure(Call<WenkuDataResponseInfo<T>> call, Throwable t) {
        // Every thrown failure, including a parse failure, is reported as UNKNOWN_HOST (-11).
        // Unlike RetrofitCallback, there is no separate UNKNOWN_DATE_TYPE case.
        onFailure(call, new ResponseException(ResponseCodeEnum.UNKNOWN_HOST.code(), ResponseCodeEnum.UNKNOWN_HOST.message(), t));
        onHttpCode(ResponseCodeEnum.UNKNOWN_HOST.code());
        this.onFinish();
    }

    public void onFailure(Call<WenkuDataResponseInfo<T>> call, ResponseException ex) {

    }

    public void onSuccess(Call<WenkuDataResponseInfo<T>> call, WenkuDataResponseInfo<T> t) {

    }

    public void onError(Call<WenkuDataResponseInfo<T>> call, WenkuDataResponseInfo<T> errorRsp) {

    }

    public void onPre() {

    }

    public void onFinish() {

    }

    public void onHttpCode(int code) {

    }
}
