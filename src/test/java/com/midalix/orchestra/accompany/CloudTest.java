/*
 * Robolectric tests for the page's cloud commands. `open()` starts the screen. `call` and
 * `page.post` send named messages. `page.await` and `posted` read what the page is sent back.
 * `RobolectricHost.run` lets playback time pass. The MIDI test takes one song through loading,
 * play, pause, seek, track volumes, part switching, a speed change and destroy, and checks the
 * `MidiPlayerUtils` singleton between steps. The other two check the metronome precount dialog and
 * pitch follow.
 */
package com.midalix.orchestra.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.jinmingyunle.midiplaylib.MidiPlayerUtils;
import com.midalix.orchestra.accompany.web.AccompanyFragment;
import com.midalix.orchestra.accompany.web.AccompanyActivity;

import org.json.JSONObject;
import org.junit.Test;

import example.RobolectricHost;

/** Cloud MIDI playback, metronome precount, pitch follow. */
public class CloudTest extends AccompanyTestBase {

    @Test
    public void midiPlayback() {
        open();
        // The MIDI file is served by the local media server the base class provides.
        String midi = media.url() + "song.mid";
        // The detail gives a 2000 ms song at speed 120. Its reply content echoes the duration as
        // midiDuration and returns the MIDI URL percent-encoded.
        JSONObject detail = call("cloudDetail", "{\"midi\":\"" + midi + "\",\"duration\":2000,\"originalSpeed\":120,\"interval\":100}")
                .optJSONObject("content");
        assertEquals(2000, detail.optLong("midiDuration"));
        assertEquals("http%3A%2F%2F127.0.0.1%3A" + media.url().split(":")[2].replace("/", "%2F") + "song.mid", detail.optString("midi"));
        MidiPlayerUtils player = MidiPlayerUtils.getInstance();

        call("cloudPlay", "{\"songID\":\"s1\",\"speed\":120,\"startTime\":0}");
        RobolectricHost.run(500);
        // The progress message is named "cloudTimeUpdae" as the page expects; its first reported
        // position is kept for comparison.
        long first = page.await("cloudTimeUpdae", 2000).optJSONObject("content").optLong("currentTime");
        // the loading overlay leaves the playback progress going
        call("cloudLoading", "{\"show\":true}");
        // Updates received so far are counted before time advances, so any new ones after the
        // overlay can be detected.
        int updates = posted("cloudTimeUpdae").size();
        RobolectricHost.run(300);
        assertTrue(posted("cloudTimeUpdae").size() > updates);
        assertTrue(posted("cloudTimeUpdae").get(posted("cloudTimeUpdae").size() - 1).optJSONObject("content").optLong("currentTime") > first);
        // Suspending replies with the position, which must be past 300 ms after 800 ms of run
        // time.
        assertTrue(call("cloudSuspend", "{\"songID\":\"s1\"}").optJSONObject("content").optLong("currentTime") > 300);
        assertEquals("suspend", call("cloudGetMediaStatus", "{}").optJSONObject("content").optString("status"));

        call("cloudSetCurrentTime", "{\"currentTime\":1000}");
        // The seek lands on 1000 ms within a 20 ms tolerance.
        assertEquals(1000, player.getCurrentPosition(), 20);
        call("cloudVolume", "{\"activeMidiId\":1,\"activeMidiVolume\":50}");
        // The volume is given in percent, so 50 becomes 0.5 on track 1.
        assertEquals(0.5f, player.getTrackVolume(1), 0.001);
        // The switch is posted rather than called, so 50 ms of run time lets it take effect.
        // Switching to the Violin part sets track 0 to 0.7 and silences track 1.
        page.post(msg("cloudSwitch", "{\"parts\":[\"Violin\"]}"));
        RobolectricHost.run(50);
        assertEquals(0.7f, player.getTrackVolume(0), 0.001);
        assertEquals(0f, player.getTrackVolume(1), 0.001);

        call("cloudChangeSpeed", "{\"speed\":240}");
        // Wall-clock time is taken just before resuming, to measure how long the rest of the song
        // takes.
        long resumed = System.currentTimeMillis();
        call("cloudPlay", "{\"songID\":\"s1\",\"speed\":240,\"startTime\":1000}");
        assertEquals("play", call("cloudGetMediaStatus", "{}").optJSONObject("content").optString("status"));
        assertEquals("s1", page.await("cloudplayed", 3000).optJSONObject("content").optString("songID"));
        // the last second at double speed takes half a second
        assertTrue(System.currentTimeMillis() - resumed < 1000);

        call("cloudDestroy", "{}");
        // After destroy the shared player has stopped.
        assertFalse(player.isPlaying());
    }

    /**
     * Finds the accompany fragment by its tag, then the child dialog tagged "CommonDialog"; null
     * when no such dialog is attached.
     */
    private DialogFragment precountDialog() {
        AccompanyFragment fragment = (AccompanyFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AccompanyActivity.FRAGMENT_TAG);
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("CommonDialog");
    }

    /** the precount plays on its own thread (Robolectric's SystemClock.sleep does not wait) */
    @Test
    public void metronomePrecountFinishesOrIsCancelled() {
        open();
        page.post(msg("cloudMetronome", "{\"numerator\":6,\"denominator\":8}"));
        // Running exactly one main-looper task shows the dialog while the precount is still going,
        // before the finish is awaited.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(precountDialog().getDialog().isShowing());
        assertEquals("finish", page.await("cloudMetronome", 3000).optJSONObject("content").optString("status"));

        page.post(msg("cloudMetronome", "{\"numerator\":2,\"denominator\":4,\"repeat\":1}"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(precountDialog().getDialog().isShowing());
        assertEquals("finish", page.await("cloudMetronome", 2000).optJSONObject("content").optString("status"));
        // Once finished, the dialog is gone or no longer added.
        assertFalse(precountDialog() != null && precountDialog().isAdded());

        page.post(msg("cloudMetronome", "{\"numerator\":3,\"repeat\":2}"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Clicking the precount image cancels the count in progress.
        precountDialog().getDialog().findViewById(R.id.iv_dialog_student_precount).performClick();
        assertEquals("cancel", page.await("cloudMetronome", 1000).optJSONObject("content").optString("status"));
        RobolectricHost.run(200);
        // Waiting 200 ms more still leaves exactly three metronome messages: two finishes and one
        // cancel, so the cancelled count posts no late finish.
        assertEquals(3, posted("cloudMetronome").size());
    }

    @Test
    public void pitchFollowReportsTheFrequency() {
        open();
        // The simulated instrument plays 440 Hz; it is reset to 0 afterwards so other tests hear
        // nothing.
        RobolectricHost.instrumentHz = 440;
        call("cloudToggleFollow", "{\"state\":\"start\"}");
        // The reported frequency must be within 5 Hz of the played tone.
        assertEquals(440, page.await("cloudFollowTime", 4000).optJSONObject("content").optDouble("frequency"), 5);
        call("cloudToggleFollow", "{\"state\":\"stop\"}");
        RobolectricHost.instrumentHz = 0;
    }
}
