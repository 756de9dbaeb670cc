/*
 * Headset plug receiver for PlayMusicService that keeps the base HeadsetPlugReceiver behaviour and
 * adds a log line for each plug change.
 */
package com.midalix.orchestra.accompany.service;

import com.midalix.orchestra.accompany.receiver.HeadsetPlugReceiver;
import com.midalix.orchestra.accompany.utils.ALOG;

/**
 * PlayMusicService 的耳机插拔广播：与 HeadsetPlugReceiver 同样记录有线耳机状态
 */
public class PlayMusicReceiver extends HeadsetPlugReceiver {

    public PlayMusicReceiver() {
        // Logs the extra text followed by "接入" when connected or "移除" when removed.
        super((isConnected, extra) -> ALOG.i("PlayMusicReceiver", extra + (isConnected ? " 接入" : " 移除")));
    }
}
