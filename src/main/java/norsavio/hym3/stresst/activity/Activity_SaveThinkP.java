/*
 * Lets the user create or edit a program made of a program name, an asscName text, one team and up
 * to three distinct scales, save it to the server and then start it. Loading runs as a chain:
 * onResume fetches the team list when none is held, the team result fills the team spinner and
 * requests the scale list, and the scale result fills the three scale spinners and, for an
 * existing program (tsNo above zero), requests its details to preselect every field. Each request
 * posts a URL-encoded JSON form field through HttpConnection, and the reply returns on the handler
 * as a message whose what code picks the result or error method. A snapshot of the inputs as last
 * loaded or saved lets the start button tell whether edits are unsaved, and a successful start
 * opens a scale or TP activity whose return closes this screen with RESULT_OK.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;
import norsavio.hym3.stresst.data.Data_MyTeam;
import norsavio.hym3.stresst.data.Data_Scale;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeakReferenceHandler.ObjectHandlerMessage so the handler built in setInit can deliver
 * every network reply to handleMessage on this activity.
 */
public class Activity_SaveThinkP extends Activity implements
		WeakReferenceHandler.ObjectHandlerMessage {

	/*******************************************************************************************************************
	 * Global variable
	 ******************************************************************************************************************/
	final String subUrl_listTeam = "/shower/list_teamOfMine.php"; // 팀 정보 불러오는
																	// URL
	final String subUrl_listScale = "/shower/list_scaleOfCompany.php"; // 스케일 정보
																		// 불러오는
																		// URL
	final String subUrl_save = "/shower/save_thinkProgram.php"; // 프로그램 정보 저장
	/**
	 * Each path is appended to the same base URL by its request method; the detail path is
	 * requested only when tsNo is above zero, and the start path only from the start button.
	 */
	final String subUrl_detail = "/shower/get_thinkDetail.php"; // 프로그램 정보 불러오기
	final String subUrl_start = "/shower/start_program_v2.php"; // 프로그램 시작
	
	private TextView textBtnSave; // 내부 Control
	private EditText edtProgramName, edtAsscName; // 내부 Control
	/**
	 * All three scale spinners share one adapter, so they offer the same items and a given
	 * position means the same scale in each.
	 */
	private Spinner spinnerTeam, spinnerScale1, spinnerScale2, spinnerScale3; // 스피너
																				// Control
	private Button btnStart; // 시작하기 버튼
	/**
	 * Rows for the second and third scale; each is revealed by choosing a real scale in the
	 * spinner above it, and their visibility is carried through recreation.
	 */
	private LinearLayout linearLayoutScale2, linearLayoutScale3; // 스케일2, 스케일3
																	// Linear Layout
	private ProgressDialog progressDialog; // 대화 상자
	/**
	 * Both adapters hold trailing entries that getCount hides: the team adapter ends with one hint
	 * item, the scale adapter with a no-selection item and then a hint, so selecting index
	 * getCount() shows the hint.
	 */
	private ArrayAdapter<String> adapterTeam, adapterScale; // 스피너 어댑터
	/**
	 * Filled by setScaleAdapter in spinner order so setProgramInfo can address the n-th saved
	 * scale by index; empty until the scale list has loaded.
	 */
	private ArrayList<Spinner> arrScaleSpinner; // 스케일 스피너 배열 리스트
	
	private String status; // 현재 프로그램의 상태
	/**
	 * Zero while the program has never been saved; above zero it identifies the stored program,
	 * locks the team row, shows the start button and is sent with save, detail and start requests.
	 */
	private int tsNo; // 씽크 프로그램 번호
	
	private Data_MyTeam dataTeam; // 팀 정보 객체
	private Data_Scale dataScale; // 스케일 정보 객체
	/**
	 * Holds programName, asscName, teamNo and list_scale as last loaded or saved; it starts as an
	 * empty object and checkIsChanged compares the form against it.
	 */
	private JSONObject jsonObjectLastSaved; // 이전에 저장 된 프로그램 정보 Json Object
	/**
	 * Set only by a successful save; it survives recreation and makes the back button return
	 * RESULT_OK.
	 */
	private boolean flagSaved; // 저장 플래그
	
	// Handler variable =================
	private WeakReferenceHandler handler; 
	/**
	 * Passed to HttpConnection as a success and error pair per request; handleMessage switches on
	 * them, so each value must stay unique.
	 */
	final int HANDLERJOB_LIST_TEAM = 0; 
	final int HANDLERJOB_ERROR_LIST_TEAM = 1;
	final int HANDLERJOB_LIST_SCALE = 2;
	final int HANDLERJOB_ERROR_LIST_SCALE = 3;
	final int HANDLERJOB_SAVE = 4;	
	final int HANDLERJOB_ERROR_SAVE = 5;
	final int HANDLERJOB_DETAIL = 6;
	final int HANDLERJOB_ERROR_DETAIL = 7;
	final int HANDLERJOB_START = 8;
	final int HANDLERJOB_ERROR_START = 9;
	
	/*******************************************************************************************************************
	 * Handle Override Method
	 ******************************************************************************************************************/
	@Override
	public void handleMessage(Message p_message) {
		// Every success reply arrives as a JSON string in obj; if it fails to parse or a result
		// method throws, the exception is swallowed below and only the progress dialog is closed.
		try {
			switch (p_message.what) {
			case HANDLERJOB_LIST_TEAM:
				setResultOfTeam(new JSONObject((String) p_message.obj));
				break;
			// Failures loading teams, scales or details pass true so the activity closes, since
			// the form cannot be filled without them; save and start failures pass false and leave
			// the form open.
			case HANDLERJOB_ERROR_LIST_TEAM:
				showDlgOfHttpError((String) p_message.obj, true);
				break;
			case HANDLERJOB_LIST_SCALE:
				setResultOfScale(new JSONObject((String) p_message.obj));
				break;
			case HANDLERJOB_ERROR_LIST_SCALE:
				showDlgOfHttpError((String) p_message.obj, true);
				break;
			case HANDLERJOB_SAVE:
				setResultOfSave(new JSONObject((String) p_message.obj));
				break;
			case HANDLERJOB_ERROR_SAVE:
				showDlgOfHttpError((String) p_message.obj, false);
				break;
			case HANDLERJOB_DETAIL:
				setResultOfDetails(new JSONObject((String) p_message.obj));
				break;
			case HANDLERJOB_ERROR_DETAIL:
				showDlgOfHttpError((String) p_message.obj, true);
				break;
			case HANDLERJOB_START:
				setResultOfStart(new JSONObject((String) p_message.obj));
				break;
			case HANDLERJOB_ERROR_START:
				showDlgOfHttpError((String) p_message.obj, false);
				break;
			}
		} catch (Exception e) {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/*******************************************************************************************************************
	 * Main Override Method
	 ******************************************************************************************************************/
	@Override
	protected void onCreate(Bundle p_bundle) {
		super.onCreate(p_bundle);
		setContentView(R.layout.activity_savethink_program);

		// setInit must run first because the adapters it builds are attached to the spinners in
		// setUIControl, and setIntentData must precede setUIControl because that method reads tsNo
		// to lock the team row.
		setInit();
		setIntentData();
		setUIControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Android calls onRestoreInstanceState before onResume, so after recreation the restored
		// team data already has a nonzero count and the network chain is skipped; on a first start
		// the team, scale and detail requests run in turn.
		if (dataTeam.CF_getCount() == 0) {
			try {
				requestTeamList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle p_bundle) {
		super.onSaveInstanceState(p_bundle);

		// 액티비티 재생성 대비 데이터 저장
		p_bundle.putParcelable("data_team", dataTeam);
		p_bundle.putParcelable("data_scale", dataScale);
		// Positions are stored as they are, including the hidden hint position getCount(), so a
		// spinner left on its hint shows the hint again after restore.
		p_bundle.putInt("indexTeam", spinnerTeam.getSelectedItemPosition());
		p_bundle.putInt("indexScale1",
				spinnerScale1.getSelectedItemPosition());
		p_bundle.putInt("indexScale2",
				spinnerScale2.getSelectedItemPosition());
		p_bundle.putInt("indexScale3",
				spinnerScale3.getSelectedItemPosition());
		// These key strings are read back verbatim in onRestoreInstanceState, so any rename must
		// be made on both sides.
		p_bundle.putBoolean("flagVisibleSclae2",
				(linearLayoutScale2.getVisibility() == View.VISIBLE));
		p_bundle.putBoolean("flagVisibleSclae3",
				(linearLayoutScale3.getVisibility() == View.VISIBLE));
		p_bundle.putInt("tsNo", tsNo);
		p_bundle.putBoolean("flagSave", flagSaved);
		// The snapshot is stored as text and reparsed on restore, which keeps the change check on
		// the start button working after recreation.
		p_bundle.putString("lastSaved", jsonObjectLastSaved.toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle p_bundle) {
		super.onRestoreInstanceState(p_bundle);

		// 액티비티 재생성 시 데이터 로드
		if (p_bundle != null) {
			if (p_bundle.containsKey("data_team")) {
				dataTeam = (Data_MyTeam) p_bundle
						.getParcelable("data_team");
				// Rebuilding the adapter resets the team spinner to its hint, which is why the
				// saved index is applied only afterwards.
				this.setTeamAdapter();
			}
			if (p_bundle.containsKey("data_scale")) {
				dataScale = (Data_Scale) p_bundle
						.getParcelable("data_scale");
				// setScaleAdapter also resets all three scale spinners to the hint and refills
				// arrScaleSpinner, so it must precede the index restores below.
				this.setScaleAdapter();
			}
			if (p_bundle.containsKey("indexTeam")) {
				spinnerTeam.setSelection(p_bundle.getInt("indexTeam"));
			}
			if (p_bundle.containsKey("indexScale1")) {
				spinnerScale1.setSelection(p_bundle.getInt("indexScale1"));
			}
			if (p_bundle.containsKey("indexScale2")) {
				spinnerScale2.setSelection(p_bundle.getInt("indexScale2"));
			}
			if (p_bundle.containsKey("indexScale3")) {
				spinnerScale3.setSelection(p_bundle.getInt("indexScale3"));
			}
			// Rows are only ever shown here, never hidden; a flag of false leaves the row as the
			// layout defines it.
			if (p_bundle.containsKey("flagVisibleSclae2")
					&& p_bundle.getBoolean("flagVisibleSclae2")) {
				linearLayoutScale2.setVisibility(View.VISIBLE);
			}
			if (p_bundle.containsKey("flagVisibleSclae3")
					&& p_bundle.getBoolean("flagVisibleSclae3")) {
				linearLayoutScale3.setVisibility(View.VISIBLE);
			}
			if (p_bundle.containsKey("tsNo")) {
				tsNo = p_bundle.getInt("tsNo");
				// Repeats the locked-team setup from setUIControl, which ran with only the intent
				// value and so did not cover a tsNo obtained from a save before recreation.
				if (tsNo > 0) {
					LinearLayout tmp_linearLayout = (LinearLayout) findViewById(R.id.activity_saveThink_linearLayout_teamName);
					tmp_linearLayout.setBackgroundColor(Color.rgb(240, 241,
							243));
					spinnerTeam.setEnabled(false);
					btnStart.setVisibility(View.VISIBLE);
				}
			}
			if (p_bundle.containsKey("flagSave")) {
				flagSaved = p_bundle.getBoolean("flagSave");
			}
			if (p_bundle.containsKey("lastSaved")) {
				try {
					// If the text fails to parse, the empty snapshot from setInit stays in place.
					jsonObjectLastSaved = new JSONObject(p_bundle.getString("lastSaved"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int p_requestCode, int p_resultCode,
			Intent p_data) {
		super.onActivityResult(p_requestCode, p_resultCode, p_data);

		// Both request codes finish with RESULT_OK whatever result code the child returned,
		// including a back press out of the child; other request codes are ignored.
		switch (p_requestCode) {
		case 4: // 스케일 시작
			setResult(RESULT_OK);
			finish();
			break;
		case 7: // TP 시작
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

	/**
	 * 백버튼 
	 */
	public void onBackPressed() {
		// Only a session with a successful save reports RESULT_OK; otherwise the default result
		// stands, which Android delivers as RESULT_CANCELED.
		if (flagSaved) {
			setResult(RESULT_OK);
		}
		
		super.onBackPressed();
	} 
	
	/*******************************************************************************************************************
	 * Private method
	 ******************************************************************************************************************/
	/**
	 * 변수 초기화 
	 */
	private void setInit() {
		this.tsNo = 0;
		this.flagSaved = false;
		dataTeam = new Data_MyTeam();
		dataScale = new Data_Scale();
		jsonObjectLastSaved = new JSONObject();
		arrScaleSpinner = new ArrayList<Spinner>();
		
		// Handler
		handler = new WeakReferenceHandler(this);
				
		// Adapter
		adapterTeam = new ArrayAdapter<String>(this, R.layout.spinner_item) {
			// Drop-down rows come from ArrayAdapter's own getView, so they show the strings from
			// CF_getTeamInfoList rather than the bare team name; both colour branches are set
			// because convertView may be a recycled row that still carries the other colour.
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				if (position != getCount()) {

					if(dataTeam.CF_getFlagIng(position))
					{
						((TextView) v.findViewById(R.id.text1))
						.setTextColor(Color.rgb(153, 153, 153));
					}
					else
					{
						((TextView) v.findViewById(R.id.text1))
						.setTextColor(Color.rgb(33, 33, 33));
					}
					
				}

				return v;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				// Position getCount() is the hidden hint item: its text is cleared and the hint
				// string is set as a hint, so it draws in hint colour, which checkUserInput turns
				// red.
				if (position == getCount()) {
					((TextView) v.findViewById(R.id.text1)).setText("");
					((TextView) v.findViewById(R.id.text1))
							.setHint(getItem(getCount()));
				}

				// Real rows replace the adapter string with CF_getTeamName, so the closed spinner
				// shows the plain name while the drop-down shows the CF_getTeamInfoList text.
				if (position != getCount()) {
					((TextView) v.findViewById(R.id.text1)).setText(dataTeam
							.CF_getTeamName(position));
				}

				return v;
			}

			@Override
			public int getCount() {
				// Hides the trailing hint item: with 3 teams the adapter holds 4 strings, reports
				// 3, and index 3 is the hint; an empty adapter reports 0 rather than -1.
				return (super.getCount() > 0) ? super.getCount() - 1 : super
						.getCount();
			}

		};

		adapterScale = new ArrayAdapter<String>(this, R.layout.spinner_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				// Positions getCount()-1 and above are the no-selection item and the hint, and
				// both are drawn as the hint text. With 5 scales: 7 strings, getCount 6, index 5
				// no-selection, index 6 hint, so positions 0 to 4 are real scales.
				if (position >= getCount() - 1) {
					((TextView) v.findViewById(R.id.text1)).setText("");
					((TextView) v.findViewById(R.id.text1))
							.setHint(getItem(getCount()));
				}

				return v;
			}

			@Override
			public int getCount() {
				// Hides only the final hint; the no-selection entry at getCount()-1 stays pickable
				// in the drop-down.
				return (super.getCount() > 0) ? super.getCount() - 1 : super
						.getCount();
			}
		};
	}
	
	/**
	 * 인텐트 데이터 처리 
	 */
	private void setIntentData() {
		// 프로그램 번호 (Think 또는 TP 시작 프로그램 번호) 가져오기
		if (getIntent() != null) {
			// 수정 TP의 경우 프로그램 번호 가져오기
			if (getIntent().hasExtra("tsNo")) {
				// Present when editing an existing program; when absent tsNo stays zero and the
				// screen works in new-program mode.
				tsNo = getIntent().getExtras().getInt("tsNo");
			}

			// 현재 진행 중인 상태 가져오기
			if (getIntent().hasExtra("status")) {
				status = getIntent().getExtras().getString("status");
			}
		}		
	}
	
	/**
	 * 프로그램 UI 컨트롤 
	 */
	private void setUIControl() {
		// One non-cancelable progress dialog is shared by all requests; result and error handlers
		// dismiss it, except that the team and scale steps leave it open while the next request in
		// the chain runs.
		progressDialog = new ProgressDialog(this,
				R.style.customDialogTheme);
		progressDialog.setMessage(getResources().getString(
				R.string.progress_wait));
		progressDialog.setCancelable(false);

		setTopBtnUI();

		linearLayoutScale2 = (LinearLayout) findViewById(R.id.activity_saveThink_linearLayout_scale_2);
		linearLayoutScale3 = (LinearLayout) findViewById(R.id.activity_saveThink_linearLayout_scale_3);
		edtProgramName = (EditText) findViewById(R.id.activity_savethink_edit_programName);
		edtAsscName = (EditText) findViewById(R.id.activity_saveThink_edit_asscName);

		// 스피너 + 어댑터 초기화
		spinnerTeam = (Spinner) findViewById(R.id.activity_savethink_spinner_team);
		spinnerScale1 = (Spinner) findViewById(R.id.activity_savethink_spinner_scale_1);
		spinnerScale2 = (Spinner) findViewById(R.id.activity_savethink_spinner_scale_2);
		spinnerScale3 = (Spinner) findViewById(R.id.activity_savethink_spinner_scale_3);
		spinnerTeam.setAdapter(adapterTeam);
		spinnerScale1.setAdapter(adapterScale);
		spinnerScale2.setAdapter(adapterScale);
		spinnerScale3.setAdapter(adapterScale);
		spinnerTeam
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Applies only to a new program (tsNo zero) and a real team row: a team
						// flagged in progress by CF_getFlagIng raises an alert and the spinner is
						// reset to the hint, which calls this listener again at the hint position
						// where the condition is false.
						if(position != adapterTeam.getCount()  && tsNo == 0)
						{
							if(dataTeam.CF_getFlagIng(position))
							{
								CommonFunction.CF_showCustomAlertDialog(Activity_SaveThinkP.this, "이미 진행중인팀은 선택하실 수 없습니다.", getResources().getString(R.string.btn_ok));
								spinnerTeam.setSelection(adapterTeam.getCount());
								
							}
						}
						
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		spinnerScale1
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Choosing a real scale (below getCount()-1) reveals the second row;
						// picking the no-selection entry or the hint does not hide it again. With
						// 5 scales, positions 0 to 4 reveal it and position 5 does not.
						if (adapterScale.getCount() > 0
								&& position < adapterScale.getCount() - 1) {
							linearLayoutScale2.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		spinnerScale2
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Same rule one row down: a real scale in the second spinner reveals the
						// third row.
						if (adapterScale.getCount() > 0
								&& position < adapterScale.getCount() - 1) {
							linearLayoutScale3.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// 시작 버튼
		btnStart = (Button) findViewById(R.id.activity_saveThink_btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Unsaved edits are offered for saving first, and that path does not start the
					// program, so a second tap is needed after the save succeeds. With an empty
					// snapshot getString throws JSONException, caught below, and no dialog
					// appears.
					if (checkIsChanged()) {
						// 변경됨.
						// 저장 하시겠습니까?
						CustomDialog tmp_dlg = new CustomDialog(
								Activity_SaveThinkP.this);
						tmp_dlg.show();
						tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
						tmp_dlg.CF_setTextContent(getResources().getString(
								R.string.dlg_change_contents));
						tmp_dlg.CF_setDoubleButtonText(getResources()
								.getString(R.string.btn_save), getResources()
								.getString(R.string.btn_cancel));
						tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Only a dismissal that CF_getCanceled does not report as canceled
								// runs requestSave, which still validates the input before
								// sending.
								if (!((CustomDialog) dialog)
										.CF_getCanceled())
									try {
										requestSave();
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}
						});
					} else {
						// 시작하시겠습니까?
						CustomDialog tmp_dlg = new CustomDialog(
								Activity_SaveThinkP.this);
						tmp_dlg.show();
						tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
						tmp_dlg.CF_setTextContent(getResources().getString(
								R.string.dlg_start_program));
						tmp_dlg.CF_setDoubleButtonText(getResources()
								.getString(R.string.btn_start),
								getResources().getString(R.string.btn_cancel));
						tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// A confirmed start posts the start request; its reply picks the
								// next activity in setResultOfStart.
								if (!((CustomDialog) dialog)
										.CF_getCanceled())
									try {
										requestStartProgram();
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}
						});
					}

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// For an existing program the team row is greyed and its spinner disabled so the team
		// cannot change, and the start button is shown because the program is already stored.
		if (tsNo > 0) {
			LinearLayout tmp_linearLayout = (LinearLayout) findViewById(R.id.activity_saveThink_linearLayout_teamName);
			tmp_linearLayout.setBackgroundColor(Color.rgb(240, 241, 243));
			spinnerTeam.setEnabled(false);
			btnStart.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 상단 버튼 UI 컨트롤 
	 */
	private void setTopBtnUI() {
		textBtnSave = (TextView) findViewById(R.id.activity_saveThink_save);
		// The top save action saves straight away, without the change check that the start button
		// applies.
		textBtnSave.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * 팀 어댑터 설정 
	 */
	private void setTeamAdapter() {
		
		// Clearing before refilling keeps repeated loads or restores from duplicating items; the
		// hint string is appended last so getCount hides it.
		adapterTeam.clear();
		ArrayList<String> tmp_arrTeam = dataTeam.CF_getTeamInfoList();
		for (int i = 0; i < tmp_arrTeam.size(); i++)
			adapterTeam.add(tmp_arrTeam.get(i));
		adapterTeam.add(getResources().getString(R.string.hint_select_team));

		spinnerTeam.setAdapter(adapterTeam);
		// Selecting index getCount(), the hidden hint, leaves no team chosen until the user picks
		// one.
		spinnerTeam.setSelection(adapterTeam.getCount());
	}

	/**
	 * 스케일 어댑터 설정 
	 */
	private void setScaleAdapter() {
		
		ArrayList<String> tmp_arrScale = dataScale.CF_getScaleNameList();
		
		adapterScale.clear();
		for (int i = 0; i < tmp_arrScale.size(); i++)
			adapterScale.add(tmp_arrScale.get(i));
		// Order matters: real scales, then the no-selection entry at getCount()-1, then the hint
		// at getCount(); every position test in this class relies on it.
		adapterScale.add("선택안함");
		adapterScale.add(getResources().getString(R.string.hint_select_scale));

		spinnerScale1.setAdapter(adapterScale);
		spinnerScale2.setAdapter(adapterScale);
		spinnerScale3.setAdapter(adapterScale);

		// All three start on the hint; since the hint is not below getCount()-1, the listeners do
		// not reveal rows 2 and 3.
		spinnerScale1.setSelection(adapterScale.getCount());
		spinnerScale2.setSelection(adapterScale.getCount());
		spinnerScale3.setSelection(adapterScale.getCount());
		
		// Cleared first so repeated calls keep exactly three entries in spinner order.
		arrScaleSpinner.clear();
		arrScaleSpinner.add(spinnerScale1);
		arrScaleSpinner.add(spinnerScale2);
		arrScaleSpinner.add(spinnerScale3);
	}

	/**
	 * UI 입력 데이터 체크 처리
	 * @return { boolean : 정상 입력 여부 }
	 */
	private boolean checkUserInput() {
		// 프로그램명 체크
		boolean tmp_flagOk = true;
		// These three checks form one else-if chain, so only the first missing text or team raises
		// an alert; the red hint colour marks that field.
		if (edtProgramName.getText().toString().trim()
				.length() == 0) {
			tmp_flagOk = false;
			edtProgramName.setHintTextColor(Color.RED);
			CommonFunction
					.CF_showCustomAlertDialog(this, getResources()
							.getString(R.string.dlg_input_program_name),
							getResources().getString(R.string.btn_ok));
		}
		// 회의명 체크
		else if (edtAsscName.getText().toString().trim().length() == 0) {
			tmp_flagOk = false;
			edtAsscName.setHintTextColor(Color.RED);
			CommonFunction
					.CF_showCustomAlertDialog(this, getResources()
							.getString(R.string.dlg_input_assc_name),
							getResources().getString(R.string.btn_ok));
		}
		// 팀 체크
		else if (spinnerTeam.getChildCount() == 0
				|| spinnerTeam.getSelectedItemPosition() == adapterTeam
						.getCount()) {
			// No rendered child or the hint position means no team is chosen; the closed spinner's
			// hint text turns red when a view exists.
			tmp_flagOk = false;
			View tmp_selectedView = spinnerTeam.getSelectedView();
			if (tmp_selectedView != null) {
				((TextView) tmp_selectedView.findViewById(R.id.text1))
						.setHintTextColor(Color.RED);
			}
			CommonFunction.CF_showCustomAlertDialog(this, getResources()
					.getString(R.string.dlg_select_team), getResources()
					.getString(R.string.btn_ok));
		}
		
		/**
		 * 스케일간 중복 체크 
		 */
		boolean tmp_flagCheckNext = true;
		// The duplicate checks run regardless of the checks above, so a missing name and a
		// duplicate can both raise alerts. Only real scales are compared, so two spinners on
		// no-selection or the hint pass. With 5 scales: scale1 = 2 and scale2 = 2 fails; scale1 =
		// 2 and scale2 = 5 passes.
		if(spinnerScale1.getSelectedItemPosition() < adapterScale.getCount() - 1 &&
				spinnerScale2.getSelectedItemPosition() < adapterScale.getCount() - 1 &&
				spinnerScale1.getSelectedItemPosition() == spinnerScale2.getSelectedItemPosition())
		{
			tmp_flagOk = false;
			CommonFunction.CF_showCustomAlertDialog(this, getResources()
					.getString(R.string.dlg_select_error_scale), getResources()
					.getString(R.string.btn_ok));
			// tmp_flagCheckNext stops after the first duplicate pair found, so at most one
			// duplicate alert is shown; pairs are tested 1-2, then 1-3, then 2-3.
			tmp_flagCheckNext = false;
		}
		
		if(tmp_flagCheckNext && spinnerScale1.getSelectedItemPosition() < adapterScale.getCount() - 1 &&
				spinnerScale3.getSelectedItemPosition() < adapterScale.getCount() - 1 &&
				spinnerScale1.getSelectedItemPosition() == spinnerScale3.getSelectedItemPosition())
		{
			tmp_flagOk = false;
			CommonFunction.CF_showCustomAlertDialog(this, getResources()
					.getString(R.string.dlg_select_error_scale), getResources()
					.getString(R.string.btn_ok));
			tmp_flagCheckNext = false;
		}

		if(tmp_flagCheckNext && spinnerScale2.getSelectedItemPosition() < adapterScale.getCount() - 1 &&
				spinnerScale3.getSelectedItemPosition() < adapterScale.getCount() - 1 &&
				spinnerScale2.getSelectedItemPosition() == spinnerScale3.getSelectedItemPosition())
		{
			tmp_flagOk = false;
			CommonFunction.CF_showCustomAlertDialog(this, getResources()
					.getString(R.string.dlg_select_error_scale), getResources()
					.getString(R.string.btn_ok));
		}
		
		
		
		return tmp_flagOk;
	}
	
	/**
	 * 다음 단계 액티비티로 실행 처리 
	 * @param p_status { String : 상태 정보 } 
	 * @throws JSONException
	 */
	private void startNextStepActivity(String p_status) throws JSONException {
		// The server's status string chooses the next screen: pre_scale_ready opens the scale
		// screen with the form values and the selected scales, and any other value opens the TP
		// screen for the stored tsNo with currTimes 1.
		if (p_status.equals("pre_scale_ready")) {
			Intent tmp_intent = new Intent(this, Activity_StartScale.class);
			tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			tmp_intent.putExtra("scaleType", 0);
			tmp_intent.putExtra("programName", edtProgramName.getText()
					.toString().trim());
			tmp_intent.putExtra("asscName", edtAsscName.getText().toString()
					.trim());
			tmp_intent.putExtra("teamNo",
					dataTeam.CF_getTeamNo(spinnerTeam
							.getSelectedItemPosition()));
			tmp_intent.putExtra("teamName",
					dataTeam.CF_getTeamName(spinnerTeam
							.getSelectedItemPosition()));
			tmp_intent.putStringArrayListExtra("arr_code",
					getSelectedScaleCodeArrayList());
			tmp_intent.putStringArrayListExtra("arr_name",
					getSelectedScaleNameArrayList());
			tmp_intent.putExtra("tsNo", tsNo);
			// Request codes 4 here and 7 below are the two codes on which onActivityResult closes
			// this screen.
			startActivityForResult(tmp_intent, 4);
		} else {
			Intent tmp_intent = new Intent(this, Activity_StartTP.class);
			tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			tmp_intent.putExtra("tsNo", tsNo);
			tmp_intent.putExtra("currTimes", 1);

			startActivityForResult(tmp_intent, 7);
		}
	}
	
	/**
	 * 선택된 스케일 코드 ArrayList<String> 데이터 반환 
	 * @return { ArrayList<String> : 스케일 코드 데이터 }
	 */
	private ArrayList<String> getSelectedScaleCodeArrayList() {
		// Codes are collected in spinner order and only from real positions, so gaps close up:
		// scale1 = 0, scale2 on the hint and scale3 = 2 give the codes of scales 0 and 2 as a
		// two-item list.
		ArrayList<String> tmp_arrCode = new ArrayList<String>();
		if (spinnerScale1.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_arrCode.add(dataScale.CF_getScaleCode(spinnerScale1
					.getSelectedItemPosition()));
		}
		if (spinnerScale2.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_arrCode.add(dataScale.CF_getScaleCode(spinnerScale2
					.getSelectedItemPosition()));
		}
		if (spinnerScale3.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_arrCode.add(dataScale.CF_getScaleCode(spinnerScale3
					.getSelectedItemPosition()));
		}
		return tmp_arrCode;
	}

	/**
	 * 선택된 스케일 이름 ArrayList<String> 데이터 반환 
	 * @return { ArrayList<String> : 스케일 이름 데이터 }
	 */
	private ArrayList<String> getSelectedScaleNameArrayList() {
		// Uses the same filter and order as the code list, so arr_name lines up item by item with
		// arr_code.
		ArrayList<String> tmp_arrName = new ArrayList<String>();
		if (spinnerScale1.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_arrName.add(dataScale.CF_getScaleName(spinnerScale1
					.getSelectedItemPosition()));
		}
		if (spinnerScale2.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_arrName.add(dataScale.CF_getScaleName(spinnerScale2
					.getSelectedItemPosition()));
		}
		if (spinnerScale3.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_arrName.add(dataScale.CF_getScaleName(spinnerScale3
					.getSelectedItemPosition()));
		}
		return tmp_arrName;
	}

	/**
	 * 선택한 스케일 코드 JSONArray 반환 
	 * @return { JSONArray : 스케일 코드 JSONArray }
	 */
	private JSONArray getSelectedScaleCode() {
		// JSON form of the same selection, used for the save request, the snapshot and the change
		// check; the check compares its text, so the order of spinners is part of the value.
		JSONArray tmp_jsonArray = new JSONArray();
		if (spinnerScale1.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_jsonArray.put(dataScale.CF_getScaleCode(spinnerScale1
					.getSelectedItemPosition()));
		}
		if (spinnerScale2.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_jsonArray.put(dataScale.CF_getScaleCode(spinnerScale2
					.getSelectedItemPosition()));
		}
		if (spinnerScale3.getSelectedItemPosition() < adapterScale.getCount() - 1) {
			tmp_jsonArray.put(dataScale.CF_getScaleCode(spinnerScale3
					.getSelectedItemPosition()));
		}
		return tmp_jsonArray;
	}

	/**
	 * Fills the form from a detail reply, then records it as the snapshot. Needs setScaleAdapter
	 * to have run so arrScaleSpinner holds the three spinners; the i-th saved scale goes to the
	 * i-th spinner.
	 */
	private void setProgramInfo(JSONObject p_jsonObject) throws JSONException {
		edtProgramName.setText(p_jsonObject.getString("programName"));
		edtAsscName.setText(p_jsonObject.getString("asscName"));

		// 팀
		int tmp_teamIndex = dataTeam.CF_getIndexOfTeamNo(p_jsonObject
				.getInt("teamNo"));
		// A team number whose index is below zero or past the spinner's count leaves the team
		// spinner on the hint.
		if (tmp_teamIndex >= 0 && tmp_teamIndex < spinnerTeam.getCount())
			spinnerTeam.setSelection(tmp_teamIndex);

		// 스케일
		JSONArray tmp_jsonArrScale = p_jsonObject.getJSONArray("list_scale");
		for (int i = 0; i < tmp_jsonArrScale.length(); i++) {
			String tmp_code = tmp_jsonArrScale.getJSONObject(i)
					.getString("code");
			int tmp_scaleIndex = dataScale.CF_getIndexOfScale(tmp_code);
			// Setting a real scale makes the listeners of spinners 1 and 2 reveal the rows below
			// them, as a user choice would.
			arrScaleSpinner.get(i).setSelection(tmp_scaleIndex);
		}

		// 마지막으로 저장 된 프로그램 정보 업데이트
		saveLastProgramInfo();
	}

	/**
	 * 현재 입력된 프로그램 정보를 마지막 저장 정보로 설정 
	 * @throws JSONException
	 */
	private void saveLastProgramInfo() throws JSONException {
		// Built from the widgets rather than from the server reply, so the snapshot matches
		// exactly what checkIsChanged reads back; text is trimmed on both sides.
		jsonObjectLastSaved = new JSONObject();
		jsonObjectLastSaved.put("programName", edtProgramName.getText()
				.toString().trim());
		jsonObjectLastSaved.put("asscName", edtAsscName.getText().toString()
				.trim());
		// The team number is stored, not the spinner index; checkIsChanged maps it back through
		// CF_getIndexOfTeamNo.
		jsonObjectLastSaved.put("teamNo",
				dataTeam.CF_getTeamNo(spinnerTeam.getSelectedItemPosition()));
		jsonObjectLastSaved.put("list_scale", getSelectedScaleCode());
	}

	/**
	 * 변경된 데이터 체크 
	 * @return { boolean : 변경된 데이터 체크 }
	 * @throws JSONException
	 */
	private boolean checkIsChanged() throws JSONException {
		// Fields are compared in order and the first difference decides. A snapshot missing a key
		// makes getString, getInt or getJSONArray throw JSONException to the caller.
		boolean tmp_flagIsChange = false;

		// 프로그램명
		if (!edtProgramName.getText().toString().trim()
				.equals(jsonObjectLastSaved.getString("programName"))) {
			tmp_flagIsChange = true;
		}

		else if (!edtAsscName.getText().toString().trim()
				.equals(jsonObjectLastSaved.getString("asscName"))) {
			tmp_flagIsChange = true;
		}

		else if (spinnerTeam.getSelectedItemPosition() != dataTeam
				.CF_getIndexOfTeamNo(jsonObjectLastSaved.getInt("teamNo"))) {
			// Compares the current position with the index that the saved teamNo maps to in the
			// team list now loaded.
			tmp_flagIsChange = true;
		}

		else if (!getSelectedScaleCode().toString().equals(
				jsonObjectLastSaved.getJSONArray("list_scale").toString())) {
			// Swapping two scales between spinners counts as a change, since the order of codes is
			// part of the compared text.
			tmp_flagIsChange = true;
		}
		return tmp_flagIsChange;
	}
	
	/*******************************************************************************************************************
	 * 프로그램 시작(다음 단계 스케일) 서버 요청 / 결과 처리 
	 ******************************************************************************************************************/
	/**
	 * 프로그램 시작(다음 단계 스케일) 
	 * @throws JSONException
	 */
	private void requestStartProgram() throws JSONException {
		// Posts companyNo, memberNo and tsNo; the reply's status decides which activity opens
		// next.
		progressDialog.show();
		String tmp_url = "https://api.example/z_app" + subUrl_start;
        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
		
		// The body is one form field: an ampersand, then data=, then the URL-encoded JSON. Java
		// always supports UTF-8, so the catch is not expected to run.
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=")
					.append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply reaches handleMessage under HANDLERJOB_START, or HANDLERJOB_ERROR_START on
		// failure.
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_START, HANDLERJOB_ERROR_START);
	}
	
	/**
	 * 프로그램 시작(다음 단계 스케일) 서버 결과 처리 
	 * @param p_jsonObject { JSONObject : 서버 결과 데이터 }
	 * @throws JSONException
	 */
	private void setResultOfStart(JSONObject p_jsonObject) throws JSONException {
		// The dialog is closed first in every outcome, including replies without flagOk, which
		// otherwise cause no action.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// Error Json 처리
		if (p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

			// Error
			if (tmp_flagOk == false) {
				// msg, errorCode, errorNum
				if (p_jsonObject.has("errorMsg")
						&& p_jsonObject.has("errorCode")
						&& p_jsonObject.has("errorNum")) {
					// A server-reported error closes the activity after its dialog, while a
					// transport failure of this request arrives as HANDLERJOB_ERROR_START and
					// leaves it open.
					String errorMsg = p_jsonObject.getString("errorMsg");
					p_jsonObject.getString("errorNum");
					p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(errorMsg, true);
				}
			}

			// OK
			else {
				if (p_jsonObject.has("data")) {
					// A reply with flagOk true but no data causes no further action.
					startNextStepActivity(p_jsonObject.getJSONObject("data").getString("status"));	
				}
			}
		}
	}
	
	/*******************************************************************************************************************
	 * 프로그램 정보 서버 요청 / 결과 처리 
	 ******************************************************************************************************************/
	/**
	 * 프로그램 정보 요청 
	 * @throws JSONException
	 */
	private void requestDetails() throws JSONException {
		// Reached from the scale result while the chain's dialog is still up, so it is shown only
		// if not already visible.
		if (!progressDialog.isShowing())
			progressDialog.show();

		String tmp_url = "https://api.example/z_app" + subUrl_detail;
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);

		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=")
					.append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Success runs setResultOfDetails, which fills the form through setProgramInfo.
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler,
				HANDLERJOB_DETAIL, HANDLERJOB_ERROR_DETAIL);
	}
	
	/**
	 * 프로그램 정보 결과 처리 
	 * @param p_jsonObject { JSONObject : 서버 처리 결과 값 }
	 * @throws JSONException
	 */
	private void setResultOfDetails(JSONObject p_jsonObject)
			throws JSONException {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Error Json 처리
		if (p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

			// Error
			if (tmp_flagOk == false) {
				// msg, errorCode, errorNum
				if (p_jsonObject.has("errorMsg")
						&& p_jsonObject.has("errorCode")
						&& p_jsonObject.has("errorNum")) {
					String errorMsg = p_jsonObject.getString("errorMsg");
					p_jsonObject.getString("errorNum");
					p_jsonObject.getString("errorCode");
					showDlgOfHttpError(errorMsg, true);
				}
			}

			// OK
			else {
				// Arrives last in the load chain, after both lists are loaded, so setProgramInfo
				// can map teamNo and scale codes to positions.
				if (p_jsonObject.has("data"))
					setProgramInfo(p_jsonObject.getJSONObject("data"));
			}
		}
	}

	/*******************************************************************************************************************
	 * 프로그램 저장 서버 요청 / 결과 처리 
	 ******************************************************************************************************************/
	/**
	 * 프로그램 저장 요청 
	 * @throws JSONException
	 */
	private void requestSave() throws JSONException {
		// Invalid input returns without a request, leaving the alerts on screen and no progress
		// dialog.
		if (checkUserInput()) {
			progressDialog.show();
			String tmp_url = "https://api.example/z_app" + subUrl_save;
			JSONObject tmp_jsonData = new JSONObject();
			tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
            tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
			tmp_jsonData.put("teamNo", dataTeam.CF_getTeamNo(spinnerTeam
					.getSelectedItemPosition()));
			tmp_jsonData.put("programName", edtProgramName.getText().toString()
					.trim());
			tmp_jsonData.put("asscName", edtAsscName.getText().toString()
					.trim());
			tmp_jsonData.put("arr_scaleCode", getSelectedScaleCode());
			// tsNo is sent only once the program exists, so the first save creates it and later
			// saves carry its number.
			if (tsNo > 0)
				tmp_jsonData.put("tsNo", tsNo);

			StringBuffer tmp_strBuffer = new StringBuffer();
			try {
				tmp_strBuffer.append("&").append("data").append("=")
						.append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SAVE, HANDLERJOB_ERROR_SAVE);
		}
	}

	/**
	 * 프로그램 저장 결과 처리 
	 * @param p_jsonObject { JSONObject : 서버 처리 결과 값 }
	 * @throws JSONException
	 */
	private void setResultOfSave(JSONObject p_jsonObject) throws JSONException {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Error Json 처리
		if (p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

			// Error
			if (tmp_flagOk == false) {
				// msg, errorCode, errorNum
				if (p_jsonObject.has("errorMsg")
						&& p_jsonObject.has("errorCode")
						&& p_jsonObject.has("errorNum")) {
					String errorMsg = p_jsonObject.getString("errorMsg");
					p_jsonObject.getString("errorNum");
					p_jsonObject.getString("errorCode");
					// Server errors on save close the activity once the dialog is dismissed, while
					// HANDLERJOB_ERROR_SAVE failures keep it open.
					showDlgOfHttpError(errorMsg, true);
				}
			}

			// OK
			else {
				if (p_jsonObject.has("data")) {

					flagSaved = true;
					// The snapshot is taken from the widgets as they are now, so the start button
					// sees no change until the user edits again.
					saveLastProgramInfo();
					CommonFunction.CF_showCustomAlertDialog(this,
							getResources().getString(R.string.dlg_saved),
							getResources().getString(R.string.btn_ok));
					// The returned number replaces the local tsNo, so later saves send it and the
					// start request can use it; the team row is not locked here, only on
					// recreation or when reopened with a tsNo.
					tsNo = p_jsonObject.getJSONObject("data").getInt("tsNo");
					btnStart.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/*******************************************************************************************************************
	 * 스케일 서버 요청 / 결과 처리 
	 ******************************************************************************************************************/
	/**
	 * 스케일 요청 
	 * @throws JSONException
	 */
	private void requestScaleList() throws JSONException {
		// Called from the team result with the dialog still showing, hence the visibility check.
		if (!progressDialog.isShowing())
			progressDialog.show();

		String tmp_url = "https://api.example/z_app" + subUrl_listScale;
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));

		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=")
					.append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler,
				HANDLERJOB_LIST_SCALE, HANDLERJOB_ERROR_LIST_SCALE);
	}

	/**
	 * 스케일 결과 처리 
	 * @param p_jsonObject { JSONObject : 서버 처리 결과 값 }
	 * @throws JSONException
	 */
	private void setResultOfScale(JSONObject p_jsonObject) throws JSONException {

		// Error Json 처리
		if (p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

			// Error
			if (tmp_flagOk == false) {
				// Only the error branch closes the dialog; on success it stays up for the detail
				// request or is closed below.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// msg, errorCode, errorNum
				if (p_jsonObject.has("errorMsg")
						&& p_jsonObject.has("errorCode")
						&& p_jsonObject.has("errorNum")) {
					String errorMsg = p_jsonObject.getString("errorMsg");
					p_jsonObject.getString("errorNum");
					p_jsonObject.getString("errorCode");
					showDlgOfHttpError(errorMsg, true);
				}
			}

			// OK
			else {
				if (p_jsonObject.has("data")) {
					// The scale data is replaced before the adapter is rebuilt from
					// CF_getScaleNameList.
					dataScale.CF_setData(p_jsonObject.getJSONArray("data"));

					setScaleAdapter();
					
					// When editing, details are requested now that both lists exist; for a new
					// program the chain ends here and the dialog closes.
					if (tsNo > 0) {
						requestDetails();
					} else {
						progressDialog.dismiss();
					}
				}
			}
		}
	}
	
	/*******************************************************************************************************************
	 * 팀 서버 요청 / 결과 처리 
	 ******************************************************************************************************************/
	/**
	 * 팀 요청 
	 * @throws JSONException
	 */
	private void requestTeamList() throws JSONException {
		// Opens the dialog that stays up through the team, scale and optional detail requests.
		progressDialog.show();

		String tmp_url = "https://api.example/z_app" + subUrl_listTeam;
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));

		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=")
					.append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler,
				HANDLERJOB_LIST_TEAM, HANDLERJOB_ERROR_LIST_TEAM);
	}

	/**
	 * 팀 결과 처리 
	 * @param p_jsonObject { JSONObject : 서버 처리 결과 값 }
	 * @throws JSONException
	 */
	private void setResultOfTeam(JSONObject p_jsonObject) throws JSONException {
		// Error Json 처리
		if (p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

			// Error
			if (tmp_flagOk == false) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				
				// msg, errorCode, errorNum
				if (p_jsonObject.has("errorMsg")
						&& p_jsonObject.has("errorCode")
						&& p_jsonObject.has("errorNum")) {
					String errorMsg = p_jsonObject.getString("errorMsg");
					p_jsonObject.getString("errorNum");
					p_jsonObject.getString("errorCode");
					showDlgOfHttpError(errorMsg, true);
				}
			}

			// OK
			else {
				if (p_jsonObject.has("data")) {
					dataTeam.CF_setData(p_jsonObject.getJSONArray("data"));

					setTeamAdapter();
					// Scales are requested only after teams succeed, so the loading requests run
					// one after another.
					requestScaleList();
				}
			}
		}
	}
	
	/*******************************************************************************************************************
	 * 네트워크 or From Server => Error 대화 상자 
	 ******************************************************************************************************************/
	/**
	 * Http Error Dialogue 
	 * @param p_message { String : 내용 }
	 * @param p_flagFinish { boolean : 오류 대화상자 확인 버튼 클릭 시 액티비티 종료 유무 }
	 */
	private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
		// Closing the progress dialog here covers transport errors, which reach this method
		// straight from handleMessage.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (p_flagFinish) {
			// Fatal form: one OK button, back key mode NOTUSE, and its dismissal returns
			// RESULT_CANCELED and finishes the activity.
			CustomDialog tmp_dialog = new CustomDialog(
					Activity_SaveThinkP.this);
			tmp_dialog.show();
			tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
			tmp_dialog.CF_setTextContent(p_message);
			tmp_dialog.CF_setSingleButtonText(getResources()
					.getString(R.string.btn_ok));
			tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		} else {
			// Non-fatal form: a plain alert, and the activity stays open.
			CommonFunction.CF_showCustomAlertDialog(Activity_SaveThinkP.this,
					p_message, getResources().getString(R.string.btn_ok));
		}
	}

}
