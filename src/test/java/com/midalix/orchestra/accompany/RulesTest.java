/*
 * Tests for plain rules that need no page. They cover which WebSocket URL is chosen, how download
 * paths and file types are derived and how downloads succeed or fail, how a play position is
 * counted from a prepared start, and the exact bytes of the WAV file the recorder writes.
 */
package com.midalix.orchestra.accompany;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midalix.orchestra.accompany.callback.ResultCallbackV2;
import com.midalix.orchestra.accompany.common.WebConstants;
import com.midalix.orchestra.accompany.helper.MusicFileDownloadHelper;
import com.midalix.orchestra.accompany.player.CustomExoPlayer;
import com.midalix.orchestra.accompany.recorder.AudioRecordConfig;
import com.midalix.orchestra.accompany.recorder.MsRecorder;
import com.midalix.orchestra.accompany.recorder.PullTransport;
import com.midalix.orchestra.accompany.recorder.Recorder;
import com.midalix.orchestra.accompany.utils.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import example.LocalMediaServer;
import example.RobolectricHost;

/** The socket URL rule, download paths and file types, play positions, the WAV recorder. */
public class RulesTest extends AccompanyTestBase {

    @Test
    public void socketUrlIsTheCustomOneOnlyWhenItIsWss() {
        // The custom URL is static, so it is saved here and restored in finally.
        String custom = WebConstants.WEB_SOCKET_URL_CUSTOM;
        try {
            WebConstants.WEB_SOCKET_URL_CUSTOM = "ws://localhost:1/plain";
            assertEquals(WebConstants.WEB_SOCKET_URL_TEST, WebConstants.getWebSocketUrl());
            WebConstants.WEB_SOCKET_URL_CUSTOM = "";
            assertEquals(WebConstants.WEB_SOCKET_URL_TEST, WebConstants.getWebSocketUrl());
            WebConstants.WEB_SOCKET_URL_CUSTOM = "wss://localhost:1/tls";
            assertEquals("wss://localhost:1/tls", WebConstants.getWebSocketUrl());
        } finally {
            WebConstants.WEB_SOCKET_URL_CUSTOM = custom;
        }
    }

    /** downloads land under the MD5 of the URL with its type, where CustomExoPlayer looks */
    @Test
    public void downloadSavePathAndFileType() throws Exception {
        // The type is the lowercased text from the last dot, with any query kept, as in
        // ".mp3?v=1".
        assertEquals(".mp3", MusicFileDownloadHelper.getFileType("https://x/a/Song.MP3"));
        assertEquals(".mp3?v=1", MusicFileDownloadHelper.getFileType("https://x/a.mp3?v=1"));
        assertEquals("", MusicFileDownloadHelper.getFileType("song"));
        // A dot only in an earlier path segment gives no type.
        assertEquals("", MusicFileDownloadHelper.getFileType("http://127.0.0.1:8080/a.b/song"));

        String url = media.url() + "tone/440/500.wav";
        // The save path is `BASE_PATH`, then the URL's MD5, then the ".wav" type.
        String expected = MusicFileDownloadHelper.BASE_PATH + File.separator + EncryptUtils.encryptMD5ToString(url) + ".wav";
        assertEquals(expected, MusicFileDownloadHelper.getDownloadSavePath(url));
        assertFalse(MusicFileDownloadHelper.checkFileIsExist(url));
        assertEquals(expected, download(url));
        assertTrue(MusicFileDownloadHelper.checkFileIsExist(url));
        // The saved file is byte for byte the tone the server generates.
        assertArrayEquals(LocalMediaServer.toneWav(440, 500), Files.readAllBytes(new File(expected).toPath()));
        // The temporary download file is gone once it is saved.
        assertFalse(new File(MusicFileDownloadHelper.getInstance().getDownloadSaveTempPath(url)).exists());

        // an error status is a failed download, and nothing is saved
        String missing = media.url() + "missing.wav";
        // The missing file fails, and nothing is left at its save path.
        assertEquals("fail", download(missing));
        assertFalse(MusicFileDownloadHelper.checkFileIsExist(missing));
    }

    /** the saved path a download reports, or "fail" */
    private static String download(String url) {
        String[] saved = new String[1];
        MusicFileDownloadHelper.getInstance().download(url, new ResultCallbackV2<String>() {
            public void onSuccess(String path) { saved[0] = path; }
            public void onProgress(int percent) { }
            public void onFail(int code, String msg) { saved[0] = "fail"; }
        });
        // Runs the looper in 20 ms steps until a callback has set a result.
        while (saved[0] == null) {
            RobolectricHost.run(20);
        }
        return saved[0];
    }

    @Test
    public void playPositionIsCountedFromThePreparedStart() {
        CustomExoPlayer player = new CustomExoPlayer(RuntimeEnvironment.getApplication());
        assertEquals(45000, player.getExceptTargetPos(45000));
        player.setPrepareSeekPosition(30000);
        // Once a prepare seek of 30000 is set, a target of 45000 counts from it: 45000 - 30000 =
        // 15000.
        assertEquals(15000, player.getExceptTargetPos(45000));
        player.stop();
        // Stopping clears the prepared start, so the target comes back unchanged.
        assertEquals(45000, player.getExceptTargetPos(45000));
        player.release();
    }

    /** the WAV holds exactly the chunks handed to the listener; nothing is pulled while paused */
    @Test
    public void wavRecorderWritesTheChunksItHandsOn() throws Exception {
        RobolectricHost.instrumentHz = 440;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.wav");
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        // Each pulled chunk is copied into `chunks`, to compare with the file's data afterwards.
        Recorder recorder = MsRecorder.wav(file, new AudioRecordConfig(), new PullTransport.Default()
                .setOnAudioChunkPulledListener(chunk -> chunks.write(chunk.toBytes(), 0, chunk.toBytes().length)));
        recorder.startRecording(RuntimeEnvironment.getApplication());
        // Real sleeps are used because the recorder pulls audio on its own thread.
        Thread.sleep(600);
        recorder.pauseRecording();
        int paused = chunks.size();
        Thread.sleep(400);
        // No chunk is pulled during the 400 ms pause.
        assertEquals(paused, chunks.size());
        recorder.resumeRecording(RuntimeEnvironment.getApplication());
        Thread.sleep(600);
        recorder.stopRecording();
        RobolectricHost.instrumentHz = 0;

        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size is the file length less its first 8 bytes.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // Format 1 is PCM, with 1 channel.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        // Byte rate 88200 = 44100 samples/s × 1 channel × 2 bytes.
        assertEquals(88200, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(chunks.size(), header.getInt(40));
        assertTrue(chunks.size() > paused && paused > 0);
        // The data after the 44-byte header is exactly the bytes handed to the listener, in order.
        assertArrayEquals(chunks.toByteArray(), Arrays.copyOfRange(wav, 44, wav.length));
    }
}
