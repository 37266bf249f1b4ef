/*
 * Lets the user pick an hour on a 12-hour clock with an AM/PM switch and saves it to the server as
 * a 24-hour send time for the record numbered tsNo. onCreate runs setInit, setIntentData and
 * setUIControl in that order: the defaults are set first, the intent's "time" then overwrites hour
 * and flagAm, and the UI last reads both to preselect its views. The save button calls
 * requestSave, which shows a progress dialog, builds a JSON payload and hands it to
 * HttpConnection.getHttpData with this activity's handler and two job codes. handleMessage
 * dispatches the reply by those codes to setResultOfSave or showDlgOfHttpError, and each of them
 * closes the progress dialog. After a successful save, closing the confirmation dialog returns the
 * new time with RESULT_OK and finishes the activity.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;
import norsavio.hym3.stresst.control.CustomRatioTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ObjectHandlerMessage so that the WeakReferenceHandler built in setInit can pass HTTP
 * results back to handleMessage on this activity.
 */
public class Activity_AlarmTime extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {

    //progress Dialog
    private ProgressDialog progressDialog;

    //상수 선언부
    private final String subUrl_save = "/shower/save_afterSendTime.php";

    /**
     * These job codes are passed to HttpConnection.getHttpData in requestSave, and handleMessage
     * branches on them, so the two values must stay distinct.
     */
    private final int HANDLERJOB_SAVE = 0, HANDLERJOB_ERROR_SAVE = 1;

    //오전/오후 구분 여부
    //true : am, false : pm
    private boolean flagAm;
    //am, pm이 아닌 시간 값
    private int hour;
    //벡터데이터 번호
    private int tsNo;

    //시간 선택 textView들의 arrayList
    private ArrayList<CustomRatioTextView> arrHourViews;

    //HttpConnection을 위한 WeakReferenceHandler
    private WeakReferenceHandler handler;

    @Override
    public void handleMessage(Message p_message) {
        try{
            // p_message.what holds the job code given to getHttpData, and p_message.obj holds
            // either the raw response text or an error message as a String.
            switch (p_message.what) {
                case HANDLERJOB_ERROR_SAVE:
                    // Passing false shows a plain alert and leaves the activity open, so the user
                    // can press save again.
                    this.showDlgOfHttpError((String) p_message.obj, false);
                    break;
                case HANDLERJOB_SAVE:
                    // A response that is not valid JSON throws here, so setResultOfSave is never
                    // reached; the catch below closes the wait dialog and shows the reply error.
                    this.setResultOfSave(new JSONObject((String) p_message.obj));
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
            // Any exception in either branch ends here with the generic reply-error text instead
            // of the server's message.
            this.showDlgOfHttpError(this.getResources().getString(R.string.dlg_error_reply), false);
        }
    }//handleMessage() end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUIControl, because every findViewById call there
        // depends on it. The three calls that follow must also keep their order: intent values
        // overwrite the defaults, and the views read hour and flagAm to preselect.
        setContentView(R.layout.activity_alarm_time);

        //초기화
        this.setInit();

        //intent 데이터 설정
        this.setIntentData();

        //뷰 설정
        this.setUIControl();
    }//onCreate() end

    //초기화
    private void setInit(){
        //기본 정수값 초기화
        hour = 9;
        // tsNo stays 0 when the intent has no "tsNo" extra. The hour 9 with flagAm true gives a 9
        // AM default, which preselects the ninth hour view.
        tsNo = 0;

        //HttpConection을 위한 handler 초기화
        this.handler = new WeakReferenceHandler(this);

        //시간 선택 textView들의 arrayList 초기화
        this.arrHourViews = new ArrayList<>();

        //기본 am/pm값 초기화
        flagAm = true;
    }//setInit() end

    //intent 데이터 설정
    private void setIntentData(){
        if(this.getIntent()!=null){
            if(this.getIntent().hasExtra("time")){
                // Only the part before the first colon is used, and it must parse as an integer
                // hour in 24-hour form.
                String[] tmp_timeArr = this.getIntent().getExtras().getString("time").split(":");

                int tmp_hour = Integer.parseInt(tmp_timeArr[0]);
                // Maps a 24-hour value to a 12-hour value plus flag: 15 becomes 3 PM, 12 becomes
                // 12 PM, 0 becomes 12 AM and 7 becomes 7 AM. Input from 0 to 23 therefore leaves
                // hour between 1 and 12, which setHourUI needs for its hour-1 index.
                if(tmp_hour>=12){
                    flagAm = false;
                    if(tmp_hour==12){
                        hour = 12;
                    }else{
                        hour = tmp_hour-12;
                    }
                }else{
                    flagAm = true;
                    if(tmp_hour==0){
                        hour = 12;
                    }else{
                        hour = tmp_hour;
                    }
                }
            }
            if(this.getIntent().hasExtra("tsNo")){
                tsNo = this.getIntent().getExtras().getInt("tsNo");
            }
        }
    }//SetIntentData() end

    //뷰 설정
    private void setUIControl(){
        //progress dialog 설정
        this.progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        this.progressDialog.setMessage(this.getResources().getString(R.string.progress_wait));
        // Because the dialog is not cancelable, the back key cannot dismiss it while a request
        // runs. Only setResultOfSave or showDlgOfHttpError close it.
        this.progressDialog.setCancelable(false);

        //am,pm button 설정
        this.setAmPmUI();

        //시간 선택 layout 설정
        this.setHourUI();

        //저장 버튼 처리
        Button tmp_btnSave = (Button)this.findViewById(R.id.activity_alarmTime_save);
        tmp_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A JSONException raised while requestSave builds the payload is only printed
                    // here.
                    requestSave();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //am/pm button 설정
    private void setAmPmUI(){
        final LinearLayout tmp_linAm = (LinearLayout)this.findViewById(R.id.activity_alarmTime_linAm);
        final LinearLayout tmp_linPm = (LinearLayout)this.findViewById(R.id.activity_alarmTime_linPm);

        final ImageView tmp_radioAm = (ImageView)this.findViewById(R.id.activity_alarmTime_radioAm);
        final ImageView tmp_radioPm = (ImageView)this.findViewById(R.id.activity_alarmTime_radioPm);

        final TextView tmp_textAm = (TextView)this.findViewById(R.id.activity_alarmTime_textAm);
        final TextView tmp_textPm = (TextView)this.findViewById(R.id.activity_alarmTime_textPm);

        // The initial radio state follows flagAm as set from the intent. The click listeners below
        // repeat the same visual toggle when the user taps.
        if(flagAm==true){
            //am radio button 선택
            tmp_radioAm.setImageResource(R.drawable.ic_radio_on_120);
            tmp_textAm.setSelected(true);

            //pm radio button 해제
            tmp_radioPm.setImageResource(R.drawable.ic_radio_off_120);
            tmp_textPm.setSelected(false);
        }else{
            //am radio button 선택 해제
            tmp_radioAm.setImageResource(R.drawable.ic_radio_off_120);
            tmp_textAm.setSelected(false);

            //pm radio button 선택
            tmp_radioPm.setImageResource(R.drawable.ic_radio_on_120);
            tmp_textPm.setSelected(true);
        }

        //am button 처리
        tmp_linAm.setOnClickListener(new View.OnClickListener() {
            // Only flagAm changes when AM or PM is tapped; hour keeps the picked value, so
            // switching between AM and PM does not reset the hour selection.
            @Override
            public void onClick(View v) {
                //flag 변경
                flagAm = true;

                //am radio button 선택
                tmp_radioAm.setImageResource(R.drawable.ic_radio_on_120);
                tmp_textAm.setSelected(true);

                //pm radio button 해제
                tmp_radioPm.setImageResource(R.drawable.ic_radio_off_120);
                tmp_textPm.setSelected(false);
            }
        });

        //pm button 처리
        tmp_linPm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //flag 변경
                flagAm = false;

                //am radio button 선택 해제
                tmp_radioAm.setImageResource(R.drawable.ic_radio_off_120);
                tmp_textAm.setSelected(false);

                //pm radio button 선택
                tmp_radioPm.setImageResource(R.drawable.ic_radio_on_120);
                tmp_textPm.setSelected(true);
            }
        });
    }//setAmPmUI() end

    //시간 선택 layout 설정
    private void setHourUI(){
        //시간 선택 textView를 각각 생성
        final CustomRatioTextView tmp_hour_1 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_1oc);
        final CustomRatioTextView tmp_hour_2 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_2oc);
        final CustomRatioTextView tmp_hour_3 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_3oc);
        final CustomRatioTextView tmp_hour_4 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_4oc);
        final CustomRatioTextView tmp_hour_5 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_5oc);
        final CustomRatioTextView tmp_hour_6 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_6oc);
        final CustomRatioTextView tmp_hour_7 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_7oc);
        final CustomRatioTextView tmp_hour_8 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_8oc);
        final CustomRatioTextView tmp_hour_9 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_9oc);
        final CustomRatioTextView tmp_hour_10 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_10oc);
        final CustomRatioTextView tmp_hour_11 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_11oc);
        final CustomRatioTextView tmp_hour_12 = (CustomRatioTextView)this.findViewById(R.id.activity_alarmTime_12oc);

        //생성된 시간 선택 textView들을 arrayList에 저장
        this.arrHourViews.add(tmp_hour_1);
        // The list order defines the index: position i holds the view for hour i+1. Both the
        // hour-1 lookup below and the click listener rely on this order.
        this.arrHourViews.add(tmp_hour_2);
        this.arrHourViews.add(tmp_hour_3);
        this.arrHourViews.add(tmp_hour_4);
        this.arrHourViews.add(tmp_hour_5);
        this.arrHourViews.add(tmp_hour_6);
        this.arrHourViews.add(tmp_hour_7);
        this.arrHourViews.add(tmp_hour_8);
        this.arrHourViews.add(tmp_hour_9);
        this.arrHourViews.add(tmp_hour_10);
        this.arrHourViews.add(tmp_hour_11);
        this.arrHourViews.add(tmp_hour_12);

        //생성된 시간 선택 textView들의 tag값 초기화
        tmp_hour_1.setTag(R.string.tag_selected, false);
        // The tag_selected tag mirrors each view's selected state and is kept in step with
        // setSelected wherever either one changes.
        tmp_hour_2.setTag(R.string.tag_selected, false);
        tmp_hour_3.setTag(R.string.tag_selected, false);
        tmp_hour_4.setTag(R.string.tag_selected, false);
        tmp_hour_5.setTag(R.string.tag_selected, false);
        tmp_hour_6.setTag(R.string.tag_selected, false);
        tmp_hour_7.setTag(R.string.tag_selected, false);
        tmp_hour_8.setTag(R.string.tag_selected, false);
        tmp_hour_9.setTag(R.string.tag_selected, false);
        tmp_hour_10.setTag(R.string.tag_selected, false);
        tmp_hour_11.setTag(R.string.tag_selected, false);
        tmp_hour_12.setTag(R.string.tag_selected, false);

        //기본 시간선택 textView 선택상태 변경
        this.arrHourViews.get(hour-1).setTag(R.string.tag_selected, true);
        // hour is between 1 and 12 here, so the index is valid; the default of 9, for example,
        // selects index 8.
        this.arrHourViews.get(hour-1).setSelected(true);

        //시간 선택 textView 클릭처리
        View.OnClickListener tmp_onClickHour = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //선택한 textView의 index 번호 조회
                int tmp_index = arrHourViews.indexOf(v);

                // Every other view is cleared, so exactly one hour stays selected. For example,
                // tapping the view at index 4 sets hour to 5.
                for(int i=0;i<arrHourViews.size();i++){
                    if(i==tmp_index){
                        //선택한 textView 선택상태 변경
                        arrHourViews.get(i).setSelected(true);
                        arrHourViews.get(i).setTag(R.string.tag_selected, true);
                        hour = i+1;
                    }else{
                        //미선택된 textView 선택상태 변경해제
                        arrHourViews.get(i).setSelected(false);
                        arrHourViews.get(i).setTag(R.string.tag_selected, false);
                    }
                }
            }
        };

        //생성된 시간 선택 textView 클릭 이벤트 부여
        tmp_hour_1.setOnClickListener(tmp_onClickHour);
        // One shared listener serves all twelve views and finds the tapped one by its position in
        // arrHourViews.
        tmp_hour_2.setOnClickListener(tmp_onClickHour);
        tmp_hour_3.setOnClickListener(tmp_onClickHour);
        tmp_hour_4.setOnClickListener(tmp_onClickHour);
        tmp_hour_5.setOnClickListener(tmp_onClickHour);
        tmp_hour_6.setOnClickListener(tmp_onClickHour);
        tmp_hour_7.setOnClickListener(tmp_onClickHour);
        tmp_hour_8.setOnClickListener(tmp_onClickHour);
        tmp_hour_9.setOnClickListener(tmp_onClickHour);
        tmp_hour_10.setOnClickListener(tmp_onClickHour);
        tmp_hour_11.setOnClickListener(tmp_onClickHour);
        tmp_hour_12.setOnClickListener(tmp_onClickHour);
    }//setHourUI() end

    //데이터 저장 요청
    private void requestSave() throws JSONException{

        // The dialog is shown before the request starts and is dismissed only when a result or an
        // error arrives through handleMessage.
        this.progressDialog.show();
        String tmp_url = "https://app.example/z_app"+this.subUrl_save;

        String tmp_sendTime = "";
        // Converts back to 24-hour form: AM 12 gives "00:00:00", AM 7 gives "07:00:00", PM 12
        // gives "12:00:00" and PM 3 gives "15:00:00". PM values range from 12 to 23, so they are
        // already two digits without format padding.
        if(this.flagAm==true){
            //오전 시간 설정
            if(this.hour==12){
                tmp_sendTime = "00:00:00";
            }else{
                tmp_sendTime = String.format("%02d", this.hour)+":00:00";
            }
        }else{
            //오후 시간 설정
            if(this.hour==12){
                tmp_sendTime = this.hour+":00:00";
            }else{
                tmp_sendTime = (this.hour+12)+":00:00";
            }
        }

        // The payload identifies the company and member from SharedPreferencesFunc, the record by
        // tsNo, and the new hour as sendTime.
        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(this.getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(this.getApplicationContext()));
        tmp_jsonData.put("tsNo", this.tsNo);
        tmp_jsonData.put("sendTime", tmp_sendTime);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The JSON text is URL-encoded as UTF-8 and sent as a single form field named data
            // with a leading "&" separator.
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The reply arrives later through the handler: success carries HANDLERJOB_SAVE with the
        // response string, and failure carries HANDLERJOB_ERROR_SAVE with a message, as
        // handleMessage reads them.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, this.handler, this.HANDLERJOB_SAVE, this.HANDLERJOB_ERROR_SAVE);
    }//requestSave() end

    //데이터 저장 요청 결과
    private void setResultOfSave(final JSONObject p_jsonObject) throws JSONException{
        // The dialog is dismissed before any branch, so it closes even when the reply leads to no
        // further dialog.
        if(this.progressDialog!=null){
            if(this.progressDialog.isShowing()==true){
                this.progressDialog.dismiss();
            }
        }

        // If flagOk is missing, or is false without all three error fields, or is true without
        // data, nothing more happens and the activity stays open with no message.
        if(p_jsonObject.has("flagOk")==true){
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if(tmp_flagOk==false){
                // Only errorMsg is displayed, but all three error keys must be present for the
                // alert to appear.
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")){
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    CommonFunction.CF_showCustomAlertDialog(this, tmp_errorMsg, this.getResources().getString(R.string.btn_ok));
                }
            }else{
                if(p_jsonObject.has("data")==true){
                    //데이터 조회
                    JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
                    // A missing key throws JSONException, which reaches the catch in handleMessage
                    // and shows the generic reply-error dialog.
                    int tmp_cntToday = tmp_jsonData.getInt("cntToday");
                    int tmp_cntUpdateToday = tmp_jsonData.getInt("cntUpdateToday");
                    String tmp_oldSendTime = tmp_jsonData.getString("old_sendTime");
                    String tmp_sendTime = tmp_jsonData.getString("sendTime");

                    //기존 예약 시간 조회
                    int tmp_hour = Integer.parseInt(tmp_oldSendTime.split(":")[0]);
                    // Builds a Korean AM/PM label from the old hour using the same mapping as
                    // setIntentData: 0 gives the AM 12 o'clock label and 13 gives PM 1 o'clock.
                    String tmp_oldTimeStr = "";
                    if(tmp_hour>=12){
                        if(tmp_hour==12){
                            tmp_oldTimeStr = "오후 12시";
                        }else{
                            tmp_oldTimeStr = "오후 "+(tmp_hour-12)+"시";
                        }
                    }else{
                        if(tmp_hour==0){
                            tmp_oldTimeStr = "오전 12시";
                        }else{
                            tmp_oldTimeStr = "오전 "+tmp_hour+"시";
                        }
                    }

                    //변경 예약 시간 조회
                    int tmp_sendHour = Integer.parseInt(tmp_sendTime.split(":")[0]);
                    // The same hour-to-label conversion is applied to the new send time returned
                    // by the server.
                    String tmp_sendTimeStr = "";
                    if(tmp_sendHour>=12){
                        if(tmp_sendHour==12){
                            tmp_sendTimeStr = "오후 12시";
                        }else{
                            tmp_sendTimeStr = "오후 "+(tmp_sendHour-12)+"시";
                        }
                    }else{
                        if(tmp_sendHour==0){
                            tmp_sendTimeStr = "오전 12시";
                        }else{
                            tmp_sendTimeStr = "오전 "+tmp_sendHour+"시";
                        }
                    }

                    //dialog 메세지 설정
                    String tmp_dlgMsg = "메시지 전송 예약시간을 변경하였습니다.";
                    // The longer message is used only when today has reservations (cntToday>0) and
                    // none of them were updated today (cntUpdateToday==0). It explains that
                    // today's messages keep the old time while later ones use the new time.
                    if(tmp_cntToday>0 && tmp_cntUpdateToday==0){
                        tmp_dlgMsg = "메시지 전송 예약시간을 변경하였습니다\r\n\r\n단, 오늘 예약된 메시지는 이전 시각("+tmp_oldTimeStr+")으로 전송되며, 오늘 이후 예약된 메시지는 변경 시각("+tmp_sendTimeStr+")으로 전송됩니다.";
                    }

                    //dialog popup 처리
                    CustomDialog tmp_dlg = new CustomDialog(this);
                    tmp_dlg.show();
                    tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
                    tmp_dlg.CF_setTextContent(tmp_dlgMsg);
                    tmp_dlg.CF_setSingleButtonText(this.getResources().getString(R.string.btn_ok));

                    // The result is returned only after the user closes the confirmation dialog.
                    // The "time" extra carries the sendTime string echoed by the server, not the
                    // string built in requestSave.
                    tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent tmp_intent = new Intent();
                            tmp_intent.putExtra("time", tmp_sendTime);
                            setResult(RESULT_OK, tmp_intent);
                            finish();
                        }
                    });
                }
            }
        }
    }//setResultOfSave() end

    //HttpConnection error 메세지 처리
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish){
        if(this.progressDialog!=null){
            if(this.progressDialog.isShowing()==true){
                this.progressDialog.dismiss();
            }
        }

        // handleMessage passes false at both of its calls, so the plain alert branch below is the
        // one reached from this class.
        if(p_flagFinish==true){
            // When this branch runs, closing the dialog ends the activity with RESULT_CANCELED
            // instead of leaving it open.
            final CustomDialog tmp_dlg = new CustomDialog(this);
            tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dlg.CF_setTextContent(p_message);
            tmp_dlg.CF_setSingleButtonText(this.getResources().getString(R.string.btn_ok));
            tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }else{
            // The alert leaves the activity and its current selection in place, so the user can
            // try the save again.
            CommonFunction.CF_showCustomAlertDialog(this, p_message, this.getResources().getString(R.string.btn_ok));
        }

    }//showDlgOfHttpError() end

}//Activity_AlarmTime class end
