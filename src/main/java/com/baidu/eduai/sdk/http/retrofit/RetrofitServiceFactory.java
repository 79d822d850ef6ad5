/*
 * Creates Retrofit service proxies and caches one Retrofit per base URL and service interface in a
 * static two-level map, so later requests for the same pair reuse that Retrofit.
 */
package com.baidu.eduai.sdk.http.retrofit;

import java.util.HashMap;

import retrofit2.Retrofit;

public class RetrofitServiceFactory {

    private static HashMap<String, HashMap<Class<?>, Retrofit>> sUrlRetrofitMap = new HashMap<>(4);


    /**
     * 用了缓存一个类的Retrofit实例
     */

    public static <T> T newRetrofitService(String baseUrl, Class<T> service,
                                           RetrofitConfig retrofitConfig) {
        Retrofit retrofit;
        HashMap<Class<?>, Retrofit> retrofitMap = sUrlRetrofitMap.get(baseUrl);
        if (retrofitMap == null) {
            retrofit = RetrofitFactory.newRetrofit(baseUrl, retrofitConfig);

            retrofitMap = new HashMap<>(4);
            retrofitMap.put(service, retrofit);

            sUrlRetrofitMap.put(baseUrl, retrofitMap);
        } else {
            // On a cache hit the retrofitConfig argument is ignored. The config passed on the
            // first call for this URL and service stays in effect.
            retrofit = retrofitMap.get(service);
            if (retrofit == null) {
                retrofit = RetrofitFactory.newRetrofit(baseUrl, retrofitConfig);
                retrofitMap.put(service, retrofit);
            }
        }

        // create builds a new proxy on every call; only the Retrofit is cached.
        return retrofit.create(service);
    }
}
