/*
 * Callback for DataResponseInfo responses whose success, error and failure handlers do nothing.
 * Its getClassName lets RetrofitCallback read the superclass type argument, DataResponseInfo<T>.
 */
package com.baidu.eduai.sdk.http.net;

import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import retrofit2.Call;

public class DataResponseCallback<T> extends RetrofitCallback<DataResponseInfo<T>> {

    @Override
    public String getClassName() {
        // Returns this class even for subclasses, so getRspType always inspects
        // DataResponseCallback's own superclass.
        return DataResponseCallback.class.getName();
    }

    @Override
    public void onSuccess(Call<DataResponseInfo<T>> call, DataResponseInfo<T> dataRsp) {

    }

    @Override
    public void onError(Call<DataResponseInfo<T>> call, DataResponseInfo<T> errorRsp) {

    }

    @Override
    public void onFailure(Call<DataResponseInfo<T>> call, ResponseException ex) {

    }
}
