/*
 * Connects a web page in a WebView to a WebSocket server for two audio flows: a device delay check
 * and an accompaniment play that reports its progress and its measured start offset. For the
 * check, startTune sends recordStart and starts a WAV recorder whose chunks go over the socket;
 * once the first chunk has been sent, the tune clip plays while mTuneRunnable measures the
 * player's own start delay. Each DELAY_CHECK recordEnd reply from the server gives one sample, the
 * server's delay minus that player delay, and onFinishTune averages the valid samples into the
 * cached blank device delay. toPlayMusic then plays the music while mPlayProgressRunnable posts
 * progress to the page every 15 ms and once sends the measured start offset along with that cached
 * delay. Neither the tune nor the music starts until createMusicPlayer has stored their source
 * URLs, and both loops run on one Handler bound to the main looper.
 */
package com.midalix.orchestra.accompany.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.midalix.orchestra.accompany.common.AccompanyError;
import com.midalix.orchestra.accompany.common.Constants;
import com.midalix.orchestra.accompany.common.SocketStatus;
import com.midalix.orchestra.accompany.player.CustomExoPlayer;
import com.midalix.orchestra.accompany.player.OnCompletionListener;
import com.midalix.orchestra.accompany.recorder.AudioChunk;
import com.midalix.orchestra.accompany.recorder.AudioRecordConfig;
import com.midalix.orchestra.accompany.recorder.MsRecorder;
import com.midalix.orchestra.accompany.recorder.PullTransport;
import com.midalix.orchestra.accompany.recorder.Recorder;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.MyFileUtils;
import com.midalix.orchestra.accompany.utils.ToastUtil;
import com.midalix.orchestra.accompany.utils.Utils;
import com.midalix.orchestra.accompany.websocket.JWebSocketClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 伴奏
 * 1.播放评测曲子
 * 2.校音设备延迟
 */
public class AccompanyPlayHelper implements OnCompletionListener {

    public static final String TAG = "AccPlayHelper";
    private Context mContext;
    private CustomExoPlayer player;//校音播放器
    private Recorder wavRecorder;
    private long startPlayTime = 0;//开始播放时间
    /**
     * Shared by both runnables: toPlayTuneMusic and toPlayMusic set it, and the first measurement
     * clears it.
     */
    private boolean isNeedMeasureDelay = true;//保证校音不循环计算延迟时间
    private JWebSocketClient webSocketClient;
    private WebView webView;//webview实例

    private Handler loopHandler;

    /**
     * Tells onCompletion whether a tune play or a music play ended; toPlayTuneMusic sets it and
     * toPlayMusic clears it.
     */
    private boolean isStartTune = false;//是否正在校音
    /**
     * Armed by initRecorder so that the chunk listener emits record_success only for the first
     * chunk it sends.
     */
    boolean isSendRecordStartTime = false;
    boolean isSendAudioData = false;//是否打印发送的音频数据
    long sendFirstTime = 0;
    long startOffsetTime = 0;

    /**
     * Read from the startTune request. When it is false, onCompletion sends the page checkPlayEnd
     * instead of ending the check.
     */
    private boolean isAutoEnd = false;//播放结束后，是否自动结束校音

    /**
     * 发送频率：毫秒
     */
    public static final long MIN_GET_PLAY_PROGRESS_INTERVAL = 15;
    /**
     * 播放曲子的真实开始时间戳(绝对值)
     */
    public static long realPlayStartTime = -1;

    /**
     * Set by createMusicPlayer; toPlayMusic returns without playing while it is empty.
     */
    private String musicSrc;
    /**
     * Set by createMusicPlayer; startTune starts recording and the tune only when it is non-empty.
     */
    private String tuneSrc;

    /**
     * 校音频率
     */
    private int[] delaySample = {Constants.TUNE_DEFAULT_HZ, Constants.TUNE_DEFAULT_HZ};

    /**
     * 校音时播放器延迟时间
     */
    private int playDelayTime = 0;

    /**
     * Blank-delay samples, one for each DELAY_CHECK recordEnd reply that carries a delay. The list
     * is cleared by a request with count "0" or with no content, and at the end of onFinishTune.
     */
    private ArrayList<Integer> delayCheckResults = new ArrayList<>();

    /**
     * 开始校音时校音阶段空位延迟,缓存存取key
     */
    public static final String BLANK_DEVICE_DELAY_CACHE_KEY = "blankDelayCache";
    /**
     * 评测时校音延迟，缓存存取key
     */
    public static final String DELAY_FOR_CURRENT_CACHE_KEY = "delayForCurrentPlay";
    /**
     * Used only to give DelayCheckHelper the socket status. It may be null, and then CLOSED is
     * reported.
     */
    private OnEventListener listener;

    //延迟检测界面辅助类
    private DelayCheckHelper mCheckHelper;

    /**
     * 任务循环对象
     */
    private Runnable mTuneRunnable = new Runnable() {
        @Override
        public void run() {
            // Unlike the progress loop, this loop reads the field directly, so it stops
            // rescheduling itself if no player exists yet.
            if (player == null) return;
            //播放了多久
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            // Measures only once the position passes 500 ms, and only once per tune play because
            // isNeedMeasureDelay turns false.
            if (currentPosition > 500 && isNeedMeasureDelay) {
                ALOG.i(TAG, "currentPosition:" + currentPosition);
                ALOG.i(TAG, "duration:" + duration);
                long currentTime = System.currentTimeMillis();
                // Same estimate without speed scaling, e.g. now 10000, position 600 gives a start
                // of 9400. Against startPlayTime 9300 that is a player delay of 100 ms.
                long endTime = currentTime - currentPosition;//播放真正开始的时间
                long delayTime = endTime - startPlayTime;//播放延迟时间
                // Kept so that parseServerMsg can subtract the player's share from the server's
                // total delay; initRecorder resets it to 0 for each round.
                playDelayTime = (int) delayTime;
                ALOG.i(TAG, "校音延迟delayTime:" + delayTime);
                isNeedMeasureDelay = false;
            }
            // The loop reposts itself every 10 ms until stopPlay, onCompletion or release removes
            // it.
            loopHandler.postDelayed(mTuneRunnable, 10);
        }
    };

    /**
     * 任务循环对象
     */
    private Runnable mPlayProgressRunnable = new Runnable() {
        @Override
        public void run() {

            // getPlayer creates the player when none exists, so this loop never sees null.
            CustomExoPlayer player = getPlayer();
            //播放了多久
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            // exceptTargetPos comes from the player for the current position, and this loop waits
            // for it to pass 1000, not 500 as the tune loop does.
            long exceptTargetPos = player.getExceptTargetPos(currentPosition);
            //保证只响应一次
            if (exceptTargetPos > 1000 && isNeedMeasureDelay) {
                long currentTime = System.currentTimeMillis();
                ALOG.i(TAG, "currentTime:" + currentTime);
                ALOG.i(TAG, "playSpeed:" + player.getSpeed());
                // The position is divided by the speed to turn it into wall-clock time. For
                // example, position 1500 at speed 1.5 gives 1000; with now 20000 the start is
                // 19000, and against startPlayTime 18900 the delay is 100. That start is also
                // published in the static realPlayStartTime.
                long progressBySpeed = (long) (exceptTargetPos / player.getSpeed());
                long endTime = currentTime - progressBySpeed;//播放真正开始的时间
                // 保存真实开始播放的时间戳
                realPlayStartTime = endTime;
                long delayTime = endTime - startPlayTime;//播放延迟时间
                ALOG.i(TAG, "第二段 endTime:" + endTime);
                ALOG.i(TAG, "第二段 startPlayTime:" + startPlayTime);
                ALOG.i(TAG, "第二段 delayTime:" + delayTime);

                // Sent once per play, because isNeedMeasureDelay is cleared right after this.
                sendOffsetMessage(delayTime);
                isNeedMeasureDelay = false;
            }
            //定期更新进度跟调用
            sendPlayProgressMessage(currentPosition, duration);
            // Progress goes to the page on every tick, both before and after the one-off
            // measurement.
            loopHandler.postDelayed(mPlayProgressRunnable, MIN_GET_PLAY_PROGRESS_INTERVAL);
        }
    };

    /**
     * The main-looper Handler is also passed to DelayCheckHelper, so anything either class posts
     * to it shares one queue.
     */
    public AccompanyPlayHelper(Context context, JWebSocketClient webSocketClient, WebView mWebView, ViewGroup viewGroup, OnEventListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.webSocketClient = webSocketClient;
        this.webView = mWebView;
        loopHandler = new Handler(Looper.getMainLooper());
        initDelayLayout(viewGroup);
    }

    /**
     * Routes DelayCheckHelper events back into this class: start goes to startTune, finish goes to
     * onFinishTune with null so no result is posted to the page, page messages go to
     * onSendMessage, and cancel goes to stopPlay.
     */
    private void initDelayLayout(ViewGroup viewGroup) {
        mCheckHelper = new DelayCheckHelper(loopHandler);
        mCheckHelper.init(viewGroup, new DelayCheckHelper.OnEventListener() {
            @Override
            public SocketStatus getWebSocketStatus() {
                if (listener != null) {
                    return listener.getWebSocketStatus();
                }
                return SocketStatus.CLOSED;
            }

            @Override
            public void goStartTune(JSONObject message) {
                startTune(message);
            }

            @Override
            public void toFinishTune() {
                onFinishTune(null);
            }

            @Override
            public void sendWebViewMsg(String jsonObject) {
                onSendMessage(jsonObject);
            }

            @Override
            public void onCancelCheck() {
                stopPlay();
            }
        });
    }

    /**
     * A recorder that is already streaming uses the new client at once, because its chunk listener
     * reads this field on every chunk.
     */
    public void setWebSocketClient(JWebSocketClient webSocketClient) {
        ALOG.i(TAG, "setWebSocketClient:" + webSocketClient);
        this.webSocketClient = webSocketClient;
    }

    //保存播放地址与校音频率
    public void createMusicPlayer(JSONObject message) {
        ALOG.i(TAG, "createMusicPlayer:" + message.toString());
        // A missing content object leaves the earlier URLs and frequency untouched. A missing
        // checkFrequence sets both samples to Constants.TUNE_DEFAULT_HZ; a value of 1000 gives
        // {1000, 1000}.
        JSONObject content = message.optJSONObject("content");
        if (content != null) {
            tuneSrc = content.optString("tuneSrc");
            musicSrc = content.optString("musicSrc");
            int hz = content.optInt("checkFrequence", Constants.TUNE_DEFAULT_HZ);//传入的频率
            for (int i = 0; i < delaySample.length; i++) {
                delaySample[i] = hz;
            }
        }
    }

    //前端要求开始校音，只需传递校音地址即可可启动麦克风进行校音
    public void startTune(JSONObject message) {

        // The request is echoed to the page before any checks run, even when no tune source is
        // set.
        onSendMessage(message.toString());

        JSONObject contentJson = message.optJSONObject("content");
        if (contentJson != null) {
            isAutoEnd = contentJson.optBoolean("isAutoEnd", false);
            // count "0" marks the first round of a new check, so earlier samples are dropped. Any
            // other count keeps adding to the same list.
            String count = contentJson.optString("count", "");
            //开始校验，重置数据
            if (TextUtils.equals(count, "0")) {
                delayCheckResults.clear();
            }
        } else {
            isAutoEnd = false;
            delayCheckResults.clear();
        }

        if (!TextUtils.isEmpty(tuneSrc)) {
            startTune();
        }
    }

    /***
     * 开始校音
     * */
    private void startTune() {
        // Needs an open socket, because both the recordStart command and the recorded audio travel
        // over it.
        if (webSocketClient != null && webSocketClient.isOpen()) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject headerObject = new JSONObject();

                headerObject.put("commond", "recordStart");
                headerObject.put("type", "DELAY_CHECK");
                headerObject.put("status", 200);
                jsonObject.put("header", headerObject);

                JSONObject bodyJsonObject = new JSONObject();
                // The first round uses delaySample[0] and every later round uses delaySample[1].
                bodyJsonObject.put("HZ", delayCheckResults.size() == 0 ? delaySample[0] : delaySample[1]);
                jsonObject.put("body", bodyJsonObject);

                sendWebSocketMessage(jsonObject.toString());
                // Recording starts after recordStart has been sent, so the audio chunks follow the
                // command on the socket.
                initRecorder();
            } catch (Exception e) {
                // A JSON or send failure here skips recording and reports no error to the page.
                e.printStackTrace();
            }
        } else {
            sendAccompanyError(AccompanyError.SOCKETERROR);
            ALOG.i(TAG, "startTune fail because webSocket not open");
        }
    }

    /**
     * The message argument is ignored; ending stops playback, releases the recorder and then sends
     * recordEnd after a delay.
     */
    public void endTune(JSONObject message) {
        stopTune();
    }

    /**
     * Answers the page by echoing its request, with content.value set to the blank delay that
     * onFinishTune cached.
     */
    public void getDeviceDelay(JSONObject jsonObject) {
        JSONObject contentJson = jsonObject.optJSONObject("content");
        if (contentJson == null) {
            contentJson = new JSONObject();
        }
        if (contentJson != null) {
            int customCache = CacheHelper.getCustomCacheForInt(BLANK_DEVICE_DELAY_CACHE_KEY);
            try {
                contentJson.put("value", customCache);
                jsonObject.put("content", contentJson);
                onSendMessage(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 结束校音
     * */
    private void stopTune() {
        // Playback stops and the recorder is released at once. Because the field becomes null, the
        // next check builds a new recorder.
        stopPlay();
        releaseRecorder();

        // 客户端立即停止录音，录音结束消息延迟500毫秒发送
        if (loopHandler != null) {
            // This post sits on loopHandler, so a toPlayMusic or release within these 500 ms
            // cancels it and no recordEnd is sent.
            loopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject headerObject = new JSONObject();

                        headerObject.put("commond", "recordEnd");
                        headerObject.put("type", "DELAY_CHECK");
                        headerObject.put("status", 200);
                        jsonObject.put("header", headerObject);

                        //结束时不发送body了
                        sendWebSocketMessage(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * When the socket is absent or closed the message is only logged and not sent; send exceptions
     * are caught and printed.
     */
    private void sendWebSocketMessage(String message) {
        if (webSocketClient != null && webSocketClient.isOpen()) {
            try {
                ALOG.i("发送webSocket消息:" + message);
                webSocketClient.send(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ALOG.i(TAG, "发送webSocket消息,但是webSocketClient未开启:" + message);
        }
    }

    /**
     * 开始录音
     */
    private void initRecorder() {
        // Reset so that a round whose tune never passes 500 ms uses the server's full delay as its
        // sample.
        playDelayTime = 0;
        isSendRecordStartTime = true;
        // A recorder that already exists is stopped, its file deleted and recording restarted. No
        // new Observable is built on this path, so only the listener and observer set up when this
        // recorder was created can start the tune.
        if (wavRecorder != null) {
            wavRecorder.stopRecording();
            MyFileUtils.deleteFile(getVoicePath());
            wavRecorder.startRecording(getContext());
        } else {
            //保存录音路径
            ObservableOnSubscribe<String> observableOnSubscribe = emitter -> {
                // This runs on a new thread. The recorder writes the WAV file at getVoicePath and
                // passes each pulled chunk to the listener below.
                wavRecorder = MsRecorder.wav(new File(getVoicePath()), new AudioRecordConfig(), new PullTransport.Default()
                        .setOnAudioChunkPulledListener(new PullTransport.OnAudioChunkPulledListener() {
                            @Override
                            public void onAudioChunkPulled(AudioChunk audioChunk) {
                                // Each chunk is streamed live to the server. If the socket is
                                // closed, that chunk emits record_error instead.
                                if (webSocketClient != null && webSocketClient.isOpen()) {
                                    webSocketClient.send(audioChunk.toBytes());
                                    if (isSendAudioData) {
                                        ALOG.i(TAG, "开始send: " + audioChunk.toBytes());
                                    }
                                    //第一次发送时通知录音已开始
                                    if (isSendRecordStartTime) {
                                        // The tune is timed from the first chunk actually sent,
                                        // not from the call to startRecording.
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
            };

            Observable<String> observable = Observable.create(observableOnSubscribe);
            Observer<String> observer = new Observer<String>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull String recorder) {
                    ALOG.i(TAG, "startRecording_onNext: " + recorder);
                    if (TextUtils.equals("record_success", recorder)) {
                        // The buffered audio length is subtracted to date the start of recording.
                        // For example, now 10000 with a buffer of 40 gives 9960 as startPlayTime.
                        long bufferDuration = wavRecorder != null ? (long) wavRecorder.getBufferDuration() : 0L;
                        long time = System.currentTimeMillis();
                        long result = time - bufferDuration;
                        toPlayTuneMusic(result);
                    } else {
                        // Any other value means a chunk met a closed socket: the page gets
                        // SOCKETERROR and recording stops.
                        ALOG.i(TAG, "startRecording_onNextonError: ");
                        sendAccompanyError(AccompanyError.SOCKETERROR);
                        if (wavRecorder != null) {
                            wavRecorder.stopRecording();
                        }
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // An exception thrown while building or starting the recorder arrives here and
                    // is reported as RECORDERROR.
                    ALOG.i(TAG, "startRecording_onNextonError: " + e.getMessage());
                    sendAccompanyError(AccompanyError.RECORDERROR);
                    if (wavRecorder != null) {
                        wavRecorder.stopRecording();
                    }
                }

                @Override
                public void onComplete() {

                }
            };

            // The recorder is built off the main thread and the results are observed on it, so
            // toPlayTuneMusic and its Handler posts run on the UI thread.
            observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    /***
     * 播放校音曲子
     * */
    private void toPlayTuneMusic(long startTime) {
        // Re-arms the one-shot measurement in mTuneRunnable for this play.
        isNeedMeasureDelay = true;
        isStartTune = true;
        startPlayTime = startTime;
        ALOG.i(TAG, "校音startTime:" + startPlayTime);
        // Removing first keeps a single copy of the loop running when a round restarts.
        loopHandler.removeCallbacks(mTuneRunnable);
        loopHandler.postDelayed(mTuneRunnable, 10);

        getPlayer().stop();
        // The tune play passes -1 as the seek position, no mute and speed 1; toPlayMusic passes
        // firstNoteTime and the requested speed instead.
        getPlayer().setPrepareSeekPosition(-1);
        getPlayer().play(false, 1, tuneSrc);
    }

    public void onFinishTune(JSONObject jsonObject) {
        //查看校验的样本哪些有效，如果有效超过一半则为有效
        int availableCount = 0;
        int availableValueSum = 0;
        // DeviceDelayCheckHelper.isAvailableValue decides which samples count; the valid ones are
        // both counted and summed.
        for (int i = delayCheckResults.size() - 1; i >= 0; i--) {
            Integer integer = delayCheckResults.get(i);
            boolean availableValue = DeviceDelayCheckHelper.isAvailableValue(integer);
            if (availableValue) {
                ALOG.i(TAG, "达标样本值:" + integer);
                availableCount++;
                availableValueSum += integer;
            }
        }
        ALOG.i(TAG, "延迟符合标本样本个数:" + availableCount);
        ALOG.i(TAG, "样本总数:" + delayCheckResults.size());
        // The check succeeds only with at least one valid sample and at least half of all samples
        // valid. For example, 3 valid out of 5 gives 6 >= 5, which passes, while 1 out of 4 gives
        // 2 < 4, which fails.
        boolean isSuccess = false;
        //数据有效条数至少达到总样本一半
        if (availableCount != 0 && availableCount * 2 >= delayCheckResults.size()) {
            //存取有效样本平均值
            int countValue = availableValueSum / availableCount;
            // Integer division truncates, so the samples 100, 120 and 111 give 331 / 3 = 110.
            CacheHelper.setCustomCache(BLANK_DEVICE_DELAY_CACHE_KEY, countValue);
            isSuccess = true;
        } else {
            // A failed check stores 0, so a later sendOffsetMessage adds no blank delay.
            CacheHelper.setCustomCache(BLANK_DEVICE_DELAY_CACHE_KEY, 0);
            isSuccess = false;
        }
        ALOG.i(TAG, "delayCheckResults.clear");
        // Samples are cleared after both success and failure, so the next check starts empty.
        delayCheckResults.clear();

        if (mCheckHelper != null) {
            mCheckHelper.setCheckResult(isSuccess);
        }

        try {
            // A null request, as on the DelayCheckHelper path, only updates the check UI and posts
            // nothing to the page.
            if (jsonObject == null) return;
            JSONObject contentJson = jsonObject.optJSONObject("content");
            if (contentJson == null) {
                contentJson = new JSONObject();
            }
            // result is 1 for success and 0 for failure.
            contentJson.put("result", isSuccess ? 1 : 0);
            jsonObject.put("content", contentJson);
            onSendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 解析服务器返回信息，只处理DELAY_CHECK类型的recordEnd指令
     * @param serverMsg:返回的消息主题
     **/
    public void parseServerMsg(String serverMsg) {
        try {
            JSONObject jsonObject = new JSONObject(serverMsg);

            JSONObject headerObject = jsonObject.optJSONObject("header");
            if (headerObject == null) return;
            String commond = headerObject.optString("commond", "");
            String type = headerObject.optString("type", "");
            //必须指令匹配
            if (!TextUtils.equals(commond, "recordEnd") || !TextUtils.equals(type, "DELAY_CHECK")) {
                // Other server commands are left to other handlers; this class ignores them.
                return;
            }

            JSONObject bodyJsonObject = jsonObject.optJSONObject("body");
            if (bodyJsonObject != null) {
                // -1 marks a missing value, so a reported delay of exactly -1 is also skipped.
                double allDelay = bodyJsonObject.optDouble("firstNoteDelayDuration", -1);//整个延迟时间
                ALOG.i(TAG, "receive allDelay:" + allDelay);

                if (allDelay != -1) {
                    // The cast applies to allDelay before the subtraction. For example, 250.7
                    // becomes 250, and with playDelayTime 100 the sample is 150.
                    int blankDeviceDelay = (int) allDelay - playDelayTime;//空位延迟 = 整个延迟 - 播放器的延迟
                    ALOG.i(TAG, "count blankDeviceDelay:" + blankDeviceDelay);

                    delayCheckResults.add(blankDeviceDelay);
                    ALOG.i(TAG, "delayCheckResults add");
                }
                // The check UI gets every matching reply that has a body, whether or not it
                // carried a delay.
                if (mCheckHelper != null) {
                    mCheckHelper.parseServerMsg(serverMsg);
                }
            }
        } catch (JSONException e) {
            // A message that is not JSON is only printed and otherwise ignored.
            e.printStackTrace();
        }
    }


    /**
     * 返回曲子当前播放进度
     */
    private void sendPlayProgressMessage(long currentPosition, long duration) {
        // The page receives api playProgress with content.currentTime and content.totalDuration,
        // both taken from the player.
        JSONObject jsonObject = new JSONObject();
        JSONObject contentObject = new JSONObject();
        try {
            jsonObject.put("api", "playProgress");
            contentObject.put("currentTime", currentPosition);
            contentObject.put("totalDuration", duration);
            jsonObject.put("content", contentObject);
            onSendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择功能时返回曲子播放完毕
     */
    private void sendCheckEndMessage() {
        // Sent only from onCompletion after a tune play when isAutoEnd is false.
        JSONObject jsonObject = new JSONObject();
        JSONObject contentObject = new JSONObject();
        try {

            jsonObject.put("api", "checkPlayEnd");
            jsonObject.put("content", contentObject);

            onSendMessage(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendOffsetMessage(long delayTime) {
        // The cached current delay is the measured offset plus the blank delay. For example, an
        // offset of 80 and a cache of 150 store 230, while the server gets 80 and 150 as separate
        // fields.
        int cacheDelay = CacheHelper.getCustomCacheForInt(BLANK_DEVICE_DELAY_CACHE_KEY);
        int total = (int) (delayTime + cacheDelay);
        //更新当前评测延迟
        CacheHelper.setCustomCache(DELAY_FOR_CURRENT_CACHE_KEY, total);

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject headerObject = new JSONObject();
            JSONObject bodyObject = new JSONObject();

            headerObject.put("commond", "audioPlayStart");
            headerObject.put("type", "SOUND_COMPARE");
            bodyObject.put("offsetTime", delayTime);
            bodyObject.put("micDelay", cacheDelay);
            headerObject.put("status", 200);

            jsonObject.put("header", headerObject);
            jsonObject.put("body", bodyObject);

            // Debug builds also show the outgoing JSON as a toast.
            if (Constants.DEBUG) {
                ToastUtil.getInstance().showShort(jsonObject.toString());
            }
            sendWebSocketMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 评测过程报错
     */
    private void sendAccompanyError(AccompanyError accompanyError) {
        // The page receives the error type and reason under content, with the reason stored under
        // the key reson.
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

    /***
     * 停止播放校音曲子
     * **/
    private void stopPlay() {
        // getPlayer creates a player when none exists, so this branch always runs. The recorder is
        // not touched here; stop and stopTune release it separately.
        if (getPlayer() != null) {
            getPlayer().stop();
            loopHandler.removeCallbacks(mTuneRunnable);
            loopHandler.removeCallbacks(mPlayProgressRunnable);
        }
    }


    /**
     * Setting the field to null makes the next initRecorder build a new recorder through the
     * Observable path.
     */
    private void releaseRecorder() {
        if (wavRecorder == null) return;
        wavRecorder.stopRecording();
        wavRecorder = null;
    }

    /**
     * Builds the player once, with the application context, and registers this class for
     * completion callbacks.
     */
    private CustomExoPlayer getPlayer() {
        if (player == null) {
            player = new CustomExoPlayer(Utils.getApp());
            player.setOnCompletionListener(this);
        }
        return player;
    }

    private Context getContext() {
        return mContext;
    }

    private String getVoicePath() {
        return MyFileUtils.getRecordFilePath();
    }

    /***
     * 向webView 传递信息
     * */
    public void onSendMessage(String message) {
        // Without a WebView, messages are dropped.
        if (webView == null) {
            return;
        }
        ALOG.i("onSendMessage: " + message);
        // 以转义后的字符串字面量传入，避免消息内容破坏脚本
        webView.evaluateJavascript("postMessage(" + JSONObject.quote(message) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /***
     * 停止播放
     * */
    public void stop() {
        // Unlike stopTune, this sends no recordEnd command to the server.
        stopPlay();
        releaseRecorder();
    }


    public void release() {
        // Clears every pending post on the shared handler first, so no loop touches the player
        // after it is released.
        if (loopHandler != null) {
            loopHandler.removeCallbacksAndMessages(null);
        }
        if (mCheckHelper != null) {
            mCheckHelper.release();
        }
        releaseRecorder();

        if (player != null) {
            player.stop();
            player.release();
        }
    }

    public void toPlayMusic(long startTime, int firstNoteTime, boolean isMute) {
        // Plays at Constants.DEFAULT_PLAY_SPEED.
        toPlayMusic(startTime, firstNoteTime, Constants.DEFAULT_PLAY_SPEED, isMute);
    }

    /**
     * 播放曲子
     *
     * @param startTime     播放时间
     * @param firstNoteTime 曲子起始点
     * @param speed         播放速率
     * @param isMute        是否静音
     */
    public void toPlayMusic(long startTime, int firstNoteTime, float speed, boolean isMute) {
        //为空直接返回
        if (TextUtils.isEmpty(musicSrc)) {
            // Without a music source nothing is reset and the earlier loops keep running.
            return;
        }
        // Static and shared. It stays -1 until mPlayProgressRunnable measures the real start of this
        // play.
        realPlayStartTime = -1;
        //重置当前评测延迟
        CacheHelper.setCustomCache(DELAY_FOR_CURRENT_CACHE_KEY, 0);

        // startTime is the caller's reference time; mPlayProgressRunnable subtracts it from the
        // measured real start to get the offset.
        isNeedMeasureDelay = true;
        isStartTune = false;
        startPlayTime = startTime;
        ALOG.i(TAG, "评测曲子startTime:" + startPlayTime);
        // This clears everything on the shared handler, including a tune loop or a pending delayed
        // recordEnd, before the progress loop is posted.
        loopHandler.removeCallbacksAndMessages(null);
        loopHandler.postDelayed(mPlayProgressRunnable, MIN_GET_PLAY_PROGRESS_INTERVAL);
        getPlayer().stop();
        // firstNoteTime is handed to the player as the position to seek to before it plays.
        getPlayer().setPrepareSeekPosition(firstNoteTime);
        getPlayer().play(isMute, speed, musicSrc);
    }

    /**
     * 设置曲子播放速率
     *
     * @param playSpeedValue
     */
    public void setPlaySpeed(float playSpeedValue) {
        // Before the first play no player exists, and the speed is neither applied nor stored.
        if (player != null) {
            player.setSpeed(playSpeedValue);
        }
    }

    @Override
    public void onCompletion() {
        ALOG.i(TAG, "play onCompletion");
        // Both loops stop, then the page gets a final progress with the position equal to the
        // duration.
        if (loopHandler != null) {
            loopHandler.removeCallbacks(mPlayProgressRunnable);
            loopHandler.removeCallbacks(mTuneRunnable);
            //播放结束时发送最终进度
            sendPlayProgressMessage(player.getDuration(), player.getDuration());

            // A music play leaves isStartTune false and only sends the final progress. A tune play
            // either ends the check or tells the page that the clip has finished.
            if (isStartTune) {
                if (isAutoEnd) {
                    endTune(null);
                } else {
                    sendCheckEndMessage();
                }
            }
        }
    }

    /**
     * 显示校音界面
     */
    public void showDelayView() {
        if (mCheckHelper != null) {
            mCheckHelper.showDelayView();
        }
    }

    /***
     * 校音界面，设置WebSocket连接成功之后要进行校音
     * */
    public void notifyWebSocketConnected() {
        if (mCheckHelper != null) {
            mCheckHelper.notifyWebSocketConnected();
        }
    }

    public void hideDelayView() {
        // Stops the play and both loops, but does not release the recorder, then closes the check
        // UI.
        stopPlay();
        if (mCheckHelper != null) {
            mCheckHelper.closeDelay();
        }
    }

    /**
     * Implemented by the host; this class only asks it for the socket status, on behalf of
     * DelayCheckHelper.
     */
    public interface OnEventListener {
        SocketStatus getWebSocketStatus();
    }
}
