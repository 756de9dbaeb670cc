/*
 * Streams microphone audio through TarsosDSP's FFT_YIN pitch detector on its own thread and passes
 * each pitch in Hz to the listener from that thread. start builds a new dispatcher and thread on
 * each call. stop halts the dispatcher and interrupts the thread, and release does the same and
 * then drops the dispatcher.
 */
package com.midalix.orchestra.accompany.helper;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

public class MusicTunerHelper {

    private AudioDispatcher mDispatcher;
    private Thread mThread;
    private OnEventListener onEventListener;

    public MusicTunerHelper(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    public void start() {
        // Uses a 44100 Hz sample rate, 6144-sample buffers and no overlap; each buffer gives one
        // result, about 7 per second (44100 / 6144 ≈ 7.2).
        mDispatcher = AudioDispatcherFactory.fromDefaultMicrophone(44100, 6144, 0);
        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult res, AudioEvent e) {
                // TarsosDSP reports -1 when no pitch is found, and that value is passed on as is.
                final float pitchInHz = res.getPitch();
                if (onEventListener != null) {
                    onEventListener.onResult(pitchInHz);
                }
            }
        };
        // Sample rate and buffer size match the dispatcher's, which the detector needs to read
        // each buffer correctly.
        AudioProcessor p = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 44100, 6144, pdh);
        mDispatcher.addAudioProcessor(p);
        mThread = new Thread(mDispatcher, "Audio Dispatcher");
        mThread.start();
    }


    public void stop() {
        try {
            if (mDispatcher != null) {
                mDispatcher.stop();
            }

            if (mThread != null) {
                mThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        stop();
        if (mDispatcher != null) {
            mDispatcher = null;
        }
    }


    public interface OnEventListener {
        void onResult(float result);
    }


}
