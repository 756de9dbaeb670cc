/*
 * Stand-in for TarsosDSP's Android input (be.tarsos.dsp.io.android), which no registry here serves;
 * TarsosDSP's core is served and used as it is. It builds a real AudioDispatcher over
 * android.media.AudioRecord: 16-bit mono little-endian PCM from the microphone.
 */
package be.tarsos.dsp.io.android;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

public class AudioDispatcherFactory {

    @SuppressLint("MissingPermission")
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A buffer smaller than the device minimum is raised to that minimum in this stub, whereas
        // TarsosDSP's factory throws IllegalArgumentException when the minimum is larger than the
        // requested buffer.
        int bufferSize = Math.max(minBufferSize, audioBufferSize * 2);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        audioRecord.startRecording();
        return new AudioDispatcher(new AudioRecordInputStream(audioRecord, format), audioBufferSize, bufferOverlap);
    }

    private static class AudioRecordInputStream implements TarsosDSPAudioInputStream {
        private final AudioRecord audioRecord;
        private final TarsosDSPAudioFormat format;

        AudioRecordInputStream(AudioRecord audioRecord, TarsosDSPAudioFormat format) {
            this.audioRecord = audioRecord;
            this.format = format;
        }

        @Override
        public long skip(long bytesToSkip) {
            byte[] buffer = new byte[(int) bytesToSkip];
            return Math.max(0, audioRecord.read(buffer, 0, buffer.length));
        }

        @Override
        public int read(byte[] b, int off, int len) {
            int read = audioRecord.read(b, off, len);
            return read < 0 ? -1 : read;
        }

        @Override
        public void close() {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
        }

        @Override
        public TarsosDSPAudioFormat getFormat() {
            return format;
        }

        @Override
        public long getFrameLength() {
            return -1;
        }
    }
}
