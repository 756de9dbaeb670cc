/*
 * Abstract hooks through which the SDK asks the host app for UI, networking, navigation and
 * account actions. A host subclasses it and passes the instance to AccompanyManager.init. The
 * manager's methods then forward each call here, and fall back to doing nothing or to a default
 * value when no instance has been registered. Only the client-certificate hook and the
 * delay-check-view hook have bodies here, so a host may leave those two alone.
 */
package com.midalix.orchestra.accompany.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.ClientCertRequest;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midalix.orchestra.accompany.bean.MusicSaveParams;
import com.midalix.orchestra.accompany.callback.ResultCallback;
import com.midalix.orchestra.accompany.widget.BaseDelayCheckView;

import java.io.File;

import org.json.JSONObject;

/**
 *
 * 跟唱页面回调接口
 */
public abstract class AccompanyEventImpl {

    /**
     * 权限提示弹窗
     * @param context
     */
    public abstract void showPermissionTipDialog(FragmentManager fragmentManager, Context context, String title, String tip);

    /**
     * 获取基础服务地址
     * @return
     */
    public abstract String getBaseServerUrl();

    /**
     * 文件上传
     * @param activity
     * @param file
     * @param bucketName 存储桶名
     * @param uploadPath 上传路径
     * @param callback
     */
    public abstract void toUpload(Activity activity, File file, String bucketName, String uploadPath, ResultCallback<Object> callback);

    /**
     * 退出登录
     */
    public abstract void logout();

    /**
     * 打开聊天
     * @param userId
     * @param name
     */
    public abstract void goChat(String userId, String name);

    /**
     * 打开webview
     * @param jsonObject
     */
    public abstract void openWebView(JSONObject jsonObject);

    // https 客户端证书请求，默认不处理
    public boolean onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Returning false reports the request as not handled; AccompanyManager passes this value
        // straight back to the web view code.
        return false;
    }

    /**
     * 打开混音页面
     */
    public abstract void openMusicMergePage(Activity activity, MusicSaveParams musicSaveParams, int requestCode);

    /**
     * 打开相册选择图片
     * @param fragment 发起选择的fragment
     * @param imgSelectResultLauncher 接收选择结果的launcher
     * */
    public abstract void selectPicture(Fragment fragment, ActivityResultLauncher<Intent> imgSelectResultLauncher);

    public BaseDelayCheckView getDelayCheckView(Context context) {
        // Null means there is no delay-check view, so callers that reach this through
        // Config.getDelayCheckView must handle null.
        return null;
    }

}
