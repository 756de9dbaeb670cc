/*
 * Plays one audio source at a time through a single shared MediaPlayer, controlled by clients
 * through the MyBinder they get when binding. startPlaying creates the player and its listeners on
 * first use, then resets it, loads the source and prepares it; playback starts in the prepared
 * listener. onPlay pauses or resumes the current path and restarts for any other path. stopPlaying
 * and onDestroy release the player, so the next start builds a new one. Events go to whatever
 * MusicPlayContract is registered when they fire.
 */
package com.midalix.orchestra.accompany.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * 播放背景音乐的service
 */
public class MusicService extends Service {
    /**
     * Null before the first start and after stopPlaying or onDestroy; while null, the binder
     * getters report 0 or not playing.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Source of the last startPlaying, or "" if it could not be opened. onPlay compares against it
     * to choose between toggling and restarting.
     */
    public String path = "";
    /**
     * Set through setCallback and may be null, in which case events are dropped.
     */
    MusicPlayContract contract;
    /**
     * Read only by startPlaying, so a change takes effect on the next start (API 23 and up), not
     * on audio already playing.
     */
    private PlaybackParams playParam;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all of them act on this service's one player, path and
        // callback.
        return new MyBinder();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("服务", "准备播放音乐");
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 自定义IBinder类，暴露出一些能够控制音乐和获取当前播放进度的接口
     */
    public class MyBinder extends Binder {

        public boolean isPlaying() {
            return null == mMediaPlayer ? false : mMediaPlayer.isPlaying();
        }

        public void setPlayParam(PlaybackParams playParam) {
            MusicService.this.playParam = playParam;
        }

        public void onPlay(boolean isPlaying, String musicPath) {
            // For the same path, isPlaying is the caller's own view of the state: true pauses,
            // false resumes, or reopens if the player was released. For example, with path "a"
            // loaded, onPlay(false, "a") resumes and onPlay(true, "b") starts "b".
            if (path.equals(musicPath)) {
                if (!isPlaying) {
                    if (mMediaPlayer == null) {
                        startPlaying(musicPath);
                    } else {
                        resumePlaying();
                    }
                } else {
                    pausePlaying();
                }
            } else {
                startPlaying(musicPath);
            }
        }

        public void startPlaying(String musicPath) {
            // Recorded before opening so that onPlay treats this source as current.
            path = musicPath;
            try {
                // Listeners are attached only when the player is built; later starts reuse them.
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnPreparedListener(mp -> {
                        mp.start();
                        if (contract != null) {
                            contract.setOnPreparedListener();
                            contract.onPlay(true);
                        }
                    });

                    mMediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                        //出现了未知错误
                        if (contract != null) {
                            contract.setOnErrorListener();
                            contract.onPlay(false);
                        }
                        // Returning false makes MediaPlayer also call the completion listener, so
                        // the callback can get both an error and a completion event.
                        return false;
                    });


                    mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                        //播放完成
                        if (contract != null) {
                            contract.setOnCompletionListener();
                            contract.onPlay(false);
                        }
                    });
                }

                // Reset returns a reused player to the idle state that setDataSource requires.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(musicPath);
                // Params are applied before prepare; a failure there is logged and loading goes on
                // without them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && playParam != null) {
                    try {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.setPlaybackParams(playParam);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Loads synchronously on the calling thread; audio only begins in the prepared
                // listener.
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // Not opened: the next onPlay with this path tries to open it again.
                path = "";
                if (contract != null) {
                    contract.setOnErrorListener();
                    contract.onPlay(false);
                }
            }
        }

        public void resumePlaying() {
            //继续播放音乐
            if (mMediaPlayer != null) {
                // Resumes from the paused position and reports the same prepared event as a fresh
                // start.
                mMediaPlayer.start();
                if (contract != null) {
                    contract.setOnPreparedListener();
                    contract.onPlay(true);
                }
            }
        }

        public void stopPlaying() {
            //停止播放
            if (mMediaPlayer == null) return;
            // A released player cannot be reused, so it is set to null. path is kept, so onPlay
            // with the same path reopens the source.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (contract != null) {
                contract.setOnCompletionListener();
                contract.onPlay(false);
            }
        }

        public void pausePlaying() {
            //暂停播放
            if (null != mMediaPlayer) {
                mMediaPlayer.pause();

                if (null != contract) {
                    contract.setOnPauseListener();
                    contract.onPlay(false);
                }
            }

        }

        /**
         * Both getters return milliseconds, or 0 when no player exists.
         */
        public int getDuration() {
            //当前音乐总进度
            return null == mMediaPlayer ? 0 : mMediaPlayer.getDuration();
        }

        public int getCurrenPostion() {
            //当前播放的进度
            return null == mMediaPlayer ? 0 : mMediaPlayer.getCurrentPosition();
        }

        public void seekTo(int msec) {
            //把当前播放进度调转到指定位置
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(msec);
            }
        }

        /**
         * Listeners read the field when events fire, so a later call redirects events; null stops
         * delivery.
         */
        public void setCallback(MusicPlayContract callback) {
            contract = callback;
        }
    }
}
