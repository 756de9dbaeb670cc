package com.midalix.orchestra.accompany.common;

import android.text.TextUtils;

/**
 * @Description: WebView 工具类
 */
public abstract class WebConstants {

    /**
     * Activity 传递参数：网址
     */
    public static final String WEB_URL = "web_url";
    /**
     * Activity 传递参数：屏幕方向 portrait or landscape
     */
    public static final String WEB_ORIENTATION = "orientation";
    /**
     * Activity 传递参数：是否显示WebView 加载动画组件
     */
    public static final String WEB_SHOW_LOADINGANIM = "showLoadingAnim";


    /**
     * Activity 传递参数：websocket 服务地址
     * 测试环境
     */
    public static final String WEB_SOCKET_URL_TEST = "wss://test.kt.music.example/audioAnalysis_kt";
    /**
     * This field is mutable and empty by default. getWebSocketUrl uses it only after it has been
     * set to a value starting with "wss"; until then the test URL is returned.
     */
    public static String WEB_SOCKET_URL_CUSTOM = "";
    /**
     * Activity 传递参数：websocket 服务地址
     * 生产环境
     */
    public static final String WEB_SOCKET_URL_RELEASE = "wss://kt.music.example/audioAnalysis";

    /**
     * webview 定制 user-agent
     */
    public static String WEB_UA_PARAMS = ";COLEXIUAPPA";

    /**
     * JS注入的接口标识
     */
    public static String WEB_JS_INTERFACE = "COLEXIU";

    /**
     * js 获取的classroom app getui 组名
     */
    public static final String WEB_CLASS_ROOM_GROUP="classroom-app";
    /**
     * js 获取的accompaniment app getui 组名
     */
    public static final String WEB_ACCOMPANY_GROUP="instrument";



    /**
     * 获取user-agent
     */
    public static String getCustomUAParams() {
        // WEB_UA_PARAMS is not final, so this returns whatever value is current at the time of the
        // call.
        return WEB_UA_PARAMS;
    }

    /**
     * 返回可用websocket链接
     */
    public static String getWebSocketUrl() {

        // The custom URL is read twice, once for the check and once for the return. A change made
        // by another thread between the two reads could return a value that was never checked.
        return checkWebSocketUrl(WEB_SOCKET_URL_CUSTOM) ? WEB_SOCKET_URL_CUSTOM : WEB_SOCKET_URL_TEST;
    }


    private static boolean checkWebSocketUrl(String url) {
        /**
         * 网址 url 检查
         */
        return !TextUtils.isEmpty(url)
                && url.startsWith("wss");

    }
}
