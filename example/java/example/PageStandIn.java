package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.midalix.orchestra.accompany.R;
import com.midalix.orchestra.accompany.common.WebConstants;
import com.midalix.orchestra.accompany.js.JsInterfaceAccomPanyUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the accompany web page, which can't run here (Robolectric's WebView runs no
 * script). It does what the page does: calls the bridge object that the SDK put into the WebView,
 * and reads the messages the SDK posts back (RecordingWebView.POSTED).
 */
public class PageStandIn {
    public final WebView webView;
    public final JsInterfaceAccomPanyUtils bridge;
    private int read;

    public PageStandIn(Activity activity) {
        ViewGroup parent = activity.findViewById(R.id.view_parent);
        webView = (WebView) parent.getChildAt(0);
        bridge = (JsInterfaceAccomPanyUtils) shadowOf(webView).getJavascriptInterface(WebConstants.WEB_JS_INTERFACE);
    }

    public void post(String json) {
        bridge.postMessage(json);
    }

    /**
     * the next message posted to the page with this api, waiting up to timeoutMs; null if none
     */
    public JSONObject await(String api, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            while (read < RecordingWebView.POSTED.size()) {
                JSONObject message = parse(RecordingWebView.POSTED.get(read++));
                if (message != null && api.equals(message.optString("api"))) {
                    return message;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            RobolectricHost.run(20);
        }
    }

    /** skips what was posted so far */
    public void skipPosted() {
        read = RecordingWebView.POSTED.size();
    }

    /** the message as JSON; null if it is not JSON */
    public static JSONObject parse(String message) {
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            return null;
        }
    }
}
