/*
 * Holds fixed client settings that OkHttpClientFactory turns into an OkHttp client.
 */
package com.baidu.eduai.sdk.http.retrofit;

/**
 * Settings of an OkHttp client, timeouts in seconds.
 */
public class OkHttpConfig {
    /**
     * 15 s to connect, 30 s each to read and write, and retry on connection failure turned on.
     */
    public static final OkHttpConfig DEFAULT_HTTP_CONFIG = new OkHttpConfig(15, 30, 30, true);

    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;
    public final boolean retryOnConnectionFailure;

    public OkHttpConfig(int connectTimeout, int readTimeout, int writeTimeout,
                        boolean retryOnConnectionFailure) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }
}
