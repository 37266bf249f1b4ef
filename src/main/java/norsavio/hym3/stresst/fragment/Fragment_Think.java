/*
 * Shows a list of rows fetched from the server for the stored company and member, and opens a
 * different screen for a tapped row depending on that row's status string. Whenever the adapter is
 * empty on resume, CF_requestList posts the request through HttpConnection and the reply comes
 * back on the handler into handleMessage, which parses it and fills the adapter. A launched screen
 * that returns RESULT_OK clears the adapter, so the next onResume fetches the list again. setInit
 * (onCreate) must create the handler and setUIControl (onActivityCreated) the adapter before
 * onResume can use both.
 */
package norsavio.hym3.stresst.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.activity.Activity_After;
import norsavio.hym3.stresst.activity.Activity_AfterFinish;
import norsavio.hym3.stresst.activity.Activity_IngAfter;
import norsavio.hym3.stresst.activity.Activity_IngProgram;
import norsavio.hym3.stresst.activity.Activity_IngScale;
import norsavio.hym3.stresst.activity.Activity_IngVote;
import norsavio.hym3.stresst.activity.Activity_NextStep;
import norsavio.hym3.stresst.activity.Activity_SaveThinkP;
import norsavio.hym3.stresst.activity.Activity_StartScale;
import norsavio.hym3.stresst.activity.Activity_StartTP;
import norsavio.hym3.stresst.activity.Activity_StartVote;
import norsavio.hym3.stresst.activity.Activity_VoteResult;
import norsavio.hym3.stresst.adapter.MyThinkingAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the handler's callback interface so that the WeakReferenceHandler built in setInit
 * can pass each finished request's Message to handleMessage.
 */
public class Fragment_Think extends Fragment implements WeakReferenceHandler.ObjectHandlerMessage{

	/**
	 * Built once in setInit and given to every HttpConnection request, so both success and error
	 * replies are routed back to handleMessage.
	 */
	private WeakReferenceHandler handler;
	/**
	 * Null until setUIControl runs; its row count doubles as the reload flag, since onResume
	 * fetches only when it is zero.
	 */
	private MyThinkingAdapter adapter;
	/**
	 * Exactly one of these two frames is visible at a time; showProgress swaps them.
	 */
	private FrameLayout frameLayoutContents;
	private FrameLayout frameLayoutProgress;
	private ListView listView;
	//경로
	private final String subUrl_list   = "/shower/list_thinkingShower_v2.php";
	//업무
	private final int HANDLERJOB_LIST       = 0;
	private final int HANDLERJOB_ERROR_LIST = 1;
	//-----------------------------------------------------------------------------
	@Override
	public void handleMessage(Message p_message) {
		// A failed request shows its message. A body that is not valid JSON throws here; it is
		// printed, the list is left unchanged and the user is told the reply could not be read.
		// Either way the spinner is hidden.
		try {
			switch(p_message.what) {
			case HANDLERJOB_LIST: { // 리스트
				// On success, obj carries the raw reply body as a String, parsed here into the
				// reply object.
				setResultOfList(new JSONObject((String) p_message.obj));
					break;
				}
			case HANDLERJOB_ERROR_LIST:
				showProgress(false);
				// On failure, obj carries the text to show, so it is displayed as is.
				CommonFunction.CF_showCustomAlertDialog(getActivity(), (String) p_message.obj, getResources().getString(R.string.btn_ok));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showProgress(false);
			CommonFunction.CF_showCustomAlertDialog(getActivity(), getResources().getString(R.string.dlg_error_reply), getResources().getString(R.string.btn_ok));
		}
	}
	@Override
	public void onCreate(Bundle p_bundle) {
		super.onCreate(p_bundle);
		setInit();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root's own layout_ attributes are not applied.
		return inflater.inflate (R.layout.fragment_thinking, null);
	}
	@Override
	public void onActivityCreated(Bundle p_bundle) {
		super.onActivityCreated(p_bundle);
		setUIControl();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// An empty adapter means either the first display or a list cleared by onActivityResult;
		// since onActivityResult runs before onResume, a RESULT_OK return is followed here by a
		// fresh request. A list that stays empty is requested again on every resume.
		if (adapter.getCount() == 0) {
			try {
				CF_requestList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Rows are already loaded, so the content frame is shown without contacting the
			// server.
			showProgress(false);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onSaveInstanceState(Bundle p_bundle) {
		super.onSaveInstanceState(p_bundle);
	}
	@Override
	public void onActivityResult (int p_requestCode, int p_resultCode, Intent p_data) {
		super.onActivityResult(p_requestCode, p_resultCode, p_data);
		// Each request code matches the one passed to startActivityForResult by a launcher below
		// (3 add or edit, 4 and 5 scale, 6 next step, 7 and 8 program, 9 to 11 vote, 13, 14 and 19
		// after-action). RESULT_OK only clears the adapter; the reload itself happens in onResume.
		// Other result codes, and unknown request codes, leave the list untouched.
		if(p_requestCode == 3) { // 프로그램 등록
			if(p_resultCode == Activity.RESULT_OK) {
				adapter.CF_clear();
			}
		} else if(p_requestCode == 4) { // 척도 시작
			if(p_resultCode == Activity.RESULT_OK) {
				adapter.CF_clear();
			}
		} else if(p_requestCode == 5) { // 척도 진행중
			if(p_resultCode == Activity.RESULT_OK) {
				adapter.CF_clear();
			}
		} else if(p_requestCode == 6) { // 다음 단계
			if(p_resultCode == Activity.RESULT_OK) {
				adapter.CF_clear();
			}
		} else if(p_requestCode == 7) { // 프로그램 시작
			if(p_resultCode == Activity.RESULT_OK) {
				adapter.CF_clear();
			}
		} else if(p_requestCode == 8) { // 프로그램 진행중
			if(p_resultCode == Activity.RESULT_OK) {
					adapter.CF_clear();
				}
			} else if(p_requestCode == 9) { // 투표시작
				if(p_resultCode == Activity.RESULT_OK) {
					adapter.CF_clear();
				}
			} else if(p_requestCode == 10) { // 투표 진행중
				if(p_resultCode == Activity.RESULT_OK) {
					adapter.CF_clear();
				}
			} else if(p_requestCode == 11) { // 투표 종료
				if(p_resultCode == Activity.RESULT_OK) {
					adapter.CF_clear();
				}
			} 
			else if(p_requestCode == 13) { // 사후액션 준비중
				if(p_resultCode == Activity.RESULT_OK) {
					adapter.CF_clear();
				}
			}
			else if(p_requestCode == 14) { // 사후액션 진행중
				if(p_resultCode == Activity.RESULT_OK) {
					adapter.CF_clear();
				}
			}
			else if(p_requestCode == 19) { // 사후액션 종료
				if(p_resultCode == Activity.RESULT_OK) {
					adapter.CF_clear();
				}
			}
		}
	//-----------------------------------------------------------------------------
	//초기 설정
	private void setInit() {
		handler = new WeakReferenceHandler(Fragment_Think.this);
	}
	// UI 컨트롤 설정
	private void setUIControl(){
		// getView() is non-null here because onActivityCreated runs after onCreateView has
		// returned the inflated layout.
		ImageButton tmp_btnAdd = (ImageButton) getView().findViewById(R.id.fragment_think_btnAdd);
		tmp_btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tsNo of 0 makes startAddProgramActivity omit the tsNo and status extras, so
				// the add screen opens with no existing row.
				startAddProgramActivity(0, "");
			}
		});
		TextView tmp_textEmpty = (TextView) getView().findViewById(R.id.fragment_think_textViewEmpty);
		frameLayoutContents = (FrameLayout) getView().findViewById(R.id.fragment_think_Contents);
		frameLayoutProgress = (FrameLayout) getView().findViewById(R.id.fragment_think_progress);
		listView = (ListView) getView().findViewById(R.id.fragment_think_listView);
		adapter = new MyThinkingAdapter(getActivity(), R.layout.list_item_my_think);
		// The empty-text view is shown instead of the list whenever the adapter has no rows,
		// including right after CF_clear.
		listView.setEmptyView(tmp_textEmpty);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes straight into the adapter, which goNextStep uses to read that
				// row's fields.
				goNextStep(position);
			}
		});
	}
	private void showProgress(boolean p_flagShow){
		if(p_flagShow){
			frameLayoutProgress.setVisibility(FrameLayout.VISIBLE);
			frameLayoutContents.setVisibility(FrameLayout.GONE);
		} else {
			frameLayoutContents.setVisibility(FrameLayout.VISIBLE);
			frameLayoutProgress.setVisibility(FrameLayout.GONE);
		}
	}
	//프로그램 등록
	private void startAddProgramActivity(int p_tsNo, String p_status) {
		Intent tmp_intent = new Intent(getActivity(), Activity_SaveThinkP.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity in the task
		// and finishes those above it, instead of stacking a second copy; every launcher below
		// sets the same pair.
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Only rows that already exist pass a positive tsNo; for them the status is forwarded too.
		if(p_tsNo > 0){
			tmp_intent.putExtra("tsNo", p_tsNo);
			tmp_intent.putExtra("status", p_status);
		}		
		startActivityForResult(tmp_intent, 3);
	}
	private void showStartScaleActivity(int p_tsNo, int p_scaleType) {
		Intent tmp_intent = new Intent(getActivity(), Activity_StartScale.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		// scaleType is chosen by goNextStep from the status prefix: 0 for pre_scale, 1 for
		// post_scale, 2 for after_scale.
		tmp_intent.putExtra("scaleType", p_scaleType);
		startActivityForResult(tmp_intent, 4);
	}
	private void showScaleIngActivity(int p_tsNo, int p_scaleType) {
		Intent tmp_intent = new Intent(getActivity(), Activity_IngScale.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		tmp_intent.putExtra("scaleType", p_scaleType);
		startActivityForResult(tmp_intent, 5);
	}
	/**
	 * goNextStep sets the flags per status: pre_scale_ok gives flagNext true, flagEnd false,
	 * scaleType 0; post_scale_ok gives flagEnd true, flagAfter true, scaleType 1; after_scale_ok
	 * gives flagEnd true, scaleType 2. flagPostScale and flagAfterScale are false in all three
	 * calls.
	 */
	private void showNextStepActivity(int p_tsNo, int p_currTimes, boolean p_flagNext, boolean p_flagEnd, int p_scaleType, boolean p_flagPostScale, boolean p_flagAfter, boolean p_flagAfterScale) {
		Intent tmp_intent = new Intent(getActivity(), Activity_NextStep.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		tmp_intent.putExtra("currTimes", p_currTimes);
		tmp_intent.putExtra("scaleType", p_scaleType);

		tmp_intent.putExtra("flagNext", p_flagNext);
		tmp_intent.putExtra("flagEnd", p_flagEnd);
		
		tmp_intent.putExtra("flagPostScale", p_flagPostScale);
		tmp_intent.putExtra("flagAfter", p_flagAfter);
		tmp_intent.putExtra("flagAfterScale", p_flagAfterScale);
		startActivityForResult(tmp_intent, 6);
	}
	//사후 액션
	private void showAfterActivity(int p_tsNo) {
		Intent tmp_intent = new Intent(getActivity(), Activity_After.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		startActivityForResult(tmp_intent, 13);
	}
	private void showAfterIngActivity(int p_tsNo) {
		Intent tmp_intent = new Intent(getActivity(), Activity_IngAfter.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		startActivityForResult(tmp_intent, 14);
	}
	private void showAfterFinishActivity(int p_tsNo) {
		Intent tmp_intent = new Intent(getActivity(), Activity_AfterFinish.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		// Request code 19 is the one onActivityResult checks for this screen.
		startActivityForResult(tmp_intent, 19);
	}
	
	//프로그램시작
	private void showProgramStartActivity(int p_tsNo, int p_currTimes) {
		Intent tmp_intent = new Intent(getActivity(), Activity_StartTP.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		tmp_intent.putExtra("currTimes", p_currTimes);
		startActivityForResult(tmp_intent, 7);
	}
	private void showAnswerIngActivity(int p_tsNo, int p_currTimes) {
		Intent tmp_intent = new Intent(getActivity(), Activity_IngProgram.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		tmp_intent.putExtra("currTimes", p_currTimes);
		startActivityForResult(tmp_intent, 8);
	}
	//투표
	private void showStartVoteActivity(int p_tsNo, int p_currTimes) {
		Intent tmp_intent = new Intent(getActivity(), Activity_StartVote.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
		tmp_intent.putExtra("tsNo", p_tsNo);
		tmp_intent.putExtra("currTimes", p_currTimes);
		startActivityForResult(tmp_intent, 9);
	}
	private void showVoteIngActivity(int p_tsNo, int p_currTimes) {
		Intent tmp_intent = new Intent(getActivity(), Activity_IngVote.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		tmp_intent.putExtra("currTimes", p_currTimes);
		startActivityForResult(tmp_intent, 10);
	}
	private void showVoteOkActivity(int p_tsNo, int p_currTimes) {
		Intent tmp_intent = new Intent(getActivity(), Activity_VoteResult.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tmp_intent.putExtra("tsNo", p_tsNo);
		tmp_intent.putExtra("currTimes", p_currTimes);
		startActivityForResult(tmp_intent, 11);
	}
	/**
	 * Reads the row's tsNo, currTimes and status, then opens the screen for that status; for
	 * example a row with status "vote_ing" opens Activity_IngVote with request code 10. A status
	 * matching none of the strings below does nothing.
	 */
	private void goNextStep(int p_index) {
		int tmp_tsNo = adapter.CF_getTsNo(p_index);
		int tmp_currTimes = adapter.CF_getCurrTimes(p_index);
		String tmp_status = adapter.CF_getStatus(p_index);
		//단계별 처리
		if(tmp_status.equals("start")) {
			// A row still at "start" reopens the add screen with its tsNo and status, unlike the
			// add button which passes 0.
			startAddProgramActivity(tmp_tsNo, tmp_status);
		} else if(tmp_status.equals("pre_scale_ready")) {
			showStartScaleActivity(tmp_tsNo, 0);
		} else if(tmp_status.equals("pre_scale_ing")) {
			showScaleIngActivity(tmp_tsNo, 0);
		} else if(tmp_status.equals("pre_scale_ok")) {
			// The three "_ok" scale statuses all open the next-step screen and differ only in
			// scaleType and flags.
			showNextStepActivity(tmp_tsNo, tmp_currTimes, true, false, 0, false, false, false);
		} else if(tmp_status.equals("answer_ready")) {
			showProgramStartActivity(tmp_tsNo, tmp_currTimes);
		} else if(tmp_status.equals("answer_ing")) {
			showAnswerIngActivity(tmp_tsNo, tmp_currTimes);
		} else if(tmp_status.equals("vote_ready")) {
			showStartVoteActivity(tmp_tsNo, tmp_currTimes);
		} else if(tmp_status.equals("vote_ing")) {
			showVoteIngActivity(tmp_tsNo, tmp_currTimes);
		} else if(tmp_status.equals("vote_ok")) {
			showVoteOkActivity(tmp_tsNo, tmp_currTimes);
		} else if(tmp_status.equals("post_scale_ready")) {
			showStartScaleActivity(tmp_tsNo, 1);
		} else if(tmp_status.equals("post_scale_ing")) {
			showScaleIngActivity(tmp_tsNo, 1);
		} else if(tmp_status.equals("post_scale_ok")) {
			showNextStepActivity(tmp_tsNo, tmp_currTimes, false, true, 1, false, true, false);
		} else if(tmp_status.equals("after_ready")) {
			showAfterActivity(tmp_tsNo);
		} else if(tmp_status.equals("after_ing")) {
			showAfterIngActivity(tmp_tsNo);
		} else if(tmp_status.equals("after_ok")) {
			showAfterFinishActivity(tmp_tsNo);
		} else if(tmp_status.equals("after_scale_ready")) {
			showStartScaleActivity(tmp_tsNo, 2);
		} else if(tmp_status.equals("after_scale_ing")) {
			showScaleIngActivity(tmp_tsNo, 2);
		} else if(tmp_status.equals("after_scale_ok")) {
			showNextStepActivity(tmp_tsNo, tmp_currTimes, false, true, 2, false, false, false);
		}
	}
	//목록 요청
    public void CF_requestList() throws JSONException {
    	// The spinner stays visible until the reply or the error reaches handleMessage.
    	showProgress(true);
    	// The request URL is the fixed base address followed by the list path.
    	String tmp_url = "https://service.example/z_app" + subUrl_list;
    	JSONObject tmp_jsonData = new JSONObject();
		// Both ids come from shared preferences; they are the only fields in the JSON sent to the
		// server.
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getActivity()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getActivity()));
		//body
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			// The body is a form string of the shape "&data=" followed by the URL-encoded JSON
			// text; the leading ampersand adds an empty first pair.
			tmp_strBuffer.append("&").append("data").append("="); 
			tmp_strBuffer.append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e1.printStackTrace();
		}
		// The request runs asynchronously; this method returns at once and the spinner stays up
		// until handleMessage receives HANDLERJOB_LIST or HANDLERJOB_ERROR_LIST.
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
    }
    private void setResultOfList(JSONObject p_jsonObject) throws JSONException {
		// The spinner is hidden before the reply is inspected, so it goes away whether the reply
		// succeeds, fails or lacks the expected keys.
		showProgress(false);
    	// A reply without flagOk is ignored: no dialog is shown and the adapter keeps whatever it
    	// held.
    	if(p_jsonObject.has("flagOk")){
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			if(!tmp_flagOk) {
				// The server's error text is shown only when errorMsg, errorCode and errorNum are
				// all present; otherwise a failed reply is dropped silently.
				if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")){
					CommonFunction.CF_showCustomAlertDialog(getActivity(), p_jsonObject.getString("errorMsg"), getResources().getString(R.string.btn_ok));
				}
			} else {
				if(p_jsonObject.has("data")){
					// The data array is handed to the adapter; a successful reply without data
					// leaves the adapter as it was, so a still-empty list is fetched again on the
					// next resume.
					adapter.CF_setData(p_jsonObject.getJSONArray("data"));
				}
			}
		}
    }
}
