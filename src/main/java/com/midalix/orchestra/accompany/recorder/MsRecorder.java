/*
 * Builds recorders that write captured audio to a file: wav returns a WavRecorder, which relies on
 * PcmRecorder for the recording itself and adds the WAV framing. WavRecorder reports a 44-byte
 * header size and, once the file is closed, writes the RIFF/WAVE header over the start of that
 * file using the final data length.
 */
package com.midalix.orchestra.accompany.recorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音器工厂
 */
public final class MsRecorder {

    /**
     * Private because only the static factory methods are meant to be used.
     */
    private MsRecorder() {
    }

    /**
     * 录制为 WAV 文件的录音器
     */
    public static Recorder wav(File file, AudioRecordConfig config, PullTransport pullTransport) {
        return new WavRecorder(file, config, pullTransport);
    }

    /**
     * PCM 数据前加 44 字节的 RIFF/WAVE 头，停止时写入数据长度
     */
    static class WavRecorder extends PcmRecorder {
        static final int HEADER_SIZE = 44;

        WavRecorder(File file, AudioRecordConfig config, PullTransport pullTransport) {
            super(file, config, pullTransport);
        }

        @Override
        protected int headerSize() {
            return HEADER_SIZE;
        }

        @Override
        protected void onFileClosed(long dataLength) throws IOException {
            int channels = config.getChannels();
            int sampleRate = config.getSampleRate();
            int bitsPerSample = config.getBitsPerSample();
            // Bytes per sample frame across all channels, for example 2 channels of 16 bits give
            // 4.
            int blockAlign = channels * bitsPerSample / 8;
            // The file is reopened in read-write mode so the header can be written in place
            // without truncating the PCM data after it.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.seek(0);
                raf.writeBytes("RIFF");
                // RandomAccessFile writes big-endian and WAV fields are little-endian, hence every
                // reverseBytes; the RIFF size counts everything after its first 8 bytes, so 1000
                // data bytes give 1036.
                raf.writeInt(Integer.reverseBytes((int) (dataLength + HEADER_SIZE - 8)));
                raf.writeBytes("WAVEfmt ");
                // A fmt chunk body of 16 bytes followed by format tag 1, which marks uncompressed
                // PCM.
                raf.writeInt(Integer.reverseBytes(16));
                raf.writeShort(Short.reverseBytes((short) 1));
                raf.writeShort(Short.reverseBytes((short) channels));
                raf.writeInt(Integer.reverseBytes(sampleRate));
                // Byte rate is samples per second times frame size, for example 44100 × 4 =
                // 176400.
                raf.writeInt(Integer.reverseBytes(sampleRate * blockAlign));
                raf.writeShort(Short.reverseBytes((short) blockAlign));
                raf.writeShort(Short.reverseBytes((short) bitsPerSample));
                raf.writeBytes("data");
                raf.writeInt(Integer.reverseBytes((int) dataLength));
            }
        }
    }
}
