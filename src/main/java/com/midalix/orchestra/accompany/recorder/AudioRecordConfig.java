/*
 * Fixed microphone recording settings, exposed through getters for building an AudioRecord and for
 * size arithmetic.
 */
package com.midalix.orchestra.accompany.recorder;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * 录音参数。评测服务端按同一格式读取 PCM：16 位、单声道、44100 Hz、小端
 */
public class AudioRecordConfig {
    public static final int DEFAULT_SAMPLE_RATE = 44100;
    public static final int DEFAULT_CHANNELS = 1;
    public static final int DEFAULT_BITS_PER_SAMPLE = 16;

    /**
     * The fields are final with no setters, so every instance records from the microphone in the
     * same format.
     */
    private final int audioSource = MediaRecorder.AudioSource.MIC;
    private final int sampleRate = DEFAULT_SAMPLE_RATE;
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    public int getAudioSource() {
        return audioSource;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getAudioEncoding() {
        return audioEncoding;
    }

    public int getChannels() {
        return DEFAULT_CHANNELS;
    }

    public int getBitsPerSample() {
        return DEFAULT_BITS_PER_SAMPLE;
    }

    /**
     * 每毫秒的字节数
     */
    public float bytesPerMillisecond() {
        // 44100 samples a second times 1 channel times 2 bytes is 88200 bytes a second, so 88.2
        // bytes a millisecond; dividing by 1000f keeps the fraction.
        return sampleRate * getChannels() * (getBitsPerSample() / 8) / 1000f;
    }
}
