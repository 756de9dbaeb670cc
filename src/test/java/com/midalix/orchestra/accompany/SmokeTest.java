package com.midalix.orchestra.accompany;

import static org.junit.Assert.*;

import com.midalix.orchestra.accompany.bean.AccompanyStartParams;
import com.midalix.orchestra.accompany.common.AccompanyManager;
import com.midalix.orchestra.accompany.web.AccompanyActivity;

import java.io.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.*;
import stubs.evaluation.EvaluationServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class, shadows = {RecordingWebView.class, RealTimeAudioTrack.class})
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class SmokeTest {
    static EvaluationServer server;
    @BeforeClass
    public static void startServer() throws Exception {
        server = EvaluationServer.start(0, new File(System.getProperty("evaluation.keystore")));
        Thread.sleep(300);
        System.setProperty("evaluation.url", "wss://localhost:" + server.getPort() + "/audioAnalysis");
    }
    @AfterClass
    public static void stop() throws Exception { server.stop(500); }

    static void wav(File f, int hz, int ms) throws IOException {
        int n = 44100 * ms / 1000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeBytes("RIFF"); out.writeInt(Integer.reverseBytes(36 + n * 2)); out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16)); out.writeShort(Short.reverseBytes((short) 1)); out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(44100)); out.writeInt(Integer.reverseBytes(88200)); out.writeShort(Short.reverseBytes((short) 2)); out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data"); out.writeInt(Integer.reverseBytes(n * 2));
            for (int i = 0; i < n; i++) out.writeShort(Short.reverseBytes((short) (10000 * Math.sin(2 * Math.PI * hz * i / 44100.0))));
        }
    }

    @Test
    public void opens() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(System.out) { @Override public void println(String s) { super.println(System.currentTimeMillis() % 100000 + " " + s); } }; com.midalix.orchestra.accompany.utils.ALOG.setDebugMode(true);
        RobolectricHost.grantPermissions();
        RobolectricHost.feedMicrophone(800, 200);
        AccompanyStartParams params = new AccompanyStartParams();
        params.setUrl("http://127.0.0.1:9/page.html");
        AccompanyManager.getInstance().startAccompany(RuntimeEnvironment.getApplication(), params);
        AccompanyActivity activity = Robolectric.buildActivity(AccompanyActivity.class,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RobolectricHost.run(300);
        PageStandIn page = new PageStandIn(activity);
        page.post("{\"api\":\"checkSocketStatus\",\"content\":{}}");
        System.out.println(page.await("checkSocketStatus", 2000));
        System.out.println(page.await("socketConnectSuccessReport", 5000));
        File tune = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tune.wav");
        wav(tune, 800, 1500);
        page.post("{\"api\":\"createMusicPlayer\",\"content\":{\"tuneSrc\":\"" + tune.getAbsolutePath() + "\",\"checkFrequence\":800}}");
        page.post("{\"api\":\"startTune\",\"content\":{\"count\":\"0\",\"isAutoEnd\":true}}");
        System.out.println(page.await("startTune", 2000));
        RobolectricHost.run(5000);
        page.post("{\"api\":\"finishTune\",\"content\":{}}");
        System.out.println(page.await("finishTune", 2000));
        page.post("{\"api\":\"getDeviceDelay\",\"content\":{}}");
        System.out.println(page.await("getDeviceDelay", 2000));
        System.out.println(RecordingWebView.POSTED.size());
        for (String s : RecordingWebView.POSTED) if (!s.contains("playProgress")) System.out.println(s);
    }
}
