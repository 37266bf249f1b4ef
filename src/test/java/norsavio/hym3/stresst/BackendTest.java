package norsavio.hym3.stresst;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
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
import norsavio.hym3.stresst.activity.Activity_Contents;
import norsavio.hym3.stresst.activity.Activity_NextStep;
import norsavio.hym3.stresst.control.CustomDialog;

// Base of the tests that talk to the backend stand-in (stubs/): starts it once per JVM, installs the stand-in apps.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceContentResolver.class, BackendTest.ShadowPostWebView.class})
public abstract class BackendTest {

    /** The CustomDialog's single and positive buttons, for press(). */
    protected static final int SINGLE = R.id.dialog_custom_btnSingle, OK = R.id.dialog_custom_btnPositive;

    /** This test's application (a new one each test, so not static). */
    protected final Context context = RuntimeEnvironment.getApplication();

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

    /** A test step that may throw, for withRoute. */
    protected interface Step {
        void run() throws Exception;
    }

    /** Runs p_step while the stand-in answers p_path by p_route, then restores the path's route. */
    protected static void withRoute(String p_path, Backend.Route p_route, Step p_step) throws Exception {
        Backend.Route tmp_route = Backend.CF_route(p_path, p_route);
        try {
            p_step.run();
        } finally {
            Backend.CF_route(p_path, tmp_route);
        }
    }

    /** Runs p_step while the stand-in answers p_path with a page that is not JSON (as a proxy's error page is). */
    protected static void brokenReply(String p_path, Step p_step) throws Exception {
        withRoute(p_path, p_req -> "<html><body>502 Bad Gateway</body></html>", p_step);
    }

    /** The text of the dialog that says a reply could not be read. */
    protected static String replyError() {
        return RuntimeEnvironment.getApplication().getString(R.string.dlg_error_reply);
    }

    /** Stores doctor01's login as the launcher does after signing in. */
    protected static void signIn() {
        SharedPreferencesFunc.setLogInInfo(RuntimeEnvironment.getApplication(), 1, 1, "doctor01", "pass1234", "김상담", "마음선생", false, true);
    }

    /** The launcher's screen (permission guide already seen), with the id/pw form opened when p_self. */
    protected static Activity launcher(boolean p_self) throws Exception {
        SharedPreferencesFunc.setFlagShownDlgPermission(RuntimeEnvironment.getApplication(), true);
        Activity tmp_main = StartTest.startLauncher();
        if (p_self) {
            tmp_main.findViewById(R.id.activity_main_button_login_self).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return tmp_main;
    }

    /** Types id and pw on the launcher, taps Login and returns the dialog's text, dismissed (null when Contents started). */
    protected static String typeLogin(Activity p_main, String p_id, String p_pw) throws Exception {
        ((EditText) p_main.findViewById(R.id.activity_main_edittext_id)).setText(p_id);
        ((EditText) p_main.findViewById(R.id.activity_main_edittexT_pw)).setText(p_pw);
        p_main.findViewById(R.id.activity_main_button_login).performClick();
        waitFor(() -> dialogText() != null || shadowOf(p_main).peekNextStartedActivityForResult() != null);
        String tmp_text = dialogText();
        if (tmp_text != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return tmp_text;
    }

    /** Adds doctor01's program of a team at a status and session, with the shared keys only, to the stand-in. */
    protected static JSONObject program(int p_teamNo, String p_status, int p_currTimes, String... p_scales) throws Exception {
        int tmp_tsNo = Backend.CF_newNo();
        JSONObject tmp_program = new JSONObject().put("tsNo", tmp_tsNo).put("companyNo", 1).put("memberNo", 1).put("teamNo", p_teamNo)
                .put("programName", "프로그램 " + tmp_tsNo).put("asscName", "마음숲협회").put("scales", new JSONArray(p_scales))
                .put("status", p_status).put("currTimes", p_currTimes).put("changeDate", Backend.CF_today()).put("changeStatusDate", Backend.CF_today());
        Backend.programs.add(tmp_program);
        return tmp_program;
    }

    /** The stand-in's status of the program. */
    protected static String status(int p_tsNo) throws Exception {
        return Backend.CF_program(p_tsNo).getString("status");
    }

    /** Builds and sets up the screen; returns once no progress dialog is showing. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> p_class, Intent p_intent) throws Exception {
        ActivityController<T> tmp_controller = Robolectric.buildActivity(p_class, p_intent).setup();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(tmp_dlg -> tmp_dlg instanceof ProgressDialog && tmp_dlg.isShowing()));
        return tmp_controller;
    }

    /** Waits for the next screen started (for a result or not), checks its class and the request code if given; returns its intent. */
    protected static Intent started(Activity p_from, Class<?> p_class, int... p_code) throws Exception {
        waitFor(() -> shadowOf(p_from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult tmp_next = shadowOf(p_from).getNextStartedActivityForResult();
        assertEquals(p_class.getName(), tmp_next.intent.getComponent().getClassName());
        for (int tmp_code : p_code) {
            assertEquals(tmp_code, tmp_next.requestCode);
        }
        return tmp_next.intent;
    }

    /** Waits for a CustomDialog, presses its button (SINGLE, OK ...) and returns the dialog's text. */
    protected static String press(int p_buttonId) throws Exception {
        waitFor(() -> dialogText() != null);
        String tmp_text = dialogText();
        ShadowDialog.getLatestDialog().findViewById(p_buttonId).performClick();
        shadowOf(getMainLooper()).idle();
        return tmp_text;
    }

    /** Taps p_viewId and confirms the dialog. */
    protected static void confirm(Activity p_activity, int p_viewId) throws Exception {
        p_activity.findViewById(p_viewId).performClick();
        press(OK);
    }

    /** NextStep as its starter opens it (post-scale, after, end, after-scale flags), one button confirmed. */
    protected static Activity nextStep(int p_tsNo, boolean[] p_flags, int p_button) throws Exception {
        Intent tmp_intent = new Intent(RuntimeEnvironment.getApplication(), Activity_NextStep.class).putExtra("tsNo", p_tsNo).putExtra("currTimes", 1)
                .putExtra("flagNext", true).putExtra("scaleType", 0).putExtra("flagPostScale", p_flags[0]).putExtra("flagAfter", p_flags[1])
                .putExtra("flagEnd", p_flags[2]).putExtra("flagAfterScale", p_flags[3]);
        Activity tmp_ns = start(Activity_NextStep.class, tmp_intent).get();
        int[] tmp_ids = {R.id.activity_nextStep_btnPostScale, R.id.activity_nextStep_btnAfter, R.id.activity_nextStep_btnFinish, R.id.activity_nextStep_btnAfterScale};
        for (int i = 0; i < tmp_ids.length; i++) {
            assertEquals(p_flags[i] ? View.VISIBLE : View.GONE, tmp_ns.findViewById(tmp_ids[i]).getVisibility());
        }
        confirm(tmp_ns, p_button);
        return tmp_ns;
    }

    /** Taps the program's row in the Think list (Contents, signed in) and returns the intent of the screen it starts. */
    protected static Intent fromList(JSONObject p_program, Class<?> p_class) throws Exception {
        Activity tmp_contents = start(Activity_Contents.class, new Intent()).get();
        ListView tmp_list = tmp_contents.findViewById(R.id.fragment_think_listView);
        waitFor(() -> tmp_list.getAdapter() != null && tmp_list.getAdapter().getCount() > 0);
        for (int i = 0; i < tmp_list.getAdapter().getCount(); i++) {
            View tmp_row = row(tmp_list, i);
            if (text(tmp_row.findViewById(R.id.list_item_think_program)).equals(p_program.getString("programName"))) {
                tmp_list.performItemClick(tmp_row, i, 0);
            }
        }
        return started(tmp_contents, p_class);
    }

    /** The text of a TextView (an EditText too). */
    protected static String text(View p_view) {
        return ((TextView) p_view).getText().toString();
    }

    /** The list's row at p_pos as its adapter builds it. */
    protected static View row(ListView p_list, int p_pos) {
        return p_list.getAdapter().getView(p_pos, null, p_list);
    }
}
