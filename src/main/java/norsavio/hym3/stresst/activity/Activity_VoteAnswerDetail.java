/*
 * Shows one vote answer and the members who chose it. The header fields come from intent extras,
 * and the member list is fetched from the server by ansNo. onCreate finds the views before
 * setIntentData writes into them, and onResume requests the list while the member container is
 * empty. handleMessage receives the reply: a success fills a two-column grid, and a
 * server-reported failure or a transport error shows a dialog that closes the screen.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_VoteAnswerDetail extends Activity implements WeakReferenceHandler.ObjectHandlerMessage{

    private TextView textViewName;
    private TextView textViewId;
    private TextView textViewAnswer;
    private TextView textViewCnt;
    private LinearLayout linearLayoutMember;

    private ProgressDialog progressDialog;

    /**
     * Stays 0 when the intent has no "ansNo" extra, and 0 is then sent to the server.
     */
    private int ansNo;

    private WeakReferenceHandler handler;
    private final String subUrl_detail = "/shower/get_voteAnswerDetail.php";
    /**
     * Passed to getHttpData and matched against Message.what in handleMessage, so the two values
     * must differ.
     */
    private final int HANDLERJOB_DETAIL = 0;
    private final int HANDLERJOB_ERROR_DETAIL = 1;

    /**
     * Receives the results of requestDetail. The two job codes are the ones passed to
     * HttpConnection.getHttpData. Any exception is printed and shown as a reply error that closes
     * the screen.
     */
    @Override
    public void handleMessage(Message p_message) {
        try {
            switch (p_message.what) {
                case HANDLERJOB_DETAIL:
                    setResultOfDetail(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_DETAIL:
                    showDlgOfHttpError((String) p_message.obj, true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_answer_detail);

        setInit();
        // setUIControl has to come first because setIntentData calls setText on the fields it
        // assigns; reversing the order would throw on a null view.
        setUIControl();

        setIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing is saved across recreation, so an empty container means "not loaded". An answer
        // with no members also leaves it empty, which sends a new request on every resume.
        if(linearLayoutMember.getChildCount() == 0){
            try {
                requestDetail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setInit(){
        ansNo = 0;

        handler = new WeakReferenceHandler(this);
    }

    /**
     * Extras that are missing leave their views showing the layout text.
     */
    private void setIntentData(){
        if(getIntent() != null){
            if(getIntent().hasExtra("ansNo"))
                ansNo = getIntent().getExtras().getInt("ansNo");

            if(getIntent().hasExtra("name"))
                textViewName.setText(getIntent().getExtras().getString("name"));

            if(getIntent().hasExtra("id"))
                textViewId.setText(getIntent().getExtras().getString("id"));

            if(getIntent().hasExtra("answer"))
                textViewAnswer.setText(getIntent().getExtras().getString("answer"));

            if(getIntent().hasExtra("cnt"))
                textViewCnt.setText(getIntent().getExtras().getInt("cnt") + "표");

            TextView tmp_textTitle = (TextView)findViewById(R.id.activity_voteAnswerMember_title);
            // The title is built from the already set labels as the name followed by the count
            // label in parentheses, for example name "A" with count 3 gives "A(3" plus the suffix
            // and ")".
            tmp_textTitle.setText(textViewName.getText().toString() + "(" + textViewCnt.getText().toString() + ")");
        }
    }

    private void setUIControl(){
        progressDialog = new ProgressDialog(Activity_VoteAnswerDetail.this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        textViewName = (TextView)findViewById(R.id.activity_voteAnswerMember_textName);
        textViewId = (TextView)findViewById(R.id.activity_voteAnswerMember_textId);
        textViewAnswer = (TextView)findViewById(R.id.activity_voteAnswerMember_textAnswer);
        textViewCnt = (TextView)findViewById(R.id.activity_voteAnswerMember_textCnt);

        linearLayoutMember = (LinearLayout)findViewById(R.id.activity_voteAnswerMember_linearLayoutMember);
    }

    /**
     * Each array element must have string "id" and "name" fields; otherwise the JSONException
     * reaches handleMessage, which closes the screen. Rows pair items the same way as index i into
     * row i/2, and each item takes half the row width.
     */
    private void setAnswerMemberList(JSONArray p_jsonArray) throws JSONException{
        linearLayoutMember.removeAllViews();

        // two members per row
        for(int i = 0 ; i < p_jsonArray.length() ; i++){
            JSONObject tmp_jsonData = p_jsonArray.getJSONObject(i);

            String tmp_id = tmp_jsonData.getString("id");
            String tmp_name = tmp_jsonData.getString("name");

            LinearLayout tmp_linearLayout;

            if(i%2 == 0){
                tmp_linearLayout = new LinearLayout(this);
                tmp_linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tmp_linearLayout.setWeightSum(2);
                linearLayoutMember.addView(tmp_linearLayout);
            }else{
                // The row for an odd index was added at index i-1. For example, i = 5 reuses child
                // 2.
                tmp_linearLayout = (LinearLayout)linearLayoutMember.getChildAt(i/2);
            }

            LinearLayout.LayoutParams tmp_lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            tmp_lp.weight = 1.0f;
            LinearLayout tmp_linearLayoutItem = new LinearLayout(this);
            tmp_linearLayoutItem.setLayoutParams(tmp_lp);
            // The padding sits on each item, so spacing is added around every member instead of
            // around the row.
            tmp_linearLayoutItem.setPadding(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15), CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15),
                    CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15), CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15));


            TextView tmp_textName = new TextView(this);
            tmp_textName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tmp_textName.setTextColor(Color.rgb(33,33,33));
            tmp_textName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            tmp_textName.setPadding(0, 0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10), 0);
            tmp_textName.setText(tmp_name);

            TextView tmp_textId = new TextView(this);
            tmp_textId.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tmp_textId.setTextColor(Color.rgb(170, 170, 170));
            tmp_textId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            tmp_textId.setPadding(0, 0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10), 0);
            tmp_textId.setSingleLine();
            tmp_textId.setEllipsize(TextUtils.TruncateAt.END);
            tmp_textId.setText(tmp_id);

            tmp_linearLayoutItem.addView(tmp_textName);
            tmp_linearLayoutItem.addView(tmp_textId);

            tmp_linearLayout.addView(tmp_linearLayoutItem);
        }
    }

    private void requestDetail() throws JSONException {
        progressDialog.show();

        String tmp_url = "https://server.example/z_app" + subUrl_detail;

        JSONObject tmp_jsonData = new JSONObject();
        // The request carries only the answer number and no company or team fields.
        tmp_jsonData.put("ansNo", ansNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The body has the form "&data=" followed by the percent-encoded JSON. The UTF-8 catch
            // cannot trigger on a standard Java platform.
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // Returns immediately; the reply arrives later in handleMessage under one of the two job
        // codes.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_DETAIL, HANDLERJOB_ERROR_DETAIL);
    }

    private void setResultOfDetail(JSONObject p_jsonObject) throws JSONException{
        // The dialog was shown by requestDetail before the request, and onCreate has already
        // created it.
        progressDialog.dismiss();

        if(p_jsonObject.has("flagOk")){
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(tmp_flagOk){     // ok
                // "data" must be an object holding a "list_member" array. Any other shape throws,
                // and handleMessage shows the reply error.
                if(p_jsonObject.has("data")){
                    setAnswerMemberList(p_jsonObject.getJSONObject("data").getJSONArray("list_member"));
                }
            }else{
                // Only errorMsg is shown, and the screen closes. If any of the three keys is
                // missing, the progress dialog is dismissed and the empty screen stays open.
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")){
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            }
        }
    }

    /**
     * The progress dialog is dismissed first so it does not remain under the error dialog.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish){
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // With p_flagFinish, dismissing the dialog ends the screen with RESULT_CANCELED. All
        // callers pass true.
        if(p_flagFinish){
            CustomDialog tmp_dialog = new CustomDialog(Activity_VoteAnswerDetail.this);
            // The dialog is shown before its text and button are set, and closing it by any means
            // runs the listener below.
            tmp_dialog.show();
            tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dialog.CF_setTextContent(p_message);
            tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
            tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }else{
            CommonFunction.CF_showCustomAlertDialog(Activity_VoteAnswerDetail.this, p_message, getResources().getString(R.string.btn_ok));
        }
    }
}
