package com.baidu.eduai.sdk.http.retrofit;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class RetrofitFactory {

    /**
     * Builds a fresh Retrofit on every call; caching happens in RetrofitServiceFactory.
     */
    public static Retrofit newRetrofit(String baseUrl, RetrofitConfig retrofitConfig) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(retrofitConfig.getOkHttpClient())
                .baseUrl(baseUrl);

        for (CallAdapter.Factory factory : retrofitConfig.getAdapterFactories()) {
            builder.addCallAdapterFactory(factory);
        }

        // Retrofit asks converter factories in the order they were added and uses the first that
        // accepts a type, so the order in the config decides which converter wins.
        for (Converter.Factory factory : retrofitConfig.getConverterFactories()) {
            builder.addConverterFactory(factory);
        }

        return builder.build();
    }
}
