/*
 * Lets the user view and edit a message to be sent later for the record identified by tsNo and
 * afterNo. On creation it reads those numbers from the launching intent, sets up the text field
 * and buttons, and then requests any saved message. Saving sends the edited text with the same
 * identifiers. Both requests pass this screen's handler and a pair of success and error job codes
 * to HttpConnection, so replies come back later through handleMessage rather than from the request
 * call. A confirmed save returns RESULT_OK and closes the screen, and a message picked in
 * Activity_PrevMsg replaces the field's text.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AlarmMessage extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
    // 이전 메시지 화면 요청 코드
    private static final int REQUESTCODE_PREVMSG = 17;

    private final String SERVER_URL = "https://app-server.example/z_app";

    /**
     * Both start at 0 in setInit and stay 0 when the intent lacks the extra. Both values are sent
     * in every request.
     */
    private int tsNo, afterNo;
    private WeakReferenceHandler handler;
    private ProgressDialog progressDialog;
    private EditText edt;

    private final String subUrl_get = "/shower/get_afterMessage.php";
    private final String subUrl_save = "/shower/save_afterMessage.php";

    /**
     * These are the what values handed to HttpConnection. On the success codes, obj is parsed as a
     * JSON response body. On the error codes, obj is shown to the user as message text.
     */
    private final int HANDLERJOB_GET = 0;
    private final int HANDLERJOB_ERROR_GET = 1;
    private final int HANDLERJOB_SAVE = 2;
    private final int HANDLERJOB_ERROR_SAVE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_message);

        // The order matters: the handler must exist and tsNo and afterNo must be read before
        // requestGetMsg runs. The UI must also be set up first, because replies write into edt and
        // dismiss progressDialog.
        setInit();
        setIntentData();
        setUIControl();
        try {
            // A failure while building the request is only printed, so the field stays empty and
            // no request is sent.
            requestGetMsg();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message p_message) {
        try {
            switch (p_message.what) {
                case HANDLERJOB_GET:
                    // obj is the raw response body. A body that is not JSON throws here and is
                    // caught below, which shows the reply error and leaves the text unchanged.
                    setResultOfGetMsg(new JSONObject((String) p_message.obj));
                    break;

                case HANDLERJOB_ERROR_GET:
                    // Passing false keeps the screen open, so the user can still type and save
                    // after a failed load.
                    showDlgOfHttpError((String) p_message.obj, false);
                    break;

                case HANDLERJOB_SAVE:
                    setResultOfSave(new JSONObject((String) p_message.obj));
                    break;

                case HANDLERJOB_ERROR_SAVE:
                    showDlgOfHttpError((String) p_message.obj, false);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), false);
        }
    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);

        switch ( p_requestCode ) {
            case REQUESTCODE_PREVMSG:
                if( p_resultCode == RESULT_OK && p_data != null ) {
                    // Only a result from the previous-message screen is accepted. Its "message"
                    // extra overwrites whatever the user had typed.
                    edt.setText(""+p_data.getExtras().getString("message"));
                }
                break;
        }
    }

    private void setInit() {
        tsNo = 0;
        afterNo = 0;

        // The handler routes network replies back to handleMessage on this activity.
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData() {
        if(getIntent() != null) {
            if(getIntent().hasExtra("tsNo"))
                tsNo = getIntent().getExtras().getInt("tsNo");

            if(getIntent().hasExtra("afterNo"))
                afterNo = getIntent().getExtras().getInt("afterNo");

            // 전송 날짜/시간 표시
            if(getIntent().hasExtra("sendDate")) {
                String tmp_sendDate = getIntent().getExtras().getString("sendDate");

                TextView tmp_textGuide = (TextView)findViewById(R.id.activity_alarmMessage_txtGuide);
                // sendDate is used only for this guide text and is never sent to the server.
                tmp_textGuide.setText(tmp_sendDate + "에 전송할 메시지를 입력해주세요.");
            }
        }
    }

    private void setUIControl() {
        // 프로그레스 다이얼로그 설정
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        // Not cancelable, so the user cannot dismiss it while a save is in flight. Only
        // setResultOfSave or showDlgOfHttpError removes it.
        progressDialog.setCancelable(false);

        // 에디트 텍스트뷰 글자수 제한
        InputFilter[] tmp_filter = new InputFilter[1];
        // TextView filters also apply to setText, so a server or previous message longer than 1000
        // characters is cut to 1000 as well as typed input.
        tmp_filter[0] = new InputFilter.LengthFilter(1000);

        edt = (EditText)findViewById(R.id.activity_alarmMessage_edt);
        edt.setFilters(tmp_filter);

        ImageButton tmp_btnMsg = (ImageButton)findViewById(R.id.activity_alarmMessage_btnMsg);
        tmp_btnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevMsgActivity();
            }
        });

        Button tmp_btnSave = (Button)findViewById(R.id.activity_alarmMessage_save);
        tmp_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestSave();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPrevMsgActivity() {
        Intent tmp_intent = new Intent(this, Activity_PrevMsg.class);
        // SINGLE_TOP stops a second copy of the list from stacking if it is already on top.
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Only tsNo is passed, so the previous-message list is not narrowed by afterNo.
        tmp_intent.putExtra("tsNo", tsNo);

        startActivityForResult(tmp_intent, REQUESTCODE_PREVMSG);
    }

    private void requestGetMsg() throws JSONException {
        String tmp_url = SERVER_URL + subUrl_get;
        JSONObject tmp_jsonData = new JSONObject();

        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("afterNo", afterNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The body has the form &data= followed by the URL-encoded JSON; for example
            // {"tsNo":5} becomes %7B%22tsNo%22%3A5%7D. If encoding failed, the buffer would stay
            // empty and the request would carry no data.
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // No progress dialog is shown for this load, so the dismiss in the error path does nothing
        // here.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_GET, HANDLERJOB_ERROR_GET);
    }

    private void setResultOfGetMsg(JSONObject p_jsonObject) throws JSONException {
        // A reply without flagOk is ignored. With flagOk false, the server's message is shown only
        // when errorMsg, errorCode and errorNum are all present; otherwise nothing happens.
        if( p_jsonObject.has("flagOk") ) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if( tmp_flagOk == false ) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    CommonFunction.CF_showCustomAlertDialog(this, tmp_errorMsg, getResources().getString(R.string.btn_ok));
                }
            } else {
                if( p_jsonObject.has("data") ) {
                    // On success, data.message must exist. If it is absent, getString throws and
                    // handleMessage shows the reply error.
                    edt.setText(p_jsonObject.getJSONObject("data").getString("message"));
                }
            }
        }
    }

    private void requestSave() throws JSONException {
        // Only length is checked, so text made only of spaces is still sent. Empty text shows a
        // prompt and no request is made.
        if( edt.getText().length() > 0 ) {
            // The dialog blocks input until a save reply or error is handled.
            progressDialog.show();

            String tmp_url = SERVER_URL + subUrl_save;
            JSONObject tmp_jsonData = new JSONObject();

            tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
            tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
            tmp_jsonData.put("tsNo", tsNo);
            tmp_jsonData.put("afterNo", afterNo);
            tmp_jsonData.put("message", edt.getText().toString());

            StringBuffer tmp_strBuffer = new StringBuffer();
            try {
                tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SAVE, HANDLERJOB_ERROR_SAVE);
        } else {
            CommonFunction.CF_showCustomAlertDialog(this, "메시지를 먼저 작성해주세요.", getResources().getString(R.string.btn_ok));
        }
    }

    private void setResultOfSave(JSONObject p_jsonObject) throws JSONException {
        // The dialog is dismissed before the reply is inspected, so both failure and success
        // replies clear it.
        if( progressDialog != null && progressDialog.isShowing() == true )
            progressDialog.dismiss();

        if( p_jsonObject.has("flagOk") ) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if( tmp_flagOk == false ) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    CommonFunction.CF_showCustomAlertDialog(this, tmp_errorMsg, getResources().getString(R.string.btn_ok));
                }
            } else {
                CustomDialog tmp_dlg = new CustomDialog(this);
                tmp_dlg.show();
                tmp_dlg.CF_setTextContent("저장하였습니다.");
                // The back key is disabled, so the dialog's button is the only way out, and its
                // dismissal drives the result below.
                tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
                tmp_dlg.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The caller gets RESULT_OK only after the user acknowledges the saved
                        // notice.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }
    }
    
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
        // The dialog is cleared first so the error alert is not left behind a blocking spinner.
        if( progressDialog != null && progressDialog.isShowing() == true)
            progressDialog.dismiss();
        
        if( p_flagFinish == true ) {
            CustomDialog tmp_dlg = new CustomDialog(this);
            tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dlg.CF_setTextContent(p_message);
            tmp_dlg.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
            tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
        }
    }
}
