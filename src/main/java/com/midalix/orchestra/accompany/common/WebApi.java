/*
 * Holds string constants that name actions: opening course details, page-load notices, event
 * tracking, limiting screen recording, follow toggling, calls and native pages, courseware cache
 * and file paths, local cache reads and writes, recording, file saving and video crop, socket
 * status, tuning, tokens, chat groups and delay checks. The class has no methods and no mutable
 * state, and every member is a public static final String. Each value is therefore a compile-time
 * constant that Java copies into any code reading it, so changing a value means recompiling that
 * code as well.
 */
package com.midalix.orchestra.accompany.common;

/**
 * The values mix camelCase, all-caps and snake_case spellings (for example WITHDRAW and
 * open_app_page), and Java string comparison is case-sensitive, so each value must be kept exactly
 * as written rather than renamed to one style. API_COURSE_LOADING and API_CLOUD_LOADING share a
 * description but hold different values, so they are not interchangeable.
 */
public class WebApi {


    /**
     * 跳转到课程老师端详情页面
     */
    public static final String openCourseDetail = "openCourseDetail";

    /**
     * 当前视图的页面加载完毕
     */
    public static final String OPEN_PAGE_SUCCESS = "openPageSuccess";

    /**
     * 上报打点数据
     */
    public static final String SET_EVENT_TRACKING = "setEventTracking";

    /**
     * 限制屏幕录制活动
     */
    public static final String LIMIT_SCREEN_RECORD = "limitScreenRecord";


    /**
     * 课堂切换关注这个学生
     */
    public static final String CLOUD_TOGGLE_FOLLOW="cloudToggleFollow";

    /**
     * 老师取消
     */
    public static final String WITHDRAW_TAG = "WITHDRAW";

    /**
     * 原生拨打电话
     */
    public static final String CALL_PHONE = "callPhone";

    /**
     * 打开原生页面
     */
    public static final String OPEN_APP_PAGE = "open_app_page";


    /////////////////////////////////////////////////////////////////////
    //////////////////课堂老师端课件相关的接口////////////////////////////
    /////////////////////////////////////////////////////////////////////


    /**
     * 获取课件信息，判断课件是否已缓存
     */
    public static final String CHECK_COURSEWARE_CACHE = "checkCoursewareCache";

    /**
     * 获取本地课件信息
     */
    public static final String GET_COURSE_FILE_PATH = "getCourseFilePath";

    /**
     * 缓存课件
     */
    public static final String DOWNLOAD_COURSEWARE_TO_CACHE = "downloadCoursewareToCache";

    /**
     * 创建 sourceMap
     */
    public static final String SOURSE_MAP_API = "sourseMapApi";


    /**
     * 设置本地缓存
     */
    public static final String API_SET_CACHE = "setCache";

    /**
     * 获取本地缓存
     */
    public static final String API_GET_CACHE = "getCache";

    /**
     * 课件加载，后台显示在线课件用
     */
    public static final String API_COURSE_LOADING = "courseLoading";


    ///////////////////////////录制接口/////////////////////////////////
    /**
     * 课件加载，后台显示在线课件用
     */
    public static final String API_CLOUD_LOADING = "cloudLoading";


    /**
     * 打开合成页面
     */
    public static final String API_OPEN_ADJUST_RECORDING = "openAdjustRecording";


    /**
     * 保存文件
     */
    public static final String API_SAVE_FILE = "saveFile";


    /**
     * 裁剪视频
     */
    public static final String API_VIDEO_CROP = "videoCrop";

    ///////////////////////////websocket接口/////////////////////////////////
    /**
     * 查询连接状态
     */
    public static final String API_CHECK_SOCKET_STATUS = "checkSocketStatus";
    /**
     * 上报连接成功
     */
    public static final String API_SOCKET_CONNECT_SUCCESS_REPORT = "socketConnectSuccessReport";

    /**
     * 主动断开socket
     */
    public static final String API_SOCKET_DISCONNECT_SOCKET = "disconnectSocket";

    ////////////////////////////调音接口/////////////////////////////////
    /**
     * 创建播放器实例
     */
    public static final String API_CREATE_MUSIC_PLAYER = "createMusicPlayer";
    /**
     * 取消调音
     */
    public static final String API_END_TUNE = "endTune";

    /**
     * 开始调音
     */
    public static final String API_START_TUNE = "startTune";

    /**
     * 完成调音
     */
    public static final String API_FINISH_TUNE = "finishTune";
    /**
     * 获取设备延迟
     */
    public static final String API_GET_DEVICE_DELAY = "getDeviceDelay";
    /**
     * 返回
     */
    public static final String API_GO_BACK = "goBack";

    ///////////////////////////获取 token/////////////////////////////////
    /**
     * 获取token
     */
    public static final String API_GET_TOKEN = "getToken";


    /**
     * 加入群聊接口
     */
    public static final String API_JOIN_CHAT_GROUP = "joinChatGroup";


    ////////////////////延迟检测相关的/////////////////////////////
    /**
     * 开始延迟检测
     */
    public static final String API_START_DELAY_CHECK = "startDelayCheck";

    /**
     * 取消延迟检测
     */
    public static final String API_CANCEL_DELAY_CHECK = "cancelDelayCheck";

    /**
     * 退出延迟检测页面
     */
    public static final String API_CLOSE_DELAY_CHECK = "closeDelayCheck";

}
