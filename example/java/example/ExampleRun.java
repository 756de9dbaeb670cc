/*
 * Drives the host app from the command line. main puts the URL and the messages path into system
 * properties, starts a local media server and publishes its address as example.baseUrl, then runs
 * the Host test class through JUnit and exits with 0 on success or 1 on failure. Host.play runs
 * inside Robolectric with the host application and with the WebView and AudioTrack shadows. It
 * grants permissions, wires the microphone and starts the accompany screen, then replays the
 * messages file line by line, letting real time pass between steps and printing each newly posted
 * message.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.midalix.orchestra.accompany.bean.AccompanyStartParams;
import com.midalix.orchestra.accompany.common.AccompanyManager;
import com.midalix.orchestra.accompany.web.AccompanyActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The example host app run under Robolectric: starts the accompany screen on the URL given, then
 * plays the page with a file of bridge messages (one JSON object a line; "wait MS" lets time pass;
 * "#" starts a comment), printing every message the SDK posts back and every hand-off to the host.
 *
 *   ExampleRun URL MESSAGES_FILE
 */
public class ExampleRun {

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: ExampleRun URL MESSAGES_FILE");
            // Exit code 2 keeps a usage error apart from a failed run, which exits with 1.
            System.exit(2);
        }
        // Host is created by the JUnit runner, not by main, so it reads its inputs back from these
        // properties.
        System.setProperty("example.url", args[0]);
        System.setProperty("example.messages", args[1]);
        LocalMediaServer media;
        try {
            // The port comes from example.mediaPort, default 8080; failing to bind ends the run
            // before any test starts.
            media = new LocalMediaServer(Integer.getInteger("example.mediaPort", 8080));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("example.baseUrl", media.url());
        System.out.println("host media server " + media.url());
        // Blocks until the test has finished, so the media server is still serving the whole time.
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        media.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = ExampleApplication.class, shadows = {RecordingWebView.class, RealTimeAudioTrack.class})
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public static class Host {

        @Test
        public void play() throws Exception {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.messages")), StandardCharsets.UTF_8);
            RobolectricHost.grantPermissions();
            // The microphone hears an 800 Hz tone that starts 200 ms after the speaker sounds.
            RobolectricHost.feedMicrophone(800, 200);

            AccompanyStartParams params = new AccompanyStartParams();
            params.setUrl(System.getProperty("example.url"));
            params.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            params.setOpenLight(true);
            // startAccompany only starts an intent; the next statement takes that intent from the
            // application's shadow and drives the activity through its lifecycle with setup.
            AccompanyManager.getInstance().startAccompany(RuntimeEnvironment.getApplication(), params);
            AccompanyActivity activity = Robolectric.buildActivity(AccompanyActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // Half a second of real time and looper work lets the screen finish setting up before
            // the WebView and its bridge are looked up.
            RobolectricHost.run(500);
            PageStandIn page = new PageStandIn(activity);
            System.out.println("page loaded " + shadowOf(page.webView).getLastLoadedUrl()
                    + " UA " + page.webView.getSettings().getUserAgentString());

            int printed = 0;
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("wait ")) {
                    // For example "wait 1500" runs the looper for 1500 ms; a number that does not
                    // parse throws and fails the test.
                    RobolectricHost.run(Long.parseLong(line.substring(5).trim()));
                } else {
                    System.out.println("page -> " + line);
                    page.post(line);
                    // Each message is followed by 300 ms so the SDK's replies are posted before
                    // the printing below.
                    RobolectricHost.run(300);
                }
                // printed is an index into POSTED, so each posted message is printed exactly once,
                // including those posted during a wait.
                while (printed < RecordingWebView.POSTED.size()) {
                    System.out.println("page <- " + RecordingWebView.POSTED.get(printed++));
                }
            }
            activity.finish();
            RobolectricHost.run(100);
        }
    }
}
