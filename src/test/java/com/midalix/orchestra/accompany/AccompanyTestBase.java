/*
 * Base for Robolectric tests that run the SDK inside the example application. Once per class it
 * makes sure the evaluation server and local media server are running and points system properties
 * at them; before each test it clears recorded traffic, grants permissions and feeds the
 * microphone. open starts the accompany screen through AccompanyManager and wraps it in a
 * PageStandIn. call, result and posted then exchange and inspect the JSON messages that pass
 * between the page and the SDK.
 */
package com.midalix.orchestra.accompany;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.midalix.orchestra.accompany.bean.AccompanyStartParams;
import com.midalix.orchestra.accompany.common.AccompanyManager;
import com.midalix.orchestra.accompany.web.AccompanyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import example.ExampleApplication;
import example.ExampleEvent;
import example.LocalMediaServer;
import example.PageStandIn;
import example.RealTimeAudioTrack;
import example.RecordingWebView;
import example.RobolectricHost;
import stubs.evaluation.EvaluationServer;

/**
 * The SDK as the example host joins it: the stand-in evaluation server and the host's media server
 * on loopback, the accompany screen opened through AccompanyManager, the page played through the
 * bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class, shadows = {RecordingWebView.class, RealTimeAudioTrack.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AccompanyTestBase {
    // Static and started only while null, so every test class in the same JVM shares one server
    // and one media server.
    static EvaluationServer server;
    static LocalMediaServer media;

    protected ActivityController<AccompanyActivity> screen;
    protected AccompanyActivity activity;
    protected PageStandIn page;

    @BeforeClass
    public static void startServers() throws Exception {
        if (server == null) {
            // Port 0 lets the server pick a free port, and the keystore path comes from a system
            // property.
            server = EvaluationServer.start(0, new File(System.getProperty("evaluation.keystore")));
            server.setDaemon(true);
            media = new LocalMediaServer(0);
            // The assigned port appears asynchronously, so this polls every 20 ms until it is
            // known.
            while (server.getPort() == 0) {
                Thread.sleep(20);
            }
        }
        // Set for every class, so the SDK sees the loopback URLs even when the servers were
        // started by an earlier class.
        System.setProperty("evaluation.url", "wss://localhost:" + server.getPort() + "/audioAnalysis");
        System.setProperty("example.baseUrl", media.url());
    }

    @Before
    public void host() {
        // The recorded posts and handoffs are static, so clearing them keeps each test to its own
        // messages.
        RecordingWebView.POSTED.clear();
        ExampleEvent.HANDOFFS.clear();
        RobolectricHost.grantPermissions();
        RobolectricHost.feedMicrophone(800, 200);
    }

    protected AccompanyActivity open(AccompanyStartParams params) {
        AccompanyManager.getInstance().startAccompany(RuntimeEnvironment.getApplication(), params);
        screen = Robolectric.buildActivity(AccompanyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        activity = screen.get();
        RobolectricHost.run(200);
        // No PageStandIn is made when the activity finished during startup, for example when it
        // was rejected, so page stays null in that test.
        if (!activity.isFinishing()) {
            page = new PageStandIn(activity);
        }
        return activity;
    }

    protected PageStandIn open() {
        AccompanyStartParams params = new AccompanyStartParams();
        params.setUrl(media.url() + "page.html");
        open(params);
        return page;
    }

    static String msg(String api, String content) {
        // content is inserted as raw JSON, so msg("checkSocketStatus", "{}") gives
        // {"api":"checkSocketStatus","content":{}}; a string content must carry its own quotes.
        return "{\"api\":\"" + api + "\",\"content\":" + content + "}";
    }

    /** posts a message and returns the next one the SDK posts back with that api */
    protected JSONObject call(String api, String content, String answerApi) {
        page.post(msg(api, content));
        // Waits up to 8000 for the answer and fails the test when none comes.
        JSONObject answer = page.await(answerApi, 8000);
        assertNotNull("no " + answerApi + " after " + api, answer);
        return answer;
    }

    protected JSONObject call(String api, String content) {
        // Uses the same api name for the request and the expected answer.
        return call(api, content, api);
    }

    /** the next sendResult whose header.commond is commond */
    protected JSONObject result(String commond) {
        // sendResult messages with another commond are consumed and skipped; the loop ends by
        // returning or by the assertion failing when a wait times out.
        while (true) {
            JSONObject answer = page.await("sendResult", 8000);
            assertNotNull("no sendResult " + commond, answer);
            if (commond.equals(answer.optJSONObject("content").optJSONObject("header").optString("commond"))) {
                return answer.optJSONObject("content").optJSONObject("body");
            }
        }
    }

    /** every message posted to the page so far with this api */
    static List<JSONObject> posted(String api) {
        List<JSONObject> found = new ArrayList<>();
        // Scans every post recorded since host ran, including ones already consumed by await;
        // messages that do not parse are skipped.
        for (String message : RecordingWebView.POSTED) {
            JSONObject json = PageStandIn.parse(message);
            if (json != null && api.equals(json.optString("api"))) {
                found.add(json);
            }
        }
        return found;
    }

    protected void connect() {
        call("checkSocketStatus", "{}");
        // Waits for the connection report after the status check has been answered.
        page.await("socketConnectSuccessReport", 8000);
    }
}
