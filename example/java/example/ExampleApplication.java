package example;

import android.app.Application;

import com.midalix.orchestra.accompany.bean.WebConfig;
import com.midalix.orchestra.accompany.common.AccompanyManager;

/**
 * The host app's part: configures the SDK and logs in. The evaluation server's URL comes from the
 * system property evaluation.url (the stand-in in stubs/ on this machine).
 */
public class ExampleApplication extends Application {
    public static final String USER_ID = "10086";
    public static final String USER_TOKEN = "Bearer example-token";

    @Override
    public void onCreate() {
        super.onCreate();
        AccompanyManager manager = AccompanyManager.getInstance();
        manager.init(this, new ExampleEvent());
        WebConfig webConfig = new WebConfig();
        webConfig.setWeb_UA_params(";EXAMPLEHOST");
        webConfig.setWebJsInterfaceName("EXAMPLE");
        webConfig.setCustomWebSocketUrl(System.getProperty("evaluation.url", "wss://localhost:8443/audioAnalysis"));
        manager.setWebConfig(webConfig);
        manager.setLogDebugMode(Boolean.getBoolean("example.debug"));
        manager.login(USER_ID, USER_TOKEN);
    }
}
