package com.midalix.orchestra.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.midalix.orchestra.accompany.bean.AccompanyStartParams;
import com.midalix.orchestra.accompany.common.AccompanyManager;
import com.midalix.orchestra.accompany.common.WebConstants;
import com.midalix.orchestra.accompany.helper.CacheHelper;
import com.midalix.orchestra.accompany.web.AccompanyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import example.ExampleEvent;
import example.PageStandIn;
import example.RobolectricHost;

/** Configure, open, token, cache, window, hand-offs, loading overlay. */
public class ScreenTest extends AccompanyTestBase {

    /**
     * Reads the window attributes fresh on each call, so a bit test sees the flags as they are at
     * that moment, not as they were at open.
     */
    private int flags() {
        return activity.getWindow().getAttributes().flags;
    }

    @Test
    public void configureThenOpen() {
        // The settings are made before open so the screen picks them up, and the finally block
        // puts debug mode and the loading resources back to false and 0, 0 so a failure here does
        // not carry them into later tests.
        AccompanyManager manager = AccompanyManager.getInstance();
        manager.setLogDebugMode(true);
        manager.setLoadingAnimRes(R.layout.acc_loading_layout, R.drawable.shape_toast);
        // A stored delay of 180 is cleared before open, so getDeviceDelay must report 0; the
        // default of -1 tells a missing value apart from that 0.
        CacheHelper.setCustomCache("blankDelayCache", 180);
        manager.clearDelay();
        try {
            open();
            assertEquals(System.getProperty("evaluation.url"), WebConstants.getWebSocketUrl());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_test).getVisibility());
            ImageView back = activity.findViewById(R.id.iv_loading_back);
            // Proves the back image was built from the drawable set at setLoadingAnimRes, not from
            // a default.
            assertEquals(R.drawable.shape_toast, shadowOf(back.getDrawable()).getCreatedFromResId());
            assertEquals(0, call("getDeviceDelay", "{}").optJSONObject("content").optInt("value", -1));
        } finally {
            manager.setLogDebugMode(false);
            manager.setLoadingAnimRes(0, 0);
        }
    }

    @Test
    public void startAccompanyOpensThePage() {
        AccompanyStartParams params = new AccompanyStartParams();
        params.setUrl(media.url() + "lesson.html");
        params.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        params.setOpenLight(true);
        open(params);
        // Checks the URL, the user agent suffix and the interface name that ExampleApplication
        // set, plus the orientation and keep-screen-on asked for in params.
        assertEquals(media.url() + "lesson.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getUserAgentString().endsWith(";EXAMPLEHOST"));
        assertNotNull(shadowOf(page.webView).getJavascriptInterface("EXAMPLE"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((flags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_loading).getVisibility());

        // the portrait caller gets portrait back when the page closes
        page.post(msg("back", "{}"));
        // The back message is handled on the main looper, so time must pass before the activity is
        // finishing and the requested orientation has become portrait, even though landscape was
        // asked for at open.
        RobolectricHost.run(50);
        assertTrue(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void withoutUrlTheScreenCloses() {
        // Start params with no URL make the screen finish at once.
        assertTrue(open(new AccompanyStartParams()).isFinishing());
    }

    @Test
    public void tokenAndCache() {
        open();
        // getTokenSync returns the login token unchanged, while getToken splits "Bearer
        // example-token" at the space into tokenType "Bearer" and accessToken "example-token".
        assertEquals("Bearer example-token", page.bridge.getTokenSync());
        JSONObject token = call("getToken", "{}").optJSONObject("content");
        assertEquals("Bearer", token.optString("tokenType"));
        assertEquals("example-token", token.optString("accessToken"));

        // setCache is posted without waiting, then read back as "1.5"; an empty key reads as "".
        page.post(msg("setCache", "{\"key\":\"speed\",\"value\":\"1.5\"}"));
        assertEquals("1.5", call("getCache", "{\"key\":\"speed\"}").optJSONObject("content").optString("value"));
        assertEquals("", call("getCache", "{\"key\":\"\"}").optJSONObject("content").optString("value"));
    }

    @Test
    public void windowCalls() {
        open();
        call("setRequestedOrientation", "{\"orientation\":0}", "");
        assertEquals(0, activity.getRequestedOrientation());
        call("keepScreenLongLight", "{\"isOpenLight\":true}");
        assertTrue((flags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("keepScreenLongLight", "{\"isOpenLight\":false}");
        assertFalse((flags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The type travels as a string: "1" sets FLAG_SECURE and "0" clears it.
        page.post(msg("limitScreenRecord", "{\"type\":\"1\"}"));
        RobolectricHost.run(50);
        assertTrue((flags() & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        page.post(msg("limitScreenRecord", "{\"type\":\"0\"}"));
        RobolectricHost.run(50);
        assertFalse((flags() & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        JSONObject screen = call("isSpecialShapedScreen", "{}").optJSONObject("content");
        // The defaults true and -1 make a missing field fail these checks instead of passing them.
        assertFalse(screen.optBoolean("isSpecialShapedScreen", true));
        assertEquals(0, screen.optInt("notchHeight", -1));

        page.post(msg("goBack", "{}"));
        RobolectricHost.run(50);
        assertTrue(activity.isFinishing());

        // The screen finished after goBack, so a fresh one is opened before login, which both
        // closes it and hands "logout" to the host.
        open();
        page.post(msg("login", "{}"));
        RobolectricHost.run(50);
        assertTrue(activity.isFinishing());
        assertTrue(ExampleEvent.HANDOFFS.contains("logout"));
    }

    @Test
    public void handOffsToTheHost() {
        open();
        // Both messages are posted before one run, so the host sees them in posting order:
        // openWebView first, then goChat with the user id and name.
        page.post(msg("openWebView", "{\"url\":\"https://example.org/help\"}"));
        page.post(msg("openConversationActivity", "{\"userId\":\"u7\",\"name\":\"Tom\"}"));
        RobolectricHost.run(50);
        assertTrue(ExampleEvent.HANDOFFS.get(0).startsWith("openWebView") && ExampleEvent.HANDOFFS.get(0).contains("example.org"));
        assertEquals("goChat u7 Tom", ExampleEvent.HANDOFFS.get(1));

        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // Returning true means the chrome client took the chooser; the empty callback is never
        // needed, as the picture choice is handed to the host as selectPicture.
        assertTrue(chrome.onShowFileChooser(page.webView, (Uri[] uris) -> { }, null));
        RobolectricHost.run(50);
        assertTrue(ExampleEvent.HANDOFFS.contains("selectPicture"));
    }

    @Test
    public void openAccompanyWebViewOpensAnotherAccompanyScreen() {
        open();
        page.post(msg("openAccompanyWebView", "{\"url\":\"" + media.url() + "second.html\",\"orientation\":0,\"isOpenLight\":true}"));
        RobolectricHost.run(50);
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // the second activity from it and replaces activity, which makes flags read the new
        // window.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AccompanyActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(AccompanyActivity.class, intent).setup().get();
        // A longer run than the others gives the new screen time to load its page before the URL,
        // orientation 0 and keep-screen-on are checked.
        RobolectricHost.run(200);
        assertEquals(media.url() + "second.html", shadowOf(new PageStandIn(activity).webView).getLastLoadedUrl());
        assertEquals(0, activity.getRequestedOrientation());
        assertTrue((flags() & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void loadingOverlayShowsProgressThenHides() {
        open();
        View loading = activity.findViewById(R.id.ll_loading);
        ProgressBar progress = activity.findViewById(R.id.progress);
        // Timings traced: hidden within 500 ms; after show and 1500 ms still visible with progress
        // strictly between 0 and 100; after hide, progress reaches 100 within 100 ms and the
        // overlay is gone 400 ms later.
        call("cloudLoading", "{\"show\":false}");
        RobolectricHost.run(500);
        assertEquals(View.GONE, loading.getVisibility());

        call("cloudLoading", "{\"show\":true}");
        RobolectricHost.run(1500);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);

        call("cloudLoading", "{\"show\":false}");
        RobolectricHost.run(100);
        assertEquals(100, progress.getProgress());
        RobolectricHost.run(400);
        assertEquals(View.GONE, loading.getVisibility());
    }
}
