/*
 * Mutable holder. Its set and add methods fill it, and its getters hand back the same objects.
 */
package com.baidu.eduai.sdk.http.retrofit;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * One OkHttp client and the call adapter and converter factories, each list in the order added.
 */
public class RetrofitConfig {
    /**
     * Stays null until setOkHttpClient is called.
     */
    private OkHttpClient mOkHttpClient;
    private final List<CallAdapter.Factory> mAdapterFactories = new ArrayList<>();
    private final List<Converter.Factory> mConverterFactories = new ArrayList<>();

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public void addCallAdapterFactory(CallAdapter.Factory factory) {
        mAdapterFactories.add(factory);
    }

    /**
     * Null and duplicate factories are stored as given, and the list keeps insertion order.
     */
    public void addConverterFactory(Converter.Factory factory) {
        mConverterFactories.add(factory);
    }

    /**
     * Both getters return the live lists, not copies, so a caller's changes alter this config.
     */
    public List<CallAdapter.Factory> getAdapterFactories() {
        return mAdapterFactories;
    }

    public List<Converter.Factory> getConverterFactories() {
        return mConverterFactories;
    }
}
