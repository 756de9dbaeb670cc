package example;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView runs no script: this shadow keeps every message that the SDK posts to the
 * page, postMessage("...") as evaluated in the WebView, in POSTED.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> POSTED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        int start = script.indexOf('(');
        try {
            POSTED.add(String.valueOf(new JSONTokener(script.substring(start + 1)).nextValue()));
        } catch (JSONException e) {
            POSTED.add(script);
        }
    }
}
