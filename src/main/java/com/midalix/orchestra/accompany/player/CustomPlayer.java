/*
 * Wraps an Android MediaPlayer that plays one source at a time and reacts to its own prepare,
 * completion and error callbacks. Each play() resets the player, sets the source and prepares
 * asynchronously. onPrepared() then marks the player prepared and calls start(), which starts
 * playback, applies mute or full volume, and on the first start seeks to any preset offset. The
 * hasPrepared flag gates start, pause and seek, and isStoped keeps a late onPrepared from
 * restarting a stopped player. A released player is rebuilt by the next play().
 */
package com.midalix.orchestra.accompany.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.midalix.orchestra.accompany.utils.ALOG;

import java.io.IOException;

/**
 * 播放引擎
 */

public class CustomPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public static final String TAG = "CustomPlayer";
    MediaPlayer mPlayer;
    private Context mContext;
    private boolean isStoped = false;
    private boolean isNeedMute = false;
    /**
     * Start offset in milliseconds used only on the first start; only values above 0 cause a seek.
     */
    private int prepareSeekPosition = -1;
    private boolean hasPrepared;
    private boolean isSeekCompleted;

    public CustomPlayer() {
        initPlayer();
    }

    /**
     * 初始化
     *
     */
    private void initPlayer() {
        if (null == mPlayer) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(this);
        }
    }

    /**
     * This replaces the class's own onCompletion handler, so hasPrepared is no longer cleared at
     * the end; a player rebuilt after release() gets the class's handler back.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(listener);
        }
    }

    /**
     * 播放
     *
     * @param uri 地址
     */
    public void play(Context context, Uri uri) {
        // Unlike the other overload, this leaves isNeedMute at its last value.
        hasPrepared = false;
        isStoped = false;
        isSeekCompleted = false;
        initPlayer();
        try {
            // reset() returns the player to the idle state so a new data source can be set on a
            // reused player.
            mPlayer.reset();
            mPlayer.setDataSource(context, uri);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play(boolean isNeedMute, String source) {
        hasPrepared = false;
        isStoped = false;
        isSeekCompleted = false;
        this.isNeedMute = isNeedMute;
        initPlayer();
        try {
            mPlayer.reset();
            mPlayer.setDataSource(source);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public int getPrepareSeekPosition() {
        return prepareSeekPosition;
    }

    /**
     * With prepareSeekPosition 30000 and a position of 45000 this gives 15000; with -1 it returns
     * the position.
     */
    public int getExceptTargetPos(int currentPosition) {
        //初始化设置了要开始的时间
        return getPrepareSeekPosition() != -1 ? currentPosition - getPrepareSeekPosition() : currentPosition;
    }

    public void setPrepareSeekPosition(int prepareSeekPosition) {
        this.prepareSeekPosition = prepareSeekPosition;
    }

    /**
     * Returns -1 once the player has been released.
     */
    public int getCurrentPosition() {
        if (null != mPlayer) {
            return mPlayer.getCurrentPosition();
        }
        return -1;
    }

    public int getDuration() {
        if (null != mPlayer) {
            return mPlayer.getDuration();
        }
        return -1;
    }

    /**
     * 开始
     */
    public void start() {
        if (isStoped){
            return;
        }
        // Calls before onPrepared are ignored; onPrepared calls this again once preparation ends.
        if (null != mPlayer && hasPrepared) {
            mPlayer.start();
            setVolume(isNeedMute ? 0.0f : 1.0f);
            //如果有就的会添加先跳转
            // Only the first start of an item seeks; a resume after pause goes on from there.
            if (prepareSeekPosition > 0 && !isSeekCompleted) {
                seekTo(prepareSeekPosition);
                isSeekCompleted = true;
            }
        }

    }

    public void setVolume(float volume) {
        if (null != mPlayer) {
            ALOG.i("setVolume:" + volume+"hasPrepared:"+hasPrepared);
            mPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (null != mPlayer && hasPrepared) {
            mPlayer.pause();
        }
    }

    /**
     * 跳转快进度
     *
     * @param position 进度
     */
    public void seekTo(int position) {
        // Dropped silently until the player is prepared, which is why start() does the offset seek
        // only after preparing.
        if (null != mPlayer && hasPrepared) {
            mPlayer.seekTo(position);
        }
    }

    /**
     * 设置SurfaceHolder
     *
     * @param surfaceHolder 持有者
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (null != mPlayer) {
            mPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (mPlayer == null) {
            return;
        }
        // Clearing the offset means the next item starts from 0 unless setPrepareSeekPosition is
        // called again.
        prepareSeekPosition = -1;
        isStoped = true;
        hasPrepared = false;
        Log.i(TAG, "player to stop:" + hasPrepared + "-thread:" + Thread.currentThread().getName());
        mPlayer.stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        hasPrepared = true;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        hasPrepared = false;
        ALOG.i(TAG, "onCompletion");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hasPrepared = false;
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    public void setSpeed(float speed) {
        Log.i(TAG, "setSpeed:" + speed);
        try {
            if (mPlayer != null) {
                // Clamped to 0.3 to 5, so 8 becomes 5 and 0.1 becomes 0.3; below API 23 the speed
                // is not applied.
                if (speed > 5.00) {
                    speed = 5f;
                }
                if (speed < 0.3) {
                    speed = 0.3f;
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    PlaybackParams playbackParams = null;
                    playbackParams = mPlayer.getPlaybackParams();
                    playbackParams.setSpeed(speed);
                    mPlayer.setPlaybackParams(playbackParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAudioEffect() {
    }

    public void release() {
        hasPrepared = false;
        isStoped=true;
        // After this, play() builds a new MediaPlayer through initPlayer().
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }


}
