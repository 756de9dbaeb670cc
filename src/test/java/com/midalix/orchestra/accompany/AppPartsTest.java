/*
 * Exercises app parts outside the page bridge: MusicService through its binder, with the callback
 * events it fires checked in order; PlayMusicService's headset receiver; TestMedia3Activity's
 * player speed and start-position seek; and AccompanyPresenter's attach and detach handling. Media
 * playback runs on ShadowMediaPlayer with data sources registered by media, and the
 * SpeedMediaPlayer shadow adds stored playback params. Private fields are read by reflection, so
 * the tests depend on the names mMediaPlayer, mCustomPlayer and mPlayer.
 */
package com.midalix.orchestra.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.midalix.orchestra.accompany.common.Constants;
import com.midalix.orchestra.accompany.contract.AccompanyContract;
import com.midalix.orchestra.accompany.player.CustomPlayer;
import com.midalix.orchestra.accompany.presenter.AccompanyPresenter;
import com.midalix.orchestra.accompany.service.MusicPlayContract;
import com.midalix.orchestra.accompany.service.MusicService;
import com.midalix.orchestra.accompany.service.PlayMusicReceiver;
import com.midalix.orchestra.accompany.service.PlayMusicService;
import com.midalix.orchestra.accompany.utils.MyFileUtils;
import com.midalix.orchestra.accompany.web.TestMedia3Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import example.RobolectricHost;

/** Background music service, the test player screen, the MVP base. */
@Config(shadows = AppPartsTest.SpeedMediaPlayer.class)
public class AppPartsTest extends AccompanyTestBase {

    /** the device's MediaPlayer keeps its playback speed */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * ShadowMediaPlayer does not store playback params, so this shadow keeps the last set
         * object and getPlaybackParams returns that same object.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    private static void media(String path) {
        // Registers the path as a playable source lasting 3000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void musicServiceBinder() {
        String path = MyFileUtils.getCacheDir(RuntimeEnvironment.getApplication()) + "/bg.mp3";
        media(path);
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        MusicService.MyBinder binder = (MusicService.MyBinder) service.get().onBind(new Intent());
        List<String> events = new ArrayList<>();
        binder.setCallback(new MusicPlayContract() {
            public void setOnPreparedListener() { events.add("prepared"); }
            public void setOnErrorListener() { events.add("error"); }
            public void setOnCompletionListener() { events.add("completion"); }
            public void setOnPauseListener() { events.add("pause"); }
            public void onPlay(boolean play) { events.add("play " + play); }
        });

        // One call brings "prepared" and then "play true"; a call with true pauses, which gives
        // "pause" and "play false".
        binder.onPlay(false, path);
        RobolectricHost.run(50);
        assertTrue(binder.isPlaying());
        assertEquals(3000, binder.getDuration());
        binder.onPlay(true, path);
        assertFalse(binder.isPlaying());
        // Playing again after the pause brings another "prepared", which the expected event list
        // records.
        binder.onPlay(false, path);
        binder.seekTo(1200);
        RobolectricHost.run(20);
        // Position is checked within 50 of the sought 1200, because playback runs on during the 20
        // of host time.
        assertEquals(1200, binder.getCurrenPostion(), 50);
        // Stopping fires "completion" and "play false", and the duration reads 0 afterwards.
        binder.stopPlaying();
        assertEquals(0, binder.getDuration());
        assertEquals(Arrays.asList("prepared", "play true", "pause", "play false", "prepared", "play true", "completion", "play false"), events);

        // a file that can't be opened is an error, and playing it again tries to open it again
        String missing = MyFileUtils.getCacheDir(RuntimeEnvironment.getApplication()) + "/missing.mp3";
        // setDataSource on this path throws, so each play attempt reports "error" and "play false"
        // rather than keeping a failed player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("missing"));
        events.clear();
        binder.onPlay(false, missing);
        binder.onPlay(false, missing);
        assertEquals(Arrays.asList("error", "play false", "error", "play false"), events);

        // the service going lets its player go
        binder.onPlay(false, path);
        RobolectricHost.run(50);
        // The player is captured before destroy so that its shadow state can be checked once the
        // service has released it.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playMusicServiceFollowsTheHeadset() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlayMusicService> service = Robolectric.buildService(PlayMusicService.class).create();
        // Creating the service registers a PlayMusicReceiver, and destroying it must unregister it
        // again.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof PlayMusicReceiver));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        RobolectricHost.run(20);
        // A plug event with state 1 sets the shared tag to "有线耳机", and state 0 clears it to "".
        assertEquals("有线耳机", Constants.HEADSET_PLUE_TAG);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        RobolectricHost.run(20);
        assertEquals("", Constants.HEADSET_PLUE_TAG);
        service.destroy();
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof PlayMusicReceiver));
    }

    @Test
    public void testPlayerPlaysTheCachedFileAtTheTypedSpeed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestMedia3Activity.start(host);
        TestMedia3Activity screen = Robolectric.buildActivity(TestMedia3Activity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Registered after the screen is created but before the click, since playback only opens
        // the file on play.
        media(MyFileUtils.getCacheDir(screen) + "/test3.mp3");
        screen.getViewBinding().etSpeed.setText("1.5");
        // btPlay2 plays the cached test3.mp3 at the speed typed into etSpeed.
        screen.getViewBinding().btPlay2.performClick();
        RobolectricHost.run(50);
        CustomPlayer player = ReflectionHelpers.getField(screen, "mCustomPlayer");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mPlayer");
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(1.5f, mediaPlayer.getPlaybackParams().getSpeed(), 0.001);

        // a start position is sought once: a resume after a pause goes on from where it stopped
        player.stop();
        // The seek position is set before play so that the player seeks to 1000 once preparation
        // ends.
        player.setPrepareSeekPosition(1000);
        player.play(false, MyFileUtils.getCacheDir(screen) + "/test3.mp3");
        RobolectricHost.run(300);
        player.pause();
        int paused = mediaPlayer.getCurrentPosition();
        // Above 1100 shows playback started from the 1000 seek and kept going during the run.
        assertTrue("paused at " + paused, paused > 1100);
        player.start();
        RobolectricHost.run(50);
        // Resuming must not seek back to 1000; the position only moves forward from where it
        // paused.
        assertTrue(mediaPlayer.getCurrentPosition() >= paused);
    }

    @Test
    public void presenterDeliversWhileAttachedAndCancelsOnDetach() {
        AccompanyPresenter presenter = new AccompanyPresenter();
        AccompanyContract.AccompanyView view = new AccompanyContract.AccompanyView() {
            public void showLoading() { }
            public void hideLoading() { }
            public void onError(Throwable throwable) { }
        };
        presenter.attachView(view);
        assertSame(view, presenter.getView());
        List<Integer> got = new ArrayList<>();
        presenter.addSubscribe(Observable.just(7), new DisposableObserver<Integer>() {
            public void onNext(Integer value) { got.add(value); }
            public void onError(Throwable e) { }
            public void onComplete() { }
        });
        DisposableObserver<Object> pending = new DisposableObserver<Object>() {
            public void onNext(Object value) { }
            public void onError(Throwable e) { }
            public void onComplete() { }
        };
        presenter.addSubscribe(Observable.never(), pending);
        // Lets any scheduled delivery happen before the check; only the just(7) value can arrive,
        // since never() emits nothing.
        RobolectricHost.run(200);
        assertEquals(Arrays.asList(7), got);

        presenter.detachView();
        // Detaching disposes the subscriptions that are still open, so the never() observer ends
        // disposed.
        assertTrue(pending.isDisposed());
        assertFalse(presenter.isViewAttached());
        assertNull(presenter.getView());

        // A presenter can be attached again after detach, and new subscriptions deliver as before.
        presenter.attachView(view);
        presenter.addSubscribe(Observable.just(8), new DisposableObserver<Integer>() {
            public void onNext(Integer value) { got.add(value); }
            public void onError(Throwable e) { }
            public void onComplete() { }
        });
        RobolectricHost.run(200);
        assertEquals(Arrays.asList(7, 8), got);
    }
}
