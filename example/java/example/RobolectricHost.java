package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What a device gives the host app, played under Robolectric: granted permissions, a microphone,
 * and time passing on the main looper.
 */
public final class RobolectricHost {
    public static final int SAMPLE_RATE = 44100;
    /** an instrument played to the microphone, 0 for none */
    public static volatile int instrumentHz;

    private RobolectricHost() {
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * every AudioRecord hears a tone of hz while the speaker (RealTimeAudioTrack) sounds, latencyMs
     * after it, and the instrument (instrumentHz) all the time: 16-bit mono PCM at 44100 Hz, each
     * read returning when its audio has passed
     */
    public static void feedMicrophone(int hz, long latencyMs) {
        instrumentHz = 0;
        RealTimeAudioTrack.soundingSince = -1;
        RealTimeAudioTrack.quietSince = -1;
        long latencyNanos = latencyMs * 1_000_000;
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            private long startNanos = -1;
            private long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                if (startNanos < 0) {
                    startNanos = System.nanoTime();
                }
                int count = size / 2;
                long waitMs = ((samples + count) * 1_000_000_000L / SAMPLE_RATE - (System.nanoTime() - startNanos)) / 1_000_000;
                if (waitMs > 0) {
                    try {
                        Thread.sleep(waitMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return 0;
                    }
                }
                long since = RealTimeAudioTrack.soundingSince;
                long quiet = RealTimeAudioTrack.quietSince;
                for (int i = 0; i < count; i++, samples++) {
                    long at = startNanos + samples * 1_000_000_000L / SAMPLE_RATE;
                    boolean heard = since >= 0 && at >= since + latencyNanos && (quiet < since || at < quiet + latencyNanos);
                    int toneHz = heard ? hz : instrumentHz;
                    short value = toneHz > 0 ? (short) (0.5 * Short.MAX_VALUE * Math.sin(2 * Math.PI * toneHz * samples / SAMPLE_RATE)) : 0;
                    data[offset + 2 * i] = (byte) value;
                    data[offset + 2 * i + 1] = (byte) (value >> 8);
                }
                return count * 2;
            }
        });
    }

    /** lets ms of real time pass, running the main looper along with it */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
