/*
 * Shows the members of one team in a two-column grid loaded from the server. onCreate creates an
 * empty member holder, reads teamNo from the intent and prepares the progress dialog and row
 * container. onResume requests the list while the holder is empty; otherwise it redraws when the
 * container has no rows. requestList posts companyNo and teamNo as URL-encoded JSON, and the reply
 * returns through the WeakReferenceHandler to handleMessage, which either fills the holder and
 * draws the grid or shows an error dialog. The holder is saved as a Parcelable, so a recreated
 * screen can redraw from it without a new request.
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
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;
import norsavio.hym3.stresst.data.Data_TeamMember;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_TeamMember extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {

    private LinearLayout linearLayoutList;

    private ProgressDialog progressDialog;

    private WeakReferenceHandler handler;
    /**
     * Path appended to the base URL in requestList.
     */
    private final String subUrl_list = "/shower/list_teamMember.php";
    /**
     * Passed to getHttpData as the success and failure codes and matched against Message.what in
     * handleMessage, so the two values must differ.
     */
    private final int HANDLERJOB_LIST = 0;
    private final int HANDLERJOB_ERROR_LIST = 1;

    /**
     * Member list shared by onResume, drawMemberList and the save and restore callbacks; a count
     * of zero is read as "not loaded yet".
     */
    private Data_TeamMember data;
    /**
     * Stays 0 when the intent carries no "teamNo" extra, and that 0 is still sent to the server.
     */
    private int teamNo;

    /**
     * Receives the results of requestList. The two job codes are the ones passed to
     * HttpConnection.getHttpData, and obj is read as the response text. Any exception here is
     * printed and shown as a reply error that closes the screen.
     */
    @Override
    public void handleMessage(Message p_message) {
        try {
            switch (p_message.what) {
                case HANDLERJOB_LIST:
                    setResultOfList(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_LIST:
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
        setContentView(R.layout.activity_team_member);

        setInit();
        setIntentData();
        setUIControl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The holder is empty when nothing has loaded yet, and also when the server returned no
        // members, so in both cases every resume sends a new request.
        if(data.CF_getCount() == 0) {
            try {
                requestList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // After a restore the holder has members but the rebuilt layout has no rows, so the
            // grid is drawn from the saved data without going to the network.
            if(linearLayoutList.getChildCount() == 0)
                drawMemberList();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle p_bundle) {
        super.onSaveInstanceState(p_bundle);

        // The key must match the one read in onRestoreInstanceState. Android calls that method
        // before onResume, so onResume sees the restored holder.
        p_bundle.putParcelable("data", data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle p_bundle) {
        super.onRestoreInstanceState(p_bundle);

        if(p_bundle != null) {
            if (p_bundle.containsKey("data"))
                data = p_bundle.getParcelable("data");
        }
    }

    /**
     * Must run before onResume, which reads data, and before requestList, which hands handler to
     * the HTTP call.
     */
    private void setInit(){
        teamNo = 0;

        data = new Data_TeamMember();

        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData(){
        if(getIntent() != null){
            if(getIntent().hasExtra("teamNo"))
                teamNo = getIntent().getExtras().getInt("teamNo");
        }
    }

    private void setUIControl(){
        // Not cancelable, so it stays up until setResultOfList or showDlgOfHttpError dismisses it.
        progressDialog = new ProgressDialog(Activity_TeamMember.this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        linearLayoutList = (LinearLayout)findViewById(R.id.activity_teamMember_linearLayout_list);
    }

    /**
     * Builds rows of two items each, and each item gets half the width. With 5 members: indices 0
     * and 1 go in row 0, 2 and 3 in row 1, and 4 sits alone in row 2, filling only the left half.
     */
    private void drawMemberList(){
        TextView tmp_textViewCount = (TextView)findViewById(R.id.activity_teamMember_count);
        tmp_textViewCount.setText(data.CF_getCount() + "");

        // Clearing first is required because odd indices find their row with getChildAt(i/2),
        // which assumes row 0 is the first child.
        linearLayoutList.removeAllViews();

        // two members per row
        for(int i = 0 ; i < data.CF_getCount(); i++ ){
            LinearLayout tmp_linearLayout;

            if(i%2 == 0){
                tmp_linearLayout = new LinearLayout(this);
                tmp_linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tmp_linearLayout.setWeightSum(2);
                tmp_linearLayout.setPadding(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10), CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10),
                        CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10), CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10));
                linearLayoutList.addView(tmp_linearLayout);
            }else{
                // The row for an odd index was created at index i-1. For example, i = 3 reuses
                // child 3/2 = 1.
                tmp_linearLayout = (LinearLayout)linearLayoutList.getChildAt(i/2);
            }

            // Zero width with weight 1 inside a row whose weight sum is 2 gives each item half the
            // row, even when the row has only one item.
            LinearLayout.LayoutParams tmp_lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            tmp_lp.weight = 1.0f;
            LinearLayout tmp_linearLayoutItem = new LinearLayout(this);
            tmp_linearLayoutItem.setLayoutParams(tmp_lp);

            TextView tmp_textName = new TextView(this);
            tmp_textName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tmp_textName.setTextColor(Color.rgb(33, 33, 33));
            tmp_textName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            tmp_textName.setPadding(0, 0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10), 0);
            tmp_textName.setText(data.CF_getName(i));

            TextView tmp_textId = new TextView(this);
            tmp_textId.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tmp_textId.setTextColor(Color.rgb(170, 170, 170));
            tmp_textId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            tmp_textId.setPadding(0, 0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10), 0);
            // Long ids stay on one line and end with an ellipsis instead of wrapping.
            tmp_textId.setSingleLine();
            tmp_textId.setEllipsize(TextUtils.TruncateAt.END);
            tmp_textId.setText(data.CF_getId(i));

            tmp_linearLayoutItem.addView(tmp_textName);
            tmp_linearLayoutItem.addView(tmp_textId);

            tmp_linearLayout.addView(tmp_linearLayoutItem);
        }
    }

    private void requestList() throws JSONException {
        progressDialog.show();

        String tmp_url = "https://server.example/z_app" + subUrl_list;

        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("teamNo", teamNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The body has the form "&data=" followed by the percent-encoded JSON. For example,
            // teamNo 7 appears as %22teamNo%22%3A7 inside the encoded object.
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // Returns before the reply arrives. The result is delivered later to handleMessage under
        // one of the two job codes.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
    }

    /**
     * A true flagOk with a "data" array replaces the holder and redraws. A false flagOk with all
     * three error keys shows an alert and leaves the screen open. Any other shape only dismisses
     * the progress dialog.
     */
    private void setResultOfList(JSONObject p_jsonObject) throws JSONException{
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if(p_jsonObject.has("flagOk")){
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(tmp_flagOk){     // ok
                if(p_jsonObject.has("data")){
                    data.CF_setData(p_jsonObject.getJSONArray("data"));

                    drawMemberList();
                }
            }else{
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")){
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    // The code is prefixed in brackets. For example, errorCode "E1" with errorMsg
                    // "No team" is shown as "[E1]No team".
                    CommonFunction.CF_showCustomAlertDialog(Activity_TeamMember.this, "[" + tmp_errorCode + "]" + tmp_errorMsg, getResources().getString(R.string.btn_ok));
                }
            }
        }
    }

    /**
     * With p_flagFinish, dismissing the dialog ends the screen with RESULT_CANCELED. Without it, a
     * plain alert is shown and the screen stays open.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish){
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if(p_flagFinish){
            CustomDialog tmp_dialog = new CustomDialog(Activity_TeamMember.this);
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
            CommonFunction.CF_showCustomAlertDialog(Activity_TeamMember.this, p_message, getResources().getString(R.string.btn_ok));
        }
    }
}
