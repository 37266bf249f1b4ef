package norsavio.hym3.stresst;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Back key guard: the first press shows a hint, a second press within 2 seconds finishes the
 * activity.
 */
public class BackDoubleClickCloseHandler {

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackDoubleClickCloseHandler(Activity p_activity) {
        activity = p_activity;
    }

    public void CF_onBackPressed() {
        long tmp_now = SystemClock.uptimeMillis();

        if (toast == null || tmp_now > backKeyPressedTime + 2000) {
            backKeyPressedTime = tmp_now;
            toast = Toast.makeText(activity, R.string.toast_back_close, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        toast.cancel();
        activity.finish();
    }
}
