/*
 * Hosts an HTML page in a WebView and serves as the native end of its JavaScript bridge. The page
 * calls methods here through the interface registered in initView, and replies go back as JSON
 * strings posted into the page with postMessage. A single WebSocket client to an evaluation server
 * is built on first need. Recording streams microphone chunks over that socket, and each text
 * frame the server sends is wrapped as "sendResult" and passed both to the page and to
 * AccompanyPlayHelper. The fragment also runs a simulated loading progress overlay, local MIDI
 * playback with periodic time reports, a metronome count-in dialog and permission prompts, and one
 * main-looper Handler, mLoadHandler, times all of these with distinct message codes. initData
 * builds the play helper, and the socket worker and recording observer use it without a null
 * check, so they depend on initData having run first.
 */
package com.midalix.orchestra.accompany.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.midalix.orchestra.accompany.R;
import com.midalix.orchestra.accompany.base.BaseFragment;
import com.midalix.orchestra.accompany.bean.MusicSaveParams;
import com.midalix.orchestra.accompany.callback.ResultCallback;
import com.midalix.orchestra.accompany.common.AccompanyError;
import com.midalix.orchestra.accompany.common.AccompanyManager;
import com.midalix.orchestra.accompany.common.Config;
import com.midalix.orchestra.accompany.common.Constants;
import com.midalix.orchestra.accompany.common.MidHelper;
import com.midalix.orchestra.accompany.common.PermissionType;
import com.midalix.orchestra.accompany.common.SocketStatus;
import com.midalix.orchestra.accompany.common.WebConstants;
import com.midalix.orchestra.accompany.databinding.AccFragmentAccompanyBinding;
import com.midalix.orchestra.accompany.helper.AcPermissionTipHelper;
import com.midalix.orchestra.accompany.helper.AccompanyPlayHelper;
import com.midalix.orchestra.accompany.helper.CacheHelper;
import com.midalix.orchestra.accompany.helper.MusicTunerHelper;
import com.midalix.orchestra.accompany.js.JsInterfaceAccomPanyUtils;
import com.midalix.orchestra.accompany.receiver.HeadsetPlugListener;
import com.midalix.orchestra.accompany.receiver.HeadsetPlugReceiver;
import com.midalix.orchestra.accompany.recorder.AudioChunk;
import com.midalix.orchestra.accompany.recorder.AudioRecordConfig;
import com.midalix.orchestra.accompany.recorder.MsRecorder;
import com.midalix.orchestra.accompany.recorder.PullTransport;
import com.midalix.orchestra.accompany.recorder.Recorder;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.EncodeUtils;
import com.midalix.orchestra.accompany.utils.EncryptUtils;
import com.midalix.orchestra.accompany.utils.MyFileUtils;
import com.midalix.orchestra.accompany.utils.ToastUtil;
import com.midalix.orchestra.accompany.utils.Utils;
import com.midalix.orchestra.accompany.websocket.JWebSocketClient;
import com.midalix.orchestra.accompany.widget.CommonDialog;
import com.midalix.orchestra.accompany.widget.LollipopFixedWebView;
import com.midalix.orchestra.accompany.widget.ViewConvertListener;
import com.midalix.orchestra.accompany.widget.ViewHolder;
import com.jinmingyunle.midiplaylib.MidiPlayerUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the bridge listener, so every page request arrives as one of the overridden callbacks
 * below. Most of them finish by echoing the request JSON, sometimes with added fields, back to the
 * page through onSendMessage.
 */
public class AccompanyFragment extends BaseFragment<AccFragmentAccompanyBinding> implements JsInterfaceAccomPanyUtils.onGetMethodsListener {
    /**
     * Tag used by the per-track volume log in cloudVolume.
     */
    private static final String TAG = "AccompanyFragmenttag";
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    public static final int SHARE_CHAT_REQUEST_CODE = 501;

    /**
     * Created in initView and left null if construction throws, in which case initView returns
     * before loading anything. Every later use goes through a null check or through sendMessage.
     */
    WebView webView;

    /**
     * Container from the binding that receives the WebView at full size.
     */
    FrameLayout viewParent;
    private String mImageBase64;

    // webSocket
    private JWebSocketClient webSocketClient;
    /**
     * Overwritten in initView with the URL built from WebConstants.getWebSocketUrl() and the
     * cached user id, before any client is created.
     */
    private URI webSocketUri = URI.create("BuildConfig.BASE_STU_SOCKET_URL");

    /**
     * Page address read from the fragment arguments and loaded once in initView.
     */
    private String url;
    /**
     * Pitch tracker, created lazily by handleCloudFollow and released in onDestroy.
     */
    private MusicTunerHelper mMusicTunerHelper;

    //加载动画进度值变量
    private int currentProgressCount = 0;
    //记录是否初始化了webSocket对象，防止并发情况下估计会有多次创建webSocket对象的情况
    private boolean webSocketInitFlag = false;


    /**
     * Stores the page URL and the loading-animation flag in the arguments. initView reads the URL
     * and initData reads the flag, so both values survive fragment re-creation.
     */
    public static AccompanyFragment newInstance(String url, boolean isShowAnim) {
        AccompanyFragment fragment = new AccompanyFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean(WebConstants.WEB_SHOW_LOADINGANIM, isShowAnim);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AccFragmentAccompanyBinding getLayoutView() {
        return AccFragmentAccompanyBinding.inflate(getLayoutInflater());
    }

    /**
     * Builds the socket URI, creates the WebView, attaches the bridge and starts the page load.
     * The bridge and the clients are installed before loadUrl, so they are already in place when
     * the page's scripts run.
     */
    @Override
    protected void initView(View view) {

        viewParent = mViewBinding.viewParent;
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        String localUserId = CacheHelper.getUserId();
        webSocketUri = URI.create(WebConstants.getWebSocketUrl() + "/" + localUserId);
        ALOG.i("webSocketUri:" + webSocketUri);
        try {
            // On API levels 21 and 22 only, LollipopFixedWebView is used instead of the plain
            // WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 23) {
                webView = new LollipopFixedWebView(getActivity());
            } else {
                webView = new WebView(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If WebView construction threw, the page, the bridge and the clients are all skipped.
        if (null == webView) {
            return;
        }
        JsInterfaceAccomPanyUtils jsInterfaceUtils = new JsInterfaceAccomPanyUtils(getActivity());
        jsInterfaceUtils.setOnGetMethodsListener(this);
        // The page reaches this object under the name WebConstants.WEB_JS_INTERFACE, and the
        // helper routes its calls to the listener methods of this fragment.
        webView.addJavascriptInterface(jsInterfaceUtils, WebConstants.WEB_JS_INTERFACE);
        viewParent.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A color of 0 is fully transparent, so the parent shows through until the page paints.
        webView.setBackgroundColor(0);
        initWebView();
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        ALOG.i("accompany url:" + url);
        webView.loadUrl(url);

    }

    /**
     * Sets up the loading overlay, the play helper, the back button, the headset receiver and the
     * debug buttons.
     */
    @Override
    protected void initData() {

        // Must come before any progress message is handled, because the handler and
        // showLoadingAnim use progressView and viewLoadingAnim, which are found here.
        initLoadingStyle();

        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean isShowLoadingAnim = arguments.getBoolean(WebConstants.WEB_SHOW_LOADINGANIM, false);
            if (isShowLoadingAnim) {
                // Posts START with no delay. The handler then shows the overlay and begins
                // one-second progress ticks.
                sendProgressMessage(MESSAGE_TYPE_UPDATE_LOADING_START, 0);
            }
        }

        // The helper gets the current webSocketClient, which may still be null.
        // startWebSocketClient later hands it the real client through setWebSocketClient. When the
        // helper asks for the socket state and no client exists, one is started and CLOSED is
        // returned. Otherwise checkWebSocketStatus answers, which also starts a reconnect when the
        // socket is not open.
        mPlayHelper = new AccompanyPlayHelper(getContext(), webSocketClient, webView, mViewBinding.flDelayCheck, new AccompanyPlayHelper.OnEventListener() {
            @Override
            public SocketStatus getWebSocketStatus() {
                if (webSocketClient == null) {
                    startWebSocketClient(null);
                    return SocketStatus.CLOSED;
                } else {
                    return checkWebSocketStatus();
                }
            }
        });

        // The back icon on the overlay lets the user leave while the page is still loading.
        mViewBinding.ivLoadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // The receiver is unregistered in onDestroy.
        registReceiver();
        // Debug-only test buttons: the first closes the socket, and the second opens the delay
        // check with no request JSON.
        if (Constants.DEBUG) {
            mViewBinding.btTest.setVisibility(View.VISIBLE);
            mViewBinding.btTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWebSocket();
                }
            });
            mViewBinding.btTest2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDelayCheck(null);
                }
            });
        }

    }

    /**
     * 配置加载动画页面的样式
     */
    private void initLoadingStyle() {
        // A value of 0 from Config means the value is not configured. In that case the layout's
        // own back icon stays, and the overlay layout falls back to acc_loading_layout.
        int loadingRes = Config.getInstance().getLoadingRes();
        int loadingBackIconRes = Config.getInstance().getLoadingBackIconRes();

        if (loadingBackIconRes != 0) {
            mViewBinding.ivLoadingBack.setImageResource(loadingBackIconRes);
        }

        if (loadingRes == 0) {
            loadingRes = R.layout.acc_loading_layout;
        }

        if (loadingRes != 0) {
            // Inflated without attaching, then swapped in for any previous content, so llLoading
            // holds exactly one overlay view.
            View loadingView = getLayoutInflater().inflate(loadingRes, mViewBinding.llLoading, false);
            // A custom layout from Config must provide these three ids. showLoadingAnim,
            // hideLoadingAnim and the handler use the views without checking them for null.
            tvLoadingTip = loadingView.findViewById(R.id.tv_loading_tip);
            viewLoadingAnim = loadingView.findViewById(R.id.view_loading_anim);
            progressView = loadingView.findViewById(R.id.progress);
            mViewBinding.llLoading.removeAllViews();
            mViewBinding.llLoading.addView(loadingView);
        }
    }

    private TextView tvLoadingTip;
    private LottieAnimationView viewLoadingAnim;
    private ProgressBar progressView;

    /**
     * Configures the settings before the first load. The user agent becomes the default string
     * followed by WebConstants.getCustomUAParams(). The geolocation database path is set twice,
     * and the later call, which points to the "geolocation" app directory, is the one that takes
     * effect.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        String ua = webSettings.getUserAgentString();
        ua += WebConstants.getCustomUAParams();
        webSettings.setUserAgentString(ua);
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // Lets the page start audio playback without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getActivity().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Remote inspection of the page is enabled only in debug builds.
        if (Constants.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // A text zoom of 100 keeps the page layout independent of the system font size.
        webSettings.setTextZoom(100);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示

    }


    /**
     * Adds the step to the bar's current value and caps it at 99, so only the COMPLETE message can
     * show 100. For example, a bar at 97 plus a step of 4 gives 101, which is set as 99.
     */
    private void updateProgress(int progress) {
        if (mViewBinding == null || isDetached()) {
            return;
        }
        if (progressView != null) {
            int currentProgress = progressView.getProgress();
            int totalProgress = currentProgress + progress;
            if (totalProgress > 99) {
                totalProgress = 99;
            }

            progressView.setProgress(totalProgress);
        }
    }

    /**
     * Every reply to the page goes through here. Replies are dropped once the fragment is
     * detached, and otherwise handed to sendMessage, which moves them to the main thread.
     */
    @Override
    public void onSendMessage(String jsonStr) {
        if (isDetached()) {
            return;
        }
        if (webView != null) {
            sendMessage(jsonStr);
        }
    }

    @Override
    public void setStatusBarTextColor(boolean isDark, JSONObject jsonObject) {

    }

    /**
     * Set by startEvaluating. While it is true, the next CONNECTED event forwards the pending msg
     * and sends its musicXml frame, and then clears the flag. A CLOSED event, or a camera or
     * capture permission denial, also clears it.
     */
    boolean isSendStartEvaluatingMessage = false;

    /**
     * Requests the microphone and storage permissions and then chooses one of three paths. With an
     * open socket, the request is echoed and its musicXml frame is sent at once. With a client
     * that is not open, the request is parked in msg while checkWebSocketStatus reconnects. With
     * no client, startWebSocketClient builds one and keeps the request until it connects.
     */
    @SuppressLint("CheckResult")
    @Override
    public void startEvaluating(JSONObject message) {

        isSendStartEvaluatingMessage = true;

        //如果未连接webSocket,先去创建webSocketClient
        //1、检测是否已经授权了麦克风权限
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        AcPermissionTipHelper.getInstance().showTipDialog(this, permissions);
        new RxPermissions(this)
                .request(permissions)
                .subscribe(
                        granted -> {
                            AcPermissionTipHelper.getInstance().dismissDialog();
                            if (granted) {
                                //2、根据webSocket状态做出三种判断：已连接，直接开启评测；未连接进行重连操作；连接关闭不正常，处理后再重连；
                                if (webSocketClient != null) {
                                    SocketStatus socketStatus = checkWebSocketStatus();
                                    if (socketStatus == SocketStatus.CONNECTED) {
                                        onSendMessage(message.toString());
                                        sendMusicXmlMessage(message);
                                    } else {
                                        // Reconnecting reuses the same client object, so its
                                        // callbacks still feed the observer created in
                                        // startWebSocketClient, and that observer's CONNECTED
                                        // branch sends this parked request.
                                        msg = message;
                                    }
                                } else {
                                    startWebSocketClient(message);
                                }
                            } else {
                                // Tells the page which permissions are missing, as codes in
                                // "reson" and descriptions in "des", and shows the settings hint
                                // dialog.
                                sendNoPermissionMsg(message, PermissionType.MICUNABLE, PermissionType.STORAGEUNABLE);
                                AccompanyManager.getInstance().showPermissionTipDialog(getChildFragmentManager(), getContext(), "提示", "开启麦克风,储存");
                            }
                        });
    }


    /**
     * Maps the client's ReadyState to a SocketStatus. For every state other than open it also
     * starts reconnectWebSocket as a side effect, so each call on a closed socket triggers a
     * reconnect attempt. CLOSING is reported as CLOSING, and NOT_YET_CONNECTED and CLOSED are
     * reported as CLOSED.
     */
    private SocketStatus checkWebSocketStatus() {
        if (webSocketClient != null) {
            ReadyState readyState = webSocketClient.getReadyState();
            if (webSocketClient.isOpen()) {
                return SocketStatus.CONNECTED;
            } else {
                if (readyState == ReadyState.NOT_YET_CONNECTED) {
                    reConnectWebSocket();
                    return SocketStatus.CLOSED;
                } else if (readyState == ReadyState.CLOSING) {
                    reConnectWebSocket();
                    return SocketStatus.CLOSING;
                } else if (readyState == ReadyState.CLOSED) {
                    reConnectWebSocket();
                    return SocketStatus.CLOSED;
                }
            }
        }
        return SocketStatus.CLOSED;
    }

    /**
     * The page asks to show or hide the loading overlay, and the request is echoed back.
     */
    @Override
    public void cloudLoading(JSONObject jsonObject) {
        try {
            JSONObject content = jsonObject.getJSONObject("content");
            boolean show = content.optBoolean("show", false);
            if (mLoadHandler != null) {
                // Only the loading overlay's own messages; heartbeat, MIDI progress and pending
                // tasks stay.
                mLoadHandler.removeMessages(MESSAGE_TYPE_UPDATE_LOADING_START);
                mLoadHandler.removeMessages(MESSAGE_TYPE_UPDATE_LOADING);
                mLoadHandler.removeMessages(MESSAGE_TYPE_UPDATE_LOADING_COMPLETE);
                mLoadHandler.removeMessages(MESSAGE_TYPE_HIDE_LOADING);
                // Showing restarts from START. Hiding goes through COMPLETE, which sets the bar to
                // 100 and hides the overlay 300 ms later.
                if (show) {
                    sendProgressMessage(MESSAGE_TYPE_UPDATE_LOADING_START, 0);
                } else {
                    sendProgressMessage(MESSAGE_TYPE_UPDATE_LOADING_COMPLETE, 0);
                }
            }
            onSendMessage(jsonObject.toString());
        } catch (Exception e) {
            // A request without a "content" object hides the overlay right away and is not echoed.
            sendProgressMessage(MESSAGE_TYPE_HIDE_LOADING, 0);
            e.printStackTrace();
        }
    }

    /**
     * Resets and shows the overlay only when it is not already visible, so a repeated START does
     * not drop the bar back to 0.
     */
    private void showLoadingAnim() {
        if (mViewBinding == null || isDetached()) {
            return;
        }
        if (mViewBinding.llLoading.getVisibility() != View.VISIBLE) {
            currentProgressCount = 0;
            progressView.setProgress(0);
            mViewBinding.ivLoadingBack.setVisibility(View.VISIBLE);
            mViewBinding.llLoading.setVisibility(View.VISIBLE);
            viewLoadingAnim.playAnimation();
        }
    }

    /**
     * Posts a bare message with the given code to mLoadHandler, with the delay in milliseconds.
     * The MIDI progress messages also use it.
     */
    private void sendProgressMessage(int type, int delayedTime) {
        Message message = Message.obtain();
        message.what = type;
        mLoadHandler.sendMessageDelayed(message, delayedTime);
    }

    /**
     * Stops the Lottie animation and hides the overlay and its back icon. Pending progress ticks
     * are not removed here.
     */
    private void hideLoadingAnim() {
        if (mViewBinding == null || isDetached()) {
            return;
        }
        currentProgressCount = 0;
        mViewBinding.ivLoadingBack.setVisibility(View.GONE);
        viewLoadingAnim.cancelAnimation();
        viewLoadingAnim.clearAnimation();
        mViewBinding.llLoading.setVisibility(View.GONE);
    }

    /**
     * Request waiting for the socket to connect. It is cleared after every event the socket
     * observer handles, so only the first event after it is stored can send it.
     */
    JSONObject msg = null;


    /**
     * Creates the single client on a new thread and turns its callbacks into a string stream that
     * is observed on the main thread. A status string from SocketStatus marks open, close or
     * error, and any other string is a server text frame. If a client already exists, the request
     * is sent when the socket is open, and otherwise a reconnect is started while msg keeps the
     * request.
     */
    private void startWebSocketClient(JSONObject message) {
        msg = message;
        if (webSocketClient == null) {
            // webSocketClient is assigned later on the worker thread. This flag stops a second
            // call made in the meantime from building another client.
            if (webSocketInitFlag) return;
            webSocketInitFlag = true;
            Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                            Map<String, String> httpHeaders = new HashMap<>();
                            // The cached user token is sent as the Authorization header of the
                            // handshake.
                            httpHeaders.put("Authorization", CacheHelper.getUserToken());
                            webSocketClient = new JWebSocketClient(webSocketUri, httpHeaders) {
                                @Override
                                public void onMessage(String message) {

                                    emitter.onNext(message);
                                }

                                @Override
                                public void onError(Exception ex) {
                                    super.onError(ex);
                                    // An error is reported to the observer as CLOSED, the same as
                                    // a close.
                                    emitter.onNext(SocketStatus.CLOSED.getStatus());
                                    ex.printStackTrace();
                                    ALOG.i("webSocket onError");
                                }

                                @Override
                                public void onOpen(ServerHandshake handshakedata) {
                                    super.onOpen(handshakedata);
                                    ALOG.i("webSocket open");
                                    emitter.onNext(SocketStatus.CONNECTED.getStatus());
                                }

                                @Override
                                public void onClose(int code, String reason, boolean remote) {
                                    super.onClose(code, reason, remote);
                                    ALOG.i("webSocket onClose code:" + code + "-reason:" + reason + "-remote:" + remote);
                                    emitter.onNext(SocketStatus.CLOSED.getStatus());
                                }
                            };
                            webSocketClient.setConnectionLostTimeout(60 * 1000);
                            // connect() returns at once. The open arrives later through onOpen as
                            // CONNECTED.
                            webSocketClient.connect();
                            // Runs on the worker thread and needs mPlayHelper, which initData
                            // creates.
                            mPlayHelper.setWebSocketClient(webSocketClient);
                        }
                    }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull String s) {
                            // On connect, the helper is told, the page gets
                            // socketConnectSuccessReport, any parked evaluation request is sent
                            // with its musicXml frame, and the ping timer starts.
                            if (TextUtils.equals(SocketStatus.CONNECTED.getStatus(), s)) {
                                if (mPlayHelper != null) {
                                    mPlayHelper.notifyWebSocketConnected();
                                }
                                sendNormalCallBack("socketConnectSuccessReport", SocketStatus.CONNECTED.getStatus());
                                if (isSendStartEvaluatingMessage) {
                                    if (msg != null) {
                                        onSendMessage(msg.toString());
                                        sendMusicXmlMessage(msg);
                                        isSendStartEvaluatingMessage = false;
                                    }
                                }
                                startWebSocketHeartbeatTimer();

                            } else if (TextUtils.equals(SocketStatus.CLOSED.getStatus(), s)) {
                                // On close or error, the page gets a socket error, pings stop, and
                                // a pending evaluation start is abandoned.
                                sendAccompanyError(AccompanyError.SOCKETERROR);
                                //当连接关闭的时候，取消心跳检测
                                mLoadHandler.removeMessages(MESSAGE_TYPE_SEND_WEBSOCKET_HEARTBEAT);
                                if (isSendStartEvaluatingMessage) {
                                    isSendStartEvaluatingMessage = false;
                                }

                            } else {
                                // The server frame is wrapped as
                                // {"api":"sendResult","content":frame}. A frame that is not a JSON
                                // object fails to parse and does not reach the page, but the
                                // helper still gets the raw text.
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("api", "sendResult");
                                    object.put("content", new JSONObject(s));
                                    onSendMessage(object.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (mPlayHelper != null) {
                                    mPlayHelper.parseServerMsg(s);
                                }
                            }
                            msg = null;

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            e.printStackTrace();
                            sendAccompanyError(AccompanyError.SOCKETERROR);
                            msg = null;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (webSocketClient.isOpen()) {
            if (isSendStartEvaluatingMessage) {
                sendMusicXmlMessage(message);
                isSendStartEvaluatingMessage = false;
            }
            onSendMessage(message.toString());
        } else {
            // The client exists but is not open, so a reconnect is started. msg, set at the top of
            // this method, is sent by the CONNECTED branch.
            reConnectWebSocket();
        }
    }

    /**
     * Runs a blocking connect or reconnect on a new thread. connectBlocking is used for a client
     * that never connected, and reconnectBlocking for one that is closed or closing. An open
     * client is left as it is. The resulting events go through the same client's overridden
     * callbacks into the observer from startWebSocketClient, so this observer only logs failures.
     * Callers must ensure webSocketClient is not null.
     */
    @SuppressLint("CheckResult")
    private void reConnectWebSocket() {
        Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Throwable {
                        ReadyState readyState = webSocketClient.getReadyState();
                        if (readyState == ReadyState.NOT_YET_CONNECTED) {
                            ALOG.i("webSocketClient connectBlocking");
                            webSocketClient.connectBlocking();
                        } else if (readyState == ReadyState.CLOSED || readyState == ReadyState.CLOSING) {
                            ALOG.i("webSocketClient reconnectBlocking");
                            webSocketClient.reconnectBlocking();
                        }
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Object o) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 通过webSocket发送musicXml消息
     */
    private void sendMusicXmlMessage(JSONObject message) {
        // A null request means nothing is pending, so no frame is sent.
        if (message == null) return;
        // Builds the frame
        // {"header":{"commond":"musicXml","type":"SOUND_COMPARE","status":200},"body":content}. A
        // request without "content" throws inside the try, and nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject headerObject = new JSONObject();
            headerObject.put("commond", "musicXml");
            headerObject.put("type", "SOUND_COMPARE");
            headerObject.put("status", 200);
            jsonObject.put("header", headerObject);
            jsonObject.put("body", message.getJSONObject("content"));
            sendWebSocketMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Echoes the request, tells the server "recordStart" when the socket is open, then starts
     * capture. An existing recorder is stopped, its file is deleted and it is restarted, reusing
     * its listener and emitter. The observer built on the first call keeps that call's request, so
     * firstNoteTime, speedRate and accompanimentState come from that request.
     */
    @Override
    public void startRecording(JSONObject message) {
        onSendMessage(message.toString());
        // The first chunk sent after this flag is set triggers "record_success", which starts
        // accompaniment playback.
        isSendRecordStartTime = true;
        //通知服务端开始评测
        if (webSocketClient != null && webSocketClient.isOpen()) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject headerObject = new JSONObject();
                headerObject.put("commond", "recordStart");
                headerObject.put("type", "SOUND_COMPARE");
                headerObject.put("status", 200);
                jsonObject.put("header", headerObject);
                sendWebSocketMessage(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //1、开始评测
        if (wavRecorder != null) {
            wavRecorder.stopRecording();
            MyFileUtils.deleteFile(getVoicePath());
            wavRecorder.startRecording(getContext());
        } else {
            Observable.<String>create(emitter -> {
                        // Built on a worker thread, the recorder writes a WAV file to getVoicePath
                        // and calls the listener for each pulled chunk. Each chunk is sent as a
                        // binary frame while the socket is open. A chunk that arrives while the
                        // socket is closed emits "record_error".
                        wavRecorder = MsRecorder.wav(new File(getVoicePath()), new AudioRecordConfig(), new PullTransport.Default().setOnAudioChunkPulledListener(new PullTransport.OnAudioChunkPulledListener() {
                            @Override
                            public void onAudioChunkPulled(AudioChunk audioChunk) {
                                if (webSocketClient != null && webSocketClient.isOpen()) {
                                    webSocketClient.send(audioChunk.toBytes());
                                    if (isSendRecordStartTime) {
                                        isSendRecordStartTime = false;
                                        emitter.onNext("record_success");
                                    }
                                } else {
                                    emitter.onNext("record_error");
                                }
                            }
                        }));
                        if (wavRecorder != null) {
                            wavRecorder.startRecording(getContext());
                        }
                    }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull String s) {
                            if (TextUtils.equals("record_success", s)) {

                                // Estimates when capture really began by subtracting the
                                // recorder's buffer duration from the wall clock. For example, a
                                // buffer duration of 40 and a clock of 1,000,000 give 999,960.
                                // That start time is passed to toPlayMusic along with the first
                                // note time, the speed and the mute flag.
                                long bufferDuration = wavRecorder != null ? (long) wavRecorder.getBufferDuration() : 0L;
                                long time = System.currentTimeMillis();
                                long result = time - bufferDuration;
                                mPlayHelper.toPlayMusic(result, getFirstNoteTime(message), getPlaySpeed(message), isMuteMode(message));
                            } else {
                                // The socket dropped during capture, so the page gets a socket
                                // error and the recorder stops.
                                sendAccompanyError(AccompanyError.SOCKETERROR);
                                stopRecordEvent();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendAccompanyError(AccompanyError.RECORDERROR);
                            stopRecordEvent();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * 获取首个音符出现时间
     */
    private int getFirstNoteTime(JSONObject jsonObject) {
        // A missing request, "content" object or "firstNoteTime" key gives 0.
        if (jsonObject == null) return 0;
        JSONObject contentJson = jsonObject.optJSONObject("content");
        if (contentJson != null) {
            return contentJson.optInt("firstNoteTime", 0);
        }
        return 0;
    }

    /**
     * 获取倍速
     */
    private float getPlaySpeed(JSONObject jsonObject) {
        // A null request gives 0, a missing "content" gives 1, and a missing "speedRate" gives
        // Constants.DEFAULT_PLAY_SPEED.
        if (jsonObject == null) return 0;
        JSONObject contentJson = jsonObject.optJSONObject("content");
        if (contentJson != null) {
            return (float) contentJson.optDouble("speedRate", Constants.DEFAULT_PLAY_SPEED);
        }
        return 1;
    }

    /**
     * 是否为原声模式：accompanimentState为0时返回true，不播放伴奏；默认为伴奏模式
     */
    private boolean isMuteMode(JSONObject jsonObject) {
        // A null request or a missing "content" counts as accompaniment mode, and a missing key
        // defaults to 1, which also does.
        if (jsonObject == null) return false;
        JSONObject contentJson = jsonObject.optJSONObject("content");
        if (contentJson == null) return false;
        int accompanimentState = contentJson.optInt("accompanimentState", 1);
        return accompanimentState == 0;
    }

    /**
     * Set by startRecording and cleared by the first chunk that is sent.
     */
    boolean isSendRecordStartTime = false;
    /**
     * Shared by evaluation recording and sound check. It is set to null after an evaluation or a
     * sound check ends, so the next start builds a new recorder with a new listener and emitter.
     */
    private Recorder wavRecorder;


    @Deprecated
    @Override
    public void endRecording(JSONObject jsonObject) {
        // Does nothing unless a recorder exists. Otherwise it stops capture, closes the socket and
        // echoes the request.
        if (wavRecorder == null) return;
        //停止评测
        stopRecordEvent();
        closeWebSocket();
        onSendMessage(jsonObject.toString());
    }

    @Override
    public void keepScreenLongLight(JSONObject jsonObject) {
        // Only echoes the request; no window flag is changed here.
        onSendMessage(jsonObject.toString());
    }

    /**
     * Same flow as startRecording, but the server gets a PITCH_DETECTION "start" frame. On the
     * first sent chunk the page gets "recordStartTime" with the current time instead of playback
     * starting. A restarted recorder reuses the first observer, as in startRecording.
     */
    @Override
    public void startSoundCheck(JSONObject jsonObject) {
        onSendMessage(jsonObject.toString());
        isSoundCheckStartTime = true;
        if (webSocketClient != null && webSocketClient.isOpen()) {
            try {
                JSONObject startMessage = new JSONObject();
                JSONObject headerObject = new JSONObject();
                headerObject.put("commond", "start");
                headerObject.put("type", "PITCH_DETECTION");
                headerObject.put("status", 200);
                startMessage.put("header", headerObject);
                sendWebSocketMessage(startMessage.toString());
            } catch (Exception e) {

            }
        }
        //1、开始评测
        if (wavRecorder != null) {
            wavRecorder.stopRecording();
            MyFileUtils.deleteFile(getVoicePath());
            wavRecorder.startRecording(getContext());
        } else {
            Observable.<String>create(emitter -> {
                        wavRecorder = MsRecorder.wav(new File(getVoicePath()), new AudioRecordConfig(), new PullTransport.Default().setOnAudioChunkPulledListener(new PullTransport.OnAudioChunkPulledListener() {
                            @Override
                            public void onAudioChunkPulled(AudioChunk audioChunk) {
                                if (webSocketClient != null && webSocketClient.isOpen()) {
                                    webSocketClient.send(audioChunk.toBytes());
                                    if (isSoundCheckStartTime) {
                                        isSoundCheckStartTime = false;
                                        emitter.onNext("record_success");
                                    }
                                } else {
                                    emitter.onNext("record_error");
                                }
                            }
                        }));
                        if (wavRecorder != null) {
                            wavRecorder.startRecording(getContext());
                        }

                    }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull String s) {
                            if (TextUtils.equals("record_success", s)) {

                                try {
                                    JSONObject json = new JSONObject();
                                    JSONObject content = new JSONObject();
                                    // The time at which the first chunk's success reached the main
                                    // thread, in milliseconds since the epoch.
                                    content.put("inteveral", System.currentTimeMillis());
                                    json.put("api", "recordStartTime");
                                    json.put("content", content);
                                    onSendMessage(json.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                sendAccompanyError(AccompanyError.SOCKETERROR);
                                stopRecordEvent();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            sendAccompanyError(AccompanyError.SOCKETERROR);
                            stopRecordEvent();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    boolean isSoundCheckStartTime = false;

    /**
     * Echoes the request, stops capture and drops the recorder so the next start builds a fresh
     * one.
     */
    @Override
    public void endSoundCheck(JSONObject jsonObject) {
        onSendMessage(jsonObject.toString());
        stopRecordEvent();
        wavRecorder = null;
    }

    /**
     * All recordings share this one file path, and it is deleted before a recorder is restarted.
     */
    private String getVoicePath() {
        return MyFileUtils.getRecordFilePath();
    }


    /**
     * Does nothing without a recorder. Playback stops at once, while capture keeps streaming for
     * another 1000 ms. After that delay the recorder is stopped and dropped, "recordEnd" is sent
     * if the socket is open, and the request is echoed. Clearing mLoadHandler in onDestroy cancels
     * the delayed step.
     */
    @Override
    public void endEvaluating(JSONObject jsonObject) {
        if (wavRecorder == null) return;
        //停止评测
        if (mPlayHelper != null) {
            mPlayHelper.stop();
        }
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRecordEvent();

                wavRecorder = null;
                if (webSocketClient != null && webSocketClient.isOpen()) {
                    try {
                        JSONObject recordEndMessage = new JSONObject();
                        JSONObject headerObject = new JSONObject();
                        headerObject.put("commond", "recordEnd");
                        headerObject.put("type", "SOUND_COMPARE");
                        headerObject.put("status", 200);
                        recordEndMessage.put("header", headerObject);
                        sendWebSocketMessage(recordEndMessage.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onSendMessage(jsonObject.toString());
            }
        }, 1000);
    }

    /**
     * Stops capture but keeps the recorder object, so it can be restarted.
     */
    private void stopRecordEvent() {
        if (wavRecorder != null) {
            wavRecorder.stopRecording();
        }
    }

    /**
     * Stops capture and deletes the file, with no reply to the page and no frame to the server.
     */
    @Override
    public void cancelEvaluating() {
        stopRecordEvent();
        MyFileUtils.deleteFile(getVoicePath());
    }

    @Deprecated
    @Override
    public void resumeRecording(JSONObject jsonObject) {
        // Resumes and echoes the request only when a recorder exists.
        if (wavRecorder != null) {
            wavRecorder.resumeRecording(getContext());
            onSendMessage(jsonObject.toString());
        }
    }

    @Deprecated
    @Override
    public void pauseRecording(JSONObject jsonObject) {
        // Pauses and echoes the request only when a recorder exists.
        if (wavRecorder != null) {
            wavRecorder.pauseRecording();
            onSendMessage(jsonObject.toString());
        }
    }

    /**
     * 通知h5是否连接耳机
     */
    @SuppressLint("CheckResult")
    @Override
    public void isWiredHeadsetOn(JSONObject jsonObject) {
        try {
            JSONObject content = jsonObject.getJSONObject("content");
            // An empty or null type from Utils.checkType means no headset, so "checkIsWired"
            // becomes false. The type and the flag are added to the page's own "content" before
            // the request is echoed.
            String type = Utils.checkType(getContext());

            content.put("checkIsWired", !TextUtils.isEmpty(type));
            content.put("type", type);
            onSendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    @Override
    public void proxyMessage(JSONObject jsonObject) {
        // Sends {"header":{"commond":"proxyMessage"},"body":content} only while the socket is
        // open, and nothing is echoed back.
        if (webSocketClient != null && webSocketClient.isOpen()) {
            try {
                JSONObject json = new JSONObject();
                JSONObject headerObject = new JSONObject();
                headerObject.put("commond", "proxyMessage");
                json.put("header", headerObject);
                json.put("body", jsonObject.getJSONObject("content"));
                sendWebSocketMessage(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void proxyServiceMessage(final JSONObject message) {
        try {
            JSONObject content = message.getJSONObject("content");
            String type = content.getJSONObject("header").getString("type");
            if ("SOUND_CHECK".equals(type)) return;
            mLoadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webSocketClient != null && webSocketClient.isOpen()) {
                        try {
                            JSONObject content = message.getJSONObject("content");
                            sendWebSocketMessage(content.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    onSendMessage(message.toString());
                }
            }, 1000);
        } catch (JSONException e) {

        }
    }

    /**
     * WebView file-chooser callback. It must be answered once, with the chosen Uri, an empty array
     * or null, before the page can open the chooser again.
     */
    private ValueCallback mUploadCallbackAboveL;

    @Override
    public void openCamera(JSONObject message) {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        AcPermissionTipHelper.getInstance().showTipDialog(this, permissions);
        new RxPermissions(this)
                .request(permissions)
                .subscribe(
                        granted -> {
                            AcPermissionTipHelper.getInstance().dismissDialog();
                            if (granted) {
                                //2、跳转到拍照界面
                                if (onAccompanyListener != null)
                                    onAccompanyListener.openCamera();
                                onSendMessage(message.toString());
                            } else {
                                sendNoPermissionMsg(message, PermissionType.CAMERAUNABLE);
                                isSendStartEvaluatingMessage = false;
                                AccompanyManager.getInstance().showPermissionTipDialog(getChildFragmentManager(), getContext(), "提示", "开启相机");
                            }
                        });
    }

    @Override
    public void closeCamera(JSONObject jsonObject) {
        if (onAccompanyListener != null) {
            onAccompanyListener.closeCamera();
            onSendMessage(jsonObject.toString());
        }
    }

    @Override
    public void startCapture(JSONObject message) {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        AcPermissionTipHelper.getInstance().showTipDialog(this, permissions);
        new RxPermissions(this)
                .request(permissions)
                .subscribe(
                        granted -> {
                            AcPermissionTipHelper.getInstance().dismissDialog();
                            if (granted) {
                                //2、跳转到拍照界面
                                if (onAccompanyListener != null) {
                                    onAccompanyListener.startCapture();
                                    onSendMessage(message.toString());
                                }
                            } else {
                                sendNoPermissionMsg(message, PermissionType.CAMERAUNABLE, PermissionType.MICUNABLE);
                                isSendStartEvaluatingMessage = false;
                                AccompanyManager.getInstance().showPermissionTipDialog(getChildFragmentManager(), getContext(), "", "开启相机、麦克风");
                            }
                        });
    }

    @Override
    public void endCapture(JSONObject jsonObject) {
        if (onAccompanyListener != null)
            onAccompanyListener.endCapture();

        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSendMessage(jsonObject.toString());
            }
        }, 1500);
    }

    @Override
    public void videoUpdate(JSONObject jsonObject) {
        if (onAccompanyListener != null) {
            onAccompanyListener.videoUpdate(jsonObject);
        }
    }

    public void setUploadMsg(ValueCallback uploadMsg) {
        mUploadCallbackAboveL = uploadMsg;
    }

    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the fragment is created. The first item's compressed path is returned as a Uri. A
     * result with no path returns an empty array, and a cancel returns null through
     * clearUploadMessage.
     */
    private ActivityResultLauncher<Intent> imgSelectResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        String avatar = null;
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList != null && selectList.size() > 0) {
                            avatar = selectList.get(0).getCompressPath();
                        }
                        if (avatar != null) {
                            mUploadCallbackAboveL.onReceiveValue(new Uri[]{PictureFileUtils.parUri(getContext(), new File(avatar))});
                        } else {
                            mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                        }
                        mUploadCallbackAboveL = null;
                    } else {
                        clearUploadMessage();
                    }
                }
            });

    /**
     * Asks for camera and storage access before opening the picture picker. On denial, the chooser
     * callback gets null so the page can try again.
     */
    private void addPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        AcPermissionTipHelper.getInstance().showTipDialog(this, permissions);
        new RxPermissions(this)
                .request(permissions)
                .subscribe(
                        granted -> {
                            AcPermissionTipHelper.getInstance().dismissDialog();
                            if (granted)
                                AccompanyManager.getInstance().selectPicture(this, imgSelectResultLauncher);
                            else {
                                AccompanyManager.getInstance().showPermissionTipDialog(getChildFragmentManager(), getContext(), "提示", "开启相机、储存权限");
                                clearUploadMessage();
                            }
                        });
    }

    /**
     * WebView methods must run on the UI thread, so calls made on other threads are posted to the
     * WebView's queue.
     */
    public void sendMessage(String params) {
        boolean mainThread = Utils.isMainThread();
        if (mainThread) {
            toSendMessage(params);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    toSendMessage(params);
                }
            });
        }
    }

    /**
     * Sends text to the server whenever a client exists. Most callers check isOpen first.
     */
    private void sendWebSocketMessage(String params) {
        if (webSocketClient != null) {
            ALOG.i("sendWebSocketMessage:" + params);
            webSocketClient.send(params);
        }
    }


    /**
     * Message codes for mLoadHandler. MESSAGE_WHAT_PLAY_MID_PROGRESS, with the value 1, shares the
     * same handler and must stay distinct from these.
     */
    public static final int MESSAGE_TYPE_UPDATE_LOADING_START = 5010;
    public static final int MESSAGE_TYPE_UPDATE_LOADING = 5011;
    public static final int MESSAGE_TYPE_UPDATE_LOADING_COMPLETE = 5012;
    public static final int MESSAGE_TYPE_HIDE_LOADING = 5013;
    public static final int MESSAGE_TYPE_SEND_WEBSOCKET_HEARTBEAT = 5014;

    /**
     * Main-thread timer for the loading overlay, the socket pings and MIDI progress. Starting from
     * 0, ticks 1 to 10 add 4 each, reaching 40. Ticks 11 to 30 add 2 each, reaching 80. Later
     * ticks add 1 per second, so the bar reaches the cap of 99 at tick 49 and stays there until
     * COMPLETE. Each tick schedules the next one, and only cloudLoading or onDestroy removes them.
     */
    private Handler mLoadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MESSAGE_TYPE_UPDATE_LOADING) {//模拟更新进度
                currentProgressCount++;
                if (currentProgressCount <= 10) {//前10次进度更新快一点
                    updateProgress(4);
                } else if (currentProgressCount <= 30) {//10~30次时进度更新相对快一点
                    updateProgress(2);
                } else {
                    //如果不发送加载完成的消息通知，就把进度停在99%
                    updateProgress(1);
                }
                sendProgressMessage(MESSAGE_TYPE_UPDATE_LOADING, 1000);
            } else if (msg.what == MESSAGE_TYPE_UPDATE_LOADING_START) {
                showLoadingAnim();
                sendProgressMessage(MESSAGE_TYPE_UPDATE_LOADING, 1000);
            } else if (msg.what == MESSAGE_TYPE_UPDATE_LOADING_COMPLETE) {
                progressView.setProgress(100);
                sendProgressMessage(MESSAGE_TYPE_HIDE_LOADING, 300);
            } else if (msg.what == MESSAGE_TYPE_HIDE_LOADING) {
                hideLoadingAnim();
            } else if (msg.what == MESSAGE_TYPE_SEND_WEBSOCKET_HEARTBEAT) {
                sendWebSocketHeartbeat();
            } else if (msg.what == MESSAGE_WHAT_PLAY_MID_PROGRESS) {
                checkProgress();
                // Removing before re-posting keeps at most one progress message queued, even when
                // sendGetPlayMidProgressMsg was also called. The next check runs processInterval
                // ms later, 16 by default.
                removePlayMidProgressMsg();
                sendProgressMessage(MESSAGE_WHAT_PLAY_MID_PROGRESS, processInterval);
            }
        }
    };

    /**
     * Sends a ping and schedules the next one only while the socket is open. A closed socket ends
     * the ping chain.
     */
    private void sendWebSocketHeartbeat() {
        try {
            if (webSocketClient != null && webSocketClient.isOpen()) {
                ALOG.i("webSocket sendPing");
                webSocketClient.sendPing();
                startWebSocketHeartbeatTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any queued ping before posting, so only one ping message is pending at a time. It
     * fires after Constants.WEBSOCKET_HEARTBEAT_TIME.
     */
    private void startWebSocketHeartbeatTimer() {
        mLoadHandler.removeMessages(MESSAGE_TYPE_SEND_WEBSOCKET_HEARTBEAT);
        Message obtain = Message.obtain();
        obtain.what = MESSAGE_TYPE_SEND_WEBSOCKET_HEARTBEAT;
        mLoadHandler.sendMessageDelayed(obtain, Constants.WEBSOCKET_HEARTBEAT_TIME);
    }

    /**
     * Runs postMessage in the page's global scope with target origin '*', so the page receives
     * params as the data of a message event. For example, {"a":1} becomes
     * postMessage("{\"a\":1}",'*').
     */
    private void toSendMessage(String params) {
        ALOG.i("sendMessage:" + params);
        if (webView != null) {
            // 以转义后的JS字符串字面量传入，避免内容中的引号破坏脚本
            webView.evaluateJavascript("postMessage(" + JSONObject.quote(params) + ",'*')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    /**
     * Created and registered in registReceiver, and unregistered in onDestroy.
     */
    private HeadsetPlugReceiver mHeadsetPlugReceiver;

    /**
     * Listens for wired headset plugging and for Bluetooth headset connection changes. Every
     * event, plug-in or unplug, reports a play error to the page and stops the play helper. The
     * receiver is registered on mContext and unregistered through getContext().
     */
    public void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        //监听有线耳机状态
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        //监听蓝牙耳机状态变化
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        mHeadsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugListener() {
            @Override
            public void onHeadsetPlug(boolean plugFlag, String type) {
                ALOG.i("onHeadsetPlug:" + plugFlag + "-type:" + type);
                sendAccompanyError(AccompanyError.PLAYERROR);
                if (mPlayHelper != null) {
                    mPlayHelper.stop();
                }
            }
        });
        mContext.registerReceiver(mHeadsetPlugReceiver, intentFilter);
        ALOG.i("registerReceiver mHeadsetPlugReceiver");
    }

    @Override
    public void onPause() {
        super.onPause();
        ALOG.i("onPause");
    }

    private void unregisterReceiver() {
        // Any exception here, such as a receiver that is not registered, is logged and ignored.
        try {
            if (mHeadsetPlugReceiver != null) {
                ALOG.i("unregisterReceiver");
                getContext().unregisterReceiver(mHeadsetPlugReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Leaving the foreground tells the page ENTERBACKGROUND. Setting isReady to true makes a
        // running count-in skip its remaining beats, and MIDI playback is paused with its progress
        // reports removed.
        super.onStop();
        ALOG.i("onStop");
        sendAccompanyError(AccompanyError.ENTERBACKGROUND);
        isReady = true;
        if (null != soundpool) {
            soundpool.release();
        }
        removePlayMidProgressMsg();
        if (MidiPlayerUtils.getInstance().isPlaying()) {
            MidiPlayerUtils.getInstance().pausePlay();
            removePlayMidProgressMsg();
        }
    }

    /**
     * For a file input in the page, the callback is kept and the permission flow starts. Returning
     * true tells the WebView that this code will answer the callback.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            setUploadMsg(filePathCallback);
            addPermissions();
            return true;
        }

    }

    /**
     * Host callback for finished page loads, filtered by WebClient.
     */
    public WebViewListener listener;

    /**
     * Tracks whether the last navigation event was a start or an in-app redirect. onPageFinished
     * reaches the listener only when onPageStarted came after the last redirect.
     */
    private class WebClient extends WebViewClient {
        private final int PAGE_STARTED = 0x1;
        private final int PAGE_REDIRECTED = 0x2;
        private int webViewPreviousState;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webViewPreviousState = PAGE_STARTED;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webViewPreviousState == PAGE_STARTED && listener != null) {
                listener.onPageFinished();
            }
        }

        /**
         * Keeps every navigation inside this WebView and marks it as redirected, so the finish
         * event for the redirecting page is not reported.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String request) {
            webViewPreviousState = PAGE_REDIRECTED;
            view.loadUrl(request);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }


        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            ALOG.i("accom", "onReceivedClientCertRequest");
            // AccompanyManager may answer the certificate request. When it returns false, the
            // default WebViewClient handling runs.
            boolean isCert = AccompanyManager.getInstance().onReceivedClientCertRequest(view, request);
            if (!isCert)
                super.onReceivedClientCertRequest(view, request);
        }
    }

    public interface WebViewListener {
        void onPageFinished();
    }

    /**
     * Host callbacks for camera, capture, video, accompaniment download and adjust-recording
     * screens. Several bridge methods skip their echo when this is null.
     */
    public onListener onAccompanyListener;

    /**
     * Implemented by the hosting screen.
     */
    public interface onListener {
        void setStatusBarTextColor(boolean isDark);

        void openCamera();

        void closeCamera();

        void startCapture();

        void endCapture();

        void videoUpdate(JSONObject message);

        void onDownloadAccompaniment(JSONObject message);

        void openAdjustRecording(MusicSaveParams musicSaveParams);
    }


    public void setOnAccompanyListener(onListener onAccompanyListener) {
        this.onAccompanyListener = onAccompanyListener;
    }

    public void setOnWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void shareAchievements(JSONObject jsonObject) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void measureStart(JSONObject message) {

    }

    @Override
    public void allMeasureEnd(JSONObject jsonObj) {

    }

    @Override
    public void cloudDetail(JSONObject message) {
        try {
            JSONObject obj = message.optJSONObject("content");
            String midiFile = obj.optString("midi");
            // The original tempo defaults to 120, and the current tempo is reset to it so the
            // playback rate starts at 1.
            midiFileOriginalSpeed = obj.optInt("originalSpeed", 120);
            midiFileSpeed = midiFileOriginalSpeed;
            midiFileDuration = obj.optLong("duration");
            // Milliseconds between progress reports during playback.
            processInterval = obj.optInt("interval", 16);
            // An empty MIDI URL shows a toast and sends no reply.
            if (TextUtils.isEmpty(midiFile)) {
                ToastUtil.getInstance().showShort("文件异常");
                return;
            }
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            AcPermissionTipHelper.getInstance().showTipDialog(this, permissions);
            new RxPermissions(this).request(permissions).subscribe(result -> {
                AcPermissionTipHelper.getInstance().dismissDialog();
                if (result) {
                    try {
                        // Takes the text after the last dot. A URL ending in a dot gives an empty
                        // type and is rejected, while a URL with no dot at all gives the whole
                        // string.
                        String type = midiFile.substring(midiFile.lastIndexOf(".") + 1);
                        if (TextUtils.isEmpty(type)) {
                            ToastUtil.getInstance().showShort("文件异常");
                            return;
                        }
                        String path = MyFileUtils.getPublicDirectory("file");
                        String name = EncryptUtils.hashKeyForDisk(midiFile) + "." + type;
                        File file = new File(path, name);
                        if (file.exists()
                                && file.length() > 0) {
                            ALOG.i("file exists:" + file.getAbsolutePath());
                            midiFilePath = file.getAbsolutePath();
                            MidiPlayerUtils.getInstance().init(Utils.getApp(), midiFilePath);
                            double tempDuration = MidiPlayerUtils.getInstance().getTotalLength2Second();
                            // The threshold is 2 seconds. Smaller differences keep the page's
                            // value.
                            if (Math.abs(midiFileDuration - tempDuration * 1000) > 2 * 1000) {
                                midiFileDuration = (long) (tempDuration * 1000);
                            }
                            JSONObject contentJsonObject = message.optJSONObject("content");
                            if (contentJsonObject != null) {
                                contentJsonObject.put("midiDuration", midiFileDuration);
                                contentJsonObject.put("midi", EncodeUtils.urlEncode(midiFile));
                            }
                            onSendMessage(message.toString());
                        } else {
                            // The download callbacks switch to the UI thread before touching the
                            // player or the page. A failed write or a failed download shows a
                            // toast, clears midiFilePath and still echoes the request, so the page
                            // is not left waiting.
                            MidHelper.getInstance().startDownloadMidFile(midiFile, new ResultCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody response) {

                                    if (MyFileUtils.writeFileToSDCard(response, path, name)) {
                                        runOnUiThread(() -> {
                                            midiFilePath = file.getAbsolutePath();
                                            MidiPlayerUtils.getInstance().init(getContext().getApplicationContext(), midiFilePath);
                                            double tempDuration = MidiPlayerUtils.getInstance().getTotalLength2Second();
                                            if (Math.abs(midiFileDuration - tempDuration * 1000) > 2 * 1000) {
                                                midiFileDuration = (long) (tempDuration * 1000);
                                            }
                                            try {
                                                JSONObject contentJsonObject = message.optJSONObject("content");
                                                if (contentJsonObject != null) {
                                                    contentJsonObject.put("midiDuration", midiFileDuration);
                                                    contentJsonObject.put("midi", EncodeUtils.urlEncode(midiFile));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } finally {
                                                onSendMessage(message.toString());
                                            }
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            ToastUtil.getInstance().showShort("获取文件失败");
                                            midiFilePath = null;
                                            onSendMessage(message.toString());
                                        });
                                    }
                                }

                                @Override
                                public void onFail(int code, String errMsg) {
                                    runOnUiThread(() -> {
                                        ToastUtil.getInstance().showShort("文件异常");
                                        midiFilePath = null;
                                        onSendMessage(message.toString());
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    sendNoPermissionMsg(message, PermissionType.STORAGEUNABLE);
                    AccompanyManager.getInstance().showPermissionTipDialog(getChildFragmentManager(), getContext(), "", "开启储存");
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Converts a time in milliseconds to a player position in proportion to the whole file. For
     * example, with a duration of 200000 and a total length of 10000, a time of 50000 maps to
     * 2500. It needs midiFileDuration to have been set by cloudDetail.
     */
    private int convertPlayMidPosFromTime(int time) {
        return (int) (time * MidiPlayerUtils.getInstance().getTotalLength() / midiFileDuration);
    }

    @Override
    public void cloudPlay(JSONObject message) {
        try {
            JSONObject obj = message.optJSONObject("content");
            midiFileSpeed = obj.optInt("speed", 120);
            midiSongId = obj.optString("songID");
            hertz = obj.optInt("hertz", 440);
            int startTime = obj.optInt("startTime", 0);
            startTime = convertPlayMidPosFromTime(startTime);
            if (MidiPlayerUtils.getInstance().isPause()) {
                MidiPlayerUtils.getInstance().resumePlay(startTime);
                sendGetPlayMidProgressMsg();
                onSendMessage(message.toString());
            } else {
                removePlayMidProgressMsg();
                MidiPlayerUtils.getInstance().playSound(startTime, (float) midiFileSpeed / midiFileOriginalSpeed, hertz,
                        arg -> {
                            onSendMessage(message.toString());
                            sendGetPlayMidProgressMsg();
                        },
                        arg -> {
                            removePlayMidProgressMsg();
                            String songID = obj.optString("songID");
                            sendPlayMidCompletedMes(songID);
                        });
                onSendMessage(message.toString());
                sendGetPlayMidProgressMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler code for MIDI progress checks. Its value is distinct from the 5010 to 5014 loading
     * and ping codes.
     */
    public static final int MESSAGE_WHAT_PLAY_MID_PROGRESS = 1;

    /**
     * Queues a progress check at once, and each check queues the next one.
     */
    private void sendGetPlayMidProgressMsg() {
        sendProgressMessage(MESSAGE_WHAT_PLAY_MID_PROGRESS, 0);
    }

    /**
     * Tells the page that playback of the given song has reached the end.
     */
    private void sendPlayMidCompletedMes(String songId) {
        try {
            JSONObject content = new JSONObject();
            JSONObject json = new JSONObject();
            content.put("songID", songId);
            json.put("api", "cloudplayed");
            json.put("content", content);
            onSendMessage(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cloudSuspend(JSONObject message) {
        try {
            MidiPlayerUtils.getInstance().pausePlay();
            removePlayMidProgressMsg();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                message.optJSONObject("content").put("currentTime", MidiPlayerUtils.getInstance().getCurrentPosition()
                        * (midiFileDuration == 0 ? MidiPlayerUtils.getInstance().midiTotalTime : midiFileDuration)
                        / MidiPlayerUtils.getInstance().getTotalLength());
            } catch (Exception e) {
                e.printStackTrace();
            }
            onSendMessage(message.toString());
        }
    }

    @Override
    public void cloudSetCurrentTime(JSONObject message) {
        try {
            JSONObject contentJsonObject = message.optJSONObject("content");
            int currentTime = contentJsonObject.optInt("currentTime", 0);
            int pos = convertPlayMidPosFromTime(currentTime);
            MidiPlayerUtils.getInstance().seekTo(pos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            onSendMessage(message.toString());
        }
    }

    @Override
    public void cloudChangeSpeed(JSONObject message) {
        try {
            JSONObject obj = message.optJSONObject("content");
            midiFileSpeed = obj.optInt("speed", 120);
            MidiPlayerUtils.getInstance().setSpeed((float) midiFileSpeed / midiFileOriginalSpeed);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            toSendMessage(message.toString());
        }
    }

    @Override
    public void cloudSwitch(JSONObject message) {
        try {
            JSONObject obj = message.optJSONObject("content");
            JSONArray array = obj.optJSONArray("parts");
            for (int i = 0; i < MidiPlayerUtils.getInstance().getMidiTracks().size(); i++) {
                MidiPlayerUtils.getInstance().setTrackVolume(i, 0.7f);
            }
            for (int i = 0; i < array.length(); i++) {
                MidiPlayerUtils.getInstance().setTrackVolumeByName(array.optString(i), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cloudVolume(JSONObject message) {
        try {
            JSONObject obj = message.optJSONObject("content");
            if (obj == null) return;
            int activeMidiId = obj.optInt("activeMidiId");
            int activeMidiVolume = obj.optInt("activeMidiVolume", 70);
            if (activeMidiId != -1) {
                MidiPlayerUtils.getInstance().setTrackVolumeById(activeMidiId, activeMidiVolume / 100f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendMessage(message.toString());
            for (int i = 0; i < MidiPlayerUtils.getInstance().getMidiTracks().size(); i++) {
                ALOG.i(TAG, "track " + i + " vol is " + MidiPlayerUtils.getInstance().getTrackVolume(i));
            }
        }
    }

    @Override
    public void cloudGetMediaStatus(JSONObject message) {
        try {
            String midStatus = MidHelper.MID_STATUS_SUSPEND;
            if (MidiPlayerUtils.getInstance().isPlaying()) {
                midStatus = MidHelper.MID_STATUS_PLAY;
            } else if (MidiPlayerUtils.getInstance().isPause()) {
                midStatus = MidHelper.MID_STATUS_SUSPEND;
            } else if (MidiPlayerUtils.getInstance().isStop()) {
                midStatus = MidHelper.MID_STATUS_SUSPEND;
            } else {
                midStatus = MidHelper.MID_STATUS_SUSPEND;
            }
            JSONObject jsonObject = message.optJSONObject("content");
            if (jsonObject != null) {
                jsonObject.put("status", midStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendMessage(message.toString());
        }
    }

    @Override
    public void cloudDestroy(JSONObject message) {
        try {
            MidiPlayerUtils.getInstance().stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendMessage(message.toString());
        }
    }

    @Override
    public void joinLiveRoom(String roomId, String teacherId) {

    }

    @Override
    public void joinChatGroup(String type, String id) {
    }

    /**
     * The whole string, including the "'getAddress'," prefix, reaches the page as one quoted
     * string argument.
     */
    public void selectAddress(String address) {
        onSendMessage("'getAddress'," + address);
    }

    @Override
    public void paymentOrder(String orderNo, String payChannel, String payInfo) {

    }

    @Override
    public void savePicture(String base64Str, String uuid) {
        try {
            MyFileUtils.saveBase64ImgToLocalFile(base64Str);
            sendSavePicCallBack("savePicture", "success", uuid);
        } catch (Exception e) {
            sendSavePicCallBack("savePicture", "fail", uuid);
            e.printStackTrace();
        }
    }

    @Override
    public void cloudToggleFollow(JSONObject jsonObject) {
        try {
            JSONObject content = jsonObject.getJSONObject("content");
            String mode = content.getString("state");

            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            AcPermissionTipHelper.getInstance().showTipDialog(this, permissions);

            new RxPermissions(this)
                    .request(permissions)
                    .subscribe(
                            granted -> {
                                AcPermissionTipHelper.getInstance().dismissDialog();
                                if (granted) {
                                    onSendMessage(jsonObject.toString());
                                    handleCloudFollow(mode);
                                } else {
                                    sendNoPermissionMsg(jsonObject, PermissionType.MICUNABLE);
                                    AccompanyManager.getInstance().showPermissionTipDialog(getChildFragmentManager(), getContext(), "提示", "开启麦克风");
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startTune(JSONObject message) {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        AcPermissionTipHelper.getInstance().showTipDialog(this, permissions);
        new RxPermissions(this)
                .request(permissions)
                .subscribe(
                        result -> {
                            AcPermissionTipHelper.getInstance().dismissDialog();
                            if (result) {
                                if (mPlayHelper != null)
                                    mPlayHelper.startTune(message);
                            } else {
                                sendNoPermissionMsg(message, PermissionType.MICUNABLE);
                                AccompanyManager.getInstance().showPermissionTipDialog(getChildFragmentManager(), getContext(), "提示", "开启麦克风");
                            }
                        });
    }

    /**
     * @param tips 权限类型
     */
    private void sendNoPermissionMsg(JSONObject jsonObject, PermissionType... tips) {
        // Joins the permission codes with commas and the descriptions without a separator. For
        // example, two types give "reson" = "typeA,typeB". Both values are written into the page's
        // own "content" and the request is echoed. A request without "content" sends nothing.
        try {
            StringBuilder sb = new StringBuilder();
            StringBuilder desSb = new StringBuilder();
            for (int i = 0; i < tips.length; i++) {
                PermissionType p = tips[i];
                sb.append(p.getType());
                desSb.append(p.getDes());
                if (i != tips.length - 1) {
                    sb.append(",");
                }
            }
            JSONObject content = jsonObject.getJSONObject("content");
            content.put("reson", sb.toString());
            content.put("des", desSb.toString());
            onSendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void endTune(JSONObject message) {
        if (mPlayHelper != null)
            mPlayHelper.endTune(message);
    }

    @Override
    public void createMusicPlayer(JSONObject jsonObject) {
        //交给播放助手创建播放器，并通知外部下载伴奏
        if (mPlayHelper != null) {
            mPlayHelper.createMusicPlayer(jsonObject);
        }
        if (onAccompanyListener != null) {
            onAccompanyListener.onDownloadAccompaniment(jsonObject);
        }
    }

    @Override
    public void getDeviceDelay(JSONObject jsonObject) {
        if (mPlayHelper != null) {
            mPlayHelper.getDeviceDelay(jsonObject);
        }
    }

    @Override
    public void onFinishTune(JSONObject jsonObject) {
        if (mPlayHelper != null) {
            mPlayHelper.onFinishTune(jsonObject);
        }
    }

    @Override
    public void checkSocketStatus(JSONObject jsonObject) {
        try {

            if (webSocketClient != null) {
                SocketStatus socketStatus = checkWebSocketStatus();
                sendWebSocketStatusMessage(socketStatus, jsonObject);
            } else {
                sendWebSocketStatusMessage(SocketStatus.CLOSED, jsonObject);
                startWebSocketClient(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void disconnectWebSocket() {
        closeWebSocket();
    }

    @Override
    public void startDelayCheck(JSONObject message) {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        AcPermissionTipHelper.getInstance().showTipDialog(this, permissions);
        new RxPermissions(this)
                .request(permissions)
                .subscribe(
                        result -> {
                            AcPermissionTipHelper.getInstance().dismissDialog();
                            if (result) {
                                if (mPlayHelper != null) {
                                    mPlayHelper.showDelayView();
                                }
                            } else {
                                sendNoPermissionMsg(message, PermissionType.MICUNABLE);
                                AccompanyManager.getInstance().showPermissionTipDialog(getChildFragmentManager(), getContext(), "提示", "开启麦克风");
                            }
                        });
    }

    @Override
    public void closeDelayCheck() {
        if (mPlayHelper != null) {
            mPlayHelper.hideDelayView();
        }
    }

    /**
     * Closes the socket but keeps the client object, so later checks reconnect this same instance
     * instead of building a new one.
     */
    private void closeWebSocket() {
        if (webSocketClient != null) {
            ALOG.i("closeWebSocket");
            webSocketClient.close();
        }
    }

    @Override
    public void openAdjustRecording(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject contentJson = jsonObject.optJSONObject("content");
            if (contentJson != null) {
                String recordId = contentJson.optString("recordId");
                String title = contentJson.optString("title");
                String coverImg = contentJson.optString("coverImg");
                String musicSheetId = contentJson.optString("musicSheetId");
                String musicRenderType = contentJson.optString("musicRenderType");
                float speedRate = (float) contentJson.optDouble("speedRate", Constants.DEFAULT_PLAY_SPEED);
                int partIndex = contentJson.optInt("part-index", Constants.DEFAULT_PART_INDEX);
                if (onAccompanyListener != null) {
                    MusicSaveParams musicSaveParams = new MusicSaveParams();
                    musicSaveParams.setRecordId(recordId);
                    musicSaveParams.setTitle(title);
                    musicSaveParams.setCoverImg(coverImg);
                    musicSaveParams.setMusicSheetId(musicSheetId);
                    musicSaveParams.setMusicRenderType(musicRenderType);
                    musicSaveParams.setEvaluationSpeed(speedRate);
                    musicSaveParams.setPartIndex(partIndex);
                    onAccompanyListener.openAdjustRecording(musicSaveParams);
                }
            }
        }

    }

    @Override
    public void onBackPress() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * 云课处理频率检测
     */
    private void handleCloudFollow(String mode) {
        // The tracker is created once and reused. Its results are moved to the UI thread and sent
        // to the page as "cloudFollowTime". A mode of "start" starts it, and any other value stops
        // it.
        if (mMusicTunerHelper == null) {
            mMusicTunerHelper = new MusicTunerHelper(new MusicTunerHelper.OnEventListener() {
                @Override
                public void onResult(float result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCloudToggleFollowResult(result);
                        }
                    });
                }
            });
        }
        if (TextUtils.equals(mode, "start")) {
            mMusicTunerHelper.start();
        } else {
            mMusicTunerHelper.stop();
        }
    }


    /**
     * 通知h5保存图片的结果
     */
    private void sendSavePicCallBack(String api, String status, String uuid) {
        // Builds {"api":api,"content":{"status":status,"uuid":uuid}} and sends it to the page.
        JSONObject jsonObject = new JSONObject();
        JSONObject contentJson = new JSONObject();
        try {
            jsonObject.put("api", api);
            contentJson.put("status", status);
            contentJson.put("uuid", uuid);
            jsonObject.put("content", contentJson);
            sendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dot images of the count-in dialog. showCountDownDialog assigns them so that iv1 onward
     * follow beat order for the current beat count.
     */
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;
    private ImageView iv6;
    /**
     * Count-in dialog. Its presence and visibility gate changeImageState, and the worker dismisses
     * it when the count-in ends.
     */
    private CommonDialog preCountDialog;
    /**
     * Length of the MIDI file in milliseconds, set by cloudDetail. While it is 0, progress and
     * pause times use the player's midiTotalTime instead.
     */
    private long midiFileDuration = 0;
    private int midiFileOriginalSpeed = 120; // 原本的速度
    private int midiFileSpeed = 120; // 调整后的速度
    /**
     * Milliseconds between MIDI progress reports, set by cloudDetail.
     */
    int processInterval = 16;
    private String midiFilePath = null;
    /**
     * Set by cloudPlay. While it is empty, checkProgress sends nothing.
     */
    private String midiSongId = null;
    /**
     * Tuning frequency passed to the player, 440 by default.
     */
    private int hertz = 440;
    /**
     * Metronome sound pool, replaced on each count-in and released in onStop. The cancel button
     * sets it to null, which ends the beat loop.
     */
    private SoundPool soundpool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    /**
     * False while a count-in is running. onStop sets it to true, which makes the rest of the beats
     * be skipped.
     */
    private boolean isReady = true;


    @Deprecated
    @Override
    public void cloudMetronome(JSONObject message) {
        // Plays a count-in before playback. The numerator picks the pattern: 2, 3 and 6 beats, or
        // 4 for any other value. The first beat, and the fourth of six, uses the strong sample.
        // Each beat lasts 60000 / speed ms, using midiFileSpeed for a quarter-note denominator and
        // double that otherwise. For example, 120 gives 500 ms with a denominator of 4, and 240
        // gives 250 ms for eighths.
        try {
            JSONObject obj = message.optJSONObject("content");
            int repeat = obj.optInt("repeat", 1);
            int denominator = obj.optInt("denominator", 4);
            int numerator = obj.optInt("numerator", 4);
            // The previous pool is released before a new one is built, so only one count-in owns
            // sounds.
            if (soundpool != null) {
                soundpool.release();
                soundpool = null;
            }
            isReady = false;
            HashMap<Integer, Integer> map = new HashMap<>();
            if (numerator == 2) {
                soundpool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
                map.put(0, soundpool.load(getContext(), R.raw.midstrong, 1));
                map.put(1, soundpool.load(getContext(), R.raw.feeble, 1));
            } else if (numerator == 3) {
                soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                map.put(0, soundpool.load(getContext(), R.raw.midstrong, 1));
                map.put(1, soundpool.load(getContext(), R.raw.feeble, 1));
                map.put(2, soundpool.load(getContext(), R.raw.feeble, 1));
            } else if (numerator == 6) {
                soundpool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
                map.put(0, soundpool.load(getContext(), R.raw.midstrong, 1));
                map.put(1, soundpool.load(getContext(), R.raw.feeble, 1));
                map.put(2, soundpool.load(getContext(), R.raw.feeble, 1));
                map.put(3, soundpool.load(getContext(), R.raw.midstrong, 1));
                map.put(4, soundpool.load(getContext(), R.raw.feeble, 1));
                map.put(5, soundpool.load(getContext(), R.raw.feeble, 1));
            } else {
                soundpool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
                map.put(0, soundpool.load(getContext(), R.raw.midstrong, 1));
                map.put(1, soundpool.load(getContext(), R.raw.feeble, 1));
                map.put(2, soundpool.load(getContext(), R.raw.feeble, 1));
                map.put(3, soundpool.load(getContext(), R.raw.feeble, 1));
            }
            int speed;
            if (denominator == 4) {
                // A non-positive tempo falls back to 60, which gives one beat per second.
                if (midiFileSpeed > 0)
                    speed = midiFileSpeed;
                else
                    speed = 60;
            } else {
                if (midiFileSpeed * 2 > 0)
                    speed = midiFileSpeed * 2;
                else
                    speed = 60;
            }
            // With speed 120, this is 60000 / 120 = 500 ms per beat.
            long sleepTime = (long) (60000.0 / speed);
            showCountDownDialog(map.size(), message);
            // The beats run on a plain thread because playPreSound sleeps between them. The dialog
            // is closed on the UI thread afterwards.
            new Thread(() -> {
                playPreSound(map, sleepTime, repeat);
                runOnUiThread(() -> {
                    if (null != preCountDialog) {
                        preCountDialog.dismiss();
                    }
                    // A null pool means the user cancelled, and the cancel button has already sent
                    // "cancel", so "finish" is not sent.
                    if (soundpool != null) {
                        try {
                            message.optJSONObject("content").put("status", "finish");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onSendMessage(message.toString());
                    }
                });
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the action on the activity's UI thread. When the fragment is not attached to an
     * activity, the action is dropped.
     */
    public void runOnUiThread(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    private void showCountDownDialog(final int count, JSONObject message) {
        // Shows the count-in dialog with one visible dot per beat. The mapping of the six image
        // views covers only 2, 3, 4 and 6 beats, the values cloudMetronome produces. The close
        // button dismisses the dialog, releases and clears the pool, which stops the beat loop,
        // and sends the request back with status "cancel".
        preCountDialog = CommonDialog.init().setLayoutId(R.layout.acc_dialog_student_precount);
        preCountDialog.setConvertListener(new ViewConvertListener() {
            @Override
            public void convertView(ViewHolder holder, final DialogFragment dialog) {
                if (count == 2) {
                    iv1 = holder.getView(R.id.iv_3);
                    iv2 = holder.getView(R.id.iv_4);
                    iv3 = holder.getView(R.id.iv_1);
                    iv4 = holder.getView(R.id.iv_2);
                    iv5 = holder.getView(R.id.iv_5);
                    iv6 = holder.getView(R.id.iv_6);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    iv6.setVisibility(View.INVISIBLE);
                } else if (count == 3) {
                    iv1 = holder.getView(R.id.iv_3);
                    iv2 = holder.getView(R.id.iv_4);
                    iv3 = holder.getView(R.id.iv_5);
                    iv4 = holder.getView(R.id.iv_2);
                    iv5 = holder.getView(R.id.iv_1);
                    iv6 = holder.getView(R.id.iv_6);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    iv6.setVisibility(View.INVISIBLE);
                } else if (count == 4) {
                    iv1 = holder.getView(R.id.iv_2);
                    iv2 = holder.getView(R.id.iv_3);
                    iv3 = holder.getView(R.id.iv_4);
                    iv4 = holder.getView(R.id.iv_5);
                    iv5 = holder.getView(R.id.iv_1);
                    iv6 = holder.getView(R.id.iv_6);
                    iv5.setVisibility(View.INVISIBLE);
                    iv6.setVisibility(View.INVISIBLE);
                } else if (count == 6) {
                    iv1 = holder.getView(R.id.iv_1);
                    iv2 = holder.getView(R.id.iv_2);
                    iv3 = holder.getView(R.id.iv_3);
                    iv4 = holder.getView(R.id.iv_4);
                    iv5 = holder.getView(R.id.iv_5);
                    iv6 = holder.getView(R.id.iv_6);
                }
                iv1.setImageResource(R.drawable.bg_play_metronome_gray_dots_shape);
                iv2.setImageResource(R.drawable.bg_play_metronome_gray_dots_shape);
                iv3.setImageResource(R.drawable.bg_play_metronome_gray_dots_shape);
                iv4.setImageResource(R.drawable.bg_play_metronome_gray_dots_shape);
                iv5.setImageResource(R.drawable.bg_play_metronome_gray_dots_shape);
                iv6.setImageResource(R.drawable.bg_play_metronome_gray_dots_shape);
                ImageView iv_dialog_student_precount = holder.getView(R.id.iv_dialog_student_precount);
                iv_dialog_student_precount.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (soundpool != null) {
                        soundpool.release();
                        soundpool = null;
                    }
                    try {
                        message.optJSONObject("content").put("status", "cancel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSendMessage(message.toString());
                });
            }
        }).setDimAmount(0.6f)
                .setOutCancel(true)
                .setGravity(Gravity.CENTER).show(getChildFragmentManager());
    }

    private void changeImageState(int size, int now) {
        // Marks the dot for beat index now, as long as the dialog is showing. Beat 0 turns green
        // and the later beats turn white.
        if (null != preCountDialog && preCountDialog.isVisible()) {
            int resId = -1;
            if (now < size) {
                resId = R.drawable.bg_play_metronome_white_dots_shape;
            }
            now = now % size;
            if (now == 0) {
                iv1.setImageResource(R.drawable.bg_play_metronome_green_dots_shape);
            } else if (now == 1) {
                iv2.setImageResource(resId);
            } else if (now == 2) {
                iv3.setImageResource(resId);
            } else if (now == 3) {
                iv4.setImageResource(resId);
            } else if (now == 4) {
                iv5.setImageResource(resId);
            } else if (now == 5) {
                iv6.setImageResource(resId);
            }
        }
    }

    private void playPreSound(HashMap<Integer, Integer> map, long sleepTime, int repeat) {
        // Waits 500 ms, then for each beat sleeps one interval, plays the sample and updates its
        // dot. It recurses until the repeat count is used up, and a final interval passes before
        // returning. For example, 4 beats of 500 ms with a repeat of 2 take 500 + 2000 + 500 +
        // 2000 + 500 = 5500 ms. When isReady is true, the beats are skipped without sleeping.
        SystemClock.sleep(500);
        repeat--;
        for (int i = 0; i < map.size(); i++) {
            if (!isReady) {
                SystemClock.sleep(sleepTime);
                // Read once: cancelling on the UI thread may null it meanwhile.
                SoundPool pool = soundpool;
                if (pool == null) return;
                pool.play(map.get(i), 1f, 1f, 0, 0, 1f);
                int finalI = i;
                runOnUiThread(() -> {
                    changeImageState(map.size(), finalI);
                });
            }
        }
        if (repeat > 0) {
            playPreSound(map, sleepTime, repeat);
        } else {
            SystemClock.sleep(sleepTime);
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayHelper != null) {
            mPlayHelper.release();
        }
        if (mLoadHandler != null) {
            mLoadHandler.removeCallbacksAndMessages(null);
        }
        viewLoadingAnim.cancelAnimation();
        unregisterReceiver();
        super.onDestroy();
        if (null != webView) {
            webView.destroy();
        }
        stopRecordEvent();
        wavRecorder = null;
        if (webSocketClient != null) {
            webSocketClient.close();
            webSocketClient = null;
        }
        MidiPlayerUtils.getInstance().destroy();
        if (mMusicTunerHelper != null) {
            mMusicTunerHelper.release();
        }
    }


    /**
     * 上报midi播放进度
     */
    private void checkProgress() {
        // Converts the tick fraction to milliseconds. For example, tick 480 of 1920 is 0.25, which
        // with a duration of 200000 gives 50000. The value is sent as "cloudTimeUpdae" with the
        // song id, and only when cloudPlay has set a song id.
        if (!MidiPlayerUtils.getInstance().isPlaying()) {
            return;
        }
        int tick = MidiPlayerUtils.getInstance().getCurrentTICK();
        int totalTick = MidiPlayerUtils.getInstance().getTotalTICK();
        float percent = (float) tick / totalTick;
        long totalTime = midiFileDuration == 0 ? MidiPlayerUtils.getInstance().midiTotalTime : midiFileDuration;
        long dur = (long) (percent * totalTime);
        ALOG.i("pq", "dur:" + dur);
        try {
            if (TextUtils.isEmpty(midiSongId)) return;
            JSONObject json = new JSONObject();
            JSONObject content = new JSONObject();
            content.put("currentTime", dur);
            content.put("songID", midiSongId);
            json.put("api", "cloudTimeUpdae");
            json.put("content", content);
            onSendMessage(json.toString());
        } catch (Exception e) {
        }

    }

    private void sendNormalCallBack(String api, String status) {
        // Builds {"api":api,"content":{"status":status}} and sends it to the page.
        JSONObject jsonObject = new JSONObject();
        JSONObject contentJson = new JSONObject();
        try {
            jsonObject.put("api", api);
            contentJson.put("status", status);
            jsonObject.put("content", contentJson);
            sendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCloudToggleFollowResult(float result) {
        // Sends the detected frequency to the page as "cloudFollowTime".
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject contentJson = new JSONObject();

            jsonObject.put("api", "cloudFollowTime");
            contentJson.put("frequency", result);
            jsonObject.put("content", contentJson);
            onSendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendWebSocketStatusMessage(SocketStatus socketStatus, JSONObject jsonObject) {
        // Rewrites the page's own request with api "checkSocketStatus" plus the status and its
        // description. A request without "content" fails inside the try, and nothing is sent.
        try {
            JSONObject contentJson = jsonObject.optJSONObject("content");
            jsonObject.put("api", "checkSocketStatus");
            contentJson.put("status", socketStatus.getStatus());
            contentJson.put("reson", socketStatus.getDes());
            jsonObject.put("content", contentJson);
            onSendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAccompanyError(AccompanyError accompanyError) {
        // Sends {"api":"accompanyError","content":{"type":...,"reson":...}} built from the error's
        // type and reason.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject contentJson = new JSONObject();
            jsonObject.put("api", "accompanyError");
            contentJson.put("type", accompanyError.getType());
            contentJson.put("reson", accompanyError.getReason());
            jsonObject.put("content", contentJson);
            onSendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void removePlayMidProgressMsg() {
        // Cancels any queued MIDI progress check, which ends the reporting chain.
        mLoadHandler.removeMessages(MESSAGE_WHAT_PLAY_MID_PROGRESS);
    }

    private void clearUploadMessage() {
        // Answering null tells the WebView that the chooser was cancelled, which lets the page
        // open it again.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * Created in initData. Several callers check it for null, but the socket worker and the
     * recording observer use it directly.
     */
    private AccompanyPlayHelper mPlayHelper;
}
