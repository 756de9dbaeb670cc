/*
 * Stand-in for the MIDI player library (com.jinmingyunle.midiplaylib), which no registry here
 * serves. A MIDI player is a renderer, so this one makes no sound: it reads the file with the JDK's
 * javax.sound.midi and keeps time with a Sequencer that is connected to no synthesizer. Lengths,
 * ticks and track names come from the file, the position moves with time and speed, volumes are
 * kept per track (0 mutes the track), and the end of the sequence calls onComplete.
 * Positions and lengths are in milliseconds, ticks in MIDI ticks.
 */
package com.jinmingyunle.midiplaylib;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Track;

public class MidiPlayerUtils {
    private static final int META_TRACK_NAME = 0x03;
    private static final int META_END_OF_TRACK = 0x2F;
    private static final float DEFAULT_VOLUME = 1f;

    private static final MidiPlayerUtils instance = new MidiPlayerUtils();

    /**
     * length of the loaded file in ms
     */
    public long midiTotalTime;

    private Sequencer sequencer;
    private Sequence sequence;
    private final List<String> trackNames = new ArrayList<>();
    private float[] trackVolumes = new float[0];
    private boolean paused;
    private Callback onComplete;

    public interface Callback {
        void call(Object arg);
    }

    public static MidiPlayerUtils getInstance() {
        return instance;
    }

    /**
     * a file that can't be read leaves the player empty (length 0)
     */
    public synchronized void init(Context context, String path) {
        destroy();
        try {
            sequence = MidiSystem.getSequence(new File(path));
            sequencer = MidiSystem.getSequencer(false);
            sequencer.open();
            sequencer.setSequence(sequence);
        } catch (Exception e) {
            e.printStackTrace();
            destroy();
            return;
        }
        sequencer.addMetaEventListener(message -> {
            if (message.getType() == META_END_OF_TRACK) {
                Callback callback;
                synchronized (this) {
                    paused = false;
                    callback = onComplete;
                }
                if (callback != null) {
                    callback.call(null);
                }
            }
        });
        midiTotalTime = sequence.getMicrosecondLength() / 1000;
        Track[] tracks = sequence.getTracks();
        trackVolumes = new float[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            trackNames.add(readTrackName(tracks[i], i));
            trackVolumes[i] = DEFAULT_VOLUME;
        }
    }

    private static String readTrackName(Track track, int index) {
        for (int i = 0; i < track.size(); i++) {
            MidiEvent event = track.get(i);
            if (event.getMessage() instanceof MetaMessage) {
                MetaMessage meta = (MetaMessage) event.getMessage();
                if (meta.getType() == META_TRACK_NAME) {
                    return new String(meta.getData()).trim();
                }
            }
        }
        return "Track " + index;
    }

    /**
     * plays from startPosition (ms) at speedFactor; hertz is the tuning of A4, which a renderer uses
     */
    public synchronized void playSound(int startPosition, float speedFactor, int hertz, Callback onStart, Callback onComplete) {
        if (sequencer == null) {
            return;
        }
        this.onComplete = onComplete;
        sequencer.stop();
        sequencer.setMicrosecondPosition(startPosition * 1000L);
        sequencer.setTempoFactor(speedFactor);
        sequencer.start();
        paused = false;
        if (onStart != null) {
            onStart.call(null);
        }
    }

    public synchronized void pausePlay() {
        if (sequencer != null && sequencer.isRunning()) {
            sequencer.stop();
            paused = true;
        }
    }

    public synchronized void resumePlay(int position) {
        if (sequencer != null && paused) {
            sequencer.setMicrosecondPosition(position * 1000L);
            sequencer.start();
            paused = false;
        }
    }

    public synchronized void stopPlay() {
        if (sequencer != null) {
            sequencer.stop();
            sequencer.setMicrosecondPosition(0);
        }
        paused = false;
    }

    public synchronized void destroy() {
        if (sequencer != null) {
            sequencer.stop();
            sequencer.close();
        }
        sequencer = null;
        sequence = null;
        midiTotalTime = 0;
        trackNames.clear();
        trackVolumes = new float[0];
        paused = false;
        onComplete = null;
    }

    public synchronized void seekTo(int position) {
        if (sequencer != null) {
            sequencer.setMicrosecondPosition(position * 1000L);
        }
    }

    public synchronized void setSpeed(float speedFactor) {
        if (sequencer != null) {
            sequencer.setTempoFactor(speedFactor);
        }
    }

    public synchronized boolean isPlaying() {
        return sequencer != null && sequencer.isRunning();
    }

    public synchronized boolean isPause() {
        return paused;
    }

    public synchronized boolean isStop() {
        return !isPlaying() && !paused;
    }

    public synchronized int getCurrentPosition() {
        return sequencer == null ? 0 : (int) (sequencer.getMicrosecondPosition() / 1000);
    }

    public synchronized int getTotalLength() {
        return (int) midiTotalTime;
    }

    public synchronized double getTotalLength2Second() {
        return sequence == null ? 0 : sequence.getMicrosecondLength() / 1_000_000d;
    }

    public synchronized int getCurrentTICK() {
        return sequencer == null ? 0 : (int) sequencer.getTickPosition();
    }

    public synchronized int getTotalTICK() {
        return sequence == null ? 0 : (int) sequence.getTickLength();
    }

    public synchronized List<String> getMidiTracks() {
        return new ArrayList<>(trackNames);
    }

    public synchronized void setTrackVolume(int index, float volume) {
        if (index < 0 || index >= trackVolumes.length) {
            return;
        }
        trackVolumes[index] = volume;
        if (sequencer != null) {
            sequencer.setTrackMute(index, volume <= 0);
        }
    }

    public synchronized void setTrackVolumeByName(String name, float volume) {
        int index = trackNames.indexOf(name);
        if (index >= 0) {
            setTrackVolume(index, volume);
        }
    }

    /**
     * the id of a track is its index in the file
     */
    public synchronized void setTrackVolumeById(int id, float volume) {
        setTrackVolume(id, volume);
    }

    public synchronized float getTrackVolume(int index) {
        return index >= 0 && index < trackVolumes.length ? trackVolumes[index] : 0;
    }
}
