/*
 * Shows who answered yes and who answered no for one follow-up round, as two tabbed lists, with
 * the round picked by the tsNo and afterNo extras of the launching intent. onCreate reads the
 * extras and builds both adapters. onResume posts the two ids to the server only while both lists
 * are still empty. The reply comes back through the handler into handleMessage, which either fills
 * the title and both lists or shows an error dialog; dismissing that dialog closes the screen with
 * RESULT_CANCELED. The tab click listeners only swap which list frame is visible and never touch
 * the data.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.AfterMemberAdapter;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AfterAlarmMember extends Activity implements
        WeakReferenceHandler.ObjectHandlerMessage {

    // 멤버 변수
    int tsNo;
    /**
     * Both ids default to 0 in setInit and are replaced by the intent extras of the same name;
     * they are sent unchanged as the request body.
     */
    int afterNo;

    private ListView listViewP;
    private ListView listViewNP;

    private AfterMemberAdapter adapterP;
    private AfterMemberAdapter adapterNP;

    private FrameLayout frameLayoutNP;
    private FrameLayout frameLayoutP;

    private FrameLayout frameLayoutTabNP;
    private FrameLayout frameLayoutTabP;

    // Dialog
    private ProgressDialog progressDialog;

    // 메세지 핸들러 메세지 타입
    private final int HANDLERJOB_LIST = 0;
    /**
     * Message codes handed to HttpConnection.getHttpData and switched on in handleMessage, so the
     * two values must stay distinct.
     */
    private final int HANDLERJOB_ERROR_LIST = 1;

    /**
     * Appended to the fixed server base in requestAfterMember.
     */
    private final String subUrl_List = "/shower/list_afterDetailMember.php";

    // Handler
    private WeakReferenceHandler handler;

    /**
     * 서브스레드의 핸들러 작업을 실행.
     * (UI Thread에서 실행되는것처럼 작동한다.)
     */
    public void handleMessage(Message a_Message) {
        // A success message carries the raw response text, parsed here into a JSONObject. Any
        // failure in parsing or in setResultOfAfterMember, such as a missing key or a bad time
        // field, lands in the catch and shows the generic reply error, which also closes the
        // screen.
        try {
            switch (a_Message.what) {
                case HANDLERJOB_LIST:
                    setResultOfAfterMember(new JSONObject((String) a_Message.obj));
                    break;

                case HANDLERJOB_ERROR_LIST:
                    // The error message's obj becomes the dialog text; passing true makes
                    // dismissing the dialog finish the activity.
                    showDlgOfHttpError((String) a_Message.obj, true);
                    break;
            }
        } catch (Exception e) {
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), true);
        }
    }

    /**
     * 시작하자마자 실행되는 함수.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 화면 표시
        setContentView(R.layout.activity_after_member);

        // Order matters: setInit sets the 0 defaults and the handler before setIntentData
        // overwrites the ids, and setUIControl must build both adapters before onResume reads
        // their counts.
        setInit();
        setIntentData();
        setUIControl();

    }

    /**
     * Activity가 보여지기 전에 실행.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Requests only when both lists are empty, so returning from another screen does not
        // reload lists already shown; if the server returned two empty lists, each resume asks
        // again.
        if (adapterP.getCount() == 0 && adapterNP.getCount() == 0) {
            try {
                requestAfterMember();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 멤버 변수등의 초기화를 진행.
     */
    private void setInit() {
        tsNo = 0;
        afterNo = 0;
        handler = new WeakReferenceHandler(this);
    }

    /**
     * 인텐트로 전달된 Data를 확인.
     */
    private void setIntentData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("tsNo")) {
                tsNo = getIntent().getExtras().getInt("tsNo");
            }

            if (getIntent().hasExtra("afterNo")) {
                afterNo = getIntent().getExtras().getInt("afterNo");
            }
        }
    }

    /**
     * Layout등 UI 구성.
     */
    private void setUIControl() {
        // Dialog
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(
                R.string.progress_wait));
        // Not cancelable, so the spinner stays until a reply or an error dismisses it.
        progressDialog.setCancelable(false);

        frameLayoutP = (FrameLayout) findViewById(R.id.activity_afterMember_frameLayout_P);
        frameLayoutNP = (FrameLayout) findViewById(R.id.activity_afterMember_frameLayout_NP);

        listViewP = (ListView) findViewById(R.id.activity_afterMember_listView_P);
        listViewNP = (ListView) findViewById(R.id.activity_afterMember_listView_NP);

        // The tab listeners set up here toggle frameLayoutP and frameLayoutNP, so those lookups
        // must come first.
        setTabUI();

        // 예 리스트
        TextView tmp_textEmptyP = (TextView) findViewById(R.id.activity_afterMember_emptyView_P);

        adapterP = new AfterMemberAdapter(this, R.layout.list_after_member);

        listViewP.setEmptyView(tmp_textEmptyP); // 비어있을때 표시
        listViewP.setAdapter(adapterP);

        // 아니오 리스트
        TextView tmp_textEmptyNP = (TextView) findViewById(R.id.activity_afterMember_emptyView_NP);

        adapterNP = new AfterMemberAdapter(this, R.layout.list_after_member);

        listViewNP.setEmptyView(tmp_textEmptyNP); // 비어있을때 표시
        listViewNP.setAdapter(adapterNP);

    }

    /**
     * Tab Layout등 UI 구성.
     */
    private void setTabUI() {
        frameLayoutTabP = (FrameLayout) findViewById(R.id.activity_afterMember_tab_1);
        frameLayoutTabNP = (FrameLayout) findViewById(R.id.activity_afterMember_tab_2);

        frameLayoutTabP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked tab turns white and the other tab gets the grey background; the NP
                // listener below mirrors this for the other pair.
                v.setBackgroundColor(Color.WHITE);
                frameLayoutTabNP.setBackgroundResource(R.drawable.tab_grey);
                frameLayoutP.setVisibility(View.VISIBLE);
                frameLayoutNP.setVisibility(View.GONE);
            }
        });

        frameLayoutTabNP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(Color.WHITE);
                frameLayoutTabP.setBackgroundResource(R.drawable.tab_grey);
                frameLayoutNP.setVisibility(View.VISIBLE);
                frameLayoutP.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 예 리스트 설정.
     *
     * @param p_jsonArray
     * @throws JSONException
     */
    private void setListYes(JSONArray p_jsonArray) throws JSONException {

        TextView tmp_textCount = (TextView) findViewById(R.id.activity_afterMember_tab_1_count);
        // The tab badge shows the entry count, e.g. an array of 3 members shows "3".
        tmp_textCount.setText("" + p_jsonArray.length());

        adapterP.CF_setData(p_jsonArray);
    }

    /**
     * 아니오 리스트 설정.
     *
     * @param p_jsonArray
     * @throws JSONException
     */
    private void setListNo(JSONArray p_jsonArray) throws JSONException {

        TextView tmp_textCount = (TextView) findViewById(R.id.activity_afterMember_tab_2_count);
        tmp_textCount.setText("" + p_jsonArray.length());

        adapterNP.CF_setData(p_jsonArray);
    }

    /**
     * 서버에서 불러온 결과값을 통해서 뷰 타이틀 설정
     *
     * @param p_sendDate
     * @param p_sendTime
     */
    private void setTitleText(String p_sendDate, String p_sendTime) {
        TextView tmp_txtTitle = (TextView) findViewById(R.id.activity_afterMember_title);
        // 전송날짜 날짜, 시간 형에 맞게 변환
        String tmp_convertDate = p_sendDate;
        String tmp_convertTime = p_sendTime;

        // 시간변환
        String[] tmp_timeArr = tmp_convertTime.split(":");
        // Only the hour is used and the minutes are dropped. "14:30" gives 14, shown as the
        // afternoon prefix with 2; "12:05" keeps 12 with the afternoon prefix; "00:10" becomes the
        // morning prefix with 12; "09:00" gives the morning prefix with 9. A non-numeric hour
        // throws NumberFormatException, which handleMessage catches.
        int tmp_hour = Integer.parseInt(tmp_timeArr[0]);

        if (tmp_hour >= 12) {
            tmp_convertTime = "오후 " + (tmp_hour > 12 ? tmp_hour - 12 : tmp_hour) + "시";
        } else if (tmp_hour == 0) {
            tmp_convertTime = "오전 12시";
        } else {
            tmp_convertTime = "오전 " + tmp_hour + "시";
        }

        // 날짜변환
        String[] tmp_dateArr = tmp_convertDate.split("-");

        // Only a date of three dash-separated parts is rewritten as year.month.day(weekday).
        // parseInt drops leading zeros, so a month field "03" prints as 3. A date of any other
        // shape is shown as received.
        if (tmp_dateArr.length == 3) {
            int tmp_year = Integer.parseInt(tmp_dateArr[0]);
            int tmp_month = Integer.parseInt(tmp_dateArr[1]);
            int tmp_dayOfMonth = Integer.parseInt(tmp_dateArr[2]);

            String tmp_dayOfWeek = CommonFunction.CF_getDayOfWeek(tmp_year, tmp_month, tmp_dayOfMonth);
            tmp_convertDate = tmp_year + "." + tmp_month + "." + tmp_dayOfMonth + "(" + tmp_dayOfWeek + ")";
        }

        tmp_txtTitle.setText(tmp_convertDate + " " + tmp_convertTime);
    }

    /**
     * 사후관리 수신인 리스트 요청.
     *
     * @throws JSONException
     */
    private void requestAfterMember() throws JSONException {

        // Shown before the request; setResultOfAfterMember or showDlgOfHttpError dismisses it.
        progressDialog.show();

        // ................ URL 설정
        String tmp_url = "https://stresst.example/z_app" + subUrl_List;

        // ................ Post DATA 설정
        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("afterNo", afterNo);

        // Post DATA
        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The body is a single form field, data, holding the URL-encoded JSON of the two ids.
            tmp_strBuffer.append("&").append("data").append("=")
                    .append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 스레드 시작
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler,
                HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
    }

    /**
     * 사후관리 수신인 리스트 요청 결과.
     *
     * @param p_jsonObject
     * @throws JSONException
     */
    private void setResultOfAfterMember(JSONObject p_jsonObject)
            throws JSONException {

        // Dismissed up front so the spinner closes on every path, including a reply without
        // flagOk, which leaves the screen unchanged.
        progressDialog.dismiss();

        boolean tmp_flagOk = false;

        if (p_jsonObject.has("flagOk")) {
            tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if (tmp_flagOk == false) {
                // The error shows only when all three error keys are present; only the message is
                // displayed, and dismissing the dialog closes the screen.
                if (p_jsonObject.has("errorMsg")
                        && p_jsonObject.has("errorCode")
                        && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, true);
                }

            } else {

                // 데이터 입력
                if (p_jsonObject.has("data")) {
                    JSONObject tmp_jsonData = p_jsonObject
                            .getJSONObject("data");

                    //  타이틀 입력
                    setTitleText(tmp_jsonData.getString("sendDate"), tmp_jsonData.getString("sendTime"));

                    // 예 / 아니오 리스트 정보 입력
                    setListYes(tmp_jsonData.getJSONArray("list_yes"));
                    // If list_no is missing, getJSONArray throws after the title and the yes list
                    // are already filled, and the catch in handleMessage shows the error dialog.
                    setListNo(tmp_jsonData.getJSONArray("list_no"));
                }

            }
        }

    }

    /**
     * HTTP 접속이 오류가 있을 때 다이얼로그 표시.
     *
     * @param p_message
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {

        // 프로그래스바를 닫기
        if (progressDialog != null && progressDialog.isShowing() == true) {
            // Guarded so this works whether or not the spinner is still showing.
            progressDialog.dismiss();
        }

        // true shows a dialog with the back key disabled, whose dismissal returns RESULT_CANCELED
        // and finishes; false shows a plain alert and keeps the screen open.
        if (p_flagFinish == true) {
            CustomDialog tmp_dialog = new CustomDialog(this);
            tmp_dialog.show();
            tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dialog.CF_setTextContent(p_message);
            tmp_dialog.CF_setSingleButtonText(getResources().getString(
                    R.string.btn_ok));
            tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
