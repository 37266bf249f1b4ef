/*
 * Shows the scales of one program, identified by tsNo, and lets the user start a survey stage:
 * before, after, or after-management, chosen by scaleType. If no scale codes arrive with the
 * intent, onResume fetches them from the detail endpoint and redraws the list. Confirming the
 * start dialog posts to the endpoint for that stage, and a successful reply opens the in-progress
 * screen for result. All HTTP replies come back as Messages through the WeakReferenceHandler, and
 * handleMessage routes each one by its job code. onCreate must run setInit, setIntentData and
 * setUIControl in that order, because the progress dialog used by every request is created in the
 * last step.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_StartScale extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {

    /**
     * Paths appended to the base URL. The detail path is used only by requestDetails; the other
     * three are picked by scaleType when the start dialog is confirmed.
     */
    private final String subUrl_detail = "/shower/get_thinkDetail.php";
    private final String subUrl_start = "/shower/start_preScale.php";
    private final String subUrl_end = "/shower/start_postScale.php";
    private final String subUrl_after = "/shower/start_afterScale.php";

    /**
     * Job codes come in success/error pairs. Each pair is passed to HttpConnection.getHttpData and
     * comes back as Message.what in handleMessage.
     */
    private final int HANDLERJOB_PRE_START = 0;
    private final int HANDLERJOB_ERROR_PRE_START = 1;

    private final int HANDLERJOB_SCALE = 2;
    private final int HANDLERJOB_ERROR_SCALE = 3;

    private final int HANDLERJOB_POST_START = 4;
    private final int HANDLERJOB_ERROR_POST_START = 5;

    private final int HANDLERJOB_AFTER_START = 6;
    private final int HANDLERJOB_ERROR_AFTER_START = 7;

    /**
     * Defaults to 0 unless the intent supplies it, and is sent with every request and to every
     * screen opened from here.
     */
    private int tsNo;
    /**
     * 0 means pre-scale, 1 post-scale and 2 after-scale. Any other value leaves the layout title
     * and the default dialog text in place, and starts no request.
     */
    private int scaleType;
    /**
     * When this list is non-empty after setIntentData, onResume skips the detail fetch. Codes are
     * only collected; only the names are drawn.
     */
    private ArrayList<String> arrCodeList;
    private ArrayList<String> arrNameList;

    private ProgressDialog progressDialog;
    private WeakReferenceHandler handler;

    @Override
    public void handleMessage(Message p_message) {

        // Each success payload is a JSON string parsed here, so a malformed reply or a missing key
        // in the result methods falls into the catch below.
        try {
            switch (p_message.what) {
                case HANDLERJOB_PRE_START:
                    setResultOfStartPreScale(new JSONObject((String)p_message.obj));
                    break;

                case HANDLERJOB_ERROR_PRE_START:
                    showDlgOfHttpError((String)p_message.obj, false);
                    break;

                case HANDLERJOB_SCALE:
                    setResultOfDetail(new JSONObject((String)p_message.obj));
                    break;

                case HANDLERJOB_ERROR_SCALE:

                    showDlgOfHttpError((String)p_message.obj, true);
                    break;

                case HANDLERJOB_POST_START:
                    setResultOfStartEndScale(new JSONObject((String)p_message.obj));
                    break;

                case HANDLERJOB_ERROR_POST_START:
                    showDlgOfHttpError((String)p_message.obj, false);
                    break;

                case HANDLERJOB_AFTER_START:
                    setResultOfStartEndScale(new JSONObject((String)p_message.obj));
                    break;

                case HANDLERJOB_ERROR_AFTER_START:
                    showDlgOfHttpError((String)p_message.obj, true);
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Replaces any parse failure with a generic reply error. It finishes the screen only
            // for the detail and after-start jobs, the same choice their own error cases make with
            // true.
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), p_message.what == HANDLERJOB_SCALE || p_message.what == HANDLERJOB_AFTER_START);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_scale);

        // setInit creates the empty lists and the handler before setIntentData may replace the
        // lists. setUIControl builds progressDialog, which onResume needs when it calls
        // requestDetails.
        setInit();
        setIntentData();
        setUIControl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs after returning from other screens. Once setProgramInfo has filled
        // the list, the details are not fetched again.
        if(arrCodeList.size() == 0) {
            try {
                requestDetails();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);

        // Request code 5 is the one used by showScaleIngActivity. Whatever result that screen
        // returns, this screen closes with RESULT_OK.
        if(p_requestCode == 5) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setInit() {

        tsNo = 0;
        scaleType = 0;
        arrCodeList = new ArrayList<String>();
        arrNameList = new ArrayList<String>();
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData() {

        if(getIntent() != null) {

            if(getIntent().hasExtra("scaleType") == true) {

                // The title is set here, so findViewById needs the layout already set by
                // setContentView in onCreate.
                scaleType = getIntent().getExtras().getInt("scaleType");

                TextView tmp_textTitle = (TextView)findViewById(R.id.activity_StartScale_title);
                if(scaleType == 1) { tmp_textTitle.setText(getResources().getString(R.string.title_start_after_scale)); }
                else if(scaleType == 2) { tmp_textTitle.setText(getResources().getString(R.string.title_start_after_manage_Scale)); }
            }

            // These lists replace the ones from setInit outright. A supplied arr_code list
            // therefore decides whether onResume calls the server.
            if(getIntent().hasExtra("arr_code") == true) { arrCodeList = getIntent().getExtras().getStringArrayList("arr_code"); }
            if(getIntent().hasExtra("arr_name") == true) { arrNameList = getIntent().getExtras().getStringArrayList("arr_name"); }
            if(getIntent().hasExtra("tsNo") == true) { tsNo = getIntent().getExtras().getInt("tsNo"); }

        }
    }

    private void setUIControl() {

        Button.OnClickListener btnStart_onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pre-scale text is the default; types 1 and 2 override it below.
                String tmp_dlgMsg = getResources().getString(R.string.dlg_start_prev_scale);

                if(scaleType == 1) { tmp_dlgMsg = getResources().getString(R.string.dlg_start_post_scale); }
                else if(scaleType == 2) { tmp_dlgMsg = getResources().getString(R.string.dlg_start_after_scale); }

                CustomDialog tmp_dlg = new CustomDialog(Activity_StartScale.this);
                tmp_dlg.show();
                tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
                tmp_dlg.CF_setTextContent(tmp_dlgMsg);
                tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_start), getResources().getString(R.string.btn_cancel));
                // The request is sent only when CF_getCanceled reports false on dismissal, so
                // backing out of the dialog sends nothing.
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface p_dialogInterface) {

                        if(((CustomDialog)p_dialogInterface).CF_getCanceled() == false) {
                            try {
                                // Each type sends its own endpoint with its own job pair. Pre and
                                // post errors keep the screen open, while after-scale errors close
                                // it.
                                if(scaleType == 0) { requestStartScale(subUrl_start, HANDLERJOB_PRE_START, HANDLERJOB_ERROR_PRE_START); }
                                else if(scaleType == 1) { requestStartScale(subUrl_end, HANDLERJOB_POST_START, HANDLERJOB_ERROR_POST_START); }
                                else if(scaleType == 2) { requestStartScale(subUrl_after, HANDLERJOB_AFTER_START, HANDLERJOB_ERROR_AFTER_START); }
                            }
                            catch(JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        };

        Button.OnClickListener btnManageTimes_onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startManageTimesActivity();

            }
        };

        // One non-cancelable progress dialog is shared by all requests. It is dismissed by the
        // result methods and by showDlgOfHttpError.
        progressDialog = new ProgressDialog(Activity_StartScale.this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        // Draws the names passed in the intent right away. setProgramInfo redraws the list after
        // the details arrive.
        setScaleListUI();

        ImageButton tmp_btnManageTimes = (ImageButton)findViewById(R.id.btnManageTimes);
        tmp_btnManageTimes.setOnClickListener(btnManageTimes_onClickListener);

        // 절차 안내 버튼
        Button tmp_btnProgramInfo = (Button)findViewById(R.id.btnProgramInfo);
        tmp_btnProgramInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                Intent tmp_intent = new Intent(Activity_StartScale.this, Activity_WebviewPost.class);
                tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tmp_intent.putExtra("title", "프로그램 정보보기");
                tmp_intent.putExtra("url", "/shower/webview/program_info.php");
                // Sent as a form-style string, for example "tsNo=12" when tsNo is 12.
                tmp_intent.putExtra("param", "tsNo=" + tsNo);
                startActivity(tmp_intent);
            }
        });

        Button tmp_btnStart = (Button)findViewById(R.id.activity_startScale_btnStart);
        tmp_btnStart.setOnClickListener(btnStart_onClickListener);
    }

    private void setScaleListUI() {

        LinearLayout tmp_linearLayout = (LinearLayout)findViewById(R.id.activity_startScale_linearLayout_scaleList);
        // Clearing is required because setProgramInfo appends names and calls this again; without
        // it, earlier rows would appear twice.
        tmp_linearLayout.removeAllViews();

        for(int i = 0; i < arrNameList.size(); i++) {

            // 텍스트
            LinearLayout.LayoutParams tmp_lpText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each row gets a 5dp bottom margin and 15dp padding on every side, converted to
            // pixels for the device density.
            tmp_lpText.bottomMargin = CommonFunction.CF_convertDipToPixel(this.getApplicationContext(), 5.0f);
            TextView tmp_textView = new TextView(Activity_StartScale.this);
            tmp_textView.setLayoutParams(tmp_lpText);
            tmp_textView.setTextColor(Color.rgb(17, 183, 255));
            tmp_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tmp_textView.setGravity(Gravity.CENTER);
            tmp_textView.setText(arrNameList.get(i));
            tmp_textView.setBackgroundResource(R.drawable.btn_rectangle_blue_trans_2);
            tmp_textView.setPadding(CommonFunction.CF_convertDipToPixel(this.getApplicationContext(), 15.0f),
                                    CommonFunction.CF_convertDipToPixel(this.getApplicationContext(), 15.0f),
                                    CommonFunction.CF_convertDipToPixel(this.getApplicationContext(), 15.0f),
                                    CommonFunction.CF_convertDipToPixel(this.getApplicationContext(), 15.0f));
            tmp_linearLayout.addView(tmp_textView);
        }
    }

    // 시간 관리 액티비티로 전환
    private void startManageTimesActivity() {

        Intent tmp_intent = new Intent(Activity_StartScale.this, Activity_ManageTimes.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        startActivity(tmp_intent);
    }

    private void setProgramInfo(JSONObject p_jsonObject) throws JSONException {

        // Expects data.list_scale to be an array of objects with code and name. A missing key
        // throws JSONException, which handleMessage turns into the generic error that closes the
        // screen.
        JSONArray tmp_jsonArrScale = p_jsonObject.getJSONArray("list_scale");

        for(int i = 0; i < tmp_jsonArrScale.length(); i++) {

            JSONObject tmp_jsonScale = tmp_jsonArrScale.getJSONObject(i);
            String tmp_code = tmp_jsonScale.getString("code");
            String tmp_name = tmp_jsonScale.getString("name");

            // Both lists are appended together, so index i of the codes matches index i of the
            // names.
            arrCodeList.add(tmp_code);
            arrNameList.add(tmp_name);
        }
        setScaleListUI();
    }

    // 설문 진행 액티비티로 전환
    private void showScaleIngActivity() {

        Intent tmp_intent = new Intent(Activity_StartScale.this, Activity_IngScale.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("scaleType", scaleType);
        tmp_intent.putExtra("tsNo", tsNo);
        // Opened for result with code 5, so onActivityResult closes this screen when that one
        // returns.
        startActivityForResult(tmp_intent, 5);
    }

    private void requestDetails() throws JSONException {

        // Guarded so a second call while the dialog is already up does not show it again.
        if(progressDialog.isShowing() == false) {
            progressDialog.show();
        }

        // Base URL plus the detail path. The start requests build their URL the same way from the
        // path they are given.
        String tmp_url = "https://server.example/z_app" + subUrl_detail;

        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(this.getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(this.getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);

        // The body has the form "&data=<URL-encoded JSON>", where the JSON holds companyNo and
        // memberNo from shared preferences plus tsNo; for example, tsNo 3 yields a data value
        // ending in the encoded form of "tsNo":3}.
        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data")
                .append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Returns at once; the reply arrives later in handleMessage as HANDLERJOB_SCALE or
        // HANDLERJOB_ERROR_SCALE.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SCALE, HANDLERJOB_ERROR_SCALE);

    }

    private void setResultOfDetail(JSONObject p_jsonObject) throws JSONException {

        if(progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.dismiss();
        }

        // When flagOk is absent, or flagOk is false without all three error keys, only the
        // progress dialog is dismissed and nothing else happens.
        if(p_jsonObject.has("flagOk") == true) {

            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(tmp_flagOk == false) {
                if(p_jsonObject.has("errorMsg") == true && p_jsonObject.has("errorCode") == true && p_jsonObject.has("errorNum") == true) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");
                    // Only the message text is shown, and dismissing the dialog closes the screen
                    // because the flag is true.
                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            }
            else {
                if(p_jsonObject.has("data") == true) {
                    setProgramInfo(p_jsonObject.getJSONObject("data"));
                }
            }
        }
    }

    private void requestStartScale(String p_url, int p_handlerJobS, int p_handlerJobF) throws JSONException {

        // Shown without the isShowing check that requestDetails makes.
        progressDialog.show();

        String tmp_url = "https://server.example/z_app" + p_url;

        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(this.getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(this.getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data")
                .append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, p_handlerJobS, p_handlerJobF);
    }

    /**
     * Shared by the post-scale and after-scale start replies. A server error is shown as
     * "[code]message", for example "[E2]Closed", and the screen stays open.
     */
    private void setResultOfStartEndScale(JSONObject p_jsonObject) throws JSONException {

        if(progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.dismiss();
        }

        if (p_jsonObject.has("flagOk") == true) {

            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(tmp_flagOk == false) {
                // 에러 메시지 표시
                if(p_jsonObject.has("errorMsg") == true && p_jsonObject.has("errorCode") == true && p_jsonObject.has("errorNum") == true) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    CommonFunction.CF_showCustomAlertDialog(Activity_StartScale.this,
                            "[" + tmp_errorCode + "]" + tmp_errorMsg,
                            getResources().getString(R.string.btn_ok));
                }
            }
            else {
                if(p_jsonObject.has("data") == true) {
                    // Navigation needs the data key to be present, even though its content is not
                    // read.
                    showScaleIngActivity();
                }
            }


        }
    }

    /**
     * Handles the pre-scale start reply in the same way as setResultOfStartEndScale.
     */
    private void setResultOfStartPreScale(JSONObject p_jsonObject) throws JSONException {

        if(progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.dismiss();
        }

        if (p_jsonObject.has("flagOk") == true) {

            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(tmp_flagOk == false) {
                // 에러 메시지 표시
                if(p_jsonObject.has("errorMsg") == true && p_jsonObject.has("errorCode") == true && p_jsonObject.has("errorNum") == true) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    CommonFunction.CF_showCustomAlertDialog(Activity_StartScale.this, "[" + tmp_errorCode + "]" + tmp_errorMsg, getResources().getString(R.string.btn_ok));
                }
                }
                else  {
                    if(p_jsonObject.has("data") == true) {
                        showScaleIngActivity();
                }
            }
        }
    }

    /**
     * With p_flagFinish, the back key is turned off, so the user must press OK. Dismissal then
     * closes the screen with RESULT_CANCELED.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {

        if(progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.dismiss();
        }

        if(p_flagFinish == true) {

            CustomDialog tmp_dialog = new CustomDialog(this);
            tmp_dialog.show();
            tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dialog.CF_setTextContent(p_message);
            tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));

            tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface p_dialogInterface) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        else {
            // Without the flag, a plain alert is shown and the screen stays, so the user can try
            // again.
            CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
        }
    }
}
