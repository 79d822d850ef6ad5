/*
 * Concrete callback for plain ResponseInfo responses whose handlers pass straight to the empty
 * base implementations. Subclasses override them to act on results.
 */
package com.baidu.eduai.sdk.http.net;

import com.baidu.eduai.sdk.http.model.ResponseInfo;

import retrofit2.Call;

public class DefaultResponseCallback extends RetrofitCallback<ResponseInfo> {
    @Override
    public void onSuccess(Call<ResponseInfo> call, ResponseInfo responseInfo) {
        super.onSuccess(call, responseInfo);
    }

    @Override
    public void onError(Call<ResponseInfo> call, ResponseInfo errorRsp) {
        super.onError(call, errorRsp);
    }

    @Override
    public void onFailure(Call<ResponseInfo> call, ResponseException ex) {
        super.onFailure(call, ex);
    }

    @Override
    public String getClassName() {
        // Naming this class lets getRspType resolve the body type to ResponseInfo. The empty-body
        // path instantiates that type to report RESPONSE_BODY_NOT_FOUND.
        return DefaultResponseCallback.class.getName();
    }
}
