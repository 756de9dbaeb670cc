/*
 * Process-wide entry point of the accompaniment SDK. The host first calls init with its
 * Application and an AccompanyEventImpl, then may set web config, login data, log mode and loading
 * styles, and finally opens the page with startAccompany. Most other methods forward to the
 * registered event and do nothing, or return an empty string, false or null, if init has not run.
 * Settings are stored in static fields of WebConstants and Constants, in the Config singleton and
 * in CacheHelper, so they outlive any single page.
 */
package com.midalix.orchestra.accompany.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.ClientCertRequest;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midalix.orchestra.accompany.bean.AccompanyStartParams;
import com.midalix.orchestra.accompany.bean.MusicSaveParams;
import com.midalix.orchestra.accompany.bean.WebConfig;
import com.midalix.orchestra.accompany.callback.ResultCallback;
import com.midalix.orchestra.accompany.helper.AccompanyPlayHelper;
import com.midalix.orchestra.accompany.helper.CacheHelper;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.Utils;
import com.midalix.orchestra.accompany.web.AccompanyActivity;
import com.midalix.orchestra.accompany.widget.BaseDelayCheckView;

import java.io.File;

import org.json.JSONObject;

/**
 *
 * 跟唱SDK的入口管理类 单例
 */
public class AccompanyManager {

    /**
     * Set only by init; until then every forwarding method below takes its no-event path.
     */
    private AccompanyEventImpl mAccompanyEvent;

    private AccompanyManager() {
    }

    public static AccompanyManager getInstance() {
        // The holder class is loaded on the first call, so the single instance is created lazily,
        // and the JVM initialises that holder only once even when the first calls happen
        // concurrently.
        return AccompanyManagerHolder.mManager;
    }

    private static class AccompanyManagerHolder {
        private static final AccompanyManager mManager = new AccompanyManager();
    }

    /**
     * 初始化
     * @param application
     */
    public void init(Application application, AccompanyEventImpl event) {
        // Utils is initialised with the Application before the event is stored; calling init again
        // replaces the earlier event.
        Utils.init(application);
        mAccompanyEvent = event;
    }

    /**
     * 设置web config
     */
    public void setWebConfig(WebConfig webConfig) {
        // These two values are copied unconditionally, so a null getter value overwrites any
        // earlier setting with null.
        WebConstants.WEB_UA_PARAMS = webConfig.getWeb_UA_params();
        WebConstants.WEB_JS_INTERFACE = webConfig.getWebJsInterfaceName();

        String customUrl = webConfig.getCustomWebSocketUrl();
        // The custom socket URL, by contrast, changes only when the new value is non-empty;
        // otherwise the previous value is kept.
        if (!TextUtils.isEmpty(customUrl)) {
            WebConstants.WEB_SOCKET_URL_CUSTOM = customUrl;
        }
    }

    /**
     * 登录，缓存userId和token
     */
    public void login(String userId, String userToken) {
        // Values go to CacheHelper exactly as given; nothing here checks for null or empty
        // strings.
        CacheHelper.setUserId(userId);
        CacheHelper.setUserToken(userToken);
    }

    /**
     * 日志打印开关
     * debug 是 true  非debug是false
     */
    public void setLogDebugMode(boolean isDebug) {
        ALOG.setDebugMode(isDebug);
        // Constants.DEBUG starts out true, so it stays true until this method is called with
        // false.
        Constants.DEBUG = isDebug;
    }

    /**
     * 原生 权限询问弹窗UI调用
     * @param fragmentManager
     * @param context
     * @param tip
     * @param permissionTip
     */
    public void showPermissionTipDialog(FragmentManager fragmentManager, Context context, String tip, String permissionTip) {
        if (mAccompanyEvent != null) {
            mAccompanyEvent.showPermissionTipDialog(fragmentManager, context, tip, permissionTip);
        }
    }

    /**
     * 获取基础服务地址
     * @return
     */
    public String getBaseServerUrl() {
        if (mAccompanyEvent != null) {
            return mAccompanyEvent.getBaseServerUrl();
        }
        // Returns an empty string when init has not run, so callers get an empty string rather
        // than null.
        return "";
    }

    /**
     * 调用原生文件上传
     * @param activity
     * @param file
     * @param bucketName 存储桶名
     * @param uploadPath 上传路径
     * @param callback
     */
    public void toUpload(Activity activity, File file, String bucketName, String uploadPath, ResultCallback<Object> callback) {
        if (mAccompanyEvent != null) {
            mAccompanyEvent.toUpload(activity, file, bucketName, uploadPath, callback);
        }
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        if (mAccompanyEvent != null) {
            mAccompanyEvent.logout();
        }
    }

    /**
     * 打开聊天
     * @param u_id        用户id
     * @param name        名字
     */
    public void goChat(String u_id, String name) {
        if (mAccompanyEvent != null) {
            mAccompanyEvent.goChat(u_id, name);
        }
    }

    /**
     * 打开原生webview
     */
    public void openWebView(JSONObject jsonObject) {
        if (mAccompanyEvent != null) {
            mAccompanyEvent.openWebView(jsonObject);
        }

    }

    /**
     * 由webview调用，处理https 客户端证书请求
     */
    public boolean onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mAccompanyEvent != null) {
            return mAccompanyEvent.onReceivedClientCertRequest(view, request);
        }
        // Returns the same result as the default hook in AccompanyEventImpl when no event is
        // registered.
        return false;
    }

    /**
     * 打开混音页面
     */
    public void openMusicMergePage(Activity activity, MusicSaveParams musicSaveParams, int requestCode) {
        if (mAccompanyEvent != null) {
            mAccompanyEvent.openMusicMergePage(activity, musicSaveParams, requestCode);
        }
    }

    /**
     *
     * @param context     页面上下文
     */
    public void startAccompany(Context context, AccompanyStartParams params) {
        // params must be non-null, because toString is called on it before anything else.
        ALOG.i("startAccompany:" + params.toString());
        Intent intent = new Intent(context, AccompanyActivity.class);
        // Starting an activity from a context that is not an Activity, such as the Application,
        // requires FLAG_ACTIVITY_NEW_TASK; an Activity context opens the page in the caller's own
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(Constants.WEB_URL, params.getUrl());
        intent.putExtra(Constants.PARAMS_ISHIDETITLE, params.isHideTitle());
        intent.putExtra(Constants.PARAMS_ISOPENLIGHT, params.isOpenLight());

        // -1 is the unset marker from AccompanyStartParams, so the extra is added only when the
        // caller set a value: 1 is put under "orientation", while -1 leaves the key absent.
        int orientation = params.getOrientation();
        if (orientation != -1) {
            intent.putExtra(Constants.PARAMS_ORIENTATION, orientation);
        }

        int c_orientation = params.getC_orientation();
        // The same -1 rule applies to c_orientation.
        if (params.getC_orientation() != -1) {
            intent.putExtra(Constants.PARAMS_C_ORIENTATION, c_orientation);
        }

        context.startActivity(intent);
    }

    /**
     * 清除缓存的延迟值
     */
    public void clearDelay() {
        // This writes 0 under the blank-delay key rather than removing the entry.
        CacheHelper.setCustomCache(AccompanyPlayHelper.BLANK_DEVICE_DELAY_CACHE_KEY, 0);
    }

    /**
     * 设置页面加载动画样式
     * @param loadingRes
     */
    public void setLoadingAnimRes(@LayoutRes int loadingRes) {
        // 0 is passed for the back icon, and 0 is not a valid Android resource id.
        setLoadingAnimRes(loadingRes, 0);
    }

    /**
     * 获取延迟检测view
     * @return
     */
    public BaseDelayCheckView getDelayCheckAnim(Context context) {
        // Called from Config.getDelayCheckView; returns null both when no event is registered and
        // when the host keeps the default hook.
        if (mAccompanyEvent != null) {
            return mAccompanyEvent.getDelayCheckView(context);
        }
        return null;
    }

    /**
     * 设置页面加载动画样式
     * @param loadingRes
     * @param backIcon 返回按钮icon
     */
    public void setLoadingAnimRes(@LayoutRes int loadingRes, @DrawableRes int backIcon) {
        // Both values are stored in the Config singleton and overwrite any earlier call; nothing
        // here checks that the resource ids exist.
        Config.getInstance().setLoadingRes(loadingRes);
        Config.getInstance().setLoadingBackIconRes(backIcon);
    }

    public void selectPicture(Fragment fragment, ActivityResultLauncher<Intent> imgSelectResultLauncher) {
        if (mAccompanyEvent != null) {
            mAccompanyEvent.selectPicture(fragment, imgSelectResultLauncher);
        }
    }
}
