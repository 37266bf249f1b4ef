/*
 * Shows a program's previously sent messages and returns the one the user taps to the calling
 * activity. onCreate resets state, reads the "tsNo" extra, wires the program header, then sends a
 * request. The JSON reply comes back through WeakReferenceHandler into handleMessage, which fills
 * the header and rebuilds the message rows. Tapping the header opens Activity_SelectProgram, and
 * its result triggers a new request only when a different program was picked. Request or parsing
 * errors show a dialog that finishes the activity with RESULT_CANCELED once dismissed.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the handler's callback interface so replies from HttpConnection are delivered to
 * handleMessage.
 */
public class Activity_PrevMsg extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {

    private WeakReferenceHandler handler;
    private ProgressDialog progressDialog;
    /**
     * Program number taken from the launching intent and sent unchanged with every request; stays
     * 0 when the extra is absent.
     */
    private int tsNo;
    /**
     * Program currently shown. It starts at 0, is overwritten by the server's "chooseTsNo" on each
     * successful reply, and is compared with the selection screen's result to decide whether to
     * reload.
     */
    private int chooseTsNo;

    /**
     * Appended to the base address in requestList to form the list endpoint.
     */
    private final String subUrl_list = "/shower/list_loadAfterMessage.php";

    /**
     * Success and error job codes handed to HttpConnection; handleMessage switches on the same
     * values, so they must stay distinct.
     */
    private final int HANDLERJOB_LIST = 0;
    private final int HANDLERJOB_ERROR_LIST = 1;

    @Override
    public void handleMessage(Message p_message) {
        try {
            switch (p_message.what) {
                case HANDLERJOB_LIST:
                    setResultOfList(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_LIST:
                    showDlgOfHttpError((String)p_message.obj, true);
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
        setContentView(R.layout.activity_prev_msg);

        // Order matters: setInit creates the handler and zeroes both numbers before setIntentData
        // may overwrite tsNo. setUIControl must create progressDialog before requestList calls
        // show() on it.
        setInit();
        setIntentData();
        setUIControl();

        try {
            requestList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);
        // 18 is the request code used in showProgramActivity.
        if(p_requestCode == 18) {
            if(p_resultCode == RESULT_OK) {
                if(p_data != null) {
                    // Assumes the result carries extras; getInt yields 0 if the key is missing.
                    int tmp_tsNo = p_data.getExtras().getInt("chooseTsNo");
                    // Reloads only on a real change. For example, if the reply set chooseTsNo to 5
                    // and the user picks 5 again, no request is sent.
                    if(chooseTsNo != tmp_tsNo) {
                        chooseTsNo = tmp_tsNo;
                        try {
                            requestList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void setInit() {
        tsNo = 0;
        chooseTsNo = 0;

        // The handler gets this activity as its message target, so replies reach handleMessage.
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData() {
        if(getIntent() != null && getIntent().hasExtra("tsNo")) {
            tsNo = getIntent().getExtras().getInt("tsNo");
        }
    }

    private void setUIControl() {
        // Not cancelable, so the user cannot dismiss it while a request is pending. It is
        // dismissed only in setResultOfList or showDlgOfHttpError.
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        LinearLayout tmp_linProgram = (LinearLayout)findViewById(R.id.activity_prevMsg_linProgramInfo);
        // Tapping the program header opens the program picker with the current chooseTsNo.
        tmp_linProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgramActivity();
            }
        });

    }

    /**
     * Every key read here is required; a missing one throws JSONException up to handleMessage,
     * which shows the error dialog and finishes.
     */
    private void setPrevMsgInfoUI(JSONObject p_jsonObject) throws JSONException {
        int tmp_chooseTsNo = p_jsonObject.getInt("chooseTsNo");
        String tmp_programName = p_jsonObject.getString("programName");
        String tmp_asscName = p_jsonObject.getString("asscName");
        String tmp_startDate = p_jsonObject.getString("startDate");
        String tmp_endDate = p_jsonObject.getString("endDate");
        boolean flagEnd = p_jsonObject.getInt("flagEnd") == 1;
        JSONArray tmp_jsonList = p_jsonObject.getJSONArray("list_msg");

        // The server's choice replaces the local value, so the picker opens on it and later
        // results are compared against it.
        chooseTsNo = tmp_chooseTsNo;

        setProgramInfoUI(tmp_chooseTsNo,
                tmp_programName,
                tmp_asscName,
                tmp_startDate,
                tmp_endDate,
                flagEnd);
        setMsgListUI(tmp_jsonList);
    }

    private void setProgramInfoUI(int p_chooseTsNo,
                                  String p_programName,
                                  String p_asscName,
                                  String p_startDate,
                                  String p_endDate,
                                  boolean p_flagEnd) {

        LinearLayout tmp_linProgram = (LinearLayout)findViewById(R.id.activity_prevMsg_linProgramInfo);
        TextView tmp_txtProgramName = (TextView)findViewById(R.id.activity_prevMsg_txtProgramName);
        TextView tmp_txtAsscName = (TextView)findViewById(R.id.activity_prevMsg_asscName);
        TextView tmp_txtDate = (TextView)findViewById(R.id.activity_prevMsg_date);

        tmp_linProgram.setTag(p_chooseTsNo);
        tmp_txtProgramName.setText(p_programName);
        tmp_txtAsscName.setText(p_asscName);

        //프로그램 날짜설정.
        String tmp_startDate = p_startDate;
        String tmp_endDate = p_endDate;

        // Dates arriving as three dash-separated parts are rebuilt with dots. parseInt drops
        // leading zeros, so parts "07" and "03" become 7 and 3. Any other shape is shown exactly
        // as received.
        String[] tmp_startDateArr = p_startDate.split("-");
        String[] tmp_endDateArr = p_endDate.split("-");

        if(tmp_startDateArr.length == 3) {
            tmp_startDate = Integer.parseInt(tmp_startDateArr[0]) + "." + Integer.parseInt(tmp_startDateArr[1]) + "." + Integer.parseInt(tmp_startDateArr[2]);
        }
        if(tmp_endDateArr.length == 3) {
            tmp_endDate = Integer.parseInt(tmp_endDateArr[0]) + "." + Integer.parseInt(tmp_endDateArr[1]) + "." + Integer.parseInt(tmp_endDateArr[2]);
        }
        // An ended program shows start~end; otherwise the start is followed by a fixed in-progress
        // label.
        if(p_flagEnd) {
            tmp_txtDate.setText(tmp_startDate + "~" + tmp_endDate);
        }
        else {
            tmp_txtDate.setText(tmp_startDate + "~진행중");
        }

    }

    private void setMsgListUI(JSONArray p_jsonArray) throws JSONException {
        LinearLayout tmp_linContents = (LinearLayout)findViewById(R.id.activity_prevMsg_linContents);

        // Clears earlier rows so a reload after a program change replaces the list instead of
        // appending to it.
        tmp_linContents.removeAllViews();

        for(int i = 0; i < p_jsonArray.length(); i++) {
            JSONObject tmp_jsonData = p_jsonArray.getJSONObject(i);
            int tmp_num = tmp_jsonData.getInt("num");
            final String tmp_message = tmp_jsonData.getString("message");
            final String tmp_sendDate = tmp_jsonData.getString("sendDate");
            tmp_linContents.addView(createMsgListView(tmp_num, tmp_message, tmp_sendDate));
            // A divider follows every row, including the last one.
            tmp_linContents.addView(createLineView());
        }
    }

    private View createLineView() {
        View tmp_view = new View(this);
        tmp_view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 1)));
        tmp_view.setBackgroundColor(Color.rgb(245, 245, 245));

        return tmp_view;
    }

    private LinearLayout createMsgListView(int p_num, final String p_message, final String p_sendDate) {
        String tmp_date = p_sendDate;
        String[] tmp_sendDate = p_sendDate.split("-");
        // A three-part send date becomes year.month.day plus the weekday from CF_getDayOfWeek with
        // a weekday suffix. Other formats pass through unchanged.
        if(tmp_sendDate.length == 3) {
            int tmp_year = Integer.parseInt(tmp_sendDate[0]);
            int tmp_month = Integer.parseInt(tmp_sendDate[1]);
            int tmp_dayOfMonth = Integer.parseInt(tmp_sendDate[2]);
            String tmp_dayOfWeek = CommonFunction.CF_getDayOfWeek(tmp_year, tmp_month, tmp_dayOfMonth);

            tmp_date = tmp_year + "." + tmp_month + "." + tmp_dayOfMonth + " " + tmp_dayOfWeek + "요일";
        }

        LinearLayout tmp_linearLayout = new LinearLayout(this);
        tmp_linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_linearLayout.setOrientation(LinearLayout.VERTICAL);
        tmp_linearLayout.setBackgroundResource(R.drawable.list_selector);
        tmp_linearLayout.setPadding(CommonFunction.CF_convertDipToPixel(this, 10),
                CommonFunction.CF_convertDipToPixel(this, 10),
                CommonFunction.CF_convertDipToPixel(this, 10),
                CommonFunction.CF_convertDipToPixel(this, 10));
        // Tapping a row returns the full message text in the "message" extra with RESULT_OK and
        // closes this screen. The displayed text may be truncated, but the returned text is not.
        tmp_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmp_intent = new Intent();
                tmp_intent.putExtra("message", p_message);
                setResult(RESULT_OK, tmp_intent);
                finish();
            }
        });

        FrameLayout tmp_fraTop = new FrameLayout(this);
        tmp_fraTop.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Number badge; with no gravity set it sits at the FrameLayout's top-left, while the date
        // below is pinned to the center-right of the same frame.
        TextView tmp_textNum = new TextView(this);
        tmp_textNum.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        tmp_textNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tmp_textNum.setTextColor(Color.WHITE);
        tmp_textNum.setBackgroundResource(R.drawable.btn_rectangle_blue);
        tmp_textNum.setPadding(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 8),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 2),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 8),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 2));
        tmp_textNum.setText("" + p_num);

        FrameLayout.LayoutParams tmp_fraSendDate = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tmp_fraSendDate.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        TextView tmp_textSendDate = new TextView(this);
        tmp_textSendDate.setLayoutParams(tmp_fraSendDate);
        tmp_textSendDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tmp_textSendDate.setTextColor(Color.rgb(99, 99, 99));
        tmp_textSendDate.setText(tmp_date);

        tmp_fraTop.addView(tmp_textNum);
        tmp_fraTop.addView(tmp_textSendDate);
        tmp_linearLayout.addView(tmp_fraTop);

        TextView tmp_textMsg = new TextView(this);
        tmp_textMsg.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_textMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tmp_textMsg.setTextColor(Color.rgb(33, 33, 33));
        // Long messages are cut to one line with a trailing ellipsis.
        tmp_textMsg.setSingleLine();
        tmp_textMsg.setEllipsize(TextUtils.TruncateAt.END);
        tmp_textMsg.setText(p_message);
        tmp_textMsg.setGravity(Gravity.RIGHT);

        tmp_linearLayout.addView(tmp_textMsg);

        return tmp_linearLayout;
    }

    private void showProgramActivity() {
        Intent tmp_intent = new Intent(this, Activity_SelectProgram.class);
        // SINGLE_TOP reuses the picker if it is already at the top of the task instead of stacking
        // a second copy.
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("chooseTsNo", chooseTsNo);
        startActivityForResult(tmp_intent, 18);
    }

    private void requestList() throws JSONException {
        // Shown before sending; dismissed when the reply or error reaches the handler.
        progressDialog.show();

        String tmp_url = "https://app-server.example/z_app" + subUrl_list;
        JSONObject tmp_jsonData = new JSONObject();
        // The body is a single form field "data" holding URL-encoded JSON with company, member and
        // both program numbers, prefixed by "&".
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("chooseTsNo", chooseTsNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=")
                    .append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Both job codes are passed, so the outcome arrives in handleMessage under one of them.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
    }

    private void setResultOfList(JSONObject p_jsonObject) throws JSONException {
        // Dismissed first so the spinner never outlives the reply, whatever branch follows.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // When flagOk is absent, when a failure lacks any of errorMsg, errorCode or errorNum, or
        // when a success lacks "data", nothing else happens and the screen keeps its current
        // content.
        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if(!tmp_flagOk) {//실패
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            }
            else {//성공
                if(p_jsonObject.has("data")) {
                    JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
                    boolean tmp_flagFind = tmp_jsonData.getBoolean("flagFind");
                    // flagFind false reveals the empty-state layout. setPrevMsgInfoUI still runs,
                    // so the reply must include all its keys even when nothing was found.
                    if(tmp_flagFind) {
                        ((LinearLayout)findViewById(R.id.activity_prefMsg_linEmpty)).setVisibility(View.INVISIBLE);
                    }
                    else {
                        ((LinearLayout)findViewById(R.id.activity_prefMsg_linEmpty)).setVisibility(View.VISIBLE);
                    }
                    setPrevMsgInfoUI(tmp_jsonData);
                }
            }
        }
    }

    /**
     * With p_flagFinish true, the dialog ignores the back key and its dismissal finishes with
     * RESULT_CANCELED. Every call shown here passes true. With false, a plain alert appears and
     * the activity stays open.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(p_flagFinish) {//종료 다이얼로그 필요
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
            tmp_dlg.show();
        }
        else {
            CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
        }
    }

}
