/*
 * Records microphone PCM into a file on a background thread, where PullTransport reads from
 * AudioRecord and writes to a buffered stream. startRecording first stops any running recording,
 * then truncates the file, writes headerSize zero bytes, creates the AudioRecord and starts
 * pulling. pause and resume stop and restart only the pulling thread, while stopRecording releases
 * the recorder, closes the file and reports the data length to onFileClosed. Subclasses reserve a
 * header through headerSize and fill it in onFileClosed. The state-changing methods are
 * synchronized on the recorder, so they don't interleave.
 */
package com.midalix.orchestra.accompany.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioRecord;

import com.midalix.orchestra.accompany.utils.ALOG;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 麦克风录音到文件：AudioRecord 在独立线程上由 PullTransport 拉取。
 * startRecording 重写文件（停止后可再次开始），pause/resume 保持文件打开继续追加。
 */
public class BaseDataRecorder implements Recorder {
    private static final String TAG = "Recorder";

    protected final File file;
    protected final AudioRecordConfig config;
    private final PullTransport pullTransport;
    private final int bufferSizeInBytes;

    private AudioRecord audioRecord;
    private OutputStream outputStream;
    private Thread recordThread;

    public BaseDataRecorder(File file, AudioRecordConfig config, PullTransport pullTransport) {
        this.file = file;
        this.config = config;
        this.pullTransport = pullTransport;
        // When the platform minimum is below 20 ms of audio, the buffer becomes 88.2 * 20 = 1764
        // bytes; a negative error code from getMinBufferSize falls to the same floor.
        int minBufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), config.getChannelConfig(), config.getAudioEncoding());
        // at least 20 ms of audio per read
        this.bufferSizeInBytes = Math.max(minBufferSize, (int) (config.bytesPerMillisecond() * 20));
    }

    /**
     * 文件开头预留的字节数（WAV 头）
     */
    protected int headerSize() {
        return 0;
    }

    /**
     * 文件关闭后调用，dataLength 为录音数据的字节数
     */
    protected void onFileClosed(long dataLength) throws IOException {
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void startRecording(Context context) {
        stopRecording();
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // Reserves headerSize zero bytes (none in this class); stopRecording counts the data
            // length past them.
            outputStream.write(new byte[headerSize()]);
            audioRecord = new AudioRecord(config.getAudioSource(), config.getSampleRate(),
                    config.getChannelConfig(), config.getAudioEncoding(), bufferSizeInBytes);
        } catch (IOException e) {
            throw new IllegalStateException("can not record to " + file, e);
        }
        startPulling();
    }

    private void startPulling() {
        // The recorder and stream are copied into locals so the thread keeps using these even
        // after stopRecording clears the fields.
        final AudioRecord record = audioRecord;
        final OutputStream out = outputStream;
        record.startRecording();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException from pulling ends the thread and is only logged; the recorder
                    // fields stay set until stopRecording.
                    pullTransport.startPoolingAndWriting(record, bufferSizeInBytes, out);
                } catch (IOException e) {
                    ALOG.i(TAG, "recording stopped: " + e.getMessage());
                }
            }
        }, "AccompanyRecorder");
        recordThread.start();
    }

    /**
     * 停止拉取并等待录音线程结束；录音线程自身调用时不等待
     */
    private void stopPulling() {
        pullTransport.stop();
        Thread thread = recordThread;
        recordThread = null;
        // A thread joining itself would never finish, so the recording thread skips the wait;
        // other callers wait at most 2 seconds.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Only a recorder still recording is stopped; after a pause it stays created but stopped,
        // and startPulling starts it again on resume.
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
    }

    @Override
    public synchronized void stopRecording() {
        if (audioRecord == null) {
            return;
        }
        stopPulling();
        // Release comes after stopPulling has waited for the thread, up to its 2-second limit.
        audioRecord.release();
        audioRecord = null;
        try {
            outputStream.close();
            // The data length is the file size minus the reserved header, e.g. 88200 bytes for one
            // second at the default settings; a failure here is only logged.
            onFileClosed(file.length() - headerSize());
        } catch (IOException e) {
            ALOG.i(TAG, "close record file failed: " + e.getMessage());
        }
        outputStream = null;
    }

    @Override
    public synchronized void pauseRecording() {
        // A set recordThread marks pulling as running, so a second pause does nothing.
        if (audioRecord != null && recordThread != null) {
            stopPulling();
        }
    }

    @Override
    public synchronized void resumeRecording(Context context) {
        // Resuming needs a recorder that exists and is paused; after stopRecording audioRecord is
        // null and this does nothing, otherwise writing continues into the same open file.
        if (audioRecord != null && recordThread == null) {
            startPulling();
        }
    }

    /**
     * 一次读取缓冲的音频时长（毫秒），第一块数据到达前录音器已缓冲这么久
     */
    @Override
    public float getBufferDuration() {
        // With the 1764-byte floor this is 1764 / 88.2 = 20 ms; a larger platform minimum gives a
        // longer duration.
        return bufferSizeInBytes / config.bytesPerMillisecond();
    }
}
