/*
 * Each constant pairs a fixed machine key, returned by getType, with a readable reason, returned
 * by getReason; both are set once by the constructor.
 */
package com.midalix.orchestra.accompany.common;

/**
 * 异常反馈类型, 返回给H5
 *
 */
public enum AccompanyError {
    /**
     * 播放出现异常中断
     */
    PLAYERROR("playError", "播放出现异常中断"),
    /**
     * App退到后台
     */
    ENTERBACKGROUND("enterBackground", "App退到后台"),
    /**
     * socket连接断开
     */
    SOCKETERROR("socketError", "socket连接断开"),
    /**
     * 录音异常
     */
    RECORDERROR("recordError", "录音异常");

    /**
     * Not declared final, but nothing in this enum changes it after the constructor runs.
     */
    private String type;
    private String reason;

    AccompanyError(String type, String reason) {
        this.type = type;
        this.reason = reason;
    }

    public String getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }
}
