/*
 * Shows the follow-up message list for one schedule number taken from the launching intent, lets
 * the user change the send hour, open the team member list, edit unsent messages or view
 * recipients of sent ones, and end the follow-up on the server. Each server call goes through
 * HttpConnection with this activity's WeakReferenceHandler, and replies come back to handleMessage
 * as strings keyed by the HANDLERJOB codes. Those replies update the Data_After model, the adapter
 * and the tags on the time and team buttons. Child screens report back through onActivityResult
 * under request codes 15, 16 and 19.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.AdapterIngAfter;
import norsavio.hym3.stresst.control.CustomDialog;
import norsavio.hym3.stresst.data.Data_After;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_IngAfter extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
	// 사용할 멤버변수 선언 구간
	private ProgressDialog progressDialog;
	/**
	 * Passed to HttpConnection with every request; replies arrive on it and are routed into
	 * handleMessage on the UI thread.
	 */
	private WeakReferenceHandler handler;

	//화면용 데이터
	private Data_After data;
	/**
	 * Holds no data of its own until it is fed the parallel lists taken from data, either after a
	 * list reply or after state restore.
	 */
	private AdapterIngAfter adapter;
	
	//파라미터정보
	private int tsNo;

	// 로직에 사용할 상수 선언 구간
	private final String subUrl_list = "/shower/list_afterInfo.php";
	private final String subUrl_end = "/shower/end_after.php"; // 사후관리 종료

	/**
	 * Each request passes a success and failure pair of these codes, so list replies and end
	 * replies reach different branches in handleMessage.
	 */
	private final int HANDLERJOB_LIST = 0;
	private final int HANDLERJOB_ERROR_LIST = 1;
	private final int HANDLERJOB_END = 2;
	private final int HANDLERJOB_ERROR_END = 3;

	@Override
	public void handleMessage(Message p_message) {
		// A malformed response or a bad cast is logged and shown as a reply error.
		try {
			switch (p_message.what) {
			case HANDLERJOB_LIST:
				setResultOfList(new JSONObject((String) p_message.obj));
				break;
			case HANDLERJOB_ERROR_LIST:
				// Both failure codes pass false, so a network error only shows an alert and leaves
				// the screen open.
				showDlgOfHttpError((String) p_message.obj,false);
				break;
			case HANDLERJOB_END:
				setResultOfEnd(new JSONObject((String) p_message.obj));
				break;
			case HANDLERJOB_ERROR_END:
				showDlgOfHttpError((String) p_message.obj,false);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ing_after);

		setInit();
		setIntentData();
		setUIControl();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A count of zero means nothing has been loaded or restored yet. onRestoreInstanceState
		// runs before onResume, so a recreated screen with saved rows skips the request.
		if (data.CF_getCount() == 0) {
			// 서버에서 데이터 조회
			try {
				requestList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle p_bundle) {
		super.onSaveInstanceState(p_bundle);
		// Keeps the loaded list, the send time and the team across recreation so onResume skips
		// refetching.
		p_bundle.putParcelable("data", data);
		// The time tag holds the raw time string from the server or the picker, and the team tag
		// is an Integer that stays null until a list reply sets it.
		Button tmp_btnTime=(Button)findViewById(R.id.activity_ingAfter_btnTime);
		p_bundle.putString("time", (String) tmp_btnTime.getTag(R.string.tag_hour));
		p_bundle.putCharSequence("timeText", tmp_btnTime.getText());
		p_bundle.putSerializable("teamNo", (Integer) findViewById(R.id.activity_ingAfter_btnTeam).getTag());
	}

	@Override
	protected void onRestoreInstanceState(Bundle p_bundle) { // savedInstanceState 가 null이 아닐때
		super.onRestoreInstanceState(p_bundle);

		// The adapter already exists here because onCreate ran setUIControl before the restore
		// callback.
		if (p_bundle.containsKey("data")) {
			data = p_bundle.getParcelable("data");
			adapter.CF_setData(data.CF_getNumList(), data.CF_getCntSendList(), data.CF_getFlagSendList()
					, data.CF_getFlagMsgList(), data.CF_getConvertDateList());
		}
		Button tmp_btnTime=(Button)findViewById(R.id.activity_ingAfter_btnTime);
		tmp_btnTime.setTag(R.string.tag_hour, p_bundle.getString("time"));
		tmp_btnTime.setText(p_bundle.getCharSequence("timeText"));
		findViewById(R.id.activity_ingAfter_btnTeam).setTag(p_bundle.getSerializable("teamNo"));
	}

	@Override
	protected void onActivityResult(int p_requestCode, int p_resultCode,
			Intent p_data) {
		super.onActivityResult(p_requestCode, p_resultCode, p_data);

		if (p_requestCode == 15) {
			if (p_resultCode == RESULT_OK) { // ok버튼 선택시
				if (p_data != null) {
					String tmp_time=p_data.getExtras().getString("time");
					// Only the part before the first colon is parsed, so a value without a leading
					// number throws NumberFormatException here.
					int tmp_hour=Integer.parseInt(tmp_time.split(":")[0]);
					Button tmp_btnTime=(Button)findViewById(R.id.activity_ingAfter_btnTime);
					tmp_btnTime.setTag(R.string.tag_hour, tmp_time);
					
					// Example: "13:00" gives hour 13 and the text "오후 1시", "12:00" stays "오후 12시",
					// "00:00" becomes "오전 12시", and "9:30" becomes "오전 9시".
					if(tmp_hour>=12)tmp_btnTime.setText("오후 "+(tmp_hour>12?tmp_hour-12:tmp_hour)+"시");
					else if(tmp_hour==0)tmp_btnTime.setText("오전 12시");
					else tmp_btnTime.setText("오전 "+tmp_hour+"시");
				}
			}
		}else if(p_requestCode == 16){
			if (p_resultCode == RESULT_OK) { // ok버튼 선택시
				//리스트 다시 조회
				try {
					// A saved message edit can change a row's state, so the whole list is fetched
					// again rather than patched locally.
					requestList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(p_requestCode == 19){
			// Any return from the finish screen, whatever its result code, closes this screen and
			// reports RESULT_OK to its own caller.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Must run before setUIControl, because the listeners and onResume read data and handler. tsNo
	 * stays 0 when the intent has no "tsNo" extra.
	 */
	private void setInit() {
		tsNo=0;
		data=new Data_After();
		
		//핸들러
		handler = new WeakReferenceHandler(this);
	}
	private void setIntentData() {
		if (getIntent() != null && getIntent().hasExtra("tsNo")) {
			tsNo=getIntent().getExtras().getInt("tsNo");
		}
	}
	private void setUIControl() {
		// 다이얼로그
		progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
		progressDialog.setMessage(getResources().getString(
				R.string.progress_wait));
		progressDialog.setCancelable(false);
		
		//어댑터
		adapter=new AdapterIngAfter(this,R.layout.list_ing_after);
		
		//리스트뷰
		ListView tmp_listView=(ListView)findViewById(R.id.activity_ingAfter_listView);
		tmp_listView.setAdapter(adapter);
		tmp_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes straight into data's lists, so rows line up only while the
				// adapter was last fed from this same data object.
				if(data.CF_getFlagSend(position)){
					//전송완료 → 해당 사후 참석자 정보 액티비티 
					showAfterMemberActivity(data.CF_getAfterNo(position));
				}else{
					//전송 전 → 해당 사후의 메세지 정보 수정 액티비티
					showAfterMsgActivity(data.CF_getAfterNo(position),
							data.CF_getConvertDateList().get(position));
				}
				
			}
		});
		
		//뷰
		ImageButton tmp_btnTeam=(ImageButton)findViewById(R.id.activity_ingAfter_btnTeam);
		tmp_btnTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the first list reply or a restore find a null tag and do nothing.
				Integer tmp_teamNo=(Integer)v.getTag();
				if(tmp_teamNo!=null){
					showTeamMemberActivity(tmp_teamNo);
				}
			}
		});
		Button tmp_btnTime=(Button)findViewById(R.id.activity_ingAfter_btnTime);
		tmp_btnTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the team button, this stays inert until the time tag has been set by a list
				// reply, a restore or the picker.
				String tmp_time=(String)v.getTag(R.string.tag_hour);
				if(tmp_time!=null){
					//시간을 설정하는 다이얼로그 호출
					showAlarmTimeActivity(tmp_time);
				}
			}
		});
		Button tmp_btnFinish=(Button)findViewById(R.id.activity_ingAfter_btnEnd);
		tmp_btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//커스텀 알림창 보여주기
				CustomDialog tmp_dlg=new CustomDialog(Activity_IngAfter.this);//커스텀 다이얼로그
				tmp_dlg.show();
				tmp_dlg.CF_setTextContent("사후관리를 종료하시겠습니까?"+"\r\n\r\n(사후관리를 종료하면 남아있는 전송예약이 모두 취소됩니다.)");
				tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_ok),
						getResources().getString(R.string.btn_cancel));
				
				// The listener runs for both buttons; CF_getCanceled tells them apart, and only
				// the confirm button sends the end request.
				tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(!((CustomDialog)dialog).CF_getCanceled()){
							try {
								requestEnd();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}

	private void showAlarmTimeActivity(String p_time) {
		Intent tmp_intent = new Intent(this, Activity_AlarmTime.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		tmp_intent.putExtra("tsNo", tsNo);
		tmp_intent.putExtra("time", p_time);
		
		// Request code 15 is read back in onActivityResult, where the returned "time" extra
		// replaces the button's tag and text.
		startActivityForResult(tmp_intent, 15);
	}
	private void showAfterMemberActivity(int p_afterNo) {
		Intent tmp_intent = new Intent(this, Activity_AfterAlarmMember.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		tmp_intent.putExtra("tsNo", tsNo);
		tmp_intent.putExtra("afterNo", p_afterNo);
		
		startActivity(tmp_intent);
	}
	private void showAfterMsgActivity(int p_afterNo,String p_sendDate) {
		Intent tmp_intent = new Intent(this, Activity_AlarmMessage.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		tmp_intent.putExtra("tsNo", tsNo);
		tmp_intent.putExtra("afterNo", p_afterNo);
		tmp_intent.putExtra("sendDate", p_sendDate);
		
		// Request code 16 triggers a full list refetch when the editor returns RESULT_OK.
		startActivityForResult(tmp_intent, 16);
	}
	private void showTeamMemberActivity(int p_teamNo) {
		Intent tmp_intent = new Intent(this, Activity_TeamMember.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		tmp_intent.putExtra("teamNo", p_teamNo);
		
		startActivity(tmp_intent);
	}
	private void showAfterFinishActivity() {
		Intent tmp_intent = new Intent(this, Activity_AfterFinish.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		tmp_intent.putExtra("tsNo", tsNo);
		
		// Request code 19 makes onActivityResult close this screen once the finish screen returns.
		startActivityForResult(tmp_intent, 19);
	}

	/*
	 *  서버 연결 관련
	 */
	private void requestEnd() throws JSONException{
		// The body is one form field, "data", holding the URL-encoded JSON of company, member and
		// schedule numbers. UTF-8 is a charset every Java platform must support, so the catch is
		// not expected to run.
		String tmp_url = "https://app.example/z_app" + subUrl_end;
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo",
				SharedPreferencesFunc.getCompanyNo(getApplicationContext())); // 회사번호
		tmp_jsonData.put("memberNo",SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo); //일정정보번호
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=")
					.append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The reply reaches setResultOfEnd through HANDLERJOB_END, and a connection failure
		// reaches the error dialog through HANDLERJOB_ERROR_END.
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler,
				HANDLERJOB_END, HANDLERJOB_ERROR_END);
	}
	/**
	 * A reply without "flagOk" does nothing. A failure is shown only when errorMsg, errorCode and
	 * errorNum are all present, and success opens the finish screen.
	 */
	private void setResultOfEnd(JSONObject p_jsonObject) throws JSONException{
		progressDialog.dismiss();

		if (p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			if (!tmp_flagOk) {
				if (p_jsonObject.has("errorMsg")
						&& p_jsonObject.has("errorCode")
						&& p_jsonObject.has("errorNum")) {
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					showDlgOfHttpError(tmp_errorMsg,false);
				}
			} else {//성공
				showAfterFinishActivity();
			}
		}
	}
	private void requestList() throws JSONException {
		// Stays up until setResultOfList or showDlgOfHttpError dismisses it; it is not cancelable,
		// so the user waits for one of them.
		progressDialog.show();

		String tmp_url = "https://app.example/z_app" + subUrl_list;
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo",
				SharedPreferencesFunc.getCompanyNo(getApplicationContext())); // 회사번호
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo); //일정정보번호

		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=")
					.append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler,
				HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
	}
	private void setResultOfList(JSONObject p_jsonObject) throws JSONException {
		// The isShowing check keeps a second dismiss harmless when a reply arrives after an error
		// dialog has already closed the progress dialog.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			if (!tmp_flagOk) {
				if (p_jsonObject.has("errorMsg")
						&& p_jsonObject.has("errorCode")
						&& p_jsonObject.has("errorNum")) {
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					CommonFunction.CF_showCustomAlertDialog(this, tmp_errorMsg,
							getResources().getString(R.string.btn_ok));
				}
			} else {
				if (p_jsonObject.has("data")) {// 성공
					//json 데이터 파싱
					JSONObject tmp_jsonData=p_jsonObject.getJSONObject("data");
					// All four keys are read with throwing getters before data or the adapter
					// change. So a reply missing any of list, teamNo, cntBook or sendTime falls
					// into handleMessage's catch and leaves the screen as it was.
					JSONArray tmp_jsonArrList=tmp_jsonData.getJSONArray("list");
					int tmp_teamNo=tmp_jsonData.getInt("teamNo");
					tmp_jsonData.getInt("cntBook");
					String tmp_time=tmp_jsonData.getString("sendTime");
					
					//데이터셋
					data.CF_setData(tmp_jsonArrList);
					//어댑터 데이터셋
					adapter.CF_setData(data.CF_getNumList(), data.CF_getCntSendList(), data.CF_getFlagSendList()
							, data.CF_getFlagMsgList(), data.CF_getConvertDateList());
					// Same 12-hour formatting as the picker result, so both paths show the same
					// text for the same stored time.
					int tmp_hour=Integer.parseInt(tmp_time.split(":")[0]);
					Button tmp_btnTime=(Button)findViewById(R.id.activity_ingAfter_btnTime);
					tmp_btnTime.setTag(R.string.tag_hour, tmp_time);
					if(tmp_hour>=12)tmp_btnTime.setText("오후 "+(tmp_hour>12?tmp_hour-12:tmp_hour)+"시");
					else if(tmp_hour==0)tmp_btnTime.setText("오전 12시");
					else tmp_btnTime.setText("오전 "+tmp_hour+"시");
					
					ImageButton tmp_btnTeam=(ImageButton)findViewById(R.id.activity_ingAfter_btnTeam);
					// Setting this tag is what makes the team button act on a tap.
					tmp_btnTeam.setTag(tmp_teamNo);
				}
			}
		}
	}

	/*
	 * dialog
	 */
	private void showDlgOfHttpError(String p_message,boolean p_flagFinish) {
		// With p_flagFinish false, as every call in this class passes, a common alert is shown and
		// the screen stays. The true branch builds a dialog with the back key disabled that
		// finishes with RESULT_CANCELED when dismissed.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (p_flagFinish) {
			CustomDialog tmp_dlg = new CustomDialog(this);// 커스텀 다이얼로그
			tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
			tmp_dlg.CF_setTextContent(p_message);
			tmp_dlg.CF_setSingleButtonText(getResources().getString(
					R.string.btn_ok));
			tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		} else {
			CommonFunction.CF_showCustomAlertDialog(this, p_message,
					getResources().getString(R.string.btn_ok));
		}
	}
}
