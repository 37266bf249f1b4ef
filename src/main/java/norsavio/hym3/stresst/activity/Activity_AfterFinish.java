/*
 * Lists the follow-up rounds of one tsNo for the stored company and member numbers, fetched from
 * the server on the first resume. From it the user opens each round's recipient screen or moves on
 * to the next step. Parsed rows live in a Data_AfterFinish object that feeds the adapter four
 * parallel lists. That object survives recreation through the saved-instance bundle, together with
 * the next button's flagScale tag. The next step is started for result, and a RESULT_OK from it is
 * passed back to this screen's caller before this screen finishes; error replies and failed
 * requests show an alert and leave the screen open.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.AdapterFinishAfter;
import norsavio.hym3.stresst.control.CustomDialog;
import norsavio.hym3.stresst.data.Data_AfterFinish;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AfterFinish extends Activity implements
        WeakReferenceHandler.ObjectHandlerMessage {

    //value
    private int tsNo;

    // 데디터
    private Data_AfterFinish data;

    // 어댑터
    private AdapterFinishAfter adapter;

    // Dialog
    private ProgressDialog progressDialog;

    // 메세지 핸들러 메세지 타입
    private final int HANDLERJOB_LIST = 0;
    /**
     * Codes handed to HttpConnection.getHttpData and matched in handleMessage.
     */
    private final int HANDLERJOB_ERROR_LIST = 1;

    private final String subUrl_list = "/shower/list_afterInfo_forOk.php";

    // Handler
    private WeakReferenceHandler handler;

    /**
     * 서브스레드의 핸들러 작업을 실행.
     * (UI Thread에서 실행되는것처럼 작동한다.)
     */
    public void handleMessage(Message a_Message) {
        // A success message's obj is the response text. Any parsing or processing failure is
        // logged and shown as the generic reply error. Both paths here pass false, so errors leave
        // this screen open.
        try {
            switch (a_Message.what) {
                case HANDLERJOB_LIST:
                    setResultOfList(new JSONObject((String) a_Message.obj));
                    break;
                case HANDLERJOB_ERROR_LIST:
                    showDlgOfHttpError((String) a_Message.obj, false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), false);
        }
    }

    /**
     * 시작하자마자 실행되는 함수.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 화면 표시
        setContentView(R.layout.activity_after_finish);

        // setInit must create data before onResume calls data.CF_getCount(), and setUIControl must
        // create the adapter before onRestoreInstanceState feeds it.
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

        // 데이터 로딩
        if (data.CF_getCount() == 0) {
            // Runs only when no rows are held. Data restored in onRestoreInstanceState, which runs
            // before onResume, therefore skips the network call.
            try {
                requestList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 현재 상태 저장용(변수로 사용)
     */
    @Override
    protected void onSaveInstanceState(Bundle p_bundle) {
        super.onSaveInstanceState(p_bundle);

        // Saves the parsed rows and the next button's flagScale tag, which stays null until a
        // reply carries flagScale.
        p_bundle.putParcelable("data", data);
        p_bundle.putSerializable("flagScale", (Boolean) findViewById(R.id.activity_finishAfter_next).getTag());
    }

    /**
     * 현재 상태 복원용(변수로 사용)
     */
    @Override
    protected void onRestoreInstanceState(Bundle p_bundle) {
        super.onRestoreInstanceState(p_bundle);

        // Rebuilds the adapter from the restored rows with the same four lists that
        // setResultOfList uses.
        if (p_bundle.containsKey("data")) {
            data = (Data_AfterFinish) p_bundle.getParcelable("data");
            adapter.CF_setData(data.CF_getNumList(), data.CF_getConvertDateTimeList(), data.CF_getEndMsgListForAdapter(), data.CF_getFlagEndList());
        }
        // Restoring a null tag keeps the next button inert, as it was before recreation.
        findViewById(R.id.activity_finishAfter_next).setTag(p_bundle.getSerializable("flagScale"));
    }

    /**
     * 액티비티 호출한 다음 결과 반환
     */
    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);

        switch (p_requestCode) {
            // 다음 절차 진행 액티비티
            case 6:

                // Request code 6 is the one used in showStartNextStepActivity. Only RESULT_OK from
                // it forwards RESULT_OK and finishes this screen; any other result leaves it open.
                if (p_resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * 멤버 변수등의 초기화를 진행.
     */
    private void setInit() {
        tsNo = 0;
        // Starts empty, which is what makes onResume request the list.
        data = new Data_AfterFinish();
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
        progressDialog.setCancelable(false);

        //어댑터
        adapter = new AdapterFinishAfter(this, R.layout.list_ing_after);
        // Each row click maps its position to the afterNo stored in data and opens the recipient
        // screen for that round.
        adapter.CE_setOnClickItemEventListener(new AdapterFinishAfter.OnClicktedItemEventListener() {
            @Override
            public void onClick(int p_position) {
                showAfterMemberActivity(data.CF_getAfterNo(p_position));
            }
        });

        ListView tmp_listView = (ListView) findViewById(R.id.activity_finishAfter_listView);
        tmp_listView.setAdapter(adapter);

        // 종료하기(다음단계)
        TextView tmp_btnEnd = (TextView) findViewById(R.id.activity_finishAfter_next);
        tmp_btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean tmp_flagScale = (Boolean) v.getTag();

                // The tag is set from the reply's flagScale; until then it is null and taps do
                // nothing.
                if(tmp_flagScale != null) {
                    showStartNextStepActivity(tmp_flagScale);
                }
            }
        });
    }

    /**
     * afterNo로 사후관리 수신인 확인 및 목록 확인 액티비티 열기
     * @param p_afterNo
     */
    private void showAfterMemberActivity(int p_afterNo) {
        Intent tmp_intent = new Intent(this, Activity_AfterAlarmMember.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The recipient screen receives this screen's tsNo plus the clicked round's afterNo, the
        // two extras its setIntentData reads.
        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("afterNo", p_afterNo);
        startActivity(tmp_intent);
    }

    /**
     * 다음 절차 진행 액티비티 열기
     * @param p_flagScale
     */
    private void showStartNextStepActivity(boolean p_flagScale) {

        Intent tmp_intent = new Intent(this, Activity_NextStep.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        // The step flags are fixed for the final step: flagEnd is true and the other step flags
        // are false, and only flagAfterScale comes from the server's flagScale.
        tmp_intent.putExtra("currTimes", 0);
        tmp_intent.putExtra("flagNext", false);
        tmp_intent.putExtra("flagPostScale", false);
        tmp_intent.putExtra("flagAfter", false);
        tmp_intent.putExtra("flagAfterScale", p_flagScale);
        tmp_intent.putExtra("flagEnd", true);
        tmp_intent.putExtra("scaleType", 2);

        startActivityForResult(tmp_intent, 6);
    }

    /**
     * 작업 리스트 요청.
     *
     * @throws JSONException
     */
    private void requestList() throws JSONException {

        progressDialog.show();

        // ................ URL 설정
        String tmp_url = "https://stresst.example/z_app" + subUrl_list;

        // ................ Post DATA 설정
        JSONObject tmp_jsonData = new JSONObject();
        // Company and member numbers come from SharedPreferencesFunc, and tsNo comes from the
        // intent.
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);

        // Post DATA
        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // Sent as one form field, data, holding the URL-encoded JSON.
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
     * 작업 리스트 요청 결과.
     *
     * @param p_jsonObject
     * @throws JSONException
     */
    private void setResultOfList(JSONObject p_jsonObject) throws JSONException {

        // Closed before any branch, so a reply without flagOk still clears the spinner.
        if (progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.dismiss();
        }

        boolean tmp_flagOk = false;

        if (p_jsonObject.has("flagOk")) {
            tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if (tmp_flagOk == false) {
                // All three error keys must be present for the message to show, and the alert does
                // not close this screen.
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    final String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    CommonFunction.CF_showCustomAlertDialog(this, tmp_errorMsg, getResources().getString(R.string.btn_ok));
                }

            } else {

                // 목록 데이터
                if (p_jsonObject.has("data")) {
                    // data parses the array first, and the adapter is then fed the lists derived
                    // from it, so the two stay in step; the row click handler relies on this when
                    // it looks up afterNo by position.
                    data.CF_setData(p_jsonObject.getJSONArray("data"));
                    adapter.CF_setData(data.CF_getNumList(), data.CF_getConvertDateTimeList(), data.CF_getEndMsgListForAdapter(), data.CF_getFlagEndList());
                }

                // 다음 단계 버튼에 척도 여부 저장
                if(p_jsonObject.has("flagScale")){
                    // Stored as a Boolean tag on the next button, where its click listener and
                    // onSaveInstanceState read it.
                    TextView tmp_btnEnd = (TextView) findViewById(R.id.activity_finishAfter_next);
                    tmp_btnEnd.setTag(p_jsonObject.getBoolean("flagScale"));
                }
            }
        }
    }

    /**
     * HTTP 접속이 오류가 있을 때 다이얼로그 표시.
     * @param p_message
     * @param p_flagFinish
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {

        // 프로그래스바를 닫기
        if (progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.dismiss();
        }

        // Every call in this class passes false, so the plain alert below is the branch that runs.
        if (p_flagFinish == true) {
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
