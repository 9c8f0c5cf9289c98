/*
 * Lazily builds one shared Retrofit instance and creates service proxies from it. The OkHttp
 * client runs RequestInterceptor first and the logging interceptor second, so the logged request
 * is the one RequestInterceptor has already changed. At BODY level, full headers and bodies are
 * logged under the tag HTTP. Responses are parsed with FastJson, and the base URL comes from the
 * coolplay.api.url system property, with a fixed fallback.
 */
package com.ralneria.coolplay.http;

import android.util.Log;

import com.ralneria.coolplay.converter.RequestInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class RetrofitManager {
    private static RetrofitManager retrofitManager;
    private Retrofit retrofit;

    /**
     * Synchronized so that two threads making the first call at the same time cannot build two
     * clients.
     */
    public static synchronized RetrofitManager getInstance() {
        if (retrofitManager == null) {
            retrofitManager = new RetrofitManager();
        }
        return retrofitManager;
    }

    private RetrofitManager() {
        OkHttpClient.Builder clientBuilder=new OkHttpClient.Builder();
        final String TAG = "HTTP";
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String str) {
                // If Log.i throws, the stack trace is printed and the line is logged again at
                // error level.
                try {
                    Log.i(TAG, str);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, str);
                }
            }
        });

        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientBuilder.addInterceptor(new RequestInterceptor()).addInterceptor(interceptor);
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("coolplay.api.url", "https://api.example")).addConverterFactory(FastJsonConverterFactory.create()).client(clientBuilder.build()).build();
    }

    /**
     * Each call creates a new proxy for the given interface, and every proxy shares the same
     * client and converter.
     */
    public <T> T createRequest(Class<T> clz) {
        return retrofit.create(clz);
    }
}
