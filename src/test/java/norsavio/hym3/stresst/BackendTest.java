package norsavio.hym3.stresst;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import community.CommunityProvider;
import device.ShadowDeviceContentResolver;
import norsavio.hym3.stresst.control.CustomDialog;

// Base of the tests that talk to the backend stand-in (stubs/): starts it once per JVM, installs the stand-in apps.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceContentResolver.class)
public abstract class BackendTest {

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
}
