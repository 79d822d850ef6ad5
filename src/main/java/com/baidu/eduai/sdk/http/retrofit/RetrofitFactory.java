/*
 * Builds a Retrofit instance from a base URL and a RetrofitConfig. The config supplies the OkHttp
 * client and the call-adapter and converter factories. Every instance built here posts its
 * callbacks to the main thread through one shared executor.
 */
package com.baidu.eduai.sdk.http.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class RetrofitFactory {

    /**
     * Callbacks run on the main thread, as Retrofit does by itself on a device.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        // Created once, when the class loads, and bound to the main looper, so a post from any
        // network thread runs on the UI thread.
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    public static Retrofit newRetrofit(String baseUrl, RetrofitConfig retrofitConfig) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(retrofitConfig.getOkHttpClient())
                .baseUrl(baseUrl)
                .callbackExecutor(MAIN_THREAD);

        // Retrofit tries factories in the order they were added and uses the first one that
        // accepts the type, so the order of the config's lists decides which factory wins.
        for (CallAdapter.Factory factory : retrofitConfig.getAdapterFactories()) {
            builder.addCallAdapterFactory(factory);
        }

        for (Converter.Factory factory : retrofitConfig.getConverterFactories()) {
            builder.addConverterFactory(factory);
        }

        return builder.build();
    }
}
