/*
 * Lets the user pick weekdays (Monday to Friday) and a period of one to eight weeks, shows a guide
 * sentence and the next reservation date, and sends the resulting list of dates to the server.
 * Selection state lives in each view's tag_selected tag, which every check and date method reads,
 * so tag and selected look must be changed together. requestSave posts the payload through
 * HttpConnection, and the reply comes back through handleMessage, which routes it to
 * setResultOfSave or showDlgOfHttpError. On success Activity_IngAfter starts with request code 14,
 * and when it returns this activity finishes with RESULT_OK.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After 정보 저장
 */
public class Activity_After extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {

	/** Save Http Connection Job Code */
	private final String subUrl_save = "/shower/save_afterInfo.php";
	/**
	 * Job codes handed to HttpConnection.getHttpData; they come back as Message.what in
	 * handleMessage, so the two must stay distinct.
	 */
	private final int HANDLERJOB_SAVE = 0;
	private final int HANDLERJOB_ERROR_SAVE = 1;

	/**
	 * Stays 0 when the launching intent has no "tsNo" extra; sent unchanged in the save payload
	 * and passed on to Activity_IngAfter.
	 */
	private int tsNo;

	private WeakReferenceHandler handler;
	private ProgressDialog progressDialog;

	/**
	 * Order matters: day index i maps to Calendar day-of-week i + 2 (Monday = 2), and week index i
	 * means i + 1 weeks.
	 */
	private ArrayList<CustomRatioTextView> arrDayViews;
	private ArrayList<CustomRatioTextView> arrWeekViews;

	/**
	 * Handler Message
	 */
	@Override
	public void handleMessage(Message p_message) {
		// Any exception here, including a reply that is not valid JSON or a JSONException thrown
		// from setResultOfSave, falls to the catch and shows the generic reply-error alert.
		try {
			switch (p_message.what) {
			case HANDLERJOB_SAVE:
				setResultOfSave(new JSONObject((String)p_message.obj));
				break;
			case HANDLERJOB_ERROR_SAVE:
				showDlgOfHttpError((String)p_message.obj, false);
				break;
			}
		} catch (Exception e) { e.printStackTrace(); showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), false); }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after);
		// setInit must run first, because setUIControl fills the view lists it creates.
		setInit();
		setIntentData();
		setUIControl();
	}

	@Override
	protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
		super.onActivityResult(p_requestCode, p_resultCode, p_data);
		// 14 matches the request code used in showAfterIngActivity; the result code is ignored, so
		// any return from that screen closes this one with RESULT_OK.
		if (p_requestCode == 14)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Init Function
	 */
	private void setInit() {
		tsNo = 0;
		arrDayViews = new ArrayList<CustomRatioTextView>();
		arrWeekViews = new ArrayList<CustomRatioTextView>();
		handler = new WeakReferenceHandler(Activity_After.this);
	}
	
	/**
	 * Get Intent Data
	 */
	private void setIntentData() {
		if (getIntent() != null && getIntent().hasExtra("tsNo")) {
			tsNo = getIntent().getExtras().getInt("tsNo");
		}
	}

	/**
	 * Set UI Control
	 */
	private void setUIControl() {
		
		// Set ProgressDialog
		progressDialog = new ProgressDialog(Activity_After.this, R.style.customDialogTheme);
		progressDialog.setMessage(getResources().getString(R.string.progress_wait));
		progressDialog.setCancelable(false);
		
		setDayUI();
		setWeeksUI();
		
		// Set Guide Text
		setGuideText();
		
		// Set Next Reservation Text
		setNextReservationText();
		
		Button tmp_btnSave = (Button)findViewById(R.id.activity_after_save);
		tmp_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A JSONException while building the payload is only logged; no alert is shown.
				try { requestSave(); } catch (JSONException e) { e.printStackTrace(); }
			}
		});
	}
	
	/**
	 * Set Day UI
	 */
	private void setDayUI() {
		CustomRatioTextView tmp_monDay = (CustomRatioTextView)findViewById(R.id.activity_after_monday);
		CustomRatioTextView tmp_tuesDay = (CustomRatioTextView)findViewById(R.id.activity_after_tuesday);
		CustomRatioTextView tmp_wednesDay = (CustomRatioTextView)findViewById(R.id.activity_after_wednesday);
		CustomRatioTextView tmp_thursDay = (CustomRatioTextView)findViewById(R.id.activity_after_thursday);
		CustomRatioTextView tmp_friDay = (CustomRatioTextView)findViewById(R.id.activity_after_friday);
		// Monday, Wednesday and Friday start selected; every day view needs a Boolean tag here,
		// since the click and check code unboxes it.
		tmp_monDay.setTag(R.string.tag_selected, true);
		tmp_tuesDay.setTag(R.string.tag_selected, false);
		tmp_wednesDay.setTag(R.string.tag_selected, true);
		tmp_thursDay.setTag(R.string.tag_selected, false);
		tmp_friDay.setTag(R.string.tag_selected, true);
		tmp_monDay.setSelected(true);
		tmp_wednesDay.setSelected(true);
		tmp_friDay.setSelected(true);
		
		// Added in Monday-to-Friday order so that index i + 2 matches Calendar.MONDAY..FRIDAY.
		arrDayViews.add(tmp_monDay);
		arrDayViews.add(tmp_tuesDay);
		arrDayViews.add(tmp_wednesDay);
		arrDayViews.add(tmp_thursDay);
		arrDayViews.add(tmp_friDay);
		
		View.OnClickListener tmp_onClickDate = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles just the clicked day, so any mix of days can be selected, including
				// none, which hides the next-date text.
				boolean tmp_flagSelect = (boolean)v.getTag(R.string.tag_selected);
				v.setTag(R.string.tag_selected, !tmp_flagSelect);
				v.setSelected(!tmp_flagSelect);
				setGuideText();
				setNextReservationText();
			}
		};
		
		tmp_monDay.setOnClickListener(tmp_onClickDate);
		tmp_tuesDay.setOnClickListener(tmp_onClickDate);
		tmp_wednesDay.setOnClickListener(tmp_onClickDate);
		tmp_thursDay.setOnClickListener(tmp_onClickDate);
		tmp_friDay.setOnClickListener(tmp_onClickDate);
	}
	
	/**
	 * Set Weeks UI
	 */
	private void setWeeksUI() {
		CustomRatioTextView tmp_week_1 = (CustomRatioTextView)findViewById(R.id.activity_after_1week);
		CustomRatioTextView tmp_week_2 = (CustomRatioTextView)findViewById(R.id.activity_after_2week);
		CustomRatioTextView tmp_week_3 = (CustomRatioTextView)findViewById(R.id.activity_after_3week);
		CustomRatioTextView tmp_week_4 = (CustomRatioTextView)findViewById(R.id.activity_after_4week);
		CustomRatioTextView tmp_week_5 = (CustomRatioTextView)findViewById(R.id.activity_after_5week);
		CustomRatioTextView tmp_week_6 = (CustomRatioTextView)findViewById(R.id.activity_after_6week);
		CustomRatioTextView tmp_week_7 = (CustomRatioTextView)findViewById(R.id.activity_after_7week);
		CustomRatioTextView tmp_week_8 = (CustomRatioTextView)findViewById(R.id.activity_after_8week);
		// Four weeks is the default period.
		tmp_week_1.setTag(R.string.tag_selected, false);
		tmp_week_2.setTag(R.string.tag_selected, false);
		tmp_week_3.setTag(R.string.tag_selected, false);
		tmp_week_4.setTag(R.string.tag_selected, true);
		tmp_week_5.setTag(R.string.tag_selected, false);
		tmp_week_6.setTag(R.string.tag_selected, false);
		tmp_week_7.setTag(R.string.tag_selected, false);
		tmp_week_8.setTag(R.string.tag_selected, false);
		tmp_week_4.setSelected(true);
		
		arrWeekViews.add(tmp_week_1);
		arrWeekViews.add(tmp_week_2);
		arrWeekViews.add(tmp_week_3);
		arrWeekViews.add(tmp_week_4);
		arrWeekViews.add(tmp_week_5);
		arrWeekViews.add(tmp_week_6);
		arrWeekViews.add(tmp_week_7);
		arrWeekViews.add(tmp_week_8);
		
		View.OnClickListener tmp_onClickWeek = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts like a radio group: after a click exactly one week is selected, and
				// clicking the selected week keeps it selected.
				int tmp_index = arrWeekViews.indexOf(v);
				for (int i = 0; i < arrWeekViews.size(); i++) {
					if (i == tmp_index)
					{
						arrWeekViews.get(i).setSelected(true);
						arrWeekViews.get(i).setTag(R.string.tag_selected, true);
					}
					else
					{
						arrWeekViews.get(i).setSelected(false);
						arrWeekViews.get(i).setTag(R.string.tag_selected, false);
					}
				}
				setGuideText();
				setNextReservationText();
			}
		};
		
		tmp_week_1.setOnClickListener(tmp_onClickWeek);
		tmp_week_2.setOnClickListener(tmp_onClickWeek);
		tmp_week_3.setOnClickListener(tmp_onClickWeek);
		tmp_week_4.setOnClickListener(tmp_onClickWeek);
		tmp_week_5.setOnClickListener(tmp_onClickWeek);
		tmp_week_6.setOnClickListener(tmp_onClickWeek);
		tmp_week_7.setOnClickListener(tmp_onClickWeek);
		tmp_week_8.setOnClickListener(tmp_onClickWeek);
	}
	
	/**
	 * Day View 선택 여부
	 * @return
	 */
	private boolean checkSelectDay() {
		boolean tmp_flagSelect = false;
		for (int i = 0; i < arrDayViews.size(); i++) {
			// Stops at the first selected view, so the result only says whether any is selected.
			if ((boolean)arrDayViews.get(i).getTag(R.string.tag_selected)) {
				tmp_flagSelect = true;
				break;
			}
		}
		return tmp_flagSelect;
	}
	
	/**
	 * Week View 선택 여부
	 * @return
	 */
	private boolean checkSelectWeek() {
		boolean tmp_flagSelect = false;
		for (int i = 0; i < arrWeekViews.size(); i++) {
			if ((boolean)arrWeekViews.get(i).getTag(R.string.tag_selected)) {
				tmp_flagSelect = true;
				break;
			}
		}
		return tmp_flagSelect;
	}
	
	/**
	 * 가장 빠른 day 
	 * @return
	 */
	private int getSelectFirstDay() {
		// Returns 0 when no day is selected. Otherwise it returns the Calendar day of the earliest
		// selected weekday, e.g. Wednesday alone (index 2) gives 4 = Calendar.WEDNESDAY.
		int tmp_dayValue = 0;
		for (int i = 0; i < arrDayViews.size(); i++) {
			if ((boolean)arrDayViews.get(i).getTag(R.string.tag_selected)) {
				tmp_dayValue = i + 2;
				break;
			}
		}
		return tmp_dayValue;
	}
	
	/**
	 * Set Guide Text
	 */
	private void setGuideText() {
		String tmp_text = getResources().getString(R.string.guide_after);
		
		// The resource default text stays unless at least one day and one week are selected;
		// otherwise the sentence is built from the labels of the selected views, joined by commas.
		if (checkSelectDay() && checkSelectWeek()) {
			tmp_text = "매주 ";
			ArrayList<String> tmp_arrDay = new ArrayList<String>();
			for (int i = 0; i < arrDayViews.size(); i++) {
				if ((boolean)arrDayViews.get(i).getTag(R.string.tag_selected)) {
					tmp_arrDay.add(arrDayViews.get(i).getText().toString());
				}
			}
			tmp_text += TextUtils.join(",", tmp_arrDay) + "요일 반복.";
			
			// The week listener leaves at most one week selected, so only one period suffix is
			// appended.
			for (int i = 0; i < arrWeekViews.size(); i++) {
				if ((boolean)arrWeekViews.get(i).getTag(R.string.tag_selected)) {
					tmp_text += " " + arrWeekViews.get(i).getText().toString() + "동안";
				}
			}
		}
		TextView tmp_textGuide = (TextView)findViewById(R.id.activity_after_txtGuide);
		tmp_textGuide.setText(tmp_text);
	}

	/**
	 * Set Next Reservation Text
	 */
	private void setNextReservationText() {
		TextView tmp_textReservationDate = (TextView)findViewById(R.id.activity_After_nextReservation);
		
		// Both groups need a selection; if either is empty the text is hidden.
		if (checkSelectDay() && checkSelectWeek()) {
			int tmp_cal = 0;
			int tmp_firstDay = getSelectFirstDay();
			if (tmp_firstDay > 0)
			{
				Calendar tmp_calendar = Calendar.getInstance();
				int tmp_today = tmp_calendar.get(Calendar.DAY_OF_WEEK);
				// Gives days until the next occurrence of the first selected weekday, never today:
				// today Thursday (5), first Monday (2) gives 7 - 3 = 4; today Monday gives 7;
				// today Sunday (1) gives 2 - 1 = 1.
				if (tmp_today >= tmp_firstDay)
					tmp_cal = 7 - (tmp_today - tmp_firstDay);
				else if (tmp_today < tmp_firstDay)
					tmp_cal = tmp_firstDay - tmp_today;
				
				// Calendar.add rolls over month and year ends.
				tmp_calendar.add(Calendar.DAY_OF_MONTH, tmp_cal);
				
				int tmp_year = tmp_calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, hence + 1.
				int tmp_month = tmp_calendar.get(Calendar.MONTH) + 1;
				int tmp_dayOfMonth = tmp_calendar.get(Calendar.DAY_OF_MONTH);
				
				tmp_textReservationDate.setText("다음 예약 진행일 : " + tmp_year + "." + tmp_month + "." + tmp_dayOfMonth + "(" + CommonFunction.CF_getDayOfWeek(tmp_year, tmp_month, tmp_dayOfMonth) + ")");
				tmp_textReservationDate.setVisibility(View.VISIBLE);
			}
		}
		else
			tmp_textReservationDate.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Get Reservation Date List
	 * @return
	 */
	private JSONArray getReservationDate() {
		// Builds unpadded "yyyy-M-d" strings: the first date is the one shown as the next
		// reservation, then each following day in a span of weekCount * 7 days is added if its
		// weekday is selected.
		JSONArray tmp_jsonArrDate = new JSONArray();
		
		int tmp_weekCount = 0;
		ArrayList<Integer> tmp_arrDay = new ArrayList<Integer>();
		
		for (int i = 0; i < arrWeekViews.size(); i++) {
			if ((boolean)arrWeekViews.get(i).getTag(R.string.tag_selected)) {
				// Uses the first selected week only; if none is selected it stays 0 and the loop
				// below adds nothing beyond the first date.
				tmp_weekCount = i+1;
				break;
			}
		}
		for (int i = 0; i < arrDayViews.size(); i++) {
			if ((boolean)arrDayViews.get(i).getTag(R.string.tag_selected)) {
				tmp_arrDay.add(i + 2);
			}
		}
		
		int tmp_cal = 0;
		int tmp_firstDay = getSelectFirstDay();
		if (tmp_firstDay > 0)
		{
			Calendar tmp_calendar = Calendar.getInstance();
			int tmp_today = tmp_calendar.get(Calendar.DAY_OF_WEEK);
			if (tmp_today >= tmp_firstDay)
				tmp_cal = 7 - (tmp_today - tmp_firstDay);
			else if (tmp_today < tmp_firstDay)
				tmp_cal = tmp_firstDay - tmp_today;
			
			tmp_calendar.add(Calendar.DAY_OF_MONTH, tmp_cal);
			tmp_jsonArrDate.put(tmp_calendar.get(Calendar.YEAR) + "-" + (tmp_calendar.get(Calendar.MONTH) + 1) + "-" + tmp_calendar.get(Calendar.DAY_OF_MONTH));
			// weekCount * 7 - 1 more days, because the first date is already in the array.
			// Example: Mon/Wed/Fri over 4 weeks starting on a Monday covers 28 days and yields 12
			// dates.
			for (int i = 0; i < tmp_weekCount * 7 - 1; i++) {
				tmp_calendar.add(Calendar.DAY_OF_MONTH, 1);
				int tmp_dayOfWeek = tmp_calendar.get(Calendar.DAY_OF_WEEK);
				if (tmp_arrDay.contains(tmp_dayOfWeek))
					tmp_jsonArrDate.put(tmp_calendar.get(Calendar.YEAR) + "-" + (tmp_calendar.get(Calendar.MONTH) + 1) + "-" + tmp_calendar.get(Calendar.DAY_OF_MONTH));
			}
			
		}
		return tmp_jsonArrDate;
	}
	
	/**
	 * 사용자 입력 값 체크
	 * @return
	 */
	private boolean checkUserInput() {
		// Days are checked before weeks, so at most one alert is shown.
		boolean tmp_flagOk = true;
		
		if (!checkSelectDay()) {
			tmp_flagOk = false;
			CommonFunction.CF_showCustomAlertDialog(Activity_After.this, "요일을 선택해주세요.", getResources().getString(R.string.btn_ok));
		} else if (!checkSelectWeek()) {
			tmp_flagOk = false;
			CommonFunction.CF_showCustomAlertDialog(Activity_After.this, "기간을 선택해주세요.", getResources().getString(R.string.btn_ok));
		}
		
		return tmp_flagOk;
	}
	
	/**
	 * 서비스 진행 중 Activity 이동
	 */
	private void showAfterIngActivity(int p_tsNo) {
		Intent tmp_intent = new Intent(Activity_After.this, Activity_IngAfter.class);
		// With these flags, an Activity_IngAfter already in the task is brought to the front with
		// the activities above it cleared.
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tmp_intent.putExtra("tsNo", p_tsNo);
		startActivityForResult(tmp_intent, 14);
	}
	
	/**
	 * 사용자가 입력한 정보를 서버에 전송
	 * @throws JSONException
	 */
	private void requestSave() throws JSONException {
		
		// The progress dialog opened here is closed in setResultOfSave or showDlgOfHttpError,
		// whichever the reply reaches.
		if (checkUserInput()) {
			progressDialog.show();
			
			String tmp_url = "https://app-server.example/z_app" + subUrl_save;

			// JSON Data
			JSONObject tmp_jsonData = new JSONObject();
			// Company and member numbers come from shared preferences; arr_date is the date list
			// built from the current selection.
			tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
			tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
			tmp_jsonData.put("tsNo", tsNo);
			tmp_jsonData.put("arr_date", getReservationDate());
			
			StringBuffer tmp_strBuffer = new StringBuffer();
			try {
				// The body is form-encoded as "&data=" followed by the URL-encoded JSON; if
				// encoding throws, the buffer stays empty and the request is still sent.
				tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The call returns at once; the reply or error text reaches handleMessage with the
			// matching job code.
			HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SAVE, HANDLERJOB_ERROR_SAVE);
		}
	}

	/**
	 * 사용자가 입력한 정보를 서버에 전송한 결과 처리
	 * @throws JSONException
	 */
	private void setResultOfSave(JSONObject p_jsonObject) throws JSONException {
		
		// Dismisses the progress dialog before any result is shown.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		// With no flagOk nothing further happens. A false flag shows errorMsg only if errorMsg,
		// errorCode and errorNum are all present; a true flag opens the in-progress screen.
		if (p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			if (!tmp_flagOk) {
				if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					
					CommonFunction.CF_showCustomAlertDialog(Activity_After.this, tmp_errorMsg, getResources().getString(R.string.btn_ok));
				}
			} else
				showAfterIngActivity(tsNo);
		}
	}
	
	
	/**
	 * Show Dialog of Http Error
	 */
	private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
		
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		// When true, closing the custom dialog, which has the back key disabled, ends this
		// activity with RESULT_CANCELED; otherwise a plain alert is shown and the activity stays
		// open.
		if (p_flagFinish)
		{
			CustomDialog tmp_dlg = new CustomDialog(Activity_After.this);
			tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
			tmp_dlg.CF_setTextContent(p_message);
			tmp_dlg.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
			tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		}
		else
			CommonFunction.CF_showCustomAlertDialog(Activity_After.this, p_message, getResources().getString(R.string.btn_ok));
	}
	
}
