/*
 * Copies the first length bytes of a read buffer so the caller can reuse that buffer.
 */
package com.midalix.orchestra.accompany.recorder;

import java.util.Arrays;

/**
 * 一次读到的 PCM 数据
 */
public class AudioChunk {
    private final byte[] bytes;

    public AudioChunk(byte[] buffer, int length) {
        this.bytes = Arrays.copyOf(buffer, length);
    }

    public byte[] toBytes() {
        return bytes;
    }
}
