/*
 * Bridges a WebView page to native Android code. The page calls postMessage with a JSON string
 * whose "api" field names an action, and getTokenSync hands the cached user token straight back to
 * the calling script. postMessage moves each message onto the UI thread. It then either acts
 * itself (finishing or reconfiguring the Activity, starting another AccompanyActivity, reading or
 * writing CacheHelper values) or forwards the parsed JSON to the registered onGetMethodsListener.
 * Replies reach the page only through onSendMessage, usually as the incoming message with fields
 * added to its "content" object. Each forwarding branch skips a null listener, so messages that
 * arrive before setOnGetMethodsListener get no callback.
 */
package com.midalix.orchestra.accompany.js;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.midalix.orchestra.accompany.common.AccompanyManager;
import com.midalix.orchestra.accompany.helper.CacheHelper;
import com.midalix.orchestra.accompany.helper.QMUINotchHelper;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.web.AccompanyActivity;

import org.json.JSONObject;

/**
 * js 调用原生
 */

public class JsInterfaceAccomPanyUtils {
    /**
     * Activity the bridge acts on: it is finished, reoriented, given window flags and used to
     * start new screens. Its runOnUiThread is also how every message reaches the main thread.
     */
    private Activity activity;
    private final static String TAG = "JsInterfaceAccomPany";
    JSONObject resultJson;
    /**
     * Receiver for forwarded apis; it can be assigned directly or through setOnGetMethodsListener.
     * While it is null, forwarding branches do nothing and no reply is sent.
     */
    public onGetMethodsListener onListener;

    public JsInterfaceAccomPanyUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the thread the WebView uses for JavaScript calls, not the UI thread. The token from
     * CacheHelper becomes the script's return value directly, unlike postMessage, which returns
     * nothing and answers later through onSendMessage.
     */
    @JavascriptInterface
    public String getTokenSync() {
        Log.i(TAG, "getTokenSync");
        return CacheHelper.getUserToken();
    }

    /**
     * web页面和app的交互API
     * 在主线程中解析消息，并根据其中的 "api" 字段分发处理
     *
     * @param message JSON 格式的消息
     */
    @JavascriptInterface
    public void postMessage(String message) {
        // JavaScript interface calls arrive on a WebView worker thread, so all handling is posted
        // to the UI thread, where window flags, orientation changes and startActivity belong. The
        // JavaScript call returns before any branch runs.
        activity.runOnUiThread(() -> {
            try {
                ALOG.i("receiveMessage:" + message);
                // Parsing and the required "api" key both throw JSONException on bad input; for
                // example, the message "{}" fails at getString. The catch at the end logs it, and
                // the message is dropped with no reply.
                JSONObject jsonObject = new JSONObject(message);
                String api = jsonObject.getString("api");
                if ("back".equals(api)) {
                    activity.finish();
                } else if ("login".equals(api)) {
                    // Logs out through AccompanyManager, then closes this Activity the same way
                    // the "back" api does.
                    AccompanyManager.getInstance().loginOut();
                    activity.finish();
                } else if (TextUtils.equals("cloudLoading", api)) {
                    if(onListener != null){
                        onListener.cloudLoading(jsonObject);
                    }
                } else if ("openConversationActivity".equals(api)) {
                    // getJSONObject throws when "content" is missing or is not an object, so that
                    // case ends in the catch. userId and name use optString and become empty
                    // strings when absent.
                    JSONObject contentBean = jsonObject.getJSONObject("content");
                    if (null != contentBean) {
                        String userId = contentBean.optString("userId");
                        String name = contentBean.optString("name");
                        AccompanyManager.getInstance().goChat(userId, name);
                    }
                }else if ("videoUpdate".equals(api)) {
                    if (onListener != null) {
                        onListener.videoUpdate(jsonObject);
                    }
                } else if ("setRequestedOrientation".equals(api)) {//设置屏幕方向(0,1)
                    // getInt throws if orientation is missing. The value goes unchecked to
                    // Activity.setRequestedOrientation, where 0 and 1 are the platform's landscape
                    // and portrait constants.
                    JSONObject content = jsonObject.getJSONObject("content");
                    int orientation = content.getInt("orientation");

                    activity.setRequestedOrientation(orientation);

                    // Only the inner content object, not the whole message, is echoed back to the
                    // page.
                    if (onListener != null) {
                        onListener.onSendMessage(content.toString());
                    }
                } else if ("keepScreenLongLight".equals(api)) { //保持屏幕不锁屏
                    JSONObject content = jsonObject.getJSONObject("content");
                    boolean isOpenLight = content.getBoolean("isOpenLight");
                    // The window flag changes here first; the listener is told afterwards and
                    // receives the whole message.
                    keepScreenLongLight(isOpenLight);

                    if (onListener != null){
                        onListener.keepScreenLongLight(jsonObject);
                    }
                } else if ("setStatusBarTextColor".equals(api)) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    // Only the boolean is read here, and getBoolean throws if it is absent;
                    // applying the status bar color is left entirely to the listener.
                    boolean statusBarTextColor = content.getBoolean("statusBarTextColor");
                    if (onListener != null) {
                        onListener.setStatusBarTextColor(statusBarTextColor, jsonObject);
                    }
                } else if ("isSpecialShapedScreen".equals(api)) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    // Both values are written into the nested content object in place, so
                    // serialising the outer jsonObject below carries them in the reply alongside
                    // the original api name.
                    content.put("isSpecialShapedScreen", QMUINotchHelper.hasNotch(activity));
                    content.put("notchHeight", QMUINotchHelper.getSafeInsetTop(activity));
                    if (onListener != null) {
                        onListener.onSendMessage(jsonObject.toString());
                    }
                } else if ("openWebView".equals(api)) {
                    // The whole message goes to AccompanyManager unparsed.
                    AccompanyManager.getInstance().openWebView(jsonObject);
                } else if ("openAccompanyWebView".equals(api)) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    boolean isHideTitle = false;
                    boolean statusBarTextColor = false;
                    boolean isOpenLight = false;
                    // optBoolean returns false and optInt returns 0 for absent keys. A missing
                    // flag therefore arrives as false and a missing orientation as 0 on the
                    // Intent; the -1 starting value survives only if the block throws.
                    int orientation = -1;
                    try {
                        isHideTitle = content.optBoolean("isHideTitle");
                        statusBarTextColor = content.optBoolean("statusBarTextColor");
                        isOpenLight = content.optBoolean("isOpenLight");
                        orientation = content.optInt("orientation");

                    } catch (Exception e) {
                    }
                    // Starts a new AccompanyActivity on top of this one, with the url and display
                    // options as Intent extras. optString gives an empty url if none was sent.
                    Intent intent = new Intent(activity, AccompanyActivity.class);
                    intent.putExtra("url", content.optString("url"));
                    intent.putExtra("isHideTitle", isHideTitle);
                    intent.putExtra("statusBarTextColor", statusBarTextColor);
                    intent.putExtra("isOpenLight", isOpenLight);
                    intent.putExtra("orientation", orientation);

                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                } else if ("startEvaluating".equals(api)) {
                    if (onListener != null) {
                        onListener.startEvaluating(jsonObject);
                    }
                } else if ("endEvaluating".equals(api)) {
                    if (onListener != null) {
                        onListener.endEvaluating(jsonObject);
                    }
                } else if ("cancelEvaluating".equals(api)) {
                    if (onListener != null) {
                        onListener.cancelEvaluating();

                        // After cancelling, the raw incoming string is echoed back to the page
                        // unchanged.
                        onListener.onSendMessage(message);
                    }
                } else if ("startRecording".equals(api)) {
                    if (onListener != null) {
                        onListener.startRecording(jsonObject);
                    }
                } else if ("pauseRecording".equals(api)) {
                    if (onListener != null) {
                        onListener.pauseRecording(jsonObject);
                    }
                } else if ("resumeRecording".equals(api)) {
                    if (onListener != null) {
                        onListener.resumeRecording(jsonObject);
                    }
                } else if ("isWiredHeadsetOn".equals(api)) {
//判断耳机是否开启
                    if (onListener != null) {
                        onListener.isWiredHeadsetOn(jsonObject);
                    }
                } else if ("proxyMessage".equals(api)) {
                    if (onListener != null) {
                        onListener.proxyMessage(jsonObject);
                    }
                } else if ("openCamera".equals(api)) {
                    if (onListener != null) {
                        onListener.openCamera(jsonObject);
                    }
                } else if ("closeCamera".equals(api)) {
                    if (onListener != null) {
                        onListener.closeCamera(jsonObject);
                    }
                } else if ("startCapture".equals(api)) {
                    if (onListener != null) {
                        onListener.startCapture(jsonObject);
                    }
                } else if ("endCapture".equals(api)) {
                    if (onListener != null) {
                        onListener.endCapture(jsonObject);
                    }
                } else if ("endRecording".equals(api)) {
                    if (onListener != null) {
                        onListener.endRecording(jsonObject);
                    }
                }else if ("startSoundCheck".equals(api)) {
                    if (onListener != null) {
                        onListener.startSoundCheck(jsonObject);
                    }
                } else if ("endSoundCheck".equals(api)) {
                    if (onListener != null) {
                        onListener.endSoundCheck(jsonObject);
                    }
                }else if ("proxyServiceMessage".equals(api)) {
                    if (onListener != null) {
                        onListener.proxyServiceMessage(jsonObject);
                    }
                } else if ("shareAchievements".equals(api)) {
                    if (onListener != null) {
                        onListener.shareAchievements(jsonObject);
                    }
                } else if ("measureStart".equals(api)) {
                    if (onListener != null) {
                        onListener.measureStart(jsonObject);
                    }
                } else if ("allMeasureEnd".equals(api)) {
                    if (onListener != null) {
                        onListener.allMeasureEnd(jsonObject);
                    }
                } else if ("cloudDetail".equals(api)) {
                    if (onListener != null) {
                        // The cloud* playback apis, like most forwarded ones, pass the whole
                        // parsed message, so the listener reads the content fields it needs
                        // itself.
                        onListener.cloudDetail(jsonObject);
                    }
                } else if ("cloudPlay".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudPlay(jsonObject);
                    }
                } else if ("cloudSuspend".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudSuspend(jsonObject);
                    }
                } else if ("cloudSetCurrentTime".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudSetCurrentTime(jsonObject);
                    }
                } else if ("cloudChangeSpeed".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudChangeSpeed(jsonObject);
                    }
                } else if ("cloudSwitch".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudSwitch(jsonObject);
                    }
                } else if ("cloudVolume".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudVolume(jsonObject);
                    }
                } else if ("cloudGetMediaStatus".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudGetMediaStatus(jsonObject);
                    }
                } else if ("cloudMetronome".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudMetronome(jsonObject);
                    }
                } else if ("cloudDestroy".equals(api)) {
                    if (onListener != null) {
                        onListener.cloudDestroy(jsonObject);
                    }
                } else if ("joinLiveRoom".equals(api)) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    if (onListener != null) {
                        // getString throws on a missing roomId or teacherId, so the listener is
                        // only called when both are present.
                        onListener.joinLiveRoom(content.getString("roomId"), content.getString("teacherId"));
                    }
                } else if ("joinChatGroup".equals(api)) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    if (onListener != null) {
                        onListener.joinChatGroup(content.getString("type"), content.getString("id"));
                    }
                }
                // This is a separate if, not part of the chain above, and it matches
                // case-insensitively, so "SavePicture" also lands here. No earlier api name equals
                // it ignoring case, so a message never reaches two branches.
                if ("savePicture".equalsIgnoreCase(api)) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    if (onListener != null) {
                        onListener.savePicture(content.getString("base64"), content.getString("uuid"));
                    }
                }
                // Each branch of this chain ends with return, which simply ends the posted lambda
                // once the api is handled.
                if (TextUtils.equals("getToken", api)) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    String userToken = CacheHelper.getUserToken();
                    // The cached token is split on spaces into type and value. For example,
                    // "Bearer abc123" gives tokenType "Bearer" and accessToken "abc123". A token
                    // without a space fails at s[1], a null token fails at split, and both end in
                    // the catch with no reply.
                    String[] s = userToken.split(" ");
                    content.put("tokenType", s[0]);
                    content.put("accessToken", s[1]);
                    if (onListener != null) {
                        onListener.onSendMessage(jsonObject.toString());
                    }
                    return;
                } else if (TextUtils.equals("goBack", api)) {
                    if (onListener != null) {
                        onListener.onBackPress();
                    }
                    return;
                } else if (TextUtils.equals("setEventTracking", api)) {
                    //{"api" : "setEventTracking", "content": {"type" : "页面类型"}}
                    JSONObject content = jsonObject.getJSONObject("content");
                    String type = content.optString("type");
                    return;
                } else if (TextUtils.equals("limitScreenRecord", api)) {
                    //{"api" : "limitScreenRecord", "content": {"type" : "是否限制"}}
                    JSONObject content = jsonObject.getJSONObject("content");
                    // optString reads a missing type as an empty string.
                    String type = content.optString("type");
                    if (activity == null) {
                        return;
                    }
                    // Only the string "1" turns on FLAG_SECURE, which keeps the window out of
                    // screenshots and screen recordings. Any other value, including the empty
                    // string, clears it.
                    if (TextUtils.equals(type, "1")) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    return;
                } else if (TextUtils.equals("cloudToggleFollow", api)) {
                    if (onListener != null) {
                        onListener.cloudToggleFollow(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("setCache", api)) {//{"api":"setCache","content": {"key": "参数key","value":""}}
                    JSONObject content = jsonObject.getJSONObject("content");
                    // optString turns a missing key or value into an empty string, and that is
                    // what CacheHelper stores.
                    String key = content.optString("key");
                    String value = content.optString("value");
                    CacheHelper.setCustomCache(key, value);
                    return;
                } else if (TextUtils.equals("getCache", api)) {//{"api":"getCache","content": {"key": "参数key","value":""}}
                    JSONObject content = jsonObject.getJSONObject("content");
                    String key = content.optString("key");
                    String customCache = CacheHelper.getCustomCache(key);
                    // The cached value is written into the request's own content object and the
                    // whole message is sent back, so the reply carries both the key asked for and
                    // its value.
                    content.put("value", customCache);

                    if (onListener != null) {
                        onListener.onSendMessage(jsonObject.toString());
                    }
                    return;
                } else if (TextUtils.equals("openAdjustRecording", api)) {//弹出调音窗口
                    if (onListener != null) {
                        onListener.openAdjustRecording(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("endTune", api)) {//结束调音窗口
                    if (onListener != null) {
                        onListener.endTune(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("createMusicPlayer", api)) {//创建调音player
                    if (onListener != null) {
                        onListener.createMusicPlayer(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("startTune", api)) {//开始调音
                    if (onListener != null) {
                        onListener.startTune(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("getDeviceDelay", api)) {// 获取设备延迟
                    if (onListener != null) {
                        onListener.getDeviceDelay(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("finishTune", api)) {
                    if (onListener != null) {
                        onListener.onFinishTune(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("checkSocketStatus", api)) {//检查连接状态
                    if (onListener != null) {
                        onListener.checkSocketStatus(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("disconnectSocket", api)) {//断开连接
                    if (onListener != null) {
                        // disconnectSocket is forwarded as disconnectWebSocket and, like
                        // cancelEvaluating and closeDelayCheck, passes no message data.
                        onListener.disconnectWebSocket();
                    }
                    return;
                } else if (TextUtils.equals("startDelayCheck", api)) {//开始延迟检测
                    if (onListener != null) {
                        onListener.startDelayCheck(jsonObject);
                    }
                    return;
                } else if (TextUtils.equals("closeDelayCheck", api)) {//关闭延迟检测
                    if (onListener != null) {
                        onListener.closeDelayCheck();
                    }
                    return;
                }

            } catch (Exception e1) {
                // Any exception from parsing, a missing field or a listener callback is only
                // printed; the page gets no error reply.
                e1.printStackTrace();
            }
        });
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window. It must run on the UI thread,
     * which postMessage ensures by calling it inside runOnUiThread.
     */
    private void keepScreenLongLight(boolean isOpenLight) {
        Window window = activity.getWindow();
        if (isOpenLight) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Callbacks that postMessage forwards to, each given the parsed message or fields pulled from
     * its content, always from the UI thread. onSendMessage is the one path back to the page and
     * takes a JSON string.
     */
    public interface onGetMethodsListener {
        /**
         * postMessage calls this with the text to deliver to the page: the updated message, only
         * its content object, or the original string, depending on the api.
         */
        void onSendMessage(String messageFromH5);

        void setStatusBarTextColor(boolean statusBarTextColor, JSONObject jsonObject);

        void startEvaluating(JSONObject jsonObject);

        void cloudLoading(JSONObject jsonObject);

        void startRecording(JSONObject jsonObject);

        void endRecording(JSONObject jsonObject);

        void keepScreenLongLight(JSONObject jsonObject);

        void startSoundCheck(JSONObject jsonObject);

        void endSoundCheck(JSONObject jsonObject);

        void endEvaluating(JSONObject jsonObject);

        void cancelEvaluating();

        void resumeRecording(JSONObject jsonObject);

        void pauseRecording(JSONObject jsonObject);

        void isWiredHeadsetOn(JSONObject jsonObject);

        void proxyMessage(JSONObject message);

        void proxyServiceMessage(JSONObject message);

        void openCamera(JSONObject jsonObject);

        void closeCamera(JSONObject jsonObject);

        void startCapture(JSONObject jsonObject);

        void endCapture(JSONObject jsonObject);

        void videoUpdate(JSONObject jsonObject);

        void shareAchievements(JSONObject jsonObject);

        void measureStart(JSONObject jsonObject);

        void allMeasureEnd(JSONObject jsonObject);

        void cloudDetail(JSONObject jsonObject);

        void cloudPlay(JSONObject jsonObject);

        void cloudSuspend(JSONObject jsonObject);

        void cloudSetCurrentTime(JSONObject jsonObject);

        void cloudChangeSpeed(JSONObject jsonObject);

        void cloudSwitch(JSONObject jsonObject);

        void cloudVolume(JSONObject jsonObject);

        void cloudGetMediaStatus(JSONObject jsonObject);

        void cloudMetronome(JSONObject jsonObject);

        void cloudDestroy(JSONObject jsonObject);

        /**
         * Receives the two strings pulled from content rather than the JSON object, as
         * joinChatGroup and savePicture also do.
         */
        void joinLiveRoom(String roomId, String teacherId);

        void joinChatGroup(String type, String id);

        void paymentOrder(String orderId, String orderType, String userId);

        void savePicture(String base64, String uuid);

        void cloudToggleFollow(JSONObject jsonObject);

        void onBackPress();

        //弹出调音窗口
        void openAdjustRecording(JSONObject jsonObject);

        //进入调音
        void startTune(JSONObject jsonObject);

        //退出调音
        void endTune(JSONObject jsonObject);

        // 创建调音播放器
        void createMusicPlayer(JSONObject jsonObject);

        //获取设备延迟
        void getDeviceDelay(JSONObject jsonObject);

        /**
         * Invoked for the "finishTune" api; the callback name differs from the api name.
         */
        void onFinishTune(JSONObject jsonObject);

        void checkSocketStatus(JSONObject jsonObject);

        void disconnectWebSocket();

        void startDelayCheck(JSONObject jsonObject);

        void closeDelayCheck();
    }

    /**
     * Replaces any earlier listener. Messages already posted to the UI thread use whichever
     * listener is set when they run.
     */
    public void setOnGetMethodsListener(onGetMethodsListener onListener) {
        this.onListener = onListener;
    }
}
