/*
 * Shows the live progress of a scale session identified by tsNo and lets the user end that session
 * or re-request it from members who have not yet done it. On the first resume it asks the server
 * for the scale list and draws one row per scale, each row holding a total-count circle and a
 * completed-count circle. After that it polls the server every five seconds and updates only the
 * completed counts. Each server call passes a success/error job-code pair to
 * HttpConnection.getHttpData, and handleMessage routes the reply by that code to the matching
 * setResultOf method. The fields flagInit, jsonArrScaleCode and arrCountingView are filled by the
 * init reply and drawScaleList, and are read later by onResume, requestTimer and updateCount.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_IngScale extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
    /**
     * Each path is appended to the same server base URL inside the request methods. The three end
     * paths are picked by scaleType 0, 1 and 2 in the end button's dismiss listener.
     */
    private final String subUrl_init      = "/shower/get_scaleProcDetail_v2.php";
    private final String subUrl_timer     = "/shower/get_scaleNumOk_v2.php";
    private final String subUrl_endPrev   = "/shower/end_preScale.php";
    private final String subUrl_endPost   = "/shower/end_postScale.php";
    private final String subUrl_endAfter  = "/shower/end_afterScale.php";

    private final String subUrl_reSend    = "/shower/request_scale_again.php";


    /**
     * Job codes come in pairs, with the even code for success and the next odd code for failure.
     * Each pair is handed to HttpConnection.getHttpData together with the handler, and
     * handleMessage switches on the code that comes back.
     */
    private final int HANDLERJOB_INIT                         = 0;
    private final int HANDLERJOB_ERROR_INIT                   = 1;
    private final int HANDLERJOB_TIMER                        = 2;
    private final int HANDLERJOB_ERROR_TIMER                  = 3;
    private final int HANDLERJOB_END_PREV                     = 4;
    private final int HANDLERJOB_ERROR_END_PREV               = 5;
    private final int HANDLERJOB_END_POST                     = 6;
    private final int HANDLERJOB_ERROR_END_POST               = 7;
    private final int HANDLERJOB_END_AFTER                    = 8;
    private final int HANDLERJOB_ERROR_END_AFTER              = 9;
    private final int HANDLERJOB_RESEND                       = 10;
    private final int HANDLERJOB_ERROR_RESEND                 = 11;

    /**
     * Set in setInit with this activity as the ObjectHandlerMessage target, so the replies reach
     * handleMessage below.
     */
    private WeakReferenceHandler  handler;
    private LinearLayout          linearLayoutScale;
    /**
     * Shown by every request except polling and dismissed by the result handlers or by
     * showDlgOfHttpError. It cannot be cancelled by the user.
     */
    private ProgressDialog        progressDialog;

    /**
     * Stays false until an init reply with flagOk true and a data key arrives. onResume reads it
     * to decide between requesting init and restarting polling.
     */
    private boolean flagInit;

    /**
     * Holds the completed-count TextViews, one per drawn scale, in drawing order. Each view is
     * tagged with its scale code so updateCount can find it.
     */
    private ArrayList<TextView> arrCountingView;

    private int tsNo;
    /**
     * Stays 0 unless the intent carries a scaleType extra. The values 0, 1 and 2 choose the title,
     * the end-confirmation text and the end endpoint.
     */
    private int scaleType;

    /**
     * Created by startTimer, and cancelled and cleared in onStop, so polling runs only between a
     * resume and the next stop.
     */
    private Timer timer;
    /**
     * Holds the codes of the scales currently drawn and is sent with every poll. It stays null
     * until drawScaleList runs for the first time.
     */
    private JSONArray jsonArrScaleCode;


    /**
     * Every success code expects the message object to be a JSON string. If parsing it or the
     * handler that follows throws, control goes to the catch block below.
     */
    public void handleMessage(Message p_message) {
        try {
            switch(p_message.what) {
                case HANDLERJOB_INIT:
                    setResultOfInit(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_INIT:
                    showDlgOfHttpError((String)p_message.obj, true);
                    break;
                case HANDLERJOB_TIMER:
                    setResultOfTimer(new JSONObject((String) p_message.obj));
                    break;
                // Polling failures are dropped without a message, and the next timer tick simply
                // tries again.
                case HANDLERJOB_ERROR_TIMER:
                    break;
                case HANDLERJOB_END_PREV:
                    setResultOfEndPrev(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_END_PREV:
                    showDlgOfHttpError((String)p_message.obj, false);
                    break;
                case HANDLERJOB_END_POST:
                    setResultOfEndPost(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_END_POST:
                    showDlgOfHttpError((String)p_message.obj, false);
                    break;
                case HANDLERJOB_END_AFTER:
                    setResultOfEndAfter(new JSONObject((String)p_message.obj));
                    break;
                case HANDLERJOB_ERROR_END_AFTER:
                    showDlgOfHttpError((String) p_message.obj, false);
                    break;
                case HANDLERJOB_RESEND:
                    setResultOfReSend(new JSONObject((String)p_message.obj));
                    break;
                case HANDLERJOB_ERROR_RESEND:
                    showDlgOfHttpError((String)p_message.obj, false);
                    break;
            }
        }
        catch(Exception exception) {
            // A timer-reply failure is swallowed quietly. A failed init reply opens the finishing
            // dialog, because the flag is true only when what equals HANDLERJOB_INIT. Every other
            // failure shows a plain alert and leaves the activity open.
            exception.printStackTrace();
            if(p_message.what != HANDLERJOB_TIMER) {
                showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), p_message.what == HANDLERJOB_INIT);
            }
        }
    }

    /**
     * setInit must run before setIntentData, because setIntentData overwrites the defaults it
     * sets. setUIControl creates progressDialog, which requestInit in the following onResume
     * depends on.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ing_scale);

        setInit();
        setIntentData();
        setUIControl();
    }

    protected void onResume() {
        super.onResume();

        // Any resume before a successful init requests the list again. Later resumes only restart
        // the polling that onStop cancelled.
        if(!flagInit) {
            try {
                // set data
                requestInit();
            }
            catch(JSONException jsone) {
                jsone.printStackTrace();
            }
        }
        else {
            startTimer();
        }
    }

    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);

        // Request code 6 belongs to showStartNextStepActivity. Only the request code is checked,
        // so this activity finishes with RESULT_OK whatever the next step returned.
        if(p_requestCode == 6) {
            // 다음 단계 Activity
            setResult(RESULT_OK);
            finish();
        }
        else if(p_requestCode == 21) {
            // 명단보기 Activity
            try {
                // re request
                requestTimer();
            }
            catch(JSONException jsone) {
                jsone.printStackTrace();
            }
        }
    }



    protected void onStop() {
        super.onStop();

        // The field is cleared after cancel so that startTimer, called from onResume, skips its
        // own cancel and builds a fresh Timer.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }



    /**
     * Sets the defaults that the intent extras may override, and creates the handler and the
     * counting-view list before any view is drawn.
     */
    private void setInit() {
        tsNo 					= 0;
        scaleType               = 0;

        flagInit                = false;

        handler  				= new WeakReferenceHandler(this);
        arrCountingView         = new ArrayList<TextView>();
    }


    private void setIntentData() {
        // A scaleType of 1 or 2 replaces the title text, while 0 or any other value keeps the
        // layout's title. The value is stored either way, and a value outside 0 to 2 makes the end
        // button send nothing.
        if(getIntent().hasExtra("scaleType")) {
            int tmp_scaleType = getIntent().getExtras().getInt("scaleType");
            TextView tmp_textTitle = (TextView)findViewById(R.id.activity_ingScale_title);

            if(tmp_scaleType == 1) {
                tmp_textTitle.setText(getResources().getString(R.string.title_ing_post_scale));
            }
            else if(tmp_scaleType == 2) {
                tmp_textTitle.setText(getResources().getString(R.string.title_ing_after_scale));
            }

            this.scaleType = tmp_scaleType;
        }

        // Without this extra, tsNo stays 0 and that 0 is what every request sends.
        if(getIntent().hasExtra("tsNo")) {
            this.tsNo = getIntent().getExtras().getInt("tsNo");
        }

    }

    private void setUIControl() {
        // progressdialog
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        // linearlayout
        linearLayoutScale = (LinearLayout)findViewById(R.id.activity_ingScale_linearLayout_scaleList);

        // imagebutton
        ImageButton tmp_btnManageTimes = (ImageButton)findViewById(R.id.btnManageTimes);
        tmp_btnManageTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                startManageTimesActivity();
            }
        });

        // button
        Button tmp_btnProgramInfo = (Button)findViewById(R.id.btnProgramInfo);
        tmp_btnProgramInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                // The program-info page gets tsNo as its only parameter. Because it is started
                // without a result, returning from it never reaches onActivityResult.
                Intent tmp_intent = new Intent(Activity_IngScale.this, Activity_WebviewPost.class);
                tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                tmp_intent.putExtra("title", "프로그램 정보보기");
                tmp_intent.putExtra("url", "/shower/webview/program_info.php");
                tmp_intent.putExtra("param", "tsNo=" + tsNo);

                startActivity(tmp_intent);
            }
        });

        Button tmp_btnResend = (Button)findViewById(R.id.activity_ingScale_btnReSend);
        tmp_btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and filled afterwards. The resend request goes out
                // only when the dialog reports it was not cancelled when it is dismissed.
                CustomDialog tmp_dlg = new CustomDialog(Activity_IngScale.this);
                tmp_dlg.show();
                tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);

                tmp_dlg.CF_setTextContent("아직 스케일을 하지 않은 회원들에게 다시 요청 메시지를 보내시겠습니까?");
                tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_yes), getResources().getString(R.string.btn_no));
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(!((CustomDialog)dialogInterface).CF_getCanceled()) {
                            try {
                                // request resend
                                requestResend();
                            }
                            catch(JSONException jsone) {
                                jsone.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        Button tmp_btnEnd = (Button)findViewById(R.id.activity_ingScale_btnEnd);
        tmp_btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This text is the starting value, so a scaleType outside 0 to 2 still gets the
                // previous-scale message even though no end request follows.
                String tmp_dlgMsg = getResources().getString(R.string.dlg_end_prev_scale);

                if(scaleType == 0) {
                    tmp_dlgMsg = getResources().getString(R.string.dlg_end_prev_scale);
                }
                else if(scaleType == 1) {
                    tmp_dlgMsg = getResources().getString(R.string.dlg_end_post_scale);
                }
                else if(scaleType == 2) {
                    tmp_dlgMsg = getResources().getString(R.string.dlg_end_manage_post_scale);
                }

                CustomDialog tmp_dlg = new CustomDialog(Activity_IngScale.this);
                tmp_dlg.show();
                tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);

                tmp_dlg.CF_setTextContent(tmp_dlgMsg);
                tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_end), getResources().getString(R.string.btn_cancel));
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only a dismissal that was not a cancel sends a request. The scaleType
                        // branch chooses both the endpoint and the job pair, so the reply reaches
                        // the matching setResultOfEnd method.
                        if(!((CustomDialog)dialog).CF_getCanceled()) {
                            try {
                                if(scaleType == 0) {
                                    // 사전 종료
                                    requestEndScale(subUrl_endPrev, HANDLERJOB_END_PREV, HANDLERJOB_ERROR_END_PREV);
                                }
                                else if(scaleType == 1) {
                                    // 후평가 종료
                                    requestEndScale(subUrl_endPost, HANDLERJOB_END_POST, HANDLERJOB_ERROR_END_POST);
                                }
                                else if(scaleType == 2) {
                                    // 후평가관리 종료
                                    requestEndScale(subUrl_endAfter, HANDLERJOB_END_AFTER, HANDLERJOB_ERROR_END_AFTER);
                                }
                            }
                            catch(JSONException jsone) {
                                jsone.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }



    /**
     * Started without a result, so returning from this screen neither polls at once nor finishes
     * this activity. Polling resumes through onResume instead.
     */
    private void startManageTimesActivity() {
        Intent tmp_intent = new Intent(this, Activity_ManageTimes.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        tmp_intent.putExtra("tsNo", this.tsNo);

        startActivity(tmp_intent);
    }



    /**
     * Rebuilds the whole list: it clears the views, the code array and the counting views so a
     * second call adds no duplicates. Items are separated by 1dp grey lines, and the guide text
     * follows the last item. For example, three items give item, line, item, line, item, guide. An
     * empty array leaves the area blank, with no guide text either.
     */
    private void drawScaleList(JSONArray p_jsonArray) throws JSONException {
        linearLayoutScale.removeAllViews();
        jsonArrScaleCode = new JSONArray();
        arrCountingView.clear();

        for(int i=0; i<p_jsonArray.length(); i++) {
            drawScaleList(p_jsonArray.getJSONObject(i));

            if(i < (p_jsonArray.length()-1)) {
                // line
                View tmp_lineView = new View(this);
                tmp_lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        CommonFunction.CF_convertDipToPixel(getApplicationContext(), 1)));
                tmp_lineView.setBackgroundColor(Color.rgb(218, 218, 218));

                linearLayoutScale.addView(tmp_lineView);
            }
            else {
                // message
                TextView tmp_textView = new TextView(this);
                tmp_textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                tmp_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tmp_textView.setTextColor(Color.rgb(170, 170, 170));
                tmp_textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

                tmp_textView.setText(getResources().getString(R.string.guide_ing_scale));

                linearLayoutScale.addView(tmp_textView);
            }
        }
    }


    /**
     * getString and getInt throw JSONException when code, name, cntAll or cntOk is missing.
     * handleMessage catches that, and during init it shows the finishing dialog. The code is added
     * to jsonArrScaleCode before any view is built, so the array order matches the drawing order.
     */
    private void drawScaleList(JSONObject p_jsonObject) throws JSONException {
        final String tmp_code  = p_jsonObject.getString("code");
        final String tmp_name  = p_jsonObject.getString("name");
        final int tmp_cntAll   = p_jsonObject.getInt("cntAll");
        final int tmp_cntOk    = p_jsonObject.getInt("cntOk");

        // add code
        jsonArrScaleCode.put(tmp_code);

        LinearLayout tmp_linearLayout       = new LinearLayout(this);
        tmp_linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_linearLayout.setPadding(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15));
        tmp_linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tmp_textName = new TextView(this);
        tmp_textName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_textName.setTextColor(Color.rgb(33, 33, 33));
        tmp_textName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tmp_textName.setText(tmp_name);
        tmp_textName.setPadding(0, 0, 0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10));

        LinearLayout.LayoutParams tmp_lpScale = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpScale.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout tmp_linearLayoutScale = new LinearLayout(this);
        tmp_linearLayoutScale.setLayoutParams(tmp_lpScale);
        tmp_linearLayoutScale.setOrientation(LinearLayout.HORIZONTAL);

        // Both circles are square, with a side of 30% of the screen width. On a 1080-pixel-wide
        // screen, for example, that is (int)(1080 * 0.3) = 324 px.
        int tmp_size = (int)(getResources().getDisplayMetrics().widthPixels * 0.3);

        // Inside each vertical circle, the label and the empty spacer have height 0 and weight 1,
        // so they split the leftover height equally. This keeps the count text that sits between
        // them near the middle.
        LinearLayout.LayoutParams tmp_lpLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        tmp_lpLabel.weight = 1;

        LinearLayout.LayoutParams tmp_lpEmpty = new LinearLayout.LayoutParams(1, 0);
        tmp_lpEmpty.weight = 1;

        LinearLayout tmp_linearLayoutCurrentCount = new LinearLayout(this);
        tmp_linearLayoutCurrentCount.setOrientation(LinearLayout.VERTICAL);
        // The grey circle shows cntAll. Both circles open the same member screen, reading the code
        // and name back from their keyed tags.
        tmp_linearLayoutCurrentCount.setLayoutParams(new LinearLayout.LayoutParams(tmp_size, tmp_size));
        tmp_linearLayoutCurrentCount.setBackgroundResource(R.drawable.oval_grey);
        tmp_linearLayoutCurrentCount.setClickable(true);
        tmp_linearLayoutCurrentCount.setTag(R.string.tag_code, tmp_code);
        tmp_linearLayoutCurrentCount.setTag(R.string.tag_name, tmp_name);
        tmp_linearLayoutCurrentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 검사 진행 명단보기
                showScaleMemberActivity((String) v.getTag(R.string.tag_code), (String) v.getTag(R.string.tag_name));
            }
        });

        TextView tmp_textCurrentCount = new TextView(this);
        tmp_textCurrentCount.setTextColor(Color.WHITE);
        tmp_textCurrentCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        tmp_textCurrentCount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The total count is set only here; polling never changes it, so it refreshes only when
        // the list is drawn again.
        tmp_textCurrentCount.setText(tmp_cntAll+"");
        tmp_textCurrentCount.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tmp_textCurrentLabel = new TextView(this);
        tmp_textCurrentLabel.setTextColor(Color.WHITE);
        tmp_textCurrentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tmp_textCurrentLabel.setLayoutParams(tmp_lpLabel);
        tmp_textCurrentLabel.setText(getResources().getString(R.string.label_all));
        tmp_textCurrentLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tmp_textCurrentLabel.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 5), 0, 0);

        View tmp_emptyCurrent = new View(this);
        tmp_emptyCurrent.setLayoutParams(tmp_lpEmpty);

        tmp_linearLayoutCurrentCount.addView(tmp_textCurrentLabel);
        tmp_linearLayoutCurrentCount.addView(tmp_textCurrentCount);
        tmp_linearLayoutCurrentCount.addView(tmp_emptyCurrent);


        // complete count
        LinearLayout tmp_linearLayoutCompleteCount = new LinearLayout(this);
        tmp_linearLayoutCompleteCount.setOrientation(LinearLayout.VERTICAL);
        tmp_linearLayoutCompleteCount.setLayoutParams(new LinearLayout.LayoutParams(tmp_size, tmp_size));
        tmp_linearLayoutCompleteCount.setBackgroundResource(R.drawable.oval_blue);
        tmp_linearLayoutCompleteCount.setClickable(true);
        tmp_linearLayoutCompleteCount.setTag(R.string.tag_code, tmp_code);
        tmp_linearLayoutCompleteCount.setTag(R.string.tag_name, tmp_name);
        tmp_linearLayoutCompleteCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 검사완료 명단보기
                showScaleMemberActivity((String)v.getTag(R.string.tag_code), (String)v.getTag(R.string.tag_name));
            }
        });

        TextView tmp_textCompleteCount = new TextView(this);
        tmp_textCompleteCount.setTextColor(Color.WHITE);
        tmp_textCompleteCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        tmp_textCompleteCount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_textCompleteCount.setText(tmp_cntOk+"");
        // This plain tag, separate from the keyed tags on the circle, is the value updateCount
        // compares against scaleCode.
        tmp_textCompleteCount.setTag(tmp_code);
        tmp_textCompleteCount.setGravity(Gravity.CENTER_HORIZONTAL);

        arrCountingView.add(tmp_textCompleteCount);

        TextView tmp_textCompleteLabel = new TextView(this);
        tmp_textCompleteLabel.setTextColor(Color.WHITE);
        tmp_textCompleteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tmp_textCompleteLabel.setLayoutParams(tmp_lpLabel);
        tmp_textCompleteLabel.setText(getResources().getString(R.string.label_complete));
        tmp_textCompleteLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tmp_textCompleteLabel.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 5), 0, 0);

        View tmp_emptyComplete = new View(this);
        tmp_emptyComplete.setLayoutParams(tmp_lpEmpty);

        tmp_linearLayoutCompleteCount.addView(tmp_textCompleteLabel);
        tmp_linearLayoutCompleteCount.addView(tmp_textCompleteCount);
        tmp_linearLayoutCompleteCount.addView(tmp_emptyComplete);


        View tmp_emptySplitView = new View(this);
        // A 15dp by 1px spacer that keeps the two circles apart inside the centered horizontal
        // row.
        tmp_emptySplitView.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15), 1));

        tmp_linearLayoutScale.addView(tmp_linearLayoutCurrentCount);
        tmp_linearLayoutScale.addView(tmp_emptySplitView);
        tmp_linearLayoutScale.addView(tmp_linearLayoutCompleteCount);

        // parent
        tmp_linearLayout.addView(tmp_textName);
        tmp_linearLayout.addView(tmp_linearLayoutScale);

        linearLayoutScale.addView(tmp_linearLayout);
    }





    /**
     * For each polled entry, finds the first counting view whose tag equals its scaleCode and sets
     * its text to cntOk. Codes that match no drawn view are skipped. For example, data
     * [{"scaleCode":"A","cntOk":3}] sets the view tagged "A" to "3". Each entry scans the views in
     * order, so the cost is entries times views.
     */
    private void updateCount(JSONArray p_jsonArray) throws JSONException {
        for(int i=0; i<p_jsonArray.length(); i++) {
            final JSONObject tmp_jsonData = p_jsonArray.getJSONObject(i);
            final String tmp_code = tmp_jsonData.getString("scaleCode");
            final int tmp_count   = tmp_jsonData.getInt("cntOk");

            for(int k=0; k<arrCountingView.size(); k++) {
                final String tmp_tag = (String)arrCountingView.get(k).getTag();

                if(tmp_tag.equals(tmp_code)) {
                    arrCountingView.get(k).setText(""+tmp_count);
                    break;
                }
            }
        }

    }



    /**
     * Started with request code 21, so onActivityResult polls once as soon as the member screen
     * returns.
     */
    private void showScaleMemberActivity(String p_scaleCode, String p_scaleName) {
        Intent tmp_intent = new Intent(this, Activity_ScaleMember.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        tmp_intent.putExtra("tsNo", this.tsNo);
        tmp_intent.putExtra("scaleType", this.scaleType);
        tmp_intent.putExtra("scaleCode", p_scaleCode);
        tmp_intent.putExtra("scaleName", p_scaleName);

        startActivityForResult(tmp_intent, 21);
    }


    /**
     * The callers pass these flags: ending the previous scale gives (true, false, false, false),
     * ending the post scale gives (false, true, false, true), and ending the after scale gives
     * (false, true, false, false). currTimes is always 0 and flagAfterScale is always false.
     * Request code 6 makes this activity finish with RESULT_OK when the next step returns.
     */
    private void showStartNextStepActivity(boolean p_flagNext, boolean p_flagEnd, boolean p_flagPostScale, boolean p_flagAfter) {
        Intent tmp_intent = new Intent(this, Activity_NextStep.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        tmp_intent.putExtra("tsNo", this.tsNo);
        tmp_intent.putExtra("currTimes", 0);
        tmp_intent.putExtra("flagNext", p_flagNext);
        tmp_intent.putExtra("scaleType", this.scaleType);
        tmp_intent.putExtra("flagEnd", p_flagEnd);
        tmp_intent.putExtra("flagPostScale", p_flagPostScale);
        tmp_intent.putExtra("flagAfter", p_flagAfter);
        tmp_intent.putExtra("flagAfterScale", false);

        startActivityForResult(tmp_intent, 6);
    }





    private void startTimer() {
        TimerTask tmp_timer = new TimerTask() {
            @Override
            public void run() {
                // java.util.Timer runs this task on its own background thread, not the main
                // thread, so each poll request is started from that thread.
                try {
                    requestTimer();
                }
                catch (JSONException jsone) {
                    jsone.printStackTrace();
                }
            }
        };

        // 5초간의 타이머 생성
        if(timer != null) {
            // Cancelling any earlier timer first keeps just one polling timer alive when onResume
            // and setResultOfInit both call this method.
            timer.cancel();
        }
        this.timer = new Timer();
        // The first poll comes 5000 ms after scheduling and then every 5000 ms, until onStop or a
        // later call here cancels it.
        timer.schedule(tmp_timer, 5000, 5000);
    }




    /**
     * The body is "&data=" followed by the URL-encoded JSON of scaleType, memberNo and tsNo. UTF-8
     * is always supported in Java, so the catch below does not run in practice.
     */
    private void requestResend() throws JSONException {
        progressDialog.show();

        String tmp_url = "https://app-server.example/z_app" + subUrl_reSend;
        JSONObject tmp_jsonData = new JSONObject();

        tmp_jsonData.put("scaleType", this.scaleType);
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", this.tsNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        }
        catch(UnsupportedEncodingException usee) {
            usee.printStackTrace();
        }

        // The reply goes to setResultOfReSend, and a transport failure goes to a plain error alert
        // that leaves the activity open.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_RESEND, HANDLERJOB_ERROR_RESEND);
    }


    /**
     * If flagOk is false and all three error keys are present, errorMsg is shown. If flagOk is
     * false and a key is missing, nothing is shown, and the progress dialog is still dismissed.
     */
    private void setResultOfReSend(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk) {
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum  = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            }
            else {
                if(p_jsonObject.has("data")) {
                    JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
                    // response success. parse data

                    JSONArray tmp_jsonArrYes = tmp_jsonData.getJSONArray("arr_pushYes");
                    // An empty arr_pushYes shows nothing. Otherwise the message gives the count
                    // and then the entries joined by ", " inside parentheses. For example,
                    // ["a","b"] gives the count 2 and then "a, b" in the parentheses.
                    if(tmp_jsonArrYes.length() > 0) {
                        String tmp_msg = tmp_jsonArrYes.length() + "명 회원에게 스케일 재요청 메시지를 전송했습니다.";
                        tmp_msg += "\n";

                        tmp_msg += "( 요청한 회원 : ";
                        for(int i=0; i<tmp_jsonArrYes.length(); i++) {
                            tmp_msg += tmp_jsonArrYes.get(i);

                            if(i<tmp_jsonArrYes.length()-1) {
                                tmp_msg += ", ";
                            }
                        }
                        tmp_msg += ")";

                        CommonFunction.CF_showCustomAlertDialog(this, tmp_msg, getResources().getString(R.string.btn_ok));
                    }
                }
            }
        }
    }


    // end prev / post / after scale
    private void requestEndScale(String p_subUrl, int p_handlerP, int p_handlerF) throws JSONException {
        // This one method serves all three end actions. The caller passes the sub-path and the job
        // pair, so the reply is routed to the matching result handler. The body carries companyNo,
        // memberNo and tsNo.
        progressDialog.show();

        String tmp_url = "https://app-server.example/z_app" + p_subUrl;
        JSONObject tmp_jsonData = new JSONObject();

        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", this.tsNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        }
        catch(UnsupportedEncodingException usee) {
            usee.printStackTrace();
        }

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, p_handlerP, p_handlerF);
    }


    /**
     * On success with a data key, opens the next step with flagNext true. A reply without flagOk
     * or without data only dismisses the progress dialog.
     */
    private void setResultOfEndPrev(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk) {
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum  = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            }
            else {
                if(p_jsonObject.has("data")) {
                    // response success
                    showStartNextStepActivity(true, false, false, false);
                }
            }
        }
    }


    // end post
    private void setResultOfEndPost(JSONObject p_jsonObject) throws JSONException {
        // Ending the post scale opens the next step with flagEnd and flagAfter set. Error handling
        // is the same as in setResultOfEndPrev: errorMsg is shown only when all three error keys
        // are present.
        progressDialog.dismiss();

        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk) {
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum  = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            }
            else {
                if(p_jsonObject.has("data")) {
                    // response success
                    showStartNextStepActivity(false, true, false, true);
                }
            }
        }
    }


    /**
     * Ending the after scale opens the next step with only flagEnd set. When that screen returns,
     * onActivityResult finishes this activity.
     */
    private void setResultOfEndAfter(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk) {
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum  = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            }
            else {
                if(p_jsonObject.has("data")) {
                    // response success
                    showStartNextStepActivity(false, true, false, false);
                }
            }
        }
    }








    private void requestTimer() throws JSONException {
        // This runs both from the timer thread and from onActivityResult on the main thread. It
        // shows no progress dialog, so background polling never blocks the screen.
        String tmp_url = "https://app-server.example/z_app" + this.subUrl_timer;
        JSONObject tmp_jsonData = new JSONObject();

        tmp_jsonData.put("tsNo", this.tsNo);
        tmp_jsonData.put("scaleType", this.scaleType);
        // Sends the codes drawn by the last drawScaleList, so the server answers only for the
        // scales that are on screen.
        tmp_jsonData.put("arr_scaleCode", jsonArrScaleCode);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        }
        catch(UnsupportedEncodingException usee) {
            usee.printStackTrace();
        }

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_TIMER, HANDLERJOB_ERROR_TIMER);
    }


    /**
     * Here data is an array, unlike the object in the init reply. A failed poll dismisses any
     * progress dialog still showing, for example one left by another request, and shows no
     * message.
     */
    private void setResultOfTimer(JSONObject p_jsonObject) throws JSONException {
        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum  = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    // no message
                }
            }
            else {
                if(p_jsonObject.has("data")) {
                    // response success. parse data
                    updateCount(p_jsonObject.getJSONArray("data"));
                }
            }
        }
    }


    /**
     * The body carries companyNo, memberNo, tsNo and scaleType. The reply is routed to
     * setResultOfInit, and a transport failure goes to the finishing error dialog.
     */
    private void requestInit() throws JSONException {
        progressDialog.show();

        String tmp_url = "https://app-server.example/z_app" + this.subUrl_init;
        JSONObject tmp_jsonData = new JSONObject();

        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", this.tsNo);
        tmp_jsonData.put("scaleType", this.scaleType);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        }
        catch(UnsupportedEncodingException usee) {
            usee.printStackTrace();
        }

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_INIT, HANDLERJOB_ERROR_INIT);
    }


    /**
     * If flagOk is false and the error keys are present, the finishing dialog is shown. flagInit
     * is set before the list is drawn, so if drawScaleList throws, the flag stays true, polling
     * does not start, and handleMessage shows the finishing dialog.
     */
    private void setResultOfInit(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        if(p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk) {
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum  = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            }
            else {
                if(p_jsonObject.has("data")) {
                    flagInit = true;

                    JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
                    // response success. parse data
                    drawScaleList(tmp_jsonData.getJSONArray("list_scale"));

                    // Polling starts only after drawScaleList has filled jsonArrScaleCode, so the
                    // first poll already has the codes to send.
                    startTimer();
                }
            }
        }
    }










    /**
     * The progress dialog is dismissed first in both paths. With p_flagFinish, a single-button
     * dialog is shown with back key mode NOTUSE, and dismissing it ends the activity with
     * RESULT_CANCELED. Without the flag, a plain alert is shown and the activity stays open.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(p_flagFinish) {
            CustomDialog tmp_dialog = new CustomDialog(this);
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
        }
        else {
            CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
        }
    }
}
