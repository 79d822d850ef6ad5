/*
 * Builds Retrofit service proxies and keeps one RetrofitConfig per base URL in a static map. Later
 * calls for the same URL reuse that URL's OkHttp client, RxJava2 call adapter and converter list.
 * The cached config is passed to RetrofitServiceFactory together with the URL and the service
 * interface.
 */
package com.baidu.eduai.sdk.http;

import com.baidu.eduai.sdk.http.convert.GsonResponseConverterFactory;
import com.baidu.eduai.sdk.http.convert.IOResponseConverterFactory;
import com.baidu.eduai.sdk.http.convert.StringResponseConverterFactory;
import com.baidu.eduai.sdk.http.retrofit.OkHttpClientFactory;
import com.baidu.eduai.sdk.http.retrofit.OkHttpConfig;
import com.baidu.eduai.sdk.http.retrofit.RetrofitConfig;
import com.baidu.eduai.sdk.http.retrofit.RetrofitServiceFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class EduAiRetrofitHelper {
    /**
     * Keyed by the base URL that is actually used, after any override. It is a plain HashMap with
     * an initial capacity of 4.
     */
    private static Map<String, RetrofitConfig> sRetrofitConfigMap = new HashMap<>(4);

    public static <T> T newRetrofitService(String baseUrl, Class<T> entryClass) {
        // The eduai.server setting (e.g. http://127.0.0.1:8090/) points every service at one server.
        String server = System.getProperty("eduai.server");
        if (server != null && !server.isEmpty()) {
            baseUrl = server;
        }
        // The lookup runs after the override, so every service pointed at the overriding server
        // shares that server's config.
        RetrofitConfig config = sRetrofitConfigMap.get(baseUrl);
        if (config == null) {
            config = new RetrofitConfig();
            config.setOkHttpClient(OkHttpClientFactory.newOkHttpClient(OkHttpConfig.DEFAULT_HTTP_CONFIG));
            config.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // Converters are added in the order IO, String, Gson. Retrofit asks converter
            // factories in the order they were registered, so while RetrofitConfig keeps this
            // order, Gson only handles the types that the stream and string factories decline.
            config.addConverterFactory(IOResponseConverterFactory.create());
            config.addConverterFactory(StringResponseConverterFactory.create());
            config.addConverterFactory(GsonResponseConverterFactory.create());

            sRetrofitConfigMap.put(baseUrl, config);
        }
        return RetrofitServiceFactory.newRetrofitService(baseUrl, entryClass, config);
    }
}
