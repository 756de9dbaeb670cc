/*
 * The check's state lives in one helper and one Handler. init must run first, because
 * showDelayView does nothing while the container is null. After that, the host reports progress
 * through notifyWebSocketConnected, parseServerMsg and setCheckResult, and it ends the check with
 * closeDelay or the close button. Earphone polls, round timeouts and result steps are all posted
 * to the same Handler. Result steps carry this helper as their token, so reset and hideDelayView
 * can remove them all at once.
 */
package com.midalix.orchestra.accompany.helper;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.midalix.orchestra.accompany.R;
import com.midalix.orchestra.accompany.common.Config;
import com.midalix.orchestra.accompany.common.SocketStatus;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.Utils;
import com.midalix.orchestra.accompany.widget.BaseDelayCheckView;
import com.midalix.orchestra.accompany.widget.DefaultDelayCheckView;

import org.json.JSONObject;

/**
 * Runs the delay check. It waits until the earphone check passes and the web socket is connected,
 * then asks the listener to start a round. Each server reply counts as one round, and two rounds
 * finish. While the view is hidden, the entry points guarded by isShowing() do nothing.
 */
public class DelayCheckHelper implements View.OnClickListener {
    public static final String TAG = "DelayCheckHelper";

    public static final String RECORD_END_CMD = "recordEnd";

    /**
     * Interval in ms between earphone polls while the earphone check keeps failing.
     */
    public static final int CHECK_EARPHONE_TIME_SPACE = 500;
    /**
     * A round started by goStartTune fails through checkFailRunnable unless a reply or result
     * clears the timeout within this many ms.
     */
    public static final int CHECK_TIME_OUT_TIME = 10000;
    /**
     * Delay in ms after a successful result before step 4 is shown and the completion message is
     * sent.
     */
    public static final int SEND_CHECK_COMPLETED_TIME = 3000;
    private Handler mHandler;
    private boolean isEarphoneStatusOk = false;
    /**
     * Counts failed earphone polls since the last reset; step 5 is shown at the sixth failure,
     * about 3 seconds in at 500 ms per poll.
     */
    private int checkEarphoneFailCount = 0;
    private VolumeManager mVolumeManager;
    private boolean isWebSocketConnected = false;
    /**
     * Rounds the server has answered; sent as "count" in each round's JSON and compared with 2 in
     * parseServerMsg.
     */
    private int checkCount = 0;

    private OnEventListener mEventListener;

    private BaseDelayCheckView mDelayCheckView;
    private ViewGroup groupContainer;
    /**
     * Set only by showDelayView and cleared only by hideDelayView; the entry points and posted
     * steps check it.
     */
    private boolean isShow = false;

    public DelayCheckHelper(Handler handler) {
        this.mHandler = handler;

    }

    /**
     * Runs on every show, including a retry, so a new check never starts with an old count or old
     * flags.
     */
    private void reset() {
        this.checkEarphoneFailCount = 0;
        this.isEarphoneStatusOk = false;
        this.isWebSocketConnected = false;
        this.checkCount = 0;
        // Result steps of an earlier check must not act on this one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(this);
        }
    }

    /**
     * An empty result from Utils.checkType means the earphone check passed. Any other result
     * reposts the poll every 500 ms with no limit, and polling stops only when the view is hidden.
     */
    private Runnable checkStatusRunnable = new Runnable() {
        @Override
        public void run() {
            String resultEarphone = Utils.checkType(Utils.getApp());
            ALOG.i(TAG, "耳机状态:" + resultEarphone);
            if (TextUtils.isEmpty(resultEarphone)) {
                isEarphoneStatusOk = true;
                handleStartCheck();
            } else {
                checkEarphoneFailCount++;
                startCheckEarphoneRunnable(CHECK_EARPHONE_TIME_SPACE);
                // Uses == so step 5 is shown once, at the sixth failure, and not again on later
                // ones.
                if (checkEarphoneFailCount == 6 && mDelayCheckView != null) {
                    mDelayCheckView.showAnimStep(5);
                }
            }
        }
    };

    /**
     * Runs when a round times out: it shows failure step 3 and tells the listener the check was
     * cancelled, but leaves the view visible.
     */
    private Runnable checkFailRunnable = new Runnable() {
        @Override
        public void run() {
            sendCheckFailStep();
            if (mEventListener != null) {
                mEventListener.onCancelCheck();
            }
        }
    };

    /**
     * Builds {"content":{"count":i,"isAutoEnd":true}}; the first round sends count 0 and the
     * second count 1. Returns null if building fails.
     */
    private JSONObject createJson(int i) {
        try {
            JSONObject content = new JSONObject();
            content.put("count", i);
            content.put("isAutoEnd", true);
            JSONObject data = new JSONObject();
            data.put("content", content);

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces any children of viewGroup with the view from Config, or with the default view when
     * Config supplies none, and routes that view's clicks to onClick.
     */
    public void init(ViewGroup viewGroup, OnEventListener listener) {
        this.mEventListener = listener;
        this.groupContainer = viewGroup;
        mVolumeManager = new VolumeManager(Utils.getApp());
        BaseDelayCheckView customView = Config.getInstance().getDelayCheckView(viewGroup.getContext());
        mDelayCheckView = customView != null ? customView : new DefaultDelayCheckView(viewGroup.getContext());
        viewGroup.removeAllViews();
        mDelayCheckView.setOnViewClickListener(this);
        viewGroup.addView(mDelayCheckView);
    }

    public void showDelayView() {
        if (this.groupContainer != null) {
            // Set before the checks start, because both checks return early while the view is not
            // showing.
            isShow = true;
            reset();
            this.groupContainer.setVisibility(View.VISIBLE);

            if (mDelayCheckView != null) {
                mDelayCheckView.showAnimStep(0);
            }

            startCheckEarphoneRunnable(0);
            startWebSocketCheck();
        }
    }


    private void handleStartCheck() {
        if (!isShowing()) {
            return;
        }
        ALOG.i(TAG, "handleStartCheck:isEarphoneStatusOk---" + isEarphoneStatusOk + "--isWebSocketConnected:" + isWebSocketConnected);
        // The two checks can pass in either order, so each one calls this method and only the one
        // that passes second starts the round.
        if (isEarphoneStatusOk && isWebSocketConnected) {
            // Raises music volume to the stream maximum before the round begins.
            changeVolume();
            goStartTune();
            if (mDelayCheckView != null) {
                mDelayCheckView.showAnimStep(1);
            }
        }
    }

    private void changeVolume() {
        if (mVolumeManager != null) {
            int maxMusicVolume = mVolumeManager.getMaxMusicVolume();
            mVolumeManager.setCurrentMusicVolume(maxMusicVolume);
        }

    }

    private void goStartTune() {
        if (mEventListener != null) {
            mEventListener.goStartTune(createJson(checkCount));
            // Arms the 10-second timeout only after the listener has been handed the round.
            sendCheckTimeOutRunnable();
        }
    }

    /**
     * Reads the status from the listener set in init. Any state other than CONNECTED waits for
     * notifyWebSocketConnected.
     */
    private void startWebSocketCheck() {
        if (!isShowing()) {
            return;
        }

        SocketStatus webSocketStatus = mEventListener.getWebSocketStatus();
        ALOG.i(TAG, "startWebSocketCheck:" + webSocketStatus.getDes());
        if (webSocketStatus == SocketStatus.CONNECTED) {
            isWebSocketConnected = true;
            handleStartCheck();
        }
    }

    private void startCheckEarphoneRunnable(long delayTime) {
        if (!isShowing()) {
            return;
        }
        if (mHandler != null) {
            // Removing before posting keeps at most one poll pending, so a retry doesn't stack
            // pollers.
            mHandler.removeCallbacks(checkStatusRunnable);
            mHandler.postDelayed(checkStatusRunnable, delayTime);
        }
    }

    public void notifyWebSocketConnected() {
        if (!isShowing()) {
            return;
        }

        ALOG.i(TAG, "notifyWebSocketConnected");
        isWebSocketConnected = true;
        handleStartCheck();
    }

    /**
     * Only acts while showing, and unlike the close button it does not call onCancelCheck.
     */
    public void closeDelay() {
        if (!isShowing()) {
            return;
        }
        hideDelayView();
        sendDismissMsg();
    }

    /**
     * Clearing isShow makes any later poll or host callback return early.
     */
    private void hideDelayView() {
        if (this.groupContainer != null) {
            isShow = false;
            this.groupContainer.setVisibility(View.GONE);
        }
        // The round's timeout and the pending result steps end with the closed check.
        removeTimeOutRunnable();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(this);
        }
    }

    /**
     * Tells the web side the check was cancelled by sending
     * {"api":"cancelDelayCheck","content":{}}.
     */
    private void sendDismissMsg() {
        if (mEventListener != null) {
            try {
                JSONObject data = new JSONObject();
                JSONObject content = new JSONObject();
                data.put("api", "cancelDelayCheck");
                data.put("content", content);
                mEventListener.sendWebViewMsg(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Drops rapid repeat clicks as judged by Utils.isFastClick(500).
        if (Utils.isFastClick(500)) {
            return;
        }


        if (id == R.id.iv_close) {
            hideDelayView();
            sendDismissMsg();
            if (mEventListener != null) {
                mEventListener.onCancelCheck();
            }

        } else if (id == R.id.view_retry) {
            // Retry restarts the whole check from step 0.
            showDelayView();
        }

    }

    public void release() {
        if (mDelayCheckView != null) {
            mDelayCheckView.release();
        }
    }


    /**
     * Every call while showing counts as one round. Trace: the first reply makes checkCount 1 and
     * starts round two with count 1; the second makes it 2 and calls toFinishTune. Returns false
     * while hidden.
     */
    public boolean parseServerMsg(String msg) {
        if (!isShowing()) {
            return false;
        }

        try {
            checkCount++;
            // The reply ends the current round, so its timeout is cleared before the next round
            // arms a new one.
            removeTimeOutRunnable();
            if (mEventListener != null) {
                ALOG.i(TAG, "检测完成:" + checkCount);
                if (checkCount >= 2) {
                    ALOG.i(TAG, "两次检测完成");
                    mEventListener.toFinishTune();
                } else {
                    goStartTune();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private void removeTimeOutRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(checkFailRunnable);
        }
    }

    private void sendCheckTimeOutRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(checkFailRunnable);
            mHandler.postDelayed(checkFailRunnable, CHECK_TIME_OUT_TIME);
        }
    }

    /**
     * Shows step 2 on success or step 3 on failure. On success, step 4 follows after 3 s, then the
     * completion message and the hide follow 1 s later, 4 s in all.
     */
    public void setCheckResult(final boolean isSuccess) {
        if (!isShowing()) {
            return;
        }
        removeTimeOutRunnable();
        if (mDelayCheckView != null) {
            mDelayCheckView.showAnimStep(isSuccess ? 2 : 3);
        }
        if (isSuccess) {
            // Requires the handler passed to the constructor to be non-null. Posted with this
            // helper as token, so closing or restarting the check removes it.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (mDelayCheckView != null) {
                        mDelayCheckView.showAnimStep(4);
                    }
                    sendCheckCompletedMsg();
                }
            }, this, SystemClock.uptimeMillis() + SEND_CHECK_COMPLETED_TIME);
        }
    }


    /**
     * Posted with this helper as token, so a close or restart within that second drops the
     * message.
     */
    private void sendCheckCompletedMsg() {
        if (mHandler != null) {
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (mEventListener != null) {
                        mEventListener.sendWebViewMsg(getCheckCompletedMsg());
                    }
                    hideDelayView();
                }
            }, this, SystemClock.uptimeMillis() + 1000);
        }
    }

    /**
     * Produces {"api":"finishDelayCheck","content":{}}.
     */
    private String getCheckCompletedMsg() {
        JSONObject data = new JSONObject();
        try {
            data.put("api", "finishDelayCheck");
            JSONObject content = new JSONObject();
            data.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data.toString();
    }


    private void sendCheckFailStep() {
        if (mDelayCheckView != null) {
            mDelayCheckView.showAnimStep(3);
        }
    }


    private boolean isShowing() {
        return isShow;
    }


    /**
     * Implemented by the host: it reports socket status, runs each round, finishes tuning,
     * forwards messages to the web view and hears cancels.
     */
    public interface OnEventListener {
        SocketStatus getWebSocketStatus();

        void goStartTune(JSONObject json);

        void toFinishTune();

        void sendWebViewMsg(String msg);

        void onCancelCheck();
    }
}
