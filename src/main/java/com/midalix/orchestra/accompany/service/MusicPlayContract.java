/*
 * Callbacks that MusicService reports its player events to; there, each event call is followed by
 * onPlay with the new playing state.
 */
package com.midalix.orchestra.accompany.service;

public interface MusicPlayContract {
    /**
     * 缓冲完成
     */
    void setOnPreparedListener();
    /**
     * 发生错误
     */
    void setOnErrorListener();
    /**
     * 音乐播完后调用
     */
    void setOnCompletionListener();
    /**
     *  暂停音乐
     */
    void setOnPauseListener();

    /**
     *
     * @param play 停止或播放音乐
     */
    void onPlay(boolean play);
}
