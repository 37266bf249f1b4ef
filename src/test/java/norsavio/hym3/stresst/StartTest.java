/*
 * Launches the app the way the launcher does, by resolving the activity class from the package's
 * launch intent, and checks the first-run flow. The first launch shows the permission dialog, and
 * pressing OK dismisses it. A second launch in the same test then shows no dialog and shows both
 * login buttons, so the two launches must run in this order.
 */
package norsavio.hym3.stresst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import norsavio.hym3.stresst.activity.PermissonDialog;

// Starts the app as the launcher does: the activity comes from the manifest's MAIN/LAUNCHER entry.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @SuppressWarnings("unchecked")
    static Activity startLauncher() throws Exception {
        Context tmp_context = RuntimeEnvironment.getApplication();
        Intent tmp_intent = tmp_context.getPackageManager().getLaunchIntentForPackage(tmp_context.getPackageName());
        // The cast is unchecked because the class name comes from the manifest at run time.
        Class<? extends Activity> tmp_class = (Class<? extends Activity>) Class.forName(tmp_intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so any dialog shown on
        // start already exists when this returns.
        return Robolectric.buildActivity(tmp_class, tmp_intent).setup().get();
    }

    @Test
    public void startShowsPermissionGuideOnceThenIntro() throws Exception {
        startLauncher();
        Dialog tmp_dlg = ShadowDialog.getLatestDialog();
        assertTrue(tmp_dlg instanceof PermissonDialog);
        assertTrue(tmp_dlg.isShowing());
        tmp_dlg.findViewById(R.id.btnOk).performClick();
        assertFalse(tmp_dlg.isShowing());

        // Clears the recorded dialogs, so a null latest dialog below proves the second launch
        // showed none.
        ShadowDialog.reset();
        Activity tmp_main = startLauncher();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, tmp_main.findViewById(R.id.activity_main_button_login_community_author).getVisibility());
        assertEquals(View.VISIBLE, tmp_main.findViewById(R.id.activity_main_button_login_self).getVisibility());
    }
}
