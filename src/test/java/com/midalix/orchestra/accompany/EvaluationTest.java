/*
 * Tests for the WebSocket link to the local test server and the messages exchanged over it. They
 * cover the connection and its heartbeat, a full evaluation run whose recording is checked as a
 * WAV file, recording controls and message proxies, the sound check, and what happens when the
 * microphone permission is refused. Answers from the server are read with `result`, and pings are
 * counted on `server`.
 */
package com.midalix.orchestra.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.midalix.orchestra.accompany.utils.MyFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import example.ExampleEvent;
import example.RobolectricHost;

/** The WebSocket link, evaluation and the sound check. */
public class EvaluationTest extends AccompanyTestBase {

    @Test
    public void socketLink() {
        open();
        // Straight after opening, the socket reports closed; the connection report follows within
        // 8 s.
        assertEquals("closed", call("checkSocketStatus", "{}").optJSONObject("content").optString("status"));
        assertEquals("connected", page.await("socketConnectSuccessReport", 8000).optJSONObject("content").optString("status"));
        assertEquals("connected", call("checkSocketStatus", "{}").optJSONObject("content").optString("status"));

        int pings = server.pings.get();
        // Idling the main looper for 31 s and then running 500 ms must produce at least one more
        // ping.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        RobolectricHost.run(500);
        assertTrue(server.pings.get() > pings);

        page.post(msg("disconnectSocket", "{}"));
        // Disconnecting is reported to the page as a socketError.
        assertEquals("socketError", page.await("accompanyError", 8000).optJSONObject("content").optString("type"));
    }

    @Test
    public void evaluationRun() throws IOException {
        open();
        call("createMusicPlayer", "{\"musicSrc\":\"" + media.url() + "tone/440/3000.wav\"}");
        call("startEvaluating", "{\"musicXml\":\"<score-partwise/>\"}");
        // The server reports a nonzero length for the music XML it received.
        assertTrue(result("musicXml").optInt("musicXmlLength") > 0);

        call("startRecording", "{\"firstNoteTime\":0,\"speedRate\":1}");
        result("recordStart");
        JSONObject offset = result("audioPlayStart");
        // audioPlayStart carries the offsetTime and micDelay the server later echoes.
        assertTrue(offset.has("offsetTime") && offset.has("micDelay"));
        // The progress total matches the 3000 ms tone being played.
        assertEquals(3000, page.await("playProgress", 2000).optJSONObject("content").optLong("totalDuration"));

        call("endEvaluating", "{}");
        JSONObject end = result("recordEnd");
        assertTrue(end.optLong("receivedMs") > 1000);
        // recordEnd repeats the offset from audioPlayStart.
        assertEquals(offset.optLong("offsetTime"), end.optLong("offsetTime"));
        assertEquals(800, end.optDouble("pitch"), 5);

        // the recording is a WAV of what was sent
        File wav = new File(MyFileUtils.getRecordFilePath());
        try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
            byte[] riff = new byte[4];
            file.readFully(riff);
            assertEquals("RIFF", new String(riff));
            file.seek(40);
            // Bytes 40 to 43 hold the data size, little-endian, so the big-endian `readInt` is
            // reversed. It must equal the file length less the 44-byte header.
            assertEquals(wav.length() - 44, Integer.reverseBytes(file.readInt()));
        }
        // 16-bit mono at 44100 Hz is 88.2 bytes per ms, so data length / 88 gives milliseconds. It
        // must be within 100 ms of what the server received.
        assertTrue(Math.abs(end.optLong("receivedMs") - (wav.length() - 44) / 88) < 100);
    }

    @Test
    public void recordingControlsAndProxies() {
        open();
        connect();
        call("startRecording", "{}");
        result("recordStart");
        call("pauseRecording", "{}");
        call("resumeRecording", "{}");
        RobolectricHost.run(300);
        call("cancelEvaluating", "{}");
        // Cancelling deletes the recording file.
        assertFalse(new File(MyFileUtils.getRecordFilePath()).exists());

        call("proxyMessage", "{\"score\":90,\"part\":1}", "sendResult");
        // The proxied JSON has two keys, which the server counts in the body of its sendResult.
        assertEquals(2, posted("sendResult").get(posted("sendResult").size() - 1)
                .optJSONObject("content").optJSONObject("body").optInt("receivedKeys"));
        call("proxyServiceMessage", "{\"header\":{\"commond\":\"score\",\"type\":\"SOUND_COMPARE\"},\"body\":{\"x\":1}}");
        // Only the body reaches the server, which counts its single key.
        assertEquals(1, result("score").optInt("receivedKeys"));
        page.post(msg("proxyServiceMessage", "{\"header\":{\"commond\":\"check\",\"type\":\"SOUND_CHECK\"},\"body\":{}}"));
        RobolectricHost.run(1500);
        // After 1.5 s there is still only the one proxyServiceMessage, so the SOUND_CHECK message
        // draws none.
        assertEquals(1, posted("proxyServiceMessage").size());

        call("endRecording", "{}");
        assertEquals("socketError", page.await("accompanyError", 8000).optJSONObject("content").optString("type"));
    }

    @Test
    public void soundCheckReportsThePitch() {
        open();
        connect();
        RobolectricHost.instrumentHz = 440;
        call("startSoundCheck", "{}");
        // The field name "inteveral" is spelled as the page sends it.
        assertTrue(page.await("recordStartTime", 8000).optJSONObject("content").optLong("inteveral") > 0);
        // The server reports a pitch within 5 Hz of the simulated 440 Hz.
        assertEquals(440, result("pitch").optDouble("frequency"), 5);
        call("endSoundCheck", "{}");
        RobolectricHost.instrumentHz = 0;
    }

    @Test
    public void withoutMicrophoneThePageIsToldAndTheHostAsked() {
        // Denying the microphone before opening the screen makes startEvaluating refuse.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        JSONObject content = call("startEvaluating", "{}").optJSONObject("content");
        // The reasons come as a comma-separated "reson" field, with the two descriptions joined in
        // "des".
        assertEquals("micUnable,storageUnable", content.optString("reson"));
        assertEquals("没有麦克风权限没有存储权限", content.optString("des"));
        // The host is also asked to show its permission dialog.
        assertTrue(ExampleEvent.HANDOFFS.contains("showPermissionTipDialog 提示 开启麦克风,储存"));
    }
}
