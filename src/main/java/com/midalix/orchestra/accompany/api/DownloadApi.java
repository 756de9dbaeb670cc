/*
 * Retrofit endpoints that GET an absolute URL and stream the body instead of buffering it, one as
 * an RxJava Observable, one as a Call.
 */
package com.midalix.orchestra.accompany.api;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 文件下载，url 为完整地址，响应体流式读取
 */
public interface DownloadApi {

    @Streaming
    @GET
    Observable<ResponseBody> downloadFileWithFixedUrl(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
