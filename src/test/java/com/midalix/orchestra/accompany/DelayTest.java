/*
 * Tests for device-delay measurement. Tuning runs through `startTune`, `finishTune` and
 * `getDeviceDelay` against local tone files. The delay-check screen is tested both with a view
 * supplied by the host through `ExampleEvent` and with the default view. The rule that averages
 * samples is checked directly on an `AccompanyPlayHelper` built without a page. Measured delays
 * are read back from the `CacheHelper` entry under `BLANK_DEVICE_DELAY_CACHE_KEY`, where each run
 * stores its result.
 */
package com.midalix.orchestra.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.midalix.orchestra.accompany.common.AccompanyManager;
import com.midalix.orchestra.accompany.common.SocketStatus;
import com.midalix.orchestra.accompany.helper.AccompanyPlayHelper;
import com.midalix.orchestra.accompany.helper.CacheHelper;
import com.midalix.orchestra.accompany.recorder.Recorder;
import com.midalix.orchestra.accompany.web.AccompanyActivity;
import com.midalix.orchestra.accompany.widget.BaseDelayCheckView;
import com.midalix.orchestra.accompany.widget.DefaultDelayCheckView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import example.ExampleEvent;
import example.RobolectricHost;

/** Device delay (tuning) and the delay-check screen. */
public class DelayTest extends AccompanyTestBase {

    /** a host's delay-check view that keeps the steps it is asked to show */
    static class StepsView extends BaseDelayCheckView {
        /**
         * The animation steps, in the order the screen requests them.
         */
        final List<Integer> steps = new ArrayList<>();

        StepsView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes() {
            // Uses the library's default delay-check layout.
            return R.layout.acc_default_delaycheck_anim_layout;
        }

        @Override
        public void showAnimStep(int animType) {
            // Records the step instead of animating it, so the sequence can be compared
            // afterwards.
            steps.add(animType);
        }
    }

    private void createPlayer() {
        // The tune source is a 1500 ms tone at 800 Hz and the music a 2000 ms tone at 440 Hz;
        // checkFrequence matches the tune tone.
        call("createMusicPlayer", "{\"tuneSrc\":\"" + media.url() + "tone/800/1500.wav\",\"musicSrc\":\""
                + media.url() + "tone/440/2000.wav\",\"checkFrequence\":800}");
    }

    @Test
    public void tuningMeasuresAndCachesTheDelay() {
        open();
        connect();
        createPlayer();
        // With isAutoEnd true the server's recordEnd arrives without an endTune message.
        call("startTune", "{\"count\":\"0\",\"isAutoEnd\":true}");
        assertTrue(result("recordEnd").optLong("firstNoteDelayDuration") > 200);
        // A finishTune result of 1 means a delay was accepted and cached.
        assertEquals(1, call("finishTune", "{}").optJSONObject("content").optInt("result"));
        int delay = call("getDeviceDelay", "{}").optJSONObject("content").optInt("value");
        // The cached delay must lie between 150 and 260 ms.
        assertTrue("delay " + delay, delay > 150 && delay < 260);

        call("startTune", "{\"count\":\"0\",\"isAutoEnd\":false}");
        // With isAutoEnd false the test waits for checkPlayEnd and then ends the tune itself with
        // endTune.
        assertNotNull(page.await("checkPlayEnd", 8000));
        page.post(msg("endTune", "{}"));
        assertTrue(result("recordEnd").optLong("firstNoteDelayDuration") > 200);

        // the screen goes while a tune records: the microphone is let go
        call("startTune", "{\"count\":\"0\",\"isAutoEnd\":false}");
        RobolectricHost.run(500);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(AccompanyActivity.FRAGMENT_TAG);
        // The fragment's play helper and its WAV recorder are read through reflection, because
        // neither is exposed.
        Recorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mPlayHelper"), "wavRecorder");
        screen.destroy();
        // Destroying the screen mid-recording leaves the recorder's audioRecord field null.
        assertNull(ReflectionHelpers.getField(recorder, "audioRecord"));
    }

    @Test
    public void delayCheckScreenWithTheHostsView() {
        // A one-element array lets the anonymous callback hand the created view back to the test.
        StepsView[] view = new StepsView[1];
        // The host event must be set before `open()` so the screen asks it for its delay-check
        // view.
        AccompanyManager.getInstance().init(RuntimeEnvironment.getApplication(), new ExampleEvent() {
            @Override
            public BaseDelayCheckView getDelayCheckView(Context context) {
                view[0] = new StepsView(context);
                return view[0];
            }
        });
        open();
        createPlayer();
        View container = activity.findViewById(R.id.fl_delay_check);
        page.post(msg("startDelayCheck", "{}"));
        RobolectricHost.run(100);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The host's view is the container's first child.
        assertEquals(view[0], ((FrameLayout) container).getChildAt(0));

        assertNotNull(page.await("finishDelayCheck", 25000));
        assertEquals(View.GONE, container.getVisibility());
        // A successful check requests steps 0, 1, 2 and 4, in that order.
        assertEquals(Arrays.asList(0, 1, 2, 4), view[0].steps);
        int delay = CacheHelper.getCustomCacheForInt(AccompanyPlayHelper.BLANK_DEVICE_DELAY_CACHE_KEY);
        assertTrue("delay " + delay, delay > 150 && delay < 260);

        // closed while a round waits for the server: its timeout goes with it
        page.post(msg("startDelayCheck", "{}"));
        RobolectricHost.run(300);
        call("closeDelayCheck", "{}", "cancelDelayCheck");
        assertEquals(View.GONE, container.getVisibility());
        // Idling the main looper for 11 s runs any pending timeout. The steps gain only 0 and 1,
        // so the closed round posts nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList(0, 1, 2, 4, 0, 1), view[0].steps);
    }

    @Test
    public void delayCheckOutOfBoundsFailsThenRetryAndClose() {
        // The microphone feed is set before the screen opens; this test expects the check to fail,
        // shown by the retry view.
        RobolectricHost.feedMicrophone(800, 400);
        open();
        createPlayer();
        FrameLayout container = activity.findViewById(R.id.fl_delay_check);
        // Without a host override, the screen uses `DefaultDelayCheckView`.
        assertTrue(container.getChildAt(0) instanceof DefaultDelayCheckView);
        page.post(msg("startDelayCheck", "{}"));
        View retry = container.findViewById(R.id.view_retry);
        long end = System.currentTimeMillis() + 25000;
        // Polls in 100 ms steps for up to 25 s of wall-clock time until the retry view appears.
        while (retry.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            RobolectricHost.run(100);
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        // A failed check stores 0 as the cached delay.
        assertEquals(0, CacheHelper.getCustomCacheForInt(AccompanyPlayHelper.BLANK_DEVICE_DELAY_CACHE_KEY));

        RobolectricHost.run(600);
        retry.performClick();
        // Retrying hides the retry view straight away.
        assertEquals(View.GONE, retry.getVisibility());
        RobolectricHost.run(600);
        container.findViewById(R.id.iv_close).performClick();
        // The close button posts cancelDelayCheck and hides the whole container.
        assertNotNull(page.await("cancelDelayCheck", 2000));
        assertEquals(View.GONE, container.getVisibility());
    }

    /** samples of 50 to 300 ms are valid; at least half must be, and they are averaged */
    @Test
    public void finishTuneAveragesWhenHalfTheSamplesAreValid() throws Exception {
        // The helper is built without a page, and its socket-status supplier always reports
        // CLOSED.
        AccompanyPlayHelper helper = new AccompanyPlayHelper(RuntimeEnvironment.getApplication(), null, null,
                new FrameLayout(RuntimeEnvironment.getApplication()), () -> SocketStatus.CLOSED);
        // 50 is valid and 301 is not. One of two samples is half, enough, so the average of the
        // valid ones is 50.
        assertEquals(1, finish(helper, 50, 301));
        assertEquals(50, CacheHelper.getCustomCacheForInt(AccompanyPlayHelper.BLANK_DEVICE_DELAY_CACHE_KEY));
        // 300 and 100 are valid and 49 is not. Two of three pass, so (300 + 100) / 2 = 200.
        assertEquals(1, finish(helper, 300, 100, 49));
        assertEquals(200, CacheHelper.getCustomCacheForInt(AccompanyPlayHelper.BLANK_DEVICE_DELAY_CACHE_KEY));
        // Only 120 of four samples is valid, under half, so the result is 0 and the cache is reset
        // to 0.
        assertEquals(0, finish(helper, 120, 20, 400, 500));
        assertEquals(0, CacheHelper.getCustomCacheForInt(AccompanyPlayHelper.BLANK_DEVICE_DELAY_CACHE_KEY));
        // No samples at all also gives 0.
        assertEquals(0, finish(helper));
    }

    private static int finish(AccompanyPlayHelper helper, int... samples) throws Exception {
        for (int sample : samples) {
            // Each sample arrives as a DELAY_CHECK recordEnd server message, as the socket would
            // deliver it.
            helper.parseServerMsg("{\"header\":{\"commond\":\"recordEnd\",\"type\":\"DELAY_CHECK\"},\"body\":{\"firstNoteDelayDuration\":" + sample + "}}");
        }
        JSONObject message = new JSONObject(msg("finishTune", "{}"));
        // `onFinishTune` writes its result into the message's content, which is read back below.
        helper.onFinishTune(message);
        return message.getJSONObject("content").getInt("result");
    }
}
