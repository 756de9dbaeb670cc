package com.midalix.orchestra.accompany.callback;

/**
 * The same success and failure contract as ResultCallback, with progress reports in between.
 */
public interface ResultCallbackV2<Result> {

    /**
     * 调用成功常用回调
     * @param result
     */
    void onSuccess(Result result);

    /**
     * 进度回调
     */
    void onProgress(int percent);

    /**
     * 调用失败
     *
     * @param errorCode
     * @param errorMsg
     */
    void onFail(int errorCode, String errorMsg);
}
