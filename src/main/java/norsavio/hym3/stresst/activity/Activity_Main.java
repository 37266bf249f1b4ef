/*
 * Runs the login screen. An intro panel slides away to reveal ID and password fields, which are
 * validated and posted as URL-encoded JSON, and a successful reply saves the login info and opens
 * the contents screen. onResume picks one path: show the permission guide once, slide the intro
 * automatically when auto-login is saved, or hide the intro at once after contents were already
 * shown. Replies reach handleMessage through the weak-reference handler, which sends them to
 * setResultOfLogin or showDlgOfHttpError; both dismiss the progress dialog and set flagUseClick
 * back to true. Request code 0 is the contents screen and 1 is the ID/password screen.
 */
package norsavio.hym3.stresst.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.Regex;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomCheckBox;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends Activity implements WeakReferenceHandler.ObjectHandlerMessage, View.OnClickListener {
    private final String tag_log = Activity_Main.class.getSimpleName();

    /**
     * Appended to the base URL in requestLogin to form the login endpoint.
     */
    private final String subUrl_login = "/auth/login_doctor.php";

    private LinearLayout linearLayoutIntro;
    private EditText editTextId;
    private EditText editTextPw;
    private CustomCheckBox checkBox;
    private Button btnLogin;
    private Button btnJoin;

    /**
     * Message what codes handed to HttpConnection.getHttpData; handleMessage switches on the same
     * values to tell a reply from a transport error.
     */
    private final int HANDLERJOB_LOGIN = 0;
    private final int HANDLERJOB_ERROR_LOGIN = 1;

    private WeakReferenceHandler handler;
    private ProgressDialog progressDialog;

    /**
     * True once the intro has been dismissed. onResume uses it to hide the intro immediately
     * instead of replaying the slide, and onSaveInstanceState keeps it across recreation.
     */
    private boolean flagShowContents;
    /**
     * onClick ignores every tap while this is false. It becomes true when a login reply or error
     * arrives, or when checkAutoLogin decides not to log in automatically.
     */
    private boolean flagUseClick; //intro가 보여질때 null처리를 위한
    /**
     * Set only by onRestoreInstanceState, so that checkAutoLogin keeps the restored field values
     * instead of reloading saved credentials and logging in again.
     */
    private boolean flagOnSave;

    //handleMessage
    public void handleMessage(Message p_message) {
        Log.d(tag_log, "handleMessage : " + (String) p_message.obj);

        // Any exception here, including a reply string that is not valid JSON or lacks a required
        // key, ends in the generic reply-error dialog, which also dismisses the progress dialog
        // and re-enables clicks.
        try {
            switch (p_message.what) {
                case HANDLERJOB_LOGIN:
                    setResultOfLogin(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_LOGIN:
                    showDlgOfHttpError((String) p_message.obj);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply));
        }
    }

    //onClick
    public void onClick(View p_view) {
        // Taps are dropped while the intro is still up or an automatic login is pending; only the
        // login button starts a request here.
        if (flagUseClick) {
            switch (p_view.getId()) {
                case R.id.activity_main_button_login:
                    try {
                        requestLogin();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setInit must run first, because it creates the handler that every login request needs.
        setInit();
        setUIControl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the permission guide is shown and the shown-flag is stored, so later
        // resumes skip straight to the intro logic.
        if (SharedPreferencesFunc.getFlagShownDlgPermission(getApplicationContext())) {
            if (!flagShowContents) {//contents show part
                // Without a saved auto-login flag, the intro stays until the user taps one of its
                // two buttons. With it, the intro slides away on its own after 800 ms.
                if (SharedPreferencesFunc.getFlagAutoLogin(this)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showContents();
                        }
                    }, 800);
                }
            } else {
                // Coming back after the contents were shown, for example after recreation, skips
                // the animation and unlocks clicks.
                linearLayoutIntro.setVisibility(View.GONE);
                flagUseClick = true;
            }
        } else {
            showDlgGuidePermission();
        }
    }

    @Override
    public void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);

        // Code 0 comes from startContentsActivity.
        if (p_requestCode == 0) {
            if (p_resultCode == RESULT_OK) {
                // On a logout extra the fields are cleared, the intro buttons hidden by
                // setIntroLoginButtonUI are shown again, and the intro is snapped back with zero
                // duration to undo the slide-out done by showContents.
                if (p_data != null && p_data.hasExtra("logOut")) {
                    editTextId.setText("");
                    editTextPw.setText("");
                    checkBox.CF_setSelected(true);

                    linearLayoutIntro.setVisibility(View.VISIBLE);
                    setIntroLoginButtonVisibility();
                    flagShowContents = false;

                    linearLayoutIntro.animate().setDuration(0);
                    linearLayoutIntro.animate().alpha(1);
                    linearLayoutIntro.animate().x(0).y(0);
                }
            } else {
                // Any non-OK result from the contents screen, such as backing out, closes this
                // activity as well.
                finish();
            }
        } else if (p_requestCode == 1) {
            // Code 1 comes from Activity_GetIdPw. Its id and pw extras fill the fields, the intro
            // is hidden without animation, and a login request is sent at once.
            if (p_resultCode == RESULT_OK) {
                if (p_data != null) {
                    flagShowContents = true;
                    linearLayoutIntro.setVisibility(View.GONE);
                    editTextId.setText(p_data.getExtras().getString("id"));
                    editTextPw.setText(p_data.getExtras().getString("pw"));

                    try {
                        requestLogin();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle p_bundle) { //리사이클 되기전에 값을 저장한다.
        super.onSaveInstanceState(p_bundle);

        // Both fields and the two flags are saved so that onRestoreInstanceState can rebuild the
        // screen after recreation.
        p_bundle.putString("id", editTextId.getText().toString());
        p_bundle.putString("pw", editTextPw.getText().toString());
        p_bundle.putBoolean("flagShowContents", flagShowContents);
        p_bundle.putBoolean("flagCheckAutoLogin", checkBox.CF_getSelected());
    }

    @Override
    protected void onRestoreInstanceState(Bundle p_bundle) {//리사이클 된 후에 값으로 복구한다.
        super.onRestoreInstanceState(p_bundle);
        // Marks the recreation before restoring values, which stops checkAutoLogin from
        // overwriting the restored input.
        flagOnSave = true;

        if (p_bundle != null) {
            if (p_bundle.containsKey("id")) {
                editTextId.setText(p_bundle.getString("id"));
            }
            if (p_bundle.containsKey("pw")) {
                editTextPw.setText(p_bundle.getString("pw"));
            }
            if (p_bundle.containsKey("flagShowContents")) {
                flagShowContents = p_bundle.getBoolean("flagShowContents");
            }
            if (p_bundle.containsKey("flagCheckAutoLogin")) {
                checkBox.CF_setSelected(p_bundle.getBoolean("flagCheckAutoLogin"));
            }
        }
    }

    private void setInit() {
        flagShowContents = false;
        flagUseClick = false;
        flagOnSave = false;

        handler = new WeakReferenceHandler(this);
    }

    private void setUIControl() {

        // The dialog cannot be cancelled by the user; only setResultOfLogin and showDlgOfHttpError
        // dismiss it.
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        // setIntroLoginButtonUI looks up its own views, so it does not depend on the field lookups
        // below.
        setIntroLoginButtonUI();

        linearLayoutIntro = (LinearLayout) findViewById(R.id.activity_main_linearLayout_intro);
        editTextId = (EditText) findViewById(R.id.activity_main_edittext_id);
        editTextPw = (EditText) findViewById(R.id.activity_main_edittexT_pw);
        btnLogin = (Button) findViewById(R.id.activity_main_button_login);
        btnJoin = (Button) findViewById(R.id.activity_main_button_join);
        checkBox = (CustomCheckBox) findViewById(R.id.activity_main_checkBox_autoLogin);
        checkBox.CF_setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        btnLogin.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
    }

    private void showDlgGuidePermission() {
        // The shown-flag is stored before the dialog is shown, so the guide appears only once
        // across launches.
        PermissonDialog tmp_dlg = new PermissonDialog(this);

        if (!tmp_dlg.isShowing()) {
            SharedPreferencesFunc.setFlagShownDlgPermission(getApplicationContext(), true);

            tmp_dlg.show();
        }
    }

    /**
     * Reverses the INVISIBLE state that setIntroLoginButtonUI applies when auto-login is saved.
     */
    private void setIntroLoginButtonVisibility() {
        Button tmp_btnCommunityLogin = (Button) findViewById(R.id.activity_main_button_login_community_author);
        LinearLayout tmp_btnSelfLogin = (LinearLayout) findViewById(R.id.activity_main_button_login_self);

        tmp_btnCommunityLogin.setVisibility(View.VISIBLE);
        tmp_btnSelfLogin.setVisibility(View.VISIBLE);
    }

    private void setIntroLoginButtonUI() {

        Button tmp_btnCommunityLogin = (Button) findViewById(R.id.activity_main_button_login_community_author);
        LinearLayout tmp_btnSelfLogin = (LinearLayout) findViewById(R.id.activity_main_button_login_self);

        // With auto-login saved, onResume slides the intro away by itself, so its buttons are
        // hidden. INVISIBLE keeps their layout space.
        if (SharedPreferencesFunc.getFlagAutoLogin(this)) {
            tmp_btnCommunityLogin.setVisibility(View.INVISIBLE);
            tmp_btnSelfLogin.setVisibility(View.INVISIBLE);
        }

        tmp_btnCommunityLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                // The visibility check makes hidden buttons ignore taps.
                if (p_view.getVisibility() == View.VISIBLE) {
                    startAgreeStartActivity();
                }
            }
        });

        tmp_btnSelfLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                if (p_view.getVisibility() == View.VISIBLE) {
                    showContents();
                }
            }
        });
    }

    /**
     * View.animate returns the same animator for this view each time, so these calls configure one
     * animation. The intro moves left by its full width over 500 ms while fading to 0.3 alpha, and
     * checkAutoLogin runs only when it ends; exceptions from it are ignored.
     */
    private void showContents() {
        flagShowContents = true;

        linearLayoutIntro.animate().setDuration(500);
        linearLayoutIntro.animate().alpha(0.3f);
        linearLayoutIntro.animate().x(-linearLayoutIntro.getWidth()).y(0);
        linearLayoutIntro.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    checkAutoLogin();
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Auto-login fills the fields from saved preferences and sends a request, keeping clicks
     * disabled until the reply arrives. Otherwise clicks are enabled so the user can type
     * manually.
     */
    private void checkAutoLogin() {
        if (SharedPreferencesFunc.getFlagAutoLogin(this) && !flagOnSave) {
            checkBox.CF_setSelected(true);
            editTextId.setText(SharedPreferencesFunc.getUserId(this));
            editTextPw.setText(SharedPreferencesFunc.getUserPw(this));

            try {
                requestLogin();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            flagUseClick = false;
        } else {
            flagUseClick = true;
        }
    }

    private void startAgreeStartActivity() {
        Intent tmp_intent = new Intent(this, Activity_GetIdPw.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(tmp_intent, 1);
    }

    /**
     * The ID is checked first, so at most one alert appears; the password is checked only if the
     * ID pattern matches. Both checks use trimmed text.
     */
    private boolean checkUserInput() {
        boolean tmp_flagOk = true;

        if (!Regex.CF_MatcherId(editTextId.getText().toString().trim())) {
            tmp_flagOk = false;
            CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_enter_id_2), getResources().getString(R.string.btn_ok));
        } else if (!Regex.CF_MatcherPw(editTextPw.getText().toString().trim())) {
            tmp_flagOk = false;
            CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_enter_pw_2), getResources().getString(R.string.btn_ok));
        }

        return tmp_flagOk;
    }

    private void startContentsActivity() {
        Intent tmp_intent = new Intent(this, Activity_Contents.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivityForResult(tmp_intent, 0);
    }

    /**
     * Returns without any request when the input fails validation.
     */
    private void requestLogin() throws PackageManager.NameNotFoundException, JSONException {
        if (checkUserInput()) {
            try {
                // getCurrentFocus can return null when nothing has focus; the catch keeps that
                // from stopping the login.
                CommonFunction.CF_closeVirtualKeyboard(this, this.getWindow().getCurrentFocus().getWindowToken());
            } catch (Exception e) {
            }

            progressDialog.show();

            String tmp_url = "https://api.example/z_app" + subUrl_login;

            JSONObject tmp_jsonData = new JSONObject();
            // The request sends the field text untrimmed, while checkUserInput validates and
            // setResultOfLogin stores trimmed values.
            tmp_jsonData.put("memberId", editTextId.getText().toString());
            tmp_jsonData.put("pw", editTextPw.getText().toString());
            tmp_jsonData.put("appType", getResources().getString(R.string.app_type));
            tmp_jsonData.put("appVersion", CommonFunction.CF_getAppVersionName(this));
            tmp_jsonData.put("mobileType", "android");


            // The body has the form "&data=" followed by the JSON. For example, {"pw":"a"} is
            // encoded as %7B%22pw%22%3A%22a%22%7D.
            StringBuffer tmp_strBuffer = new StringBuffer();

            try {
                tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // The request returns before the reply. The two job codes come back as the what value
            // that handleMessage switches on.
            HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_LOGIN, HANDLERJOB_ERROR_LOGIN);
        }
    }

    /**
     * A reply without flagOk, or with flagOk true but no data, only dismisses the progress dialog
     * and shows nothing. A missing errorNum or data field throws, and handleMessage turns that
     * into the generic error dialog.
     */
    private void setResultOfLogin(JSONObject p_jsonObject) throws JSONException {
        boolean tmp_flagOk;
        boolean tmp_flagOutByAdmin;
        int tmp_memberNo;
        int tmp_companyNo;
        boolean tmp_flagAuth;
        String tmp_name;
        String tmp_nickName;

        String tmp_errorMsg;
        String tmp_errorNumber;

        // Clicks are re-enabled before parsing, so a failed login leaves the form usable.
        flagUseClick = true;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (p_jsonObject.has("flagOk")) {
            tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if (!tmp_flagOk) {
                if (p_jsonObject.has("errorMsg")) {
                    tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    tmp_errorNumber = p_jsonObject.getString("errorNum");

                    CommonFunction.CF_showCustomAlertDialog(this, tmp_errorMsg, getResources().getString(R.string.btn_ok));
                }
            } else {
                if (p_jsonObject.has("data")) {
                    JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
                    tmp_memberNo = tmp_jsonData.getInt("memberNo");
                    tmp_companyNo = tmp_jsonData.getInt("companyNo");
                    tmp_name = tmp_jsonData.getString("name");
                    tmp_nickName = tmp_jsonData.getString("nickName");
                    tmp_flagAuth = tmp_jsonData.getBoolean("flagAuth");
                    tmp_flagOutByAdmin = tmp_jsonData.getBoolean("flagOutByAdmin");

                    // A removal by the admin is checked before missing approval; only a user with
                    // neither condition is logged in.
                    if (tmp_flagOutByAdmin) {
                        CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_flagOutByAdamin), getResources().getString(R.string.btn_ok));
                    } else if (!tmp_flagAuth) {
                        // Prefixes the approval message with the app name.
                        CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.app_name) + "는 " + getResources().getString(R.string.dlg_flagAuth), getResources().getString(R.string.btn_ok));
                        //인증을 받아야 한다 메세지 출력
                    } else {
                        // The checkbox state is saved with the trimmed credentials and member data
                        // before the contents screen opens with request code 0.
                        SharedPreferencesFunc.setLogInInfo(this, tmp_memberNo, tmp_companyNo, editTextId.getText().toString().trim(), editTextPw.getText().toString().trim(), tmp_name, tmp_nickName, checkBox.CF_getSelected(), tmp_flagAuth);

                        startContentsActivity();
                    }
                }
            }
        }
    }

    /**
     * Shared by transport errors and unparseable replies. It restores the same state as
     * setResultOfLogin before showing the message.
     */
    private void showDlgOfHttpError(String p_message) {
        flagUseClick = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
    }
}
