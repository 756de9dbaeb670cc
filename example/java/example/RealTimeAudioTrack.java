package example;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's speaker: Robolectric's AudioTrack reports every written frame as played at once;
 * this one plays written frames in real time, so players see their position move as on a device,
 * and it tells the microphone (RobolectricHost.feedMicrophone) when it sounds.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
    /** System.nanoTime() when the last track began to sound and when it went quiet; -1: never */
    static volatile long soundingSince = -1;
    static volatile long quietSince = -1;

    @RealObject
    private AudioTrack track;
    private double playedFrames;
    private long lastUpdate = -1;

    @Implementation
    @Override
    protected void play() {
        super.play();
        lastUpdate = System.nanoTime();
    }

    @Implementation
    protected void native_pause() {
        halt();
    }

    /** a stopped track plays out what was written, then goes quiet */
    @Implementation
    protected void native_stop() {
        update();
        if (playedFrames > 0) {
            double left = super.getPlaybackHeadPosition() - playedFrames;
            quietSince = System.nanoTime() + (long) (left * 1e9 / track.getSampleRate());
        }
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        playedFrames = 0;
    }

    private void halt() {
        update();
        lastUpdate = -1;
        if (playedFrames > 0) {
            quietSince = System.nanoTime();
        }
    }

    /** frames play at the sample rate while there are written frames left */
    private synchronized void update() {
        if (lastUpdate < 0) {
            return;
        }
        long now = System.nanoTime();
        double written = super.getPlaybackHeadPosition();
        double played = Math.min(written, playedFrames + (now - lastUpdate) * track.getSampleRate() / 1e9);
        if (playedFrames == 0 && played > 0) {
            soundingSince = now - (long) (played * 1e9 / track.getSampleRate());
        }
        playedFrames = Math.max(playedFrames, played);
        lastUpdate = now;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        update();
        return (int) playedFrames;
    }
}
