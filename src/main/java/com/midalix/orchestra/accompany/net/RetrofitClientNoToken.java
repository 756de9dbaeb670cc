/*
 * Holds one Retrofit instance for the host's base server URL, with OkHttp timeouts of 30 s to
 * connect and 60 s to read, and RxJava 3 call adapters.
 */
package com.midalix.orchestra.accompany.net;

import com.midalix.orchestra.accompany.common.AccompanyManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * 不带 token 的 Retrofit 客户端，基础地址取自宿主的 getBaseServerUrl
 */
public class RetrofitClientNoToken {
    private final Retrofit retrofit;

    private RetrofitClientNoToken() {
        String baseUrl = AccompanyManager.getInstance().getBaseServerUrl();
        // Retrofit rejects a base URL whose path does not end in a slash, so one is added.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

    public static RetrofitClientNoToken getInstance() {
        return Holder.client;
    }

    /**
     * The holder is loaded on the first getInstance call, so the base URL is read then and never
     * again; the host must be able to answer by that time.
     */
    private static class Holder {
        private static final RetrofitClientNoToken client = new RetrofitClientNoToken();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
