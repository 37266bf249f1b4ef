/*
 * Drives the screen between steps of a session, where up to five buttons are shown or hidden by
 * boolean extras in the launching intent. Each button opens a confirmation dialog. On
 * confirmation, a request method posts the company number, member number and tsNo to a server
 * path, together with a success and an error message code. The reply comes back through
 * handleMessage, which routes it by code to a setResultOf method. That method either shows the
 * server's error text or starts the next activity with startActivityForResult. When a child
 * returns, or the end request succeeds, this screen sets RESULT_OK and finishes.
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

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the handler callback interface so that HTTP replies passed to the handler field
 * arrive in handleMessage on this activity.
 */
public class Activity_NextStep extends Activity implements WeakReferenceHandler.ObjectHandlerMessage, View.OnClickListener {
	
	/**
	 * Time-series number from the "tsNo" extra, 0 when absent; it goes into every request body and
	 * every child intent.
	 */
	private int tsNo;
    /**
     * Copied from the "scaleType" extra and 0 when absent.
     */
    private int scaleType;
	
	private Button btnNextStep;
	private Button btnFinish;
	private Button btnAfter;
	private Button btnStartPostScale;
    private Button btnAfterScale;
	/**
	 * Non-cancelable wait dialog. Each request method shows it, and the reply handlers or
	 * showDlgOfHttpError close it.
	 */
	private ProgressDialog progressDialog;
	
	
	/**
	 * Count of sessions already done, from the "currTimes" extra; it sets the next-step button
	 * label and hides that button at the limit.
	 */
	private int currTimes;
	/**
	 * When currTimes equals this value the next-step button is hidden, so no further session can
	 * be started from this screen.
	 */
	private final int maxCurrTimes = 12;
    private boolean flagEnd;
	
	/**
	 * Paths appended to the server base address; each request method uses one of them.
	 */
	private final String subUrl_goToAnswer = "/shower/goToAnswerReady.php";
	private final String subUrl_end = "/shower/end_program_v2.php";
	private final String subUrl_after = "/shower/goToAfterReady.php";
	private final String subUrl_afterScale = "/shower/ready_afterScale.php";
	private final String subUrl_postScale = "/shower/ready_postScale.php";
	
	/**
	 * Codes handed to HttpConnection and matched in handleMessage. Each request has a success and
	 * error pair, so all ten values must stay distinct.
	 */
	private final int HANDLERJOB_SUCCESS_GO_TO = 0;
	private final int HANDLERJOB_ERROR_GO_TO = 1;
	private final int HANDLERJOB_SUCCESS_END = 2;
	private final int HANDLERJOB_ERROR_END = 3;
	private final int HANDLERJOB_SUCCESS_POST_SCALE = 4;
	private final int HANDLERJOB_ERROR_POST_SCALE = 5;
	private final int HANDLERJOB_SUCCESS_AFTER_SCALE = 6;
	private final int HANDLERJOB_ERROR_AFTER_SCALE = 7;
	private final int HANDLERJOB_SUCCESS_AFTER = 8;
	private final int HANDLERJOB_ERROR_AFTER = 9;
	
	/**
	 * Created in setInit on this activity; it carries the reply to every HTTP request back to
	 * handleMessage.
	 */
	private WeakReferenceHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated here before setUIControl, because its findViewById calls
		// need these views.
		setContentView(norsavio.hym3.stresst.R.layout.activity_next_step);
		
		// setIntentData changes the text and visibility of buttons that setUIControl looks up, so
		// it has to run last.
		setInit();
		setUIControl();
		setIntentData();
	}
	
	@Override
	protected void onActivityResult(int p_requestCode, int p_resultCode,
			Intent p_data) {
		super.onActivityResult(p_requestCode, p_resultCode, p_data);
		
		// Codes 7, 4 and 13 are the request codes of the TP, scale and after activities. Any of
		// them returning closes this screen with RESULT_OK, whatever result code or data the child
		// sent.
		if(p_requestCode == 7) {
            setResult(RESULT_OK);
            finish();
		} else if(p_requestCode == 4) {
            setResult(RESULT_OK);
            finish();
		} else if(p_requestCode == 13) {
            setResult(RESULT_OK);
            finish();
		}
	}
	
	private void setInit() {
		tsNo = 0;
        currTimes = 0;
        scaleType = 0;
        flagEnd = false;
		
    	// Reset to defaults before the intent is read; tsNo, currTimes and scaleType keep these
    	// values when their extras are missing.
    	handler = new WeakReferenceHandler(this);
	}
	
	private void setUIControl() {
		// setCancelable(false) keeps the back key from closing the wait dialog while a request is
		// pending.
		progressDialog = new ProgressDialog(Activity_NextStep.this, R.style.customDialogTheme);
		progressDialog.setMessage(getResources().getString(R.string.progress_wait));
		progressDialog.setCancelable(false);
		
		btnNextStep = (Button) findViewById(R.id.activity_nextStep_btnStart);
		btnFinish = (Button) findViewById(R.id.activity_nextStep_btnFinish);
		btnAfter = (Button) findViewById(R.id.activity_nextStep_btnAfter);
		btnStartPostScale = (Button) findViewById(R.id.activity_nextStep_btnPostScale);
        btnAfterScale = (Button) findViewById(R.id.activity_nextStep_btnAfterScale);
		
		// All five buttons share onClick, which dispatches on the view id.
		btnNextStep.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		btnAfter.setOnClickListener(this);
		btnStartPostScale.setOnClickListener(this);
        btnAfterScale.setOnClickListener(this);
	}
	
	private void setIntentData() {
		// Every extra is optional. A button whose flag extra is absent keeps the visibility given
		// in the layout.
		if(getIntent() != null) {
			// Time Series 번호 설정
			if(getIntent().hasExtra("tsNo")) {
				tsNo = getIntent().getExtras().getInt("tsNo");
			}
			
			// 측정종류 설정
			if(getIntent().hasExtra("scaleType")) {
                scaleType = getIntent().getExtras().getInt("scaleType");
			}
			
			// "다음단계로 진행" 버튼 설정(FLAG)
			if(getIntent().hasExtra("flagNext")) {
				boolean tmp_flagShowNext = getIntent().getExtras().getBoolean("flagNext");
				
				if(tmp_flagShowNext) {
					btnNextStep.setVisibility(View.VISIBLE);
				} else {
					btnNextStep.setVisibility(View.GONE);
				}
			}
			
			// 현재 Tp회기 정보 설정
			if(getIntent().hasExtra("currTimes")) {
				// Example: currTimes 3 labels the button with 4 and the fixed suffix, while
				// currTimes 12 hides it. This block runs after the flagNext block, so hiding at
				// the limit wins even when flagNext is true.
				currTimes = getIntent().getExtras().getInt("currTimes");
				btnNextStep.setText((currTimes + 1) + "회기\n계속 진행하기");
				
				if(currTimes == maxCurrTimes) {
					btnNextStep.setVisibility(View.GONE);
				}
			}
			
			// "후측정" 버튼 설정(FLAG)
			if(getIntent().hasExtra("flagPostScale")) {
				boolean tmp_flagPostScale = getIntent().getExtras().getBoolean("flagPostScale");
				
				if(tmp_flagPostScale) {
					btnStartPostScale.setVisibility(View.VISIBLE);
				} else {
					btnStartPostScale.setVisibility(View.GONE);
				}
			}
			
			// "종료" 버튼 설정(FLAG)
			if(getIntent().hasExtra("flagEnd")) {
				boolean tmp_flagEnd = getIntent().getExtras().getBoolean("flagEnd");
				
				if(tmp_flagEnd) {
					btnFinish.setVisibility(View.VISIBLE);
				} else {
					btnFinish.setVisibility(View.GONE);
				}
			}
			
			// "텀 이후" 버튼 설정
			if(getIntent().hasExtra("flagAfter")) {
				boolean tmp_flagAfter = getIntent().getExtras().getBoolean("flagAfter");
				
				if(tmp_flagAfter) {
					btnAfter.setVisibility(View.VISIBLE);
				} else {
					btnAfter.setVisibility(View.GONE);
				}
			}

            // "마무리 측정" 버튼 설정
            if(getIntent().hasExtra("flagAfterScale")) {
                boolean tmp_flagAfterScale = getIntent().getExtras().getBoolean("flagAfterScale");

                if(tmp_flagAfterScale) {
                    btnAfterScale.setVisibility(View.VISIBLE);
                } else {
                    btnAfterScale.setVisibility(View.GONE);
                }
            }
		}
	}
	
	// 다음 단계로 진행
	private void showStartTPActivity(int p_numTimes) {
		Intent tmp_intent = new Intent(Activity_NextStep.this, Activity_StartTP.class);
		// SINGLE_TOP reuses the target activity if it already sits on top of the task instead of
		// stacking a second copy.
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.putExtra("tsNo", tsNo);
		tmp_intent.putExtra("currTimes", p_numTimes);
		// Request code 7 is matched in onActivityResult, which closes this screen when the TP
		// activity returns.
		startActivityForResult(tmp_intent, 7);
	}
	
	// 텀 이후 이동
	private void showAfterActivity() {
		Intent tmp_intent = new Intent(Activity_NextStep.this, Activity_After.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.putExtra("tsNo", tsNo);
		// Request code 13 is matched in onActivityResult.
		startActivityForResult(tmp_intent, 13);
	}
	
	// 측정 이동
	private void showStartScaleActivity(int p_scaleType) {
		Intent tmp_intent = new Intent(Activity_NextStep.this, Activity_StartScale.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // p_scaleType is 1 when reached from the post-scale reply and 2 from the after-scale
        // reply.
        tmp_intent.putExtra("scaleType", p_scaleType);
		tmp_intent.putExtra("tsNo", tsNo);
		// Request code 4 is matched in onActivityResult.
		startActivityForResult(tmp_intent, 4);
	}

    /**
     * Serves both scale buttons: the caller picks the path and the message-code pair, and the body
     * is the same for both.
     */
    private void requestReadyScale(String p_subUrl, int p_handlerJobS, int p_handlerJobF) throws JSONException {
        // Shown before the call; the setResultOf method for the success code or showDlgOfHttpError
        // for the error code closes it.
        progressDialog.show();

        String tmp_url = "https://app-server.example/z_app" + p_subUrl;

        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The body is one form field, "&data=" followed by the URL-encoded JSON text. UTF-8 is
            // a charset every Java platform must support, so this catch does not fire in practice.
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The reply is delivered later through handler, under p_handlerJobS on success or
        // p_handlerJobF on failure.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, p_handlerJobS, p_handlerJobF);
    }

    private void setResultOfScale(JSONObject p_jsonObject) throws JSONException {
        // The wait dialog closes first. If flagOk is false and errorMsg, errorCode and errorNum
        // are all present, errorMsg is shown and the screen stays open. If flagOk is true, the
        // scale screen opens with type 1. If flagOk or any error key is missing, only the wait
        // dialog closes.
        progressDialog.dismiss();
        // Error 구분값
        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(tmp_flagOk == false) {
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            } else {
                showStartScaleActivity(1);
            }
        }
    }

    private void setResultOfAfterScale(JSONObject p_jsonObject) throws JSONException {
        // Same handling as setResultOfScale, but success opens the scale screen with type 2;
        // reached from the after-scale button.
        progressDialog.dismiss();
        // Error 구분값
        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(tmp_flagOk == false) {
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            } else {
                showStartScaleActivity(2);
            }
        }
    }

    // 종료 요청
	private void requestEndProgram() throws JSONException {
		// Builds the same body as requestReadyScale, but for the end path and the END message
		// codes.
		progressDialog.show();
		
		String tmp_url = "https://app-server.example/z_app" + subUrl_end;
		
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SUCCESS_END, HANDLERJOB_ERROR_END);
	}
	
	// 종료 응답
	private void setResultOfEndProgram(JSONObject p_jsonObject) throws JSONException {
		// On success this screen returns RESULT_OK to its caller and finishes without starting a
		// child.
		progressDialog.dismiss();
		// Error 구분값
		if(p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			
			if(tmp_flagOk == false) {
				if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					String tmp_errorNum = p_jsonObject.getString("errorNum");
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			} else {
                setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	// 텀 이후 요청
	private void requestGoToAfter() throws JSONException {
		// Same request shape, sent to the after path; the reply is matched under the AFTER codes.
		progressDialog.show();
		
		String tmp_url = "https://app-server.example/z_app" + subUrl_after;
		
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SUCCESS_AFTER, HANDLERJOB_ERROR_AFTER);
	}
	
	// 텀 이후 응답
	private void setResultOfGoToAfter(JSONObject p_jsonObject) throws JSONException {
		// On success it opens Activity_After under request code 13.
		progressDialog.dismiss();
		// Error 구분값
		if(p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			
			if(tmp_flagOk == false) {
				if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					String tmp_errorNum = p_jsonObject.getString("errorNum");
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			} else {
				showAfterActivity();
			}
		}
	}
	
	// 답변 테스트 시작 요청
	private void requestGoToAnswer() throws JSONException {
		// Same request shape, sent to the answer path; the reply arrives under the GO_TO codes.
		progressDialog.show();
		
		String tmp_url = "https://app-server.example/z_app" + subUrl_goToAnswer;
		
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SUCCESS_GO_TO, HANDLERJOB_ERROR_GO_TO);
	}
	
	// 답변 테스트 시작 응답
	private void setResultOfGoToAnswer(JSONObject p_jsonObject) throws JSONException {
		// On success the session number for the TP screen comes from the server's data.numTimes,
		// not from currTimes + 1.
		progressDialog.dismiss();
		// Error 구분값
		if(p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			
			if(tmp_flagOk == false) {
				if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
					String tmp_errorMsg = p_jsonObject.getString("errorMsg");
					String tmp_errorNum = p_jsonObject.getString("errorNum");
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			} else {
				// data 정보에 있는 numTimes만 추출
				if(p_jsonObject.has("data")) {
					// If data lacks numTimes, getInt throws JSONException. handleMessage catches
					// it and shows the generic reply-error dialog. If data itself is missing, only
					// the wait dialog closes.
					showStartTPActivity(p_jsonObject.getJSONObject("data").getInt("numTimes"));
				}
			}
		}
	}
	
	// 종료 버튼 클릭
	private void clickBtnFinish() {
		// The end request is built only from the confirmation below; the button click itself sends
		// nothing.
		CustomDialog tmp_dlg = new CustomDialog(Activity_NextStep.this);
		tmp_dlg.show();
		tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
		tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_end_program));
		tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_end_2), getResources().getString(R.string.btn_cancel));
		// Every dismissal runs this listener. The request is sent only when CF_getCanceled reports
		// false, so cancelling sends nothing.
		tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(((CustomDialog) dialog).CF_getCanceled() == false) {
					try {
						requestEndProgram();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	// 텀 이후 버튼 클릭
	private void clickBtnAfter() {
		// Same confirm-then-request pattern as clickBtnFinish, with the go-to-after text;
		// confirming calls requestGoToAfter.
		CustomDialog tmp_dlg = new CustomDialog(Activity_NextStep.this);
		tmp_dlg.show();
		tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
		tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_go_to_after));
		tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_start), getResources().getString(R.string.btn_cancel));
		tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(((CustomDialog) dialog).CF_getCanceled() == false) {
					try {
						requestGoToAfter();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

    // 후측정 버튼 클릭
    private void clickBtnPostScale() {
        // Same confirm-then-request pattern, but it calls requestReadyScale with the post-scale
        // path and codes, whose reply leads to scale type 1.
        CustomDialog tmp_dlg = new CustomDialog(Activity_NextStep.this);
        tmp_dlg.show();
        tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
        tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_start_post_scale));
        tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_start), getResources().getString(R.string.btn_cancel));
        tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(((CustomDialog) dialog).CF_getCanceled() == false) {
                    try {
                        requestReadyScale(subUrl_postScale, HANDLERJOB_SUCCESS_POST_SCALE, HANDLERJOB_ERROR_POST_SCALE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 마무리 측정 버튼 클릭
    private void clickBtnAfterScale() {
        // Same pattern with the after-scale path and codes, whose reply leads to scale type 2.
        CustomDialog tmp_dlg = new CustomDialog(Activity_NextStep.this);
        tmp_dlg.show();
        tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
        tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_start_after_scale));
        tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_start), getResources().getString(R.string.btn_cancel));
        tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(((CustomDialog) dialog).CF_getCanceled() == false) {
                    try {
                        requestReadyScale(subUrl_afterScale, HANDLERJOB_SUCCESS_AFTER_SCALE, HANDLERJOB_ERROR_AFTER_SCALE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

	// Error Dialog
	private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
		// The reply handlers have already dismissed the wait dialog, but error codes and
		// exceptions from handleMessage reach this method with it still showing.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// When p_flagFinish is true, a single-button dialog with back-key mode NOTUSE is shown,
		// and closing it finishes this screen with RESULT_CANCELED. When it is false, a plain
		// alert is shown and the screen stays.
		if(p_flagFinish) { 
			// message를 읽고 Activity 종료 ( 버튼 1개만 활성화 )
			CustomDialog tmp_dialog = new CustomDialog(Activity_NextStep.this);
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
		} else {
			// message만 보여주고 Activity 종료하지 않음 ( Dialog만 종료 )
			CommonFunction.CF_showCustomAlertDialog(Activity_NextStep.this, p_message, getResources().getString(R.string.btn_ok));
		}
	}

	@Override
	public void handleMessage(Message p_message) {
		try {
			// p_message.obj is cast to String for every code. Success codes parse it as JSON, and
			// error codes show it directly as the dialog message. Codes not listed fall through
			// and are ignored.
			switch(p_message.what) {
			case HANDLERJOB_SUCCESS_GO_TO:	// 답변 테스트 시작 응답
				setResultOfGoToAnswer(new JSONObject((String)p_message.obj));
				break;
			case HANDLERJOB_ERROR_GO_TO:	// 답변 테스트 시작 응답
				showDlgOfHttpError((String)p_message.obj, false);
				break;
			case HANDLERJOB_SUCCESS_END:	// 종료 응답
				setResultOfEndProgram(new JSONObject((String)p_message.obj));
				break;
			case HANDLERJOB_ERROR_END:
				showDlgOfHttpError((String)p_message.obj, false);
				break;
			case HANDLERJOB_SUCCESS_AFTER:	// 텀 이후 응답
				setResultOfGoToAfter(new JSONObject((String)p_message.obj));
				break;
			case HANDLERJOB_ERROR_AFTER:
				showDlgOfHttpError((String)p_message.obj, false);
				break;
            case HANDLERJOB_SUCCESS_POST_SCALE:
                setResultOfScale(new JSONObject((String)p_message.obj));
                break;
            case HANDLERJOB_ERROR_POST_SCALE:
                showDlgOfHttpError((String)p_message.obj, false);
                break;
            case HANDLERJOB_SUCCESS_AFTER_SCALE:
                setResultOfAfterScale(new JSONObject((String)p_message.obj));
                break;
            case HANDLERJOB_ERROR_AFTER_SCALE:
                showDlgOfHttpError((String)p_message.obj, false);
                break;
			}
		} catch(Exception e) {
			e.printStackTrace();
			showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), false);
		}
	}

	// Button Click
	@Override
	public void onClick(View p_view) {
		if(p_view.getId() == R.id.activity_nextStep_btnStart) {		// 다음 단계로 진행
			// This confirmation sets no back-key mode, unlike the other four, so CustomDialog's
			// default applies; confirming calls requestGoToAnswer.
			CustomDialog tmp_dlg = new CustomDialog(Activity_NextStep.this);
			tmp_dlg.show();
			tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_go_to_answer));
			tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_start), getResources().getString(R.string.btn_cancel));
			tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(((CustomDialog) dialog).CF_getCanceled() == false) {
						try {
							requestGoToAnswer();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else if(p_view.getId() == R.id.activity_nextStep_btnFinish) {	// 프로그램 종료
			// The finish, post-scale, after-scale and after buttons each delegate to a click
			// method that builds their confirmation dialog.
			clickBtnFinish();
		} else if(p_view.getId() == R.id.activity_nextStep_btnPostScale) {	// 후측정 시작
            clickBtnPostScale();
		} else if(p_view.getId() == R.id.activity_nextStep_btnAfterScale) {	// 마무리 측정 시작
            clickBtnAfterScale();
		} else if(p_view.getId() == R.id.activity_nextStep_btnAfter) {	// 텀 이후 이동
			clickBtnAfter();
        }
	}
}
