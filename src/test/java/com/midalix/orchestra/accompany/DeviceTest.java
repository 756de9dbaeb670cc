/*
 * Tests for hardware-facing page commands. Headset broadcasts are checked through
 * `isWiredHeadsetOn`. Camera capture leads to a video upload handed to the host, which
 * `ExampleEvent.HANDOFFS` records. The merge page's results are steered by the static
 * `ExampleEvent.mergeResult`. `savePicture` writes a decoded image to the public Pictures folder.
 */
package com.midalix.orchestra.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midalix.orchestra.accompany.utils.MyFileUtils;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import example.ExampleEvent;
import example.RobolectricHost;

/** Headset, camera and video, the merge page, saving a picture. */
public class DeviceTest extends AccompanyTestBase {

    private void plug(int state) {
        // Sends a headset-plug broadcast with the given state, 1 for plugged and 0 for unplugged.
        // Each change must make the page post a playError.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        assertEquals("playError", page.await("accompanyError", 2000).optJSONObject("content").optString("type"));
    }

    @Test
    public void headsetPlugAndUnplug() {
        open();
        // The default of true means a missing key would fail the check.
        assertEquals(false, call("isWiredHeadsetOn", "{}").optJSONObject("content").optBoolean("checkIsWired", true));
        plug(1);
        JSONObject wired = call("isWiredHeadsetOn", "{}").optJSONObject("content");
        assertTrue(wired.optBoolean("checkIsWired"));
        assertEquals("有线耳机", wired.optString("type"));
        plug(0);
        assertEquals(false, call("isWiredHeadsetOn", "{}").optJSONObject("content").optBoolean("checkIsWired", true));
    }

    @Test
    public void cameraCaptureAndVideoUpload() {
        open();
        // no take yet: the user is asked to try again
        page.post(msg("videoUpdate", "{\"uuid\":\"v0\"}"));
        RobolectricHost.run(50);
        // With no take recorded, videoUpdate shows a toast asking the user to retry.
        assertEquals("未找到该视频，请重试", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        ViewGroup camera = activity.findViewById(R.id.camera);
        call("openCamera", "{}");
        // Opening the camera places a view holding a `CameraView` inside the camera container.
        assertTrue(camera.getChildAt(0).findViewById(R.id.camera) instanceof CameraView);
        call("startCapture", "{}");
        call("endCapture", "{}");

        JSONObject content = call("videoUpdate", "{\"bucket\":\"works\",\"path\":\"video/\",\"uuid\":\"v1\"}").optJSONObject("content");
        assertEquals("success", content.optString("type"));
        assertEquals("v1", content.optString("uuid"));
        File uploaded = new File(content.optString("filePath"));
        // The uploaded file sits in a directory named "uploads".
        assertTrue(uploaded.exists() && uploaded.getParentFile().getName().equals("uploads"));
        // The host receives the file name with the bucket and path from the request.
        assertTrue(ExampleEvent.HANDOFFS.contains("toUpload " + uploaded.getName() + " works video/"));

        call("closeCamera", "{}");
        // Closing the camera empties the container.
        assertEquals(0, camera.getChildCount());

        // a take ended and the camera closed within the second
        call("openCamera", "{}");
        call("startCapture", "{}");
        // endCapture is posted without waiting, and the camera is closed right after.
        page.post(msg("endCapture", "{}"));
        call("closeCamera", "{}");
        RobolectricHost.run(1200);
        // After 1.2 s the container is still empty, so the late end of the take does not bring the
        // camera view back.
        assertEquals(0, camera.getChildCount());
    }

    @Test
    public void mergePageResults() {
        open();
        call("createMusicPlayer", "{\"musicSrc\":\"" + media.url() + "tone/440/1000.wav\"}");
        // `mergeResult` is static and shared, so finally restores it to 1 for other tests.
        try {
            // The call waits for hideComplexButton as its answer.
            call("openAdjustRecording", "{\"recordId\":\"r1\",\"title\":\"Song\",\"speedRate\":1.0}", "hideComplexButton");
            // The first handoff carries the recording path, the accompaniment URL and a delay of
            // 0.
            assertEquals("openMusicMergePage " + MyFileUtils.getRecordFilePath() + " accompany=" + media.url() + "tone/440/1000.wav delay=0",
                    ExampleEvent.HANDOFFS.get(0));
            ExampleEvent.mergeResult = 2;
            // A merge result of 2 makes the page answer with retryEvaluating instead.
            call("openAdjustRecording", "{\"recordId\":\"r1\"}", "retryEvaluating");
        } finally {
            ExampleEvent.mergeResult = 1;
        }
    }

    @Test
    public void savePictureAnswersWithItsUuid() {
        open();
        // The payload is the eight-byte PNG file signature, sent as a base64 data URL.
        String png = Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, Base64.NO_WRAP);
        page.post(msg("savePicture", "{\"base64\":\"data:image/png;base64," + png + "\",\"uuid\":\"p1\"}"));
        JSONObject saved = page.await("savePicture", 2000).optJSONObject("content");
        assertEquals("success", saved.optString("status"));
        assertEquals("p1", saved.optString("uuid"));
        File[] pictures = new File(MyFileUtils.getPublicDirectory(Environment.DIRECTORY_PICTURES)).listFiles();
        assertEquals(1, Objects.requireNonNull(pictures).length);
        // Exactly one .png file is saved, holding the 8 decoded bytes.
        assertTrue(pictures[0].getName().endsWith(".png") && pictures[0].length() == 8);

        // Text that is not base64 yields a fail status, with the uuid still echoed back.
        page.post(msg("savePicture", "{\"base64\":\"%%%\",\"uuid\":\"p2\"}"));
        JSONObject failed = page.await("savePicture", 2000).optJSONObject("content");
        assertEquals("fail", failed.optString("status"));
        assertEquals("p2", failed.optString("uuid"));
        RobolectricHost.run(10);
    }
}
