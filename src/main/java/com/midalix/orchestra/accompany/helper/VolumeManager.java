/*
 * Reads the maximum volume and sets the current volume of the music stream through the system
 * AudioManager; setCurrentMusicVolume passes no flags, so no volume UI is shown.
 */
package com.midalix.orchestra.accompany.helper;

import android.content.Context;
import android.media.AudioManager;

/**
 * 媒体音量
 */
public class VolumeManager {
    private final AudioManager mAudioManager;

    public VolumeManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxMusicVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setCurrentMusicVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
