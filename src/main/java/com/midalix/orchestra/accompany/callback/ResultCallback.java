package com.midalix.orchestra.accompany.callback;

/**
 * Result is the success payload type. onFail carries a numeric code, for example
 * MidHelper.DOWNLOAD_MID_FAILED (10001).
 */
public interface ResultCallback<Result> {

    /**
     * 调用成功常用回调
     * @param result
     */
    void onSuccess(Result result);

    /**
     * 调用失败
     *
     * @param errorCode
     * @param errorMsg
     */
    void onFail(int errorCode, String errorMsg);
}
