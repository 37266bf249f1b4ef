package norsavio.hym3.stresst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import norsavio.hym3.stresst.activity.Activity_Contents;
import norsavio.hym3.stresst.activity.Activity_GetIdPw;
import norsavio.hym3.stresst.control.CustomCheckBox;

// Logging in from the launcher: id/pw, auto-login, the companion app's account; replies come from the stand-in.
public class LoginTest extends BackendTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Activity startMain(boolean p_self) throws Exception {
        SharedPreferencesFunc.setFlagShownDlgPermission(context, true);
        Activity tmp_main = StartTest.startLauncher();
        if (p_self) {
            tmp_main.findViewById(R.id.activity_main_button_login_self).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return tmp_main;
    }

    /** Types id and pw, taps Login and returns the dialog's text (null when Contents started). */
    private String login(Activity p_main, String p_id, String p_pw) throws Exception {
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

    private void assertContentsStarted(Activity p_main) {
        ShadowActivity.IntentForResult tmp_started = shadowOf(p_main).getNextStartedActivityForResult();
        assertEquals(Activity_Contents.class.getName(), tmp_started.intent.getComponent().getClassName());
        assertEquals(0, tmp_started.requestCode);
    }

    @Test
    public void loginWithIdAndPassword() throws Exception {
        Activity tmp_main = startMain(true);

        assertEquals(context.getString(R.string.dlg_enter_id_2), login(tmp_main, "", "pass1234"));
        for (Object tmp_dlg : ShadowDialog.getShownDialogs()) {
            assertFalse(tmp_dlg instanceof ProgressDialog);
        }
        assertEquals("비밀번호가 일치하지 않습니다.", login(tmp_main, "doctor01", "wrong99"));
        assertEquals(context.getString(R.string.app_name) + "는 " + context.getString(R.string.dlg_flagAuth), login(tmp_main, "newbie01", "pass1234"));
        assertEquals(context.getString(R.string.dlg_flagOutByAdamin), login(tmp_main, "leaver01", "pass1234"));
        assertNull(shadowOf(tmp_main).peekNextStartedActivityForResult());

        assertNull(login(tmp_main, "doctor01", "pass1234"));
        assertContentsStarted(tmp_main);
        assertEquals(1, SharedPreferencesFunc.getMemberNo(context));
        assertEquals(1, SharedPreferencesFunc.getCompanyNo(context));
        assertEquals("doctor01", SharedPreferencesFunc.getUserId(context));
        assertEquals("김상담", SharedPreferencesFunc.getName(context));
        assertFalse(SharedPreferencesFunc.getFlagAutoLogin(context));
    }

    @Test
    public void autoLoginUsesStoredAccount() throws Exception {
        Activity tmp_first = startMain(true);
        ((CustomCheckBox) tmp_first.findViewById(R.id.activity_main_checkBox_autoLogin)).CF_setSelected(true);
        assertNull(login(tmp_first, "doctor01", "pass1234"));
        assertContentsStarted(tmp_first);
        assertTrue(SharedPreferencesFunc.getFlagAutoLogin(context));

        Activity tmp_next = startMain(false);
        waitFor(() -> shadowOf(tmp_next).peekNextStartedActivityForResult() != null);
        assertContentsStarted(tmp_next);
        assertEquals("doctor01", ((EditText) tmp_next.findViewById(R.id.activity_main_edittext_id)).getText().toString());
    }

    @Test
    public void loginWithCommunityAccount() throws Exception {
        Activity tmp_main = startMain(false);
        tmp_main.findViewById(R.id.activity_main_button_login_community_author).performClick();
        Intent tmp_intent = shadowOf(tmp_main).getNextStartedActivityForResult().intent;
        assertEquals(Activity_GetIdPw.class.getName(), tmp_intent.getComponent().getClassName());

        Activity tmp_none = Robolectric.buildActivity(Activity_GetIdPw.class, tmp_intent).setup().get();
        assertEquals(context.getString(R.string.dlg_not_found_account), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_btnSingle).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(tmp_none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tmp_none).getResultCode());
        shadowOf(tmp_main).receiveResult(tmp_intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, tmp_main.findViewById(R.id.activity_main_linearLayout_intro).getVisibility());

        installCommunityApp();
        Activity tmp_getIdPw = Robolectric.buildActivity(Activity_GetIdPw.class, tmp_intent).setup().get();
        assertEquals("doctor01", ((TextView) tmp_getIdPw.findViewById(R.id.activity_getidpw_textView_id)).getText().toString());
        tmp_getIdPw.findViewById(R.id.activity_getidpw_button_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tmp_getIdPw).getResultCode());

        shadowOf(tmp_main).receiveResult(tmp_intent, Activity.RESULT_OK, shadowOf(tmp_getIdPw).getResultIntent());
        waitFor(() -> shadowOf(tmp_main).peekNextStartedActivityForResult() != null);
        assertContentsStarted(tmp_main);
        assertEquals("doctor01", SharedPreferencesFunc.getUserId(context));
    }
}
