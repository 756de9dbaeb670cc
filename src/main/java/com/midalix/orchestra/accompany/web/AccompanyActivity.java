/*
 * Hosts a web page in an AccompanyFragment and serves its requests for the camera, video
 * recording, uploads and backing tracks, sending results back as JSON strings through
 * onSendMessage. The page drives the camera through the listener set in initAccompanyListener:
 * open, start capture, end capture, save or upload, close. Recording runs on an io thread and
 * records its output path in recordVideoFilePath. The camera's own callbacks record the start time
 * and the finished file. goAdjustMusic combines these with the downloaded backing track and opens
 * the merge page. Its result then comes back through onActivityResult as a message to the page.
 */
package com.midalix.orchestra.accompany.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.midalix.orchestra.accompany.R;
import com.midalix.orchestra.accompany.base.BaseActivity;
import com.midalix.orchestra.accompany.bean.MusicSaveParams;
import com.midalix.orchestra.accompany.callback.ResultCallback;
import com.midalix.orchestra.accompany.callback.ResultCallbackV2;
import com.midalix.orchestra.accompany.common.AccompanyManager;
import com.midalix.orchestra.accompany.common.Constants;
import com.midalix.orchestra.accompany.databinding.AccActivityAccompanyBinding;
import com.midalix.orchestra.accompany.helper.AcPermissionTipHelper;
import com.midalix.orchestra.accompany.helper.AccompanyPlayHelper;
import com.midalix.orchestra.accompany.helper.CacheHelper;
import com.midalix.orchestra.accompany.helper.MidiFileHelper;
import com.midalix.orchestra.accompany.helper.MusicFileDownloadHelper;
import com.midalix.orchestra.accompany.helper.QMUIStatusBarHelper;
import com.midalix.orchestra.accompany.helper.WebParamsHelper;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.MyFileUtils;
import com.midalix.orchestra.accompany.utils.ToastUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.events.CameraKitError;
import com.wonderkiln.camerakit.events.CameraKitEvent;
import com.wonderkiln.camerakit.events.CameraKitEventListener;
import com.wonderkiln.camerakit.events.CameraKitImage;
import com.wonderkiln.camerakit.events.CameraKitVideo;
import com.wonderkiln.camerakit.events.CameraStartRecord;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccompanyActivity extends BaseActivity<AccActivityAccompanyBinding> {

    /**
     * Log tag, and the tag used to find the web fragment again after the activity is recreated.
     */
    public static final String TAG = "AccompanyActivity";
    public static final String FRAGMENT_TAG = "accompanyFragment";

    FrameLayout fl_webview;
    FrameLayout camera;

    private final int PORTRAIT_REQUEST_CODE = 1002;
    private final int ADD_ACCOMPANIMENT_CODE = 1003;
    private final int SAVE_PRACTICE_REQUEST_CODE = 1004;

    private AccompanyFragment accompanyFragment;
    private String authorization;
    private String webViewUrl;
    /**
     * Directory name passed to MyFileUtils.getPublicDirectory when building the path of each new
     * recording.
     */
    private String videoDirectoryName = "/gytTaskVideo";// 视频相关文件目录

    CameraView cameraView;
    /**
     * Finished video file reported by the camera's onVideo callback; goAdjustMusic prefers it over
     * the audio recording when it is non-empty, and closeCamera clears it.
     */
    private String filePath;

    private View cameraGroupView;
    /**
     * Volatile because toStartCapture writes it on an io thread while the main thread reads it in
     * toSaveVideo and endCapture.
     */
    private volatile String recordVideoFilePath;
    /**
     * Backing track URL from the last download request, kept for goAdjustMusic.
     */
    private String accompanimentUrl;
    /**
     * The page's JSON from the last save request; the upload result and upLoadFileFail write into
     * its "content" object.
     */
    private JSONObject baseJsonObject;
    private boolean isNeedResetScreenOrientation = true;

    /**
     * Camera timestamp of the latest recording start; -1 means no start event since the last
     * reset.
     */
    private long startRecordRealTime = -1;

    /**
     * Main-thread handler for the delayed stop and restart of the camera; onDestroy drops whatever
     * is still queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏状态栏
        QMUIStatusBarHelper.hideStatusBar(this);
    }

    @Override
    protected void initView() {
        // Binds the two containers: the web fragment goes into fl_webview, and the camera layout
        // is added to camera on demand.
        camera = viewBinding.camera;
        fl_webview = viewBinding.flWebview;

        Intent intent = getIntent();
        // The URL comes from the Constants.WEB_URL extra, or else the plain "url" extra; with
        // neither the activity closes at once.
        String url = intent.getStringExtra(Constants.WEB_URL);
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            ALOG.i(TAG,"url can not null");
            return;
        }
        // An orientation of -1 (the default) leaves the requested orientation unchanged; any value
        // of 0 or more is applied as given.
        int orientation = intent.getIntExtra(Constants.PARAMS_ORIENTATION, -1);
        int c_orientation = intent.getIntExtra(Constants.PARAMS_C_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//界面具体哪个方向
        // Only a caller that asks for portrait (also the default) gets the landscape-to-portrait
        // reset in checkScreenOrientation when the page closes.
        isNeedResetScreenOrientation = (c_orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ALOG.i("c_orientation:" + c_orientation + "--isNeedResetScreenOrientation:" + isNeedResetScreenOrientation);
        boolean isOpenLight = intent.getBooleanExtra(Constants.PARAMS_ISOPENLIGHT, false);
        if (isOpenLight) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (orientation >= 0) {
            setRequestedOrientation(orientation);
        }
        // Dark status bar text unless the caller passes false.
        setStatusBarTextColor(intent.getBooleanExtra("statusBarTextColor", true));
        webViewUrl = url;
        initAccompanyFragment();
    }

    private void initAccompanyFragment() {
        // After a recreation the fragment manager still holds the old fragment under FRAGMENT_TAG,
        // so it is reused instead of adding a second copy.
        Fragment findFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        ALOG.i("findFragment:" + findFragment);
        if (findFragment != null) {
            accompanyFragment = (AccompanyFragment) findFragment;
        } else {
            accompanyFragment = AccompanyFragment.newInstance(webViewUrl, true);
        }
        // The listener is set on both the reused and the new fragment, before it is shown or
        // added.
        initAccompanyListener();
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        if (accompanyFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(accompanyFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_webview, accompanyFragment, FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    private void initAccompanyListener() {
        accompanyFragment.setOnAccompanyListener(new AccompanyFragment.onListener() {
            @Override
            public void setStatusBarTextColor(boolean isDark) {
            }

            @Override
            public void openCamera() {
                // Repeated openCamera calls do nothing while a camera view exists; closeCamera
                // must run before a new one is built.
                if (cameraView == null) {
                    // 初始化摄像头
                    cameraGroupView = LayoutInflater.from(AccompanyActivity.this).inflate(R.layout.acc_record_video_layout, camera, false);
                    camera.addView(cameraGroupView);
                    cameraView = cameraGroupView.findViewById(R.id.camera);
                    cameraView.setVideoQuality(1);
                    cameraView.setPermissions(2);
                    cameraView.start();
                    cameraView.addCameraKitListener(new CameraKitEventListener() {
                        @Override
                        public void onEvent(CameraKitEvent cameraKitEvent) {
                            // Once the camera opens, a layout pass is requested so the preview is
                            // sized.
                            if (TextUtils.equals(cameraKitEvent.getType(), "CKCameraOpenedEvent")){
                                if (cameraView != null) {
                                    cameraView.requestLayout();
                                }
                            } else if (TextUtils.equals(cameraKitEvent.getType(), "CKStartRecordEvent")) {
                                if (cameraKitEvent instanceof CameraStartRecord) {
                                    CameraStartRecord recordEvent = (CameraStartRecord) cameraKitEvent;
                                    // The start time recorded here is what getVideoDelay later
                                    // compares with the backing track's start.
                                    startRecordRealTime = recordEvent.getTime();
                                }
                            }
                        }

                        @Override
                        public void onError(CameraKitError cameraKitError) {
                        }

                        @Override
                        public void onImage(CameraKitImage cameraKitImage) {
                        }

                        @Override
                        public void onVideo(CameraKitVideo cameraKitVideo) {
                            try {
                                // Nothing is recorded if the activity is already gone when the
                                // file arrives.
                                if(!checkActivityExist()){
                                    return;
                                }

                                File videoFile = cameraKitVideo.getVideoFile();
                                // This file, not recordVideoFilePath, is what goAdjustMusic sends
                                // to the merge page.
                                filePath = videoFile.getPath();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }

            @Override
            public void closeCamera() {
                if (cameraView != null) {
                    // Clearing the path and start time makes a later goAdjustMusic fall back to
                    // the audio recording with the cached delay.
                    filePath = "";
                    startRecordRealTime = -1;
                    cameraView.stop();
                    cameraView.destroyDrawingCache();
                    // The whole inflated group is removed and both references dropped, so the next
                    // openCamera builds a new camera.
                    camera.removeView(cameraGroupView);
                    cameraGroupView = null;
                    cameraView = null;
                }
            }

            @Override
            public void startCapture() {
                if (cameraView != null) {
                    // Reset so getVideoDelay returns 0 until the new take reports its own start
                    // event, instead of using an earlier take's time.
                    startRecordRealTime = -1;
                    toStartCapture();
                }
            }

            @Override
            public void videoUpdate(JSONObject jsonObject) {
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                // The tip dialog is shown before the system request and closed once the user
                // answers, whichever way.
                AcPermissionTipHelper.getInstance().showTipDialog(AccompanyActivity.this, permissions);
                new RxPermissions(AccompanyActivity.this).request(permissions)
                        .subscribe(granted -> {
                            AcPermissionTipHelper.getInstance().dismissDialog();
                            if (granted) {
                                toSaveVideo(jsonObject);
                            } else {
                                // On refusal the page is told the save failed, and a dialog asks
                                // for storage access.
                                upLoadFileFail();
                                AccompanyManager.getInstance().showPermissionTipDialog(getSupportFragmentManager(), AccompanyActivity.this,
                                        "提示",
                                        "请开启储存访问权限"
                                );
                            }
                        });
            }

            @Override
            public void onDownloadAccompaniment(JSONObject jsonObject) {
                // Only content.musicSrc is read; without "content" or with an empty URL nothing is
                // sent back to the page.
                JSONObject content = jsonObject.optJSONObject("content");
                if (content != null) {
                    //乐谱信息
                    String accompanyMp3Url = content.optString("musicSrc");
                    // Kept even when empty, so goAdjustMusic then shows its toast instead of
                    // opening the merge page.
                    accompanimentUrl = accompanyMp3Url;
                    if (!TextUtils.isEmpty(accompanimentUrl)) {
                        // A file already on disk skips the download and the page's message is
                        // echoed back at once.
                        boolean checkFileIsExist = MusicFileDownloadHelper.checkFileIsExist(accompanimentUrl);
                        if (checkFileIsExist) {
                            sendCreateMusicPlayerMsg(jsonObject);
                        } else {
                            MusicFileDownloadHelper.getInstance().download(accompanyMp3Url,
                                    new ResultCallbackV2<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            ALOG.i("download success:" + s);
                                            sendCreateMusicPlayerMsg(jsonObject);
                                        }
                                        @Override
                                        public void onProgress(int progress) {
                                            ALOG.i("download onProgress:" + progress);
                                        }
                                        @Override
                                        public void onFail(int code, String msg) {
                                            // The page gets its message on failure too, so it is
                                            // never left waiting on a failed download.
                                            ALOG.i("download onFail:" + code + "--" + msg);
                                            // 照旧发送
                                            sendCreateMusicPlayerMsg(jsonObject);
                                        }
                                    }
                            );
                        }
                    }
                }
            }

            @Override
            public void openAdjustRecording(MusicSaveParams musicSaveParams) {
                //跳转调整录音
                goAdjustMusic(musicSaveParams);
            }

            @Override
            public void endCapture() {

                // With the activity gone the partial recording is deleted and no stop is
                // scheduled.
                if(!checkActivityExist()){
                    MyFileUtils.deleteFile(recordVideoFilePath);
                    return;
                }

                // Stopping after one second through mHandler; the stop makes the camera deliver
                // the file to onVideo.
                if (cameraView!=null && cameraView.getVisibility() == View.VISIBLE) {
                    // 延迟停止录制
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // closeCamera within the second has stopped and dropped the camera.
                            if (cameraView != null) {
                                cameraView.stopVideo();
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    private void toSaveVideo(JSONObject jsonObject) {
        // Kept for the upload callbacks and upLoadFileFail. They write the result into its
        // "content" object and send the whole object back.
        this.baseJsonObject = jsonObject;
        // No capture yet leaves the path null.
        File recordFile = new File(recordVideoFilePath == null ? "" : recordVideoFilePath);
        // A missing file, including a path that was never set, shows a toast, deletes whatever
        // path was set and reports nothing to the page.
        if (!recordFile.exists()) {
            ToastUtil.getInstance().showShort("未找到该视频，请重试");
            MyFileUtils.deleteFile(recordVideoFilePath);
            return;
        }
        // 保存到相册
        toSaveVideoToAlbum(recordVideoFilePath);
        // The upload's bucket and target path come from the page's own parameters.
        String bucket = WebParamsHelper.getParams(jsonObject, "bucket");
        String uploadPath = WebParamsHelper.getParams(jsonObject, "path");
        // The album copy runs on its own thread alongside this upload, so the upload does not wait
        // for it.
        AccompanyManager.getInstance().toUpload(this, recordFile, bucket, uploadPath, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // The uuid is read back and written again unchanged; a content object without
                    // "uuid" throws, and then no message is sent.
                    String url = (String) o;
                    JSONObject content = baseJsonObject.getJSONObject("content");
                    String uuid = content.getString("uuid");
                    content.put("type", "success");
                    content.put("filePath", url);
                    content.put("uuid", uuid);
                    content.put("message", "上传成功");
                    accompanyFragment.onSendMessage(baseJsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Upload failure writes an error into the same content object and also shows a
                // toast.
                upLoadFileFail();
                ToastUtil.getInstance().showShort("上传失败，请重新选择");
            }
        });
    }

    private void toSaveVideoToAlbum(String filePath) {
        // The source never emits, so the success consumer is never called; only a thrown exception
        // reaches the error consumer.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Throwable {
                MyFileUtils.saveVideoToGallery(getApplicationContext(), filePath);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Throwable {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed album copy leaves the upload going on.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after initView through the base class's initData.
        requestPermission();
    }

    /**
     * 开始录制
     */
    @SuppressLint("CheckResult")
    private void toStartCapture() {
        // The camera start runs on an io thread; the result of subscribe is not kept, hence the
        // CheckResult suppression.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) {
                // Read once: closeCamera on the main thread may drop it meanwhile.
                CameraView cameraView = AccompanyActivity.this.cameraView;
                if (cameraView != null) {
                    // The name is VID_ plus the date, an underscore and the time to the second, so
                    // two captures in the same second get the same path.
                    recordVideoFilePath = MyFileUtils.getPublicDirectory(videoDirectoryName) + File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date())
                            + ".mp4";
                    cameraView.captureVideo(new File(recordVideoFilePath));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
            }
        });
    }

    private void requestPermission() {
        // 初始化创建文件夹
        MidiFileHelper.initMidFile();
    }

    /**
     * 获取当前视频延迟
     *
     * @return
     */
    private int getVideoDelay() {
        // Both timestamps must be set, else 0; e.g. a track start of 5300 and a recording start of
        // 5000 give 300, truncated to int.
        if (startRecordRealTime != -1 && AccompanyPlayHelper.realPlayStartTime != -1) {
            ALOG.i("测试时间", "realPlayStartTime:" + AccompanyPlayHelper.realPlayStartTime);
            ALOG.i("测试时间", "startRecordRealTime:" + startRecordRealTime);
            int defaultDelay = (int) (AccompanyPlayHelper.realPlayStartTime - startRecordRealTime);
            ALOG.i("测试时间", "视频录制消耗:" + defaultDelay);
            return defaultDelay;
        }
        return 0;
    }

    /**
     * 跳转进入调整录音界面
     */
    private void goAdjustMusic(MusicSaveParams params) {
        // Without a backing track URL, set by onDownloadAccompaniment, nothing opens.
        if (TextUtils.isEmpty(accompanimentUrl)) {
            ToastUtil.getInstance().showShort("无法找到伴奏文件");
            return;
        }

        // The cached delay is made positive; e.g. a cached -120 gives 120 for both delays when
        // only audio was recorded.
        int defaultDelay = Math.abs(CacheHelper.getCustomCacheForInt(AccompanyPlayHelper.DELAY_FOR_CURRENT_CACHE_KEY, 0));
        int evaluateDelay = defaultDelay;

        String playFilePath = MyFileUtils.getRecordFilePath();
        // With a finished video, the video becomes the file to play and the default delay becomes
        // the measured video delay, while evaluateDelay keeps the cached value.
        if (!TextUtils.isEmpty(filePath)) {
            playFilePath = filePath;
            defaultDelay = getVideoDelay();
            ALOG.i("视频延迟结果", "defaultDelay:" + defaultDelay);
        }

        //发送文件给录音合成界面
        params.setAccompanyUrl(accompanimentUrl);
        params.setRecordFilePath(playFilePath);
        params.setDefaultDelay(defaultDelay);
        params.setEvaluateDelay(evaluateDelay);

        // The merge page's result comes back to onActivityResult under SAVE_PRACTICE_REQUEST_CODE.
        AccompanyManager.getInstance().openMusicMergePage(this, params, SAVE_PRACTICE_REQUEST_CODE);
    }

    /**
     * True selects dark status bar text, false light; initView passes the intent extra, defaulting
     * to true.
     */
    public void setStatusBarTextColor(boolean isDark) {
        if (isDark) {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
    }

    @Override
    protected AccActivityAccompanyBinding getLayoutView() {
        return AccActivityAccompanyBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera stopped in onStop is restarted one second after resume; the delayed run
        // checks again, since closeCamera may have dropped it.
        if (cameraView != null) {
            cameraView.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraView != null) {
                        cameraView.start();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending delayed stop or restart so neither runs after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the merge page counts: status 1 sends hideComplexButton, status 2
        // sends retryEvaluating, and any other value sends nothing.
        if (resultCode == RESULT_OK && requestCode == SAVE_PRACTICE_REQUEST_CODE) {
            if (data != null) {
                int saveWorksStatus = data.getIntExtra("saveWorksStatus", 0);
                //1 保存成功 2 重新录制
                if (saveWorksStatus == 1) {
                    sendSaveSuccessMsg();
                }
                if (saveWorksStatus == 2) {
                    sendRecordMsg();
                }
            }
        } else if (requestCode == ADD_ACCOMPANIMENT_CODE) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("api", "reload");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1000) {
            if (data != null) {
                try {
                    String localFilePath = data.getStringExtra("filePath");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("api", "uploadVideo");
                    jsonObject.put("url", localFilePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1011) {
            if (data != null) {
                // The chosen address is passed to the fragment if one exists.
                String selectAddress = data.getStringExtra("selectAddress");
                if (null != accompanyFragment) {
                    accompanyFragment.selectAddress(selectAddress);
                }
            }
        }
    }

    /**
     * Sends the page's own request JSON back unchanged, after the backing track is ready or its
     * download has failed.
     */
    private void sendCreateMusicPlayerMsg(JSONObject jsonObject) {
        if (accompanyFragment != null) {
            accompanyFragment.onSendMessage(jsonObject.toString());
        }
    }

    /**
     * Tells the page to record again, with an empty content object.
     */
    private void sendRecordMsg() {
        JSONObject object = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            object.put("api", "retryEvaluating");
            object.put("content", jsonObject);
            if (accompanyFragment != null) {
                accompanyFragment.onSendMessage(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the page that saving succeeded, again with an empty content object.
     */
    private void sendSaveSuccessMsg() {
        JSONObject object = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            object.put("api", "hideComplexButton");
            object.put("content", jsonObject);
            if (accompanyFragment != null) {
                accompanyFragment.onSendMessage(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Releases the camera while the activity is not visible; onResume starts it again.
        if (cameraView != null) {
            cameraView.stop();
            cameraView.destroyDrawingCache();
        }
        super.onStop();
    }

    /**
     * Writes type "error" into the last save request's content and sends it back; any exception,
     * such as a missing uuid or no earlier save request, is printed and nothing is sent.
     */
    private void upLoadFileFail() {
        try {
            JSONObject content = baseJsonObject.getJSONObject("content");
            String uuid = content.getString("uuid");
            content.put("type", "error");
            content.put("uuid", uuid);
            content.put("message", "保存失败");
            accompanyFragment.onSendMessage(baseJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Both ways of leaving the page run the orientation reset first.
        checkScreenOrientation();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        checkScreenOrientation();
        super.onBackPressed();
    }

    private void checkScreenOrientation() {
        ALOG.i("isNeedResetScreenOrientation:" + isNeedResetScreenOrientation);
        // 页面结束时从横屏重置为竖屏
        if (isNeedResetScreenOrientation && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
