/*
 * Builds a new OkHttp client from an OkHttpConfig, reading its three timeouts as seconds, plus its
 * retry flag. Each call makes a separate client with its own connection pool and dispatcher.
 */
package com.baidu.eduai.sdk.http.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    public static OkHttpClient newOkHttpClient(OkHttpConfig config) {
        return new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(config.retryOnConnectionFailure)
                .build();
    }
}
