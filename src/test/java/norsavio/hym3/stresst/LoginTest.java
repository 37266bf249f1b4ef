package norsavio.hym3.stresst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import norsavio.hym3.stresst.activity.Activity_Contents;
import norsavio.hym3.stresst.activity.Activity_GetIdPw;
import norsavio.hym3.stresst.control.CustomCheckBox;

// Logging in from the launcher: id/pw, auto-login, the companion app's account; replies come from the stand-in.
public class LoginTest extends BackendTest {

    @Test
    public void loginWithIdAndPassword() throws Exception {
        Activity tmp_main = launcher(true);

        // An empty id gets the enter-id dialog, and the loop asserts that no ProgressDialog has
        // been shown so far in this test.
        assertEquals(context.getString(R.string.dlg_enter_id_2), typeLogin(tmp_main, "", "pass1234"));
        for (Object tmp_dlg : ShadowDialog.getShownDialogs()) {
            assertFalse(tmp_dlg instanceof ProgressDialog);
        }
        // The wrong-password text is compared as a literal, not as a string resource.
        assertEquals("비밀번호가 일치하지 않습니다.", typeLogin(tmp_main, "doctor01", "wrong99"));
        // This dialog is built from the app name, the "는 " particle and dlg_flagAuth.
        assertEquals(context.getString(R.string.app_name) + "는 " + context.getString(R.string.dlg_flagAuth), typeLogin(tmp_main, "newbie01", "pass1234"));
        assertEquals(context.getString(R.string.dlg_flagOutByAdamin), typeLogin(tmp_main, "leaver01", "pass1234"));
        // With the login path answering a page that is not JSON, even valid credentials end in the
        // reply-error dialog. withRoute restores the route afterwards, so the next login can
        // succeed.
        brokenReply("/z_app/auth/login_doctor.php", () -> assertEquals(replyError(), typeLogin(tmp_main, "doctor01", "pass1234")));
        // None of the failed attempts above started a screen.
        assertNull(shadowOf(tmp_main).peekNextStartedActivityForResult());

        // A null result means no dialog appeared and Contents was started instead.
        assertNull(typeLogin(tmp_main, "doctor01", "pass1234"));
        started(tmp_main, Activity_Contents.class, 0);
        assertEquals(1, SharedPreferencesFunc.getMemberNo(context));
        assertEquals(1, SharedPreferencesFunc.getCompanyNo(context));
        assertEquals("doctor01", SharedPreferencesFunc.getUserId(context));
        assertEquals("김상담", SharedPreferencesFunc.getName(context));
        // The auto-login box was left unticked, so the flag is false and no password is stored.
        assertFalse(SharedPreferencesFunc.getFlagAutoLogin(context));
        assertEquals("", SharedPreferencesFunc.getUserPw(context));
    }

    @Test
    public void autoLoginUsesStoredAccount() throws Exception {
        Activity tmp_first = launcher(true);
        ((CustomCheckBox) tmp_first.findViewById(R.id.activity_main_checkBox_autoLogin)).CF_setSelected(true);
        assertNull(typeLogin(tmp_first, "doctor01", "pass1234"));
        started(tmp_first, Activity_Contents.class, 0);
        assertTrue(SharedPreferencesFunc.getFlagAutoLogin(context));

        // launcher(false) neither opens the form nor types anything, yet Contents starts with code
        // 0 and the id field holds the stored id.
        Activity tmp_next = launcher(false);
        started(tmp_next, Activity_Contents.class, 0);
        assertEquals("doctor01", text(tmp_next.findViewById(R.id.activity_main_edittext_id)));
    }

    @Test
    public void loginWithCommunityAccount() throws Exception {
        Activity tmp_main = launcher(false);
        tmp_main.findViewById(R.id.activity_main_button_login_community_author).performClick();
        // The returned intent is used below to start GetIdPw directly, since the test does not
        // launch the screen it asked for.
        Intent tmp_intent = started(tmp_main, Activity_GetIdPw.class);

        // No CommunityProvider is registered yet, so GetIdPw shows the not-found dialog; pressing
        // its button finishes the screen with RESULT_CANCELED.
        Activity tmp_none = start(Activity_GetIdPw.class, tmp_intent).get();
        assertEquals(context.getString(R.string.dlg_not_found_account), press(SINGLE));
        assertTrue(tmp_none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tmp_none).getResultCode());
        // When the cancel is fed back to the launcher, the launcher keeps its intro layout
        // visible.
        shadowOf(tmp_main).receiveResult(tmp_intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, tmp_main.findViewById(R.id.activity_main_linearLayout_intro).getVisibility());

        // Registers CommunityProvider under its authority, so the second GetIdPw finds doctor01.
        installCommunityApp();
        Activity tmp_getIdPw = start(Activity_GetIdPw.class, tmp_intent).get();
        assertEquals("doctor01", text(tmp_getIdPw.findViewById(R.id.activity_getidpw_textView_id)));
        tmp_getIdPw.findViewById(R.id.activity_getidpw_button_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tmp_getIdPw).getResultCode());

        // Handing GetIdPw's OK result back to the launcher makes it start Contents and store
        // doctor01 as the user id.
        shadowOf(tmp_main).receiveResult(tmp_intent, Activity.RESULT_OK, shadowOf(tmp_getIdPw).getResultIntent());
        started(tmp_main, Activity_Contents.class, 0);
        assertEquals("doctor01", SharedPreferencesFunc.getUserId(context));
    }
}
