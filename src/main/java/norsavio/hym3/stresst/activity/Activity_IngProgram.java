/*
 * Shows one round of a meeting while it is in progress: the number of all members and the number
 * who have answered, with the answered count refreshed every 5 seconds. onCreate reads tsNo and
 * currTimes from the intent and builds the two count ovals. onResume loads the round's info once
 * through requestInfo; on later resumes it only restarts the polling timer that calls
 * requestTimer, and onStop cancels that timer. Each server call posts a URL-encoded JSON "data"
 * field through HttpConnection along with a success and an error job code, and handleMessage
 * parses the reply and routes it to the matching setResultOf method. Ending the round opens either
 * the vote-start or the next-step screen, and when either returns this screen finishes with
 * RESULT_OK.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;
import norsavio.hym3.stresst.control.CustomPhotoView;
import norsavio.hym3.stresst.filecache.FileCache;
import norsavio.hym3.stresst.filecache.FileCacheFactory;
import norsavio.hym3.stresst.filecache.FileEntry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 회의 진행 중 액티비티(자동갱신 적용)
 * 회차의 응답자수와 전체 회원수를 표시한다.
 * 회차의 응답자수를 5초 간격으로 자동갱신한다.
 */
public class Activity_IngProgram extends Activity implements WeakReferenceHandler.ObjectHandlerMessage
{
	/**
	 * Server paths appended to the common base, one per request method: info for requestInfo,
	 * timer for requestTimer, end for requestEnd and push for requestPush.
	 */
	private final String subUrl_info = "/shower/get_answerProcDetail_v2.php";
	private final String subUrl_timer = "/shower/get_answerNumOk.php";
	private final String subUrl_end = "/shower/end_answer_v2.php";
	private final String subUrl_push = "/shower/request_answer_again.php";
	
	// 핸들러 작업 타입
	private final int HANDLERJOB_INFO = 0;
	/**
	 * Each request passes one success code and one error code to HttpConnection.getHttpData, and
	 * handleMessage switches on them; HANDLERJOB_ERROR_TIMER has no case there, so a failed poll
	 * passes without any dialog.
	 */
	private final int HANDLERJOB_ERROR_INFO = 1;
	private final int HANDLERJOB_TIMER = 2;
	private final int HANDLERJOB_ERROR_TIMER = 3;
	private final int HANDLERJOB_END = 4;
	private final int HANDLERJOB_ERROR_END = 5;
	private final int HANDLERJOB_PUSH = 6;
	private final int HANDLERJOB_ERROR_PUSH = 7;
	
	/**
	 * Round number from the intent, 0 if absent; it is sent with every request and used in the
	 * title and dialog texts.
	 */
	private int currTimes;	// 현재 회차
	/**
	 * Session number from the "tsNo" extra, 0 if absent; it identifies the session in every
	 * request and in the extras passed to child screens.
	 */
	private int tsNo;
	private FileCache fileCache;	// 파일 캐시
	private WeakReferenceHandler handler;	// 핸들러
	/**
	 * Set only by setProgramInfo; onResume uses it to choose between a full info request and just
	 * restarting polling.
	 */
	private boolean flagHasInfo; // 회의 정보 있는지.
	
	private ProgressDialog progressDialog;	// 프로그레스 다이얼로그
	private TextView textViewCntAll;	// 회의 회원 - 전체 회원수
	private TextView textViewCntOk;	// 회의 회원 - 응답 회원 수
	private ImageButton btnHistory;
	private ImageButton btnManage;
	/**
	 * Non-null only while polling is scheduled; onStop cancels and clears it, and startTimer
	 * replaces it.
	 */
	private Timer timer;	// 타이머 쓰레드
	
	
	
	@Override
	public void handleMessage(Message p_message)
	{
		try
		{
			// For success codes obj holds the reply body as a String to be parsed as JSON; for
			// error codes it holds the text to show.
			switch(p_message.what)
			{
			case HANDLERJOB_INFO :
				setResultOfInfo(new JSONObject((String)p_message.obj));
				break;
			case HANDLERJOB_ERROR_INFO : 
				showDlgOfHttpError((String)p_message.obj, false);
				break;
			case HANDLERJOB_TIMER : 
				setResultOfTimer(new JSONObject((String)p_message.obj));
				break;
			case HANDLERJOB_END :
				setResultOfEnd(new JSONObject((String)p_message.obj));
				break;
			case HANDLERJOB_ERROR_END :
				showDlgOfHttpError((String)p_message.obj, false);
				break;
			case HANDLERJOB_PUSH :
				setResultOfPush(new JSONObject((String)p_message.obj));
				break;
			case HANDLERJOB_ERROR_PUSH :
				showDlgOfHttpError((String)p_message.obj, false);
				break;
			}
		}
		catch (Exception e)
		{
			// Any parse failure lands here: bad JSON, a missing key or a wrong type. Poll replies
			// are excluded, so a bad reply during polling does not raise the generic error dialog
			// every five seconds; every other job shows it.
			e.printStackTrace();
			if( p_message.what != HANDLERJOB_TIMER )
				showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), false);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ing_program);
		
		// The image cache is created under its name only if it does not exist yet, then fetched;
		// FileCacheTask reads entries from it.
		FileCacheFactory.CP_initialize(this);
		if(!FileCacheFactory.CP_getInstance().CP_getFlaghasCacheName("hym_imagecache"))
			FileCacheFactory.CP_getInstance().CP_create("hym_imagecache", 2048000);
		fileCache = FileCacheFactory.CP_getInstance().CP_get("hym_imagecache");
		
		// The order matters: setInit creates the handler, setIntentData needs the inflated layout
		// to set the title, and setUIControl builds the progress dialog that requestInfo shows
		// from onResume.
		setInit();
		setIntentData();
		setUIControl();
	}
	
	
	/**
	 * 액티비티 onResume 상태 재정의.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The first resume loads both counts through requestInfo, which starts the timer on
		// success. Later resumes, such as returning from a child screen, skip the info request and
		// only restart the polling that onStop cancelled.
		if(!flagHasInfo)
		{
			try
			{
				requestInfo();
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
		else
			startTimer();
	}
	
	
	/**
	 * 액티비티 onStop 상태 재정의
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Cancelling stops polling while the screen is hidden; setting the field to null tells
		// this check and startTimer that no timer is live.
		if( timer != null )
		{
			timer.cancel();
			timer = null;
		}
	}
	
	
	/**
	 * 액티비티 호출 후 RESULT 처리.
	 */
	@Override
	protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data)
	{
		// Code 9 comes from showVoteStartActivity and code 6 from showStartNextStepActivity;
		// either one returning ends this screen with RESULT_OK, whatever result code the child
		// set.
		if( p_requestCode == 9 )
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
		else if( p_requestCode == 6 )
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
		else if( p_requestCode == 20 )
		{
			// Code 20 comes from showAnswerIngMemberActivity; an immediate poll refreshes the
			// answered count instead of waiting for the next 5-second tick.
			try
			{
				requestTimer();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 클래스 내부 멤버 변수 및 객체 초기화.
	 */
	private void setInit()
	{
		tsNo = 0;
		currTimes = 0;
		flagHasInfo = false;
		
		// The handler must exist before any request, because every HttpConnection reply is
		// delivered to it.
		handler = new WeakReferenceHandler(this);
	}
	
	
	/**
	 * 인텐트 데이터 적용
	 */
	private void setIntentData()
	{
		if( getIntent() != null )
		{
			// Missing extras keep the zero defaults from setInit. The title changes only when
			// currTimes is given; for example, currTimes 3 gives "3회기 진행중".
			if( getIntent().hasExtra("tsNo") )
				tsNo = getIntent().getExtras().getInt("tsNo");
			if( getIntent().hasExtra("currTimes") )
			{
				currTimes = getIntent().getExtras().getInt("currTimes");
				TextView tmp_title = (TextView)findViewById(R.id.activity_ingProgram_title);
				tmp_title.setText(currTimes + "회기 진행중");
			}
		}
	}
	
	
	/**
	 * UI 설정
	 */
	private void setUIControl()
	{
		// Not cancelable, so the user cannot dismiss it while a request is outstanding; only the
		// result methods or showDlgOfHttpError dismiss it.
		progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
		progressDialog.setMessage(getResources().getString(R.string.progress_wait));
		progressDialog.setCancelable(false);
		
		setCountingUI();

		Button tmp_btnEnd = (Button)findViewById(R.id.activity_ingProgram_btnEnd);
		tmp_btnEnd.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The confirmation text depends on the count currently displayed, not on a fresh
				// server value. Text "0" picks the second dialog, which warns that the round ends
				// without a vote; "4" picks the first. Before the first info reply the text is
				// empty, which also takes the first branch.
				if( !textViewCntOk.getText().toString().equals("0") )
				{
					CustomDialog tmp_dlg = new CustomDialog(Activity_IngProgram.this);
					tmp_dlg.show();
					tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
					tmp_dlg.CF_setTextContent(currTimes + getResources().getString(R.string.dlg_end_answer));
					tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_end), getResources().getString(R.string.btn_cancel));
					tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// CF_getCanceled separates the end button from cancel or the back key
							// (BackMode.CANCELED); only a confirmation sends requestEnd.
							if( !((CustomDialog)dialog).CF_getCanceled() )
							{
								try
								{
									requestEnd();
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
					});
				}
				else
				{
					// Same flow as the branch above, but the message adds a note that the round
					// closes directly without voting.
					CustomDialog tmp_dlg = new CustomDialog(Activity_IngProgram.this);
					tmp_dlg.show();
					tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
					tmp_dlg.CF_setTextContent(currTimes + getResources().getString(R.string.dlg_end_answer_2) + "\r\n\r\n" + "(" + currTimes + "회기가 투표없이 바로 종료됩니다.)");
					tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_end), getResources().getString(R.string.btn_cancel));
					tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							if( !((CustomDialog)dialog).CF_getCanceled() )
							{
								try
								{
									requestEnd();
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		});
		
		btnHistory = (ImageButton)findViewById(R.id.activity_ingProgram_btnhistory);
		btnHistory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startHistoryActivity();
			}
		});
		
		if(currTimes > 1)
		{
		}
		
		btnManage = (ImageButton)findViewById(R.id.activity_ingProgram_btnManage);
		btnManage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startManageTimesActivity();
			}	
		});

		// Asks the server to resend the answer request. requestPush shows the progress dialog, and
		// setResultOfPush or the error dialog dismisses it.
		Button tmp_btnPush = (Button)findViewById(R.id.activity_ingProgram_btnPush);
		tmp_btnPush.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					requestPush();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		
		// 프로그램 정보 보기 버튼
		Button tmp_btnProgramInfo = (Button)findViewById(R.id.btnProgramInfo);
		tmp_btnProgramInfo.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both info buttons open the same POST webview screen, passing it a server path
				// and form parameters; program info needs only tsNo.
				Intent tmp_intent = new Intent(Activity_IngProgram.this, Activity_WebviewPost.class);
				tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tmp_intent.putExtra("title", "프로그램 정보보기");
				tmp_intent.putExtra("url", "/shower/webview/program_info.php");
				tmp_intent.putExtra("param", "tsNo="+tsNo);
				startActivity(tmp_intent);
			}	
		});
		
		// 상황보기 버튼
		Button tmp_btnSituation = (Button)findViewById(R.id.btnSeeSituation);
		tmp_btnSituation.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent tmp_intent = new Intent(Activity_IngProgram.this, Activity_WebviewPost.class);
				tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tmp_intent.putExtra("title", "상황보기");
				tmp_intent.putExtra("url", "/shower/webview/situation_info.php");
				// The situation view also needs the round; for example, tsNo 12 and round 3 give
				// "tsNo=12&numTimes=3".
				tmp_intent.putExtra("param", "tsNo="+tsNo+"&numTimes="+currTimes);
				startActivity(tmp_intent);
			}	
		});
	}
	
	
	/**
	 * 회차 응답자수 표시 UI 설정
	 */
	private void setCountingUI()
	{
		// 응답자수 표시 UI
		FrameLayout.LayoutParams tmp_lpScale = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tmp_lpScale.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout tmp_linearLayoutScale = new LinearLayout(this);
		tmp_linearLayoutScale.setLayoutParams(tmp_lpScale);
		tmp_linearLayoutScale.setOrientation(LinearLayout.HORIZONTAL);
		
		// Each oval is a square 30% of the screen width; for example, a screen 1080 px wide gives
		// 324 x 324 px.
		int tmp_size = (int)(getResources().getDisplayMetrics().widthPixels * 0.3);
		
		// 각 oval layout 사이즈
		LinearLayout.LayoutParams tmp_lpLabel = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		// The label and the trailing empty view both have height 0 and weight 1, so they split the
		// height left over after the count text, which keeps the count vertically centered. Both
		// ovals reuse these same LayoutParams objects.
		tmp_lpLabel.weight = 1;
		LinearLayout.LayoutParams tmp_lpEmpty = new LinearLayout.LayoutParams(1, 0);
		tmp_lpEmpty.weight = 1;
		
		// 회의회차 - 전체 회원수용 Linearlayout
		LinearLayout tmp_linearLayoutCurrentCount = new LinearLayout(this);
		tmp_linearLayoutCurrentCount.setOrientation(LinearLayout.VERTICAL);
		tmp_linearLayoutCurrentCount.setLayoutParams(new LinearLayout.LayoutParams(tmp_size, tmp_size));
		tmp_linearLayoutCurrentCount.setBackgroundResource(R.drawable.oval_grey);
		tmp_linearLayoutCurrentCount.setClickable(true);
		// Tapping either oval opens the answering-member list with request code 20, which triggers
		// a poll on return.
		tmp_linearLayoutCurrentCount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAnswerIngMemberActivity();
			}
		});
		// 회의회차 - 전체 회원수
		textViewCntAll = new TextView(this);
		textViewCntAll.setTextColor(Color.WHITE);
		textViewCntAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		textViewCntAll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textViewCntAll.setGravity(Gravity.CENTER_HORIZONTAL);
		// 회의회차 - 전체 회원 라벨
		TextView tmp_textCurrentLabel = new TextView(this);
		tmp_textCurrentLabel.setTextColor(Color.WHITE);
		tmp_textCurrentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tmp_textCurrentLabel.setLayoutParams(tmp_lpLabel);
		tmp_textCurrentLabel.setText(getResources().getString(R.string.label_all));
		tmp_textCurrentLabel.setGravity(Gravity.CENTER);
		tmp_textCurrentLabel.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 5), 0, 0);
		
		View tmp_emptyCurrent = new View(this);
		tmp_emptyCurrent.setLayoutParams(tmp_lpEmpty);
		
		// 회의회차 - 전체 회원수용 Linearlayout
		tmp_linearLayoutCurrentCount.addView(tmp_textCurrentLabel);
		tmp_linearLayoutCurrentCount.addView(textViewCntAll);
		tmp_linearLayoutCurrentCount.addView(tmp_emptyCurrent);
		
		// 회의회차 - 응답자수용 Linearlayout
		LinearLayout tmp_linearLayoutCompleteCount = new LinearLayout(this);
		tmp_linearLayoutCompleteCount.setOrientation(LinearLayout.VERTICAL);
		tmp_linearLayoutCompleteCount.setLayoutParams(new LinearLayout.LayoutParams(tmp_size, tmp_size));
		tmp_linearLayoutCompleteCount.setBackgroundResource(R.drawable.oval_blue);
		tmp_linearLayoutCompleteCount.setClickable(true);
		tmp_linearLayoutCompleteCount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAnswerIngMemberActivity();
			}
		});
		// 회의회차 - 응답완료 회원수
		textViewCntOk = new TextView(this);
		textViewCntOk.setTextColor(Color.WHITE);
		textViewCntOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		textViewCntOk.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textViewCntOk.setGravity(Gravity.CENTER_HORIZONTAL);
		// 회의회차 - 응답완료 라벨
		TextView tmp_textCompleteLabel = new TextView(this);
		tmp_textCompleteLabel.setTextColor(Color.WHITE);
		tmp_textCompleteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tmp_textCompleteLabel.setLayoutParams(tmp_lpLabel);
		tmp_textCompleteLabel.setText(getResources().getString(R.string.label_complete));
		tmp_textCompleteLabel.setGravity(Gravity.CENTER);
		tmp_textCompleteLabel.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 5), 0, 0);
		
		View tmp_emptyComplete = new View(this);
		tmp_emptyComplete.setLayoutParams(tmp_lpEmpty);
		
		// 회의회차 - 완료수용 Linearlayout
		tmp_linearLayoutCompleteCount.addView(tmp_textCompleteLabel);
		tmp_linearLayoutCompleteCount.addView(textViewCntOk);
		tmp_linearLayoutCompleteCount.addView(tmp_emptyComplete);
		
		// 두 oval 사이 구분용 빈 뷰
		View tmp_emptySplitView = new View(this);
		// Spacer 15 dip wide and 1 px tall that separates the two ovals horizontally.
		tmp_emptySplitView.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15), 1));
		
		tmp_linearLayoutScale.addView(tmp_linearLayoutCurrentCount);
		tmp_linearLayoutScale.addView(tmp_emptySplitView);
		tmp_linearLayoutScale.addView(tmp_linearLayoutCompleteCount);
		
		// The row built in code goes into the frame slot from the layout, horizontally centered by
		// the FrameLayout gravity.
		FrameLayout tmp_frameLayout = (FrameLayout)findViewById(R.id.activity_ingProgram_frameLayout_counting);
		tmp_frameLayout.addView(tmp_linearLayoutScale);
	}
	
	
	/**
	 * 회차 응답자수 설정하기
	 * @param p_jsonObject
	 * @throws JSONException 
	 */
	private void setProgramInfo(JSONObject p_jsonObject) throws JSONException
	{
		// The flag is set before the counts are read. getInt throws JSONException when a key is
		// missing or not numeric, and handleMessage then shows the error dialog.
		flagHasInfo = true;
		// The total count is written only here; polling later updates only cntOk.
		textViewCntAll.setText(""+p_jsonObject.getInt("cntAll"));
		textViewCntOk.setText(""+p_jsonObject.getInt("cntOk"));
	}
	
	
	/**
	 * 회의 히스토리 액티비티 시작
	 */
	private void startHistoryActivity()
	{
		Intent tmp_intent = new Intent(this, Activity_History.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.putExtra("tsNo", tsNo);
		startActivity(tmp_intent);
	}
	
	/**
	 * 회차 관리 액티비티 시작
	 */
	private void startManageTimesActivity()
	{
		Intent tmp_intent = new Intent(this, Activity_ManageTimes.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.putExtra("tsNo", tsNo);
		startActivity(tmp_intent);
	}
	
	
	/**
	 * 진행현황 - 응답진행 회원
	 */
	private void showAnswerIngMemberActivity()
	{
		Intent tmp_intent = new Intent(this, Activity_AnswerIngMember.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.putExtra("tsNo", tsNo);
		tmp_intent.putExtra("currTimes", currTimes);
		// Request code 20 routes back to onActivityResult, which polls immediately.
		startActivityForResult(tmp_intent, 20);
	}
	
	
	/**
	 * 투표 시작 액티비티 시작하기.
	 */
	private void showVoteStartActivity()
	{
		Intent tmp_intent = new Intent(this, Activity_StartVote.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.putExtra("tsNo", tsNo);
		tmp_intent.putExtra("currTimes", currTimes);
		// Request code 9 makes onActivityResult finish this screen once the vote screen returns.
		startActivityForResult(tmp_intent, 9);
	}
	
	
	/**
	 * 다음단계 바로가기 액티비티 시작하기
	 */
	private void showStartNextStepActivity(boolean p_flagScale)
	{
		Intent tmp_intent = new Intent(this, Activity_NextStep.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.putExtra("tsNo", tsNo);
		// The flags come from the flagScale value in the end reply. true gives flagPostScale true
		// and flagAfter and flagEnd false; false gives the reverse. scaleType is always 1 and
		// flagAfterScale always false here.
		tmp_intent.putExtra("scaleType", 1);
		tmp_intent.putExtra("currTimes", currTimes);
		tmp_intent.putExtra("flagNext", true);
		tmp_intent.putExtra("flagPostScale", p_flagScale);
		tmp_intent.putExtra("flagAfter", !p_flagScale);
		tmp_intent.putExtra("flagAfterScale", false);
		tmp_intent.putExtra("flagEnd", !p_flagScale);
		startActivityForResult(tmp_intent, 6);
	}
	
	
	/**
	 * 타이머 쓰레드 시작하기
	 */
	private void startTimer()
	{
		// The task runs on the Timer's own thread, so requestTimer is called off the main thread;
		// the reply comes back through the handler.
		TimerTask tmp_timer = new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					requestTimer();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		// Cancelling the previous timer keeps at most one polling schedule alive when onResume,
		// onActivityResult paths or setResultOfInfo call this repeatedly.
		if( timer != null )
			timer.cancel();
		// Daemon timer: the first poll comes after 5 seconds, then one every 5 seconds until it is
		// cancelled.
		timer = new Timer(true);
		timer.schedule(tmp_timer, 5000, 5000);
	}
	
	
	/**
	 * 회의 종료 요청를 요청하기
	 * @throws JSONException
	 */
	private void requestEnd() throws JSONException
	{
		String tmp_url = "https://server.example/z_app" + subUrl_end;
		// The server identifies the round by tsNo and currTimes, and the caller by the company and
		// member numbers from shared preferences.
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		tmp_jsonData.put("currTimes", currTimes);
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try
		{
			// The body is "&data=" followed by the URL-encoded JSON. Every Java platform must
			// support UTF-8, so the catch does not run in practice; if it did, the request would
			// go out with an empty body.
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		// Unlike the info and push requests, this one shows no progress dialog, yet setResultOfEnd
		// still calls dismiss.
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_END, HANDLERJOB_ERROR_END);
	}
	
	
	/**
	 * 회의 종료 처리 조회 결과 설정
	 * @param p_jsonObject
	 * @throws JSONException
	 */
	private void setResultOfEnd(JSONObject p_jsonObject) throws JSONException
	{
		// Dismissed first, so every exit leaves no spinner behind, including the parse failures
		// further down.
		progressDialog.dismiss();
		
		if( p_jsonObject.has("flagOk") )
		{
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			if( !tmp_flagOk )
			{
				// The error dialog appears only when all three error keys exist; otherwise a false
				// flagOk passes silently. Only errorMsg is shown.
				if( p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum") )
				{
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					String tmp_errorNum = p_jsonObject.getString("errorNum");
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			}
			else
			{
				if( p_jsonObject.has("data") )
				{
					JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
					// Both keys must be present in "data"; if one is missing, the read throws and
					// handleMessage shows the generic error.
					String tmp_status = tmp_jsonData.getString("status");
					boolean tmp_flagScale = tmp_jsonData.getBoolean("flagScale");
					
					// 상태가 vote_ok 이면 다음 단계 화면으로, 아니면 투표 시작 화면으로 연결함.
					if(tmp_status.equals("vote_ok"))
					{
						showStartNextStepActivity(tmp_flagScale);
					}
					else
						showVoteStartActivity();
				}
			}
		}
	}
	
	
	/**
	 * 회차 응답자수 조회를 요청하기
	 * @throws JSONException
	 */
	private void requestTimer() throws JSONException
	{
		// The poll sends only tsNo and currTimes, with no company or member numbers, and shows no
		// progress dialog, so it stays silent in the background.
		String tmp_url = "https://server.example/z_app" + subUrl_timer;
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("tsNo", tsNo);
		tmp_jsonData.put("currTimes", currTimes);
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try
		{
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_TIMER, HANDLERJOB_ERROR_TIMER);
	}
	
	
	/**
	 * 회차 응답자수 조회 결과 설정
	 * @param p_jsonObject
	 * @throws JSONException
	 */
	private void setResultOfTimer(JSONObject p_jsonObject) throws JSONException
	{
		// Server-reported errors during polling are read but never shown, so the count simply
		// stays at its last value.
		if( p_jsonObject.has("flagOk") )
		{
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			if( !tmp_flagOk )
			{
				if( p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum") )
				{
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					String tmp_errorNum = p_jsonObject.getString("errorNum");
					String tmp_errorCode = p_jsonObject.getString("errorCode");
				}
			}
			else
			{
				if( p_jsonObject.has("data") )
				{
					// Only the answered count refreshes; the total count from the info request
					// stays unchanged.
					textViewCntOk.setText(""+p_jsonObject.getJSONObject("data").getInt("cntOk"));
				}
			}
		}
	}
	
	
	/**
	 * 알림 작업 요청을 요청하기.
	 * @throws JSONException
	 */
	private void requestPush() throws JSONException
	{
		// Shown before the request is sent; setResultOfPush dismisses it, or showDlgOfHttpError
		// does on a connection error.
		progressDialog.show();
		
		String tmp_url = "https://server.example/z_app" + subUrl_push;
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		tmp_jsonData.put("currTimes", currTimes);
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try
		{
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_PUSH, HANDLERJOB_ERROR_PUSH);
	}
	
	
	/**
	 * 알림 작업 조회 결과 설정
	 * @param p_jsonObject
	 * @throws JSONException
	 */
	private void setResultOfPush(JSONObject p_jsonObject) throws JSONException
	{
		progressDialog.dismiss();
		
		if( p_jsonObject.has("flagOk") )
		{
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			if( !tmp_flagOk )
			{
				if( p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum") )
				{
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					String tmp_errorNum = p_jsonObject.getString("errorNum");
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			}
			else
			{
				if( p_jsonObject.has("data") )
				{
					JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
					// The server echoes the session and round it acted on. The message texts treat
					// arr_pushYes as members who were sent the request and arr_pushNo as members
					// not logged into the app.
					int tmp_tsNo = tmp_jsonData.getInt("tsNo");
					int tmp_currTimes = tmp_jsonData.getInt("currTimes");
					JSONArray tmp_jsonPushYes = tmp_jsonData.getJSONArray("arr_pushYes");
					JSONArray tmp_jsonPushNo  = tmp_jsonData.getJSONArray("arr_pushNo");
					
					// A reply for a different session or round shows nothing; the progress dialog
					// was already dismissed above.
					if( tmp_tsNo == tsNo && tmp_currTimes == currTimes )
					{
						int tmp_cntYes = tmp_jsonPushYes.length();
						int tmp_cntNo = tmp_jsonPushNo.length();
						String tmp_msg = "";
						String tmp_member = "";
						
						// Four cases by list size. For example, arr_pushYes ["A","B"] with an
						// empty arr_pushNo takes the third branch and gives a count of 2 with the
						// member text "(A,B)".
						if( tmp_cntYes == 0 && tmp_cntNo == 0 )
						{
							tmp_msg =  "응답 재요청을 할 회원이 없습니다.\r\n이미 모두 응답하였습니다.\r\n\r\n(전송 : 0명 , 미전송 : 0명)";
						}
						else if( tmp_cntYes == 0 && tmp_cntNo >  0 )
						{
							tmp_member = "(";
							// Joins the names as "(a,b,c)": a comma follows every element except
							// the last, which the check i < length - 1 enforces.
							for( int i = 0; i < tmp_jsonPushNo.length(); i++ )
							{
								tmp_member = tmp_member + tmp_jsonPushNo.getString(i);
								
								if( i < tmp_jsonPushNo.length() - 1)
									tmp_member = tmp_member + ",";
							}
							tmp_member = tmp_member + ")";
							
							tmp_msg =  "응답하지 않은 모든 회원이 'HYM 상담' 앱에 로그인하지 않아, 재요청 메시지를 전송할 수 없습니다.\r\n\r\n";
							tmp_msg += "미전송 회원 : " + tmp_cntNo + "명\r\n\r\n"+tmp_member;
						}
						else if( tmp_cntYes >  0 && tmp_cntNo == 0 )
						{
							tmp_member = "(";
							for( int i = 0; i < tmp_jsonPushYes.length(); i++ )
							{
								tmp_member = tmp_member + tmp_jsonPushYes.getString(i);
								
								if( i < tmp_jsonPushYes.length() - 1)
									tmp_member = tmp_member + ",";
							}
							tmp_member = tmp_member + ")";
							
							tmp_msg =  "응답하지 않은 회원에게 응답요청 메시지를 전송했습니다.\r\n\r\n";
							tmp_msg += "전송 회원 : " + tmp_cntYes + "명\r\n\r\n"+tmp_member;
						}
						else if( tmp_cntYes >  0 && tmp_cntNo >  0 )
						{
							// Each list is joined on its own, so the message can show sent and
							// unsent members in separate paragraphs.
							String tmp_memberYes = "(";
							for( int i = 0; i < tmp_jsonPushYes.length(); i++ )
							{
								tmp_memberYes = tmp_memberYes + tmp_jsonPushYes.getString(i);
								
								if( i < tmp_jsonPushYes.length() - 1)
									tmp_memberYes = tmp_memberYes + ",";
							}
							tmp_memberYes = tmp_memberYes + ")";
							
							String tmp_memberNo = "(";
							for( int i = 0; i < tmp_jsonPushNo.length(); i++ )
							{
								tmp_memberNo = tmp_memberNo + tmp_jsonPushNo.getString(i);
								
								if( i < tmp_jsonPushNo.length() - 1)
									tmp_memberNo = tmp_memberNo + ",";
							}
							tmp_memberNo = tmp_memberNo + ")";
							
							tmp_msg =  tmp_cntYes + "명 회원에게 응답요청 메시지를 전송했습니다.\r\n" +tmp_memberYes + "\r\n\r\n";
							tmp_msg += tmp_cntNo + "명 회원은 현재 'HYM 상담'앱을 로그인하지 않아 요청메시지를 전송할 수 없습니다.\r\n" +tmp_memberNo;
						}
						
						// The four size cases cover every combination of two non-negative counts,
						// so tmp_msg always holds one of the built messages here.
						CommonFunction.CF_showCustomAlertDialog(this, tmp_msg,  getResources().getString(R.string.btn_ok));
					}
				}
			}
		}
	}
	
	
	/**
	 * 회의 진행 정보 요청을 요청하기.
	 * @throws JSONException
	 */
	private void requestInfo() throws JSONException
	{
		// Stays on screen until setResultOfInfo or showDlgOfHttpError dismisses it.
		progressDialog.show();
		String tmp_url = "https://server.example/z_app" + subUrl_info;
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		tmp_jsonData.put("currTimes", currTimes);
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try
		{
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Sent from onResume only while flagHasInfo is false.
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_INFO, HANDLERJOB_ERROR_INFO);
	}
	
	
	/**
	 * 회의 진행 정보 조회 결과 설정
	 * @param p_jsonObject
	 * @throws JSONException
	 */
	private void setResultOfInfo(JSONObject p_jsonObject) throws JSONException
	{
		progressDialog.dismiss();
		if( p_jsonObject.has("flagOk") )
		{
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			if( !tmp_flagOk )
			{
				if( p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum") )
				{
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					String tmp_errorNum = p_jsonObject.getString("errorNum");
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			}
			else
			{
				if( p_jsonObject.has("data") )
				{
					// The counts appear before polling starts, so the first poll 5 seconds later
					// only refreshes cntOk.
					setProgramInfo(p_jsonObject.getJSONObject("data"));
					startTimer();
				}
			}
		}	
	}
	
	
	/**
	 * 에러 다이얼로그 표시하기
	 */
	private void showDlgOfHttpError(String p_message, boolean p_flagFinish)
	{
		// Dismisses any spinner left by the info, push or end request, because their error paths
		// come here instead of through the result methods.
		if( progressDialog != null )
		{
			if( progressDialog.isShowing() )
				progressDialog.dismiss();
		}
		
		// Every caller in this class passes false, so errors show a plain OK dialog and the screen
		// stays open. Passing true would show a dialog that ignores the back key and finishes with
		// RESULT_CANCELED once dismissed.
		if( p_flagFinish )
		{
			CustomDialog tmp_dialog = new CustomDialog(this);
			tmp_dialog.show();
			tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
			tmp_dialog.CF_setTextContent(p_message);
			tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
			tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		}
		else
		{
			CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
		}
	}
	
	
	/**
	 * 파일캐시에 로드된 이미지 그리기
	 *
	 */
	private class FileCacheTask extends AsyncTask<String, Integer, Bitmap>
	{
		/**
		 * Used to build the cache key and passed to CF_drawThumb in both the hit and the fallback
		 * case.
		 */
		private String imgPath;
		private CustomPhotoView photoView;
		
		public FileCacheTask(String p_imgPath, CustomPhotoView p_photoView)
		{
			imgPath = p_imgPath;
			photoView = p_photoView;
		}
		
		@Override
		protected void onPostExecute(Bitmap p_bitmap)
		{
			// Runs on the main thread after doInBackground. A null bitmap means a cache miss or a
			// decode failure, and then the path-only CF_drawThumb call is used instead.
			if( p_bitmap != null )
				photoView.CF_drawThumb(imgPath, p_bitmap);
			else
				photoView.CF_drawThumb(imgPath);
		}
		
		@Override
		protected Bitmap doInBackground(String... params)
		{
			Bitmap tmp_bitmap = null;
			// The key comes from CF_getFileCacheName(imgPath); the execute parameters are ignored.
			FileEntry tmp_fileEntry = fileCache.CP_get(CommonFunction.CF_getFileCacheName(imgPath));
			if (tmp_fileEntry != null)
			{
				try
				{
					// BitmapFactory.decodeStream returns null when the stream is not a decodable
					// image, which also leads to the fallback draw.
					tmp_bitmap = BitmapFactory.decodeStream(tmp_fileEntry.CP_getInputStream());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			return tmp_bitmap;
		}
	}
}
