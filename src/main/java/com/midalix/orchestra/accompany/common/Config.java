/*
 * Singleton that holds the loading-layout and back-icon resource ids set through
 * AccompanyManager.setLoadingAnimRes. It also passes requests for the host's delay-check view on
 * to AccompanyManager. Both ids stay 0 until they are set.
 */
package com.midalix.orchestra.accompany.common;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.midalix.orchestra.accompany.widget.BaseDelayCheckView;

/**
 * 配置项设置
 *
 */
public class Config {

    @LayoutRes
    private int loadingRes;

    @DrawableRes
    private int loadingBackIconRes;


    /**
     * 获取延迟检测view
     * @param activity
     * @return
     */
    public BaseDelayCheckView getDelayCheckView(Context activity) {
        // Delegates to the manager, which returns null if no event is registered or if the host
        // does not supply a view.
        return AccompanyManager.getInstance().getDelayCheckAnim(activity);
    }

    public int getLoadingRes() {
        return loadingRes;
    }

    public void setLoadingRes(int loadingRes) {
        this.loadingRes = loadingRes;
    }

    public int getLoadingBackIconRes() {
        return loadingBackIconRes;
    }

    public void setLoadingBackIconRes(int loadingBackIconRes) {
        this.loadingBackIconRes = loadingBackIconRes;
    }

    private Config() {
    }

    public static Config getInstance() {
        return ConfigHolder.mConfig;
    }

    private static class ConfigHolder {
        private static Config mConfig = new Config();
    }
}
