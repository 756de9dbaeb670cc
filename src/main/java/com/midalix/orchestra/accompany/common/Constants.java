/*
 * Shared keys and fixed values: the Intent extra names used by AccompanyManager.startAccompany,
 * result strings, timing, the speed range and defaults, plus two mutable static fields.
 */
package com.midalix.orchestra.accompany.common;

/**
 * 基础常量类
 *
 */
public class Constants {

    /**
     * Not final: AccompanyManager.setLogDebugMode writes this field at runtime.
     */
    public static boolean DEBUG = true;

    /**
     * Not final and empty by default; nothing in this class assigns it.
     */
    public static String HEADSET_PLUE_TAG = "";

    /**
     * 跳转web的链接参数
     */
    public static final String WEB_URL = "web_url";

    /**
     * 是否隐藏标题栏
     */
    public static final String PARAMS_ISHIDETITLE = "isHideTitle";

    /**
     * 是否打开耳返
     */
    public static final String PARAMS_ISOPENLIGHT = "isOpenLight";

    /**
     * h5 屏幕朝向参数 c_orientation
     */
    public static final String PARAMS_C_ORIENTATION = "c_orientation";

    /**
     * h5 屏幕朝向参数 orientation
     */
    public static final String PARAMS_ORIENTATION = "orientation";

    /**
     * 跟唱页面混音保存成功
     */
    public static final String RECORD_SUCCESS = "record_success";

    /**
     * 跟唱页面混音失败
     */
    public static final String RECORD_ERROR = "record_error";

    /**
     * WebSocket连接 心跳间隔30S
     */
    public static final int WEBSOCKET_HEARTBEAT_TIME = 30000;

    /**
     * 最大播放速度
     */
    public static final float MAX_PLAY_SPEED = 5.0f;

    /**
     * 最小播放速度
     */
    public static final float MIN_PLAY_SPEED = 0.3f;

    /**
     * 默认播放速度
     */
    public static final float DEFAULT_PLAY_SPEED = 1.0f;

    /**
     * 默认声部索引
     */
    public static final int DEFAULT_PART_INDEX = 0;

    /**
     * 有线耳机
     */
    public static final String WIRED_EARPHONE = "有线耳机";


    //publish code
    public static final int WORKS_PUBLISH_SUCCESS = 1; // 作品发布 returnCode

    /**
     * Differs from WORKS_PUBLISH_SUCCESS (1), so the two result codes can be told apart.
     */
    public static final int RETRY_EVALUATION = 2; // 重试评测

    /**
     * 默认调音
     */
    public static final int TUNE_DEFAULT_HZ = 800;
}
