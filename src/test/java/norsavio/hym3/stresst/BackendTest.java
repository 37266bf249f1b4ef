package norsavio.hym3.stresst;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import community.CommunityProvider;
import device.ShadowDeviceContentResolver;
import norsavio.hym3.stresst.control.CustomDialog;

// Base of the tests that talk to the backend stand-in (stubs/): starts it once per JVM, installs the stand-in apps.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceContentResolver.class, BackendTest.ShadowPostWebView.class})
public abstract class BackendTest {

    /** Robolectric's WebView records no postUrl: this one keeps the last URL and body posted. */
    @Implements(WebView.class)
    public static class ShadowPostWebView extends ShadowWebView {
        static String postedUrl, postedBody;

        @Implementation
        protected void postUrl(String p_url, byte[] p_data) {
            postedUrl = p_url;
            postedBody = new String(p_data, StandardCharsets.UTF_8);
        }
    }

    @Before
    public void startBackend() throws Exception {
        Backend.CF_start();
    }

    /** The companion community app, as if installed and signed in. */
    protected static void installCommunityApp() {
        Robolectric.setupContentProvider(CommunityProvider.class, CommunityProvider.AUTHORITY);
    }

    /** Runs the main looper (its clock included) until the condition holds; replies arrive from worker threads. */
    protected static void waitFor(BooleanSupplier p_condition) throws InterruptedException {
        long tmp_end = System.currentTimeMillis() + 15000;
        while (!p_condition.getAsBoolean()) {
            if (System.currentTimeMillis() > tmp_end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The text of the CustomDialog on screen, or null. */
    protected static String dialogText() {
        Dialog tmp_dlg = ShadowDialog.getLatestDialog();
        return tmp_dlg instanceof CustomDialog && tmp_dlg.isShowing() ? ((TextView) tmp_dlg.findViewById(R.id.dialog_custom_text)).getText().toString() : null;
    }

    /** The stand-in's page for the URL, posted with the body unless it is null, as the WebView would fetch it. */
    protected static String page(String p_url, String p_body) throws Exception {
        HttpURLConnection tmp_conn = (HttpURLConnection) new URL(p_url).openConnection();
        if (p_body != null) {
            tmp_conn.setDoOutput(true);
            tmp_conn.getOutputStream().write(p_body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(tmp_conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
