/*
 * Moves audio from an AudioRecord into an output stream block by block on the calling thread, and
 * can hand each block to a listener as well. Default keeps a volatile pulling flag:
 * startPoolingAndWriting sets it and loops, and stop, normally called from another thread, clears
 * it so the loop ends after the current read returns.
 */
package com.midalix.orchestra.accompany.recorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 从 AudioRecord 拉取数据写入文件，并把每一块交给监听者
 */
public interface PullTransport {

    /**
     * 在调用线程上循环读取，直到 stop 被调用或读取出错
     */
    void startPoolingAndWriting(AudioRecord audioRecord, int pullSizeInBytes, OutputStream outputStream) throws IOException;

    void stop();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    /**
     * The listener is optional; set it before starting, as the loop reads the field on every
     * block.
     */
    class Default implements PullTransport {
        private volatile boolean pulling;
        private OnAudioChunkPulledListener onAudioChunkPulledListener;

        public Default setOnAudioChunkPulledListener(OnAudioChunkPulledListener listener) {
            this.onAudioChunkPulledListener = listener;
            return this;
        }

        @Override
        public void startPoolingAndWriting(AudioRecord audioRecord, int pullSizeInBytes, OutputStream outputStream) throws IOException {
            // The flag is set here, so a stop that comes before this call has no effect and the
            // loop still runs.
            pulling = true;
            // One buffer of the requested size is reused for every read.
            byte[] buffer = new byte[pullSizeInBytes];
            while (pulling) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative count is an AudioRecord error code; it ends the loop by throwing,
                // with the code in the message.
                if (read < 0) {
                    throw new IOException("AudioRecord read error: " + read);
                }
                // Empty reads are skipped, and so is a block read after stop was called, so
                // nothing is written once stopping has begun.
                if (read == 0 || !pulling) {
                    continue;
                }
                outputStream.write(buffer, 0, read);
                if (onAudioChunkPulledListener != null) {
                    onAudioChunkPulledListener.onAudioChunkPulled(new AudioChunk(buffer, read));
                }
            }
        }

        @Override
        public void stop() {
            pulling = false;
        }
    }
}
