/*
 * Lets the user load, edit and save a single text of 1 to 200 characters for the record given by
 * the intent's tsNo and currTimes. onResume fetches the saved text when the editor is empty, and
 * the save button checks the length before posting the edited text. Both requests send the member
 * and company numbers from SharedPreferencesFunc plus those two values as one URL-encoded JSON
 * field. HttpConnection passes replies to handleMessage through the weak-reference handler, which
 * routes them by message code to the load, save or error handlers. A transport or reply-parsing
 * failure on load ends the screen, while one on save leaves it open.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class Activity_VoteText extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
    /**
     * Both paths are appended to the same server base in requestGet and requestPut.
     */
    private final String subUrl_get = "/shower/get_voteText.php";
    private final String subUrl_put = "/shower/save_voteText.php";

    /**
     * These are the message codes passed to HttpConnection, so handleMessage can tell a load reply
     * from a save reply and a success from a failure.
     */
    private final int HANDLERJOB_GET = 0;
    private final int HANDLERJOB_ERROR_GET = 1;
    private final int HANDLERJOB_PUT = 2;
    private final int HANDLERJOB_ERROR_PUT = 3;

    // intent data
    private int tsNo;
    /**
     * Together with tsNo, this is read from the intent in onCreate, stays 0 when the extra is
     * missing, and is sent unchanged in both requests.
     */
    private int currTimes;

    // handler
    private WeakReferenceHandler handler;
    /**
     * It cannot be cancelled, so the screen is blocked while a request runs; each result and error
     * path dismisses it again.
     */
    private ProgressDialog progressDialog;

    private EditText edt;
    private TextView txtGuide;
    private TextView txtLength;
    private TextView txtBtnSave;

    @Override
    public void handleMessage(Message msg) {
        // msg.obj carries the reply body as a String for every code; any exception from parsing or
        // handling, such as malformed JSON or a non-boolean flagOk, falls to the catch below.
        try {
            switch (msg.what) {
                case HANDLERJOB_GET :
                    setResultOfGet(new JSONObject((String)msg.obj));
                    break;
                case HANDLERJOB_ERROR_GET :
                    showDlgOfHttpError((String)msg.obj, true);
                    break;
                case HANDLERJOB_PUT:
                    setResultOfPut(new JSONObject((String)msg.obj));
                    break;
                case HANDLERJOB_ERROR_PUT:
                    showDlgOfHttpError((String)msg.obj, false);
                    break;
            }
        } catch(Exception e){
            e.printStackTrace();
            // A broken reply to a load ends the screen just as a network failure would, while a
            // broken reply to a save only shows an alert, so the user can retry.
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), msg.what == HANDLERJOB_GET);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_text);

        // Order matters: the handler and defaults must exist before the intent data overwrites
        // them, and views must be bound before onResume reads edt.
        setInit();
        setIntentData();
        setUIControl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches only while the editor is empty, so text already loaded or typed survives a
        // return to this screen; an empty saved text triggers a new fetch on each resume.
        if(edt.getText().length() == 0) {
            try {
                requestGet();
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    private void setInit(){
        tsNo = 0;
        currTimes = 0;
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData(){
        if(getIntent() != null){
            if(getIntent().hasExtra("tsNo")){
                tsNo = getIntent().getExtras().getInt("tsNo");
            }
            if(getIntent().hasExtra("currTimes")){
                currTimes = getIntent().getExtras().getInt("currTimes");
            }
        }
    }

    private void setUIControl(){
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        edt = (EditText)findViewById(R.id.activity_voteText_edt);
        txtGuide = (TextView)findViewById(R.id.activity_voteText_txtGuide);
        txtLength = (TextView)findViewById(R.id.activity_voteText_txtlength);
        txtBtnSave = (TextView)findViewById(R.id.activity_voteText_btnSave);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same 1 to 200 character rule that checkUserInput enforces; for
                // example, 201 characters shows the guide and sets the counter to "201".
                if(s.length() == 0 || s.length() > 200){
                    txtGuide.setVisibility(View.VISIBLE);
                }else{
                    txtGuide.setVisibility(View.INVISIBLE);
                }
                txtLength.setText(""+s.length());
            }
        };
        edt.addTextChangedListener(watcher);

        txtBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestPut();
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false for empty or over-200 input and shows the guide and count, so requestPut sends
     * nothing; valid input leaves the UI unchanged.
     */
    private boolean checkUserInput(){
        boolean flagOk = true;

        if(edt.getText().length() == 0 || edt.getText().length() > 200){
            flagOk = false;
            txtGuide.setVisibility(View.VISIBLE);
            txtLength.setText(""+edt.getText().length());
        }

        return flagOk;
    }

    private void requestGet()throws JSONException{
        progressDialog.show();

        final String url = "https://server.example/z_app" + subUrl_get;

        JSONObject jsonData = new JSONObject();
        // The body is this JSON object, sent as a single form field "data" whose value is the
        // URL-encoded JSON text; for example, {"tsNo":3} becomes %7B%22tsNo%22%3A3%7D.
        jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        jsonData.put("tsNo", tsNo);
        jsonData.put("currTimes", currTimes);

        StringBuffer strBuffer = new StringBuffer();
        try{
            strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(jsonData.toString(), "utf-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // Returns before the reply arrives; the result comes later in handleMessage under
        // HANDLERJOB_GET or HANDLERJOB_ERROR_GET.
        HttpConnection.getHttpData(url, strBuffer, handler, HANDLERJOB_GET, HANDLERJOB_ERROR_GET);
    }

    private void requestPut()throws JSONException{
        if(checkUserInput()) {
            // The keyboard is hidden only once the input has passed validation, before the
            // progress dialog appears.
            CommonFunction.CF_closeVirtualKeyboard(getApplicationContext(), edt.getWindowToken());

            progressDialog.show();

            final String url = "https://server.example/z_app" + subUrl_put;

            JSONObject jsonData = new JSONObject();
            jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
            jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
            jsonData.put("tsNo", tsNo);
            jsonData.put("currTimes", currTimes);
            // The text is sent exactly as typed, without trimming; its length has already been
            // checked to be 1 to 200.
            jsonData.put("voteText", edt.getText().toString());

            StringBuffer strBuffer = new StringBuffer();
            try {
                strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(jsonData.toString(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpConnection.getHttpData(url, strBuffer, handler, HANDLERJOB_PUT, HANDLERJOB_ERROR_PUT);
        }
    }

    /**
     * The expected reply has a boolean flagOk, then errorMsg, errorCode and errorNum when it is
     * false, or data.voteText when it is true. A reply without flagOk, or a failure that lacks any
     * of the three error keys, only dismisses the progress dialog.
     */
    private void setResultOfGet(JSONObject jsonObject)throws JSONException {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(jsonObject.has("flagOk")){
            boolean flagOk = jsonObject.getBoolean("flagOk");
            if(!flagOk){
                // error
                if(jsonObject.has("errorMsg") && jsonObject.has("errorCode") && jsonObject.has("errorNum")) {
                    String errorMsg = jsonObject.getString("errorMsg");
                    String errorNum = jsonObject.getString("errorNum");
                    String errorCode = jsonObject.getString("errorCode");

                    // The error shows as "[code]message"; for example, errorCode "E1" and errorMsg
                    // "denied" give "[E1]denied", and the screen stays open.
                    CommonFunction.CF_showCustomAlertDialog(this, "[" + errorCode + "]" + errorMsg, getResources().getString(R.string.btn_ok));
                }
            }else{
                // success
                if(jsonObject.has("data")){
                    final JSONObject jsonData = jsonObject.getJSONObject("data");
                    if(jsonData.has("voteText")){
                        // Setting the text fires the TextWatcher, so the counter and guide update
                        // to match the loaded value.
                        edt.setText(jsonData.getString("voteText"));
                    }
                }
            }
        }
    }

    private void setResultOfPut(JSONObject jsonObject)throws JSONException {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(jsonObject.has("flagOk")){
            boolean flagOk = jsonObject.getBoolean("flagOk");
            if(!flagOk){
                // error
                if(jsonObject.has("errorMsg") && jsonObject.has("errorCode") && jsonObject.has("errorNum")) {
                    String errorMsg = jsonObject.getString("errorMsg");
                    String errorNum = jsonObject.getString("errorNum");
                    String errorCode = jsonObject.getString("errorCode");

                    CommonFunction.CF_showCustomAlertDialog(this, "[" + errorCode + "]" + errorMsg, getResources().getString(R.string.btn_ok));
                }
            }else{
                // success
                CustomDialog dlg = new CustomDialog(this);
                dlg.show();
                dlg.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
                dlg.CF_setTextContent(getResources().getString(R.string.dlg_change_vote_text));
                dlg.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * flagFinish is true for load failures: that dialog sets RESULT_CANCELED and ends the screen
     * once dismissed. With false, a plain alert appears and the entered text stays for another
     * save attempt.
     */
    private void showDlgOfHttpError(String errorMsg, boolean flagFinish){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(flagFinish){
            CustomDialog errorDialog = new CustomDialog(this);
            errorDialog.show();
            errorDialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            errorDialog.CF_setTextContent(errorMsg);
            errorDialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }else {
            CommonFunction.CF_showCustomAlertDialog(this, errorMsg, getResources().getString(R.string.btn_ok));
        }
    }
}
