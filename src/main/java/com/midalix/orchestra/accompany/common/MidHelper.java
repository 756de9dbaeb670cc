/*
 * Singleton that downloads a file from a full URL through a Retrofit client built without a token,
 * and hands the raw ResponseBody to a ResultCallback. The request runs on RxJava's io scheduler
 * and its callbacks fire there too, not on the main thread, so callers must switch threads before
 * touching views. It also defines the status strings for play and suspend.
 */
package com.midalix.orchestra.accompany.common;

import com.midalix.orchestra.accompany.api.DownloadApi;
import com.midalix.orchestra.accompany.callback.ResultCallback;
import com.midalix.orchestra.accompany.net.RetrofitClientNoToken;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.ResponseBody;

/**
 *
 * 管理单例
 */
public class MidHelper {

    public static final int DOWNLOAD_MID_FAILED = 10001;

    private MidHelper() {
    }

    public static MidHelper getInstance() {
        return MidHelperHolder.mHelper;
    }

    private static class MidHelperHolder {
        private static MidHelper mHelper = new MidHelper();
    }

    /**
     * midi文件下载
     *
     * @param url
     * @param callback
     */
    public void startDownloadMidFile(String url, ResultCallback<ResponseBody> callback) {

        // A new DownloadApi proxy is created from the shared Retrofit instance on every call.
        DownloadApi downloadApi = RetrofitClientNoToken.getInstance().getRetrofit().create(DownloadApi.class);

        Observable<ResponseBody> downloadObj = downloadApi.downloadFileWithFixedUrl(url);

        // observeOn(io) keeps result delivery off the main thread as well.
        downloadObj.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribeWith(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        if (callback != null) {
                            callback.onSuccess(responseBody);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // Every failure maps to DOWNLOAD_MID_FAILED with a fixed message; the
                            // Throwable itself only appears in the printed stack trace.
                            callback.onFail(DOWNLOAD_MID_FAILED, "下载失败");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    public static final String MID_STATUS_PLAY = "play";
    public static final String MID_STATUS_SUSPEND = "suspend";

}
