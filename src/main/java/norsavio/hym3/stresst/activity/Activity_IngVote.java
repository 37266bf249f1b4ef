/*
 * Runs the screen for a vote in progress: it fetches the vote's details once, builds one row per
 * answer plus two counter circles, then polls the server every five seconds and updates the counts
 * in place. Each request is sent by HttpConnection.getHttpData with a pair of message codes, and
 * the replies come back through handleMessage, which routes them to setResultOfInit,
 * setResultOfTimer or setResultOfEnd. The parallel arrAnswer lists and arrCntTextView are filled
 * together when the rows are built, and the timer updates later find their row through them. The
 * timer is started after the first load and on each resume, and it is cancelled in onStop. Ending
 * the vote opens the result screen, and when that screen returns this activity finishes with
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
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_IngVote extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
    /**
     * Identifier sent with every request and passed to each child screen; it stays 0 unless the
     * launching intent supplies "tsNo".
     */
    private int tsNo;
    /**
     * Round number from the intent, sent with each request and shown as the prefix of the title.
     */
    private int currTimes;

    private ProgressDialog progressDialog;

    /**
     * Only after this becomes true does onResume restart polling instead of requesting the initial
     * data again.
     */
    private boolean flagHasInfo; // 정보를 가져왔는지 여부

    /**
     * Cancelled and set to null in onStop; startTimer always creates a fresh one, because a
     * cancelled Timer cannot be scheduled again.
     */
    private Timer timer;
    private FileCache fileCache;

    /**
     * The five arrAnswer lists and arrCntTextView are parallel: index k in each describes the same
     * answer row, and each row's view tag holds that k.
     */
    private ArrayList<Integer> arrAnswerNo;
    private ArrayList<Integer> arrAnswerCnt;
    private ArrayList<String> arrAnswerName;
    private ArrayList<String> arrAnswerId;
    private ArrayList<String> arrAnswerText;
    /**
     * The vote-count label of each row, kept so that a timer update can rewrite the text without
     * rebuilding the row.
     */
    private ArrayList<TextView> arrCntTextView;

    private TextView textViewCntAll;
    private TextView textViewCntOk;

    /**
     * Relative paths, each appended to the server base in requestInit, requestTimer and
     * requestEnd.
     */
    private final String subUrl_init = "/shower/get_voteProcDetail_v2.php";
    private final String subUrl_timer = "/shower/get_voteNumOk.php";
    private final String subUrl_end = "/shower/end_vote.php";
    /**
     * Codes come in success/error pairs per request; handleMessage has no case for
     * HANDLERJOB_ERROR_TIMER, so a failed poll shows nothing.
     */
    private final int HANDLERJOB_INIT = 0;
    private final int HANDLERJOB_ERROR_INIT = 1;
    private final int HANDLERJOB_TIMER = 2;
    private final int HANDLERJOB_ERROR_TIMER = 3;
    private final int HANDLERJOB_END = 4;
    private final int HANDLERJOB_ERROR_END = 5;

    /**
     * Created in setInit and passed to every request so that replies come back to handleMessage.
     */
    private WeakReferenceHandler handler;

    @Override
    public void handleMessage(Message p_message) {
        // The obj of every message is read as the raw response string; the success codes parse it
        // as JSON before handing it on.
        try {
            // An init error finishes the screen once the dialog is dismissed, because the vote
            // cannot be shown without its data; an end error only shows an alert, so the user can
            // try again.
            switch (p_message.what) {
                case HANDLERJOB_INIT:
                    setResultOfInit(new JSONObject((String)p_message.obj));
                    break;
                case HANDLERJOB_TIMER:
                    setResultOfTimer(new JSONObject(((String)p_message.obj)));
                    break;
                case HANDLERJOB_END:
                    setResultOfEnd(new JSONObject(((String)p_message.obj)));
                    break;
                case HANDLERJOB_ERROR_INIT:
                    showDlgOfHttpError((String)p_message.obj, true);
                    break;
                case HANDLERJOB_ERROR_END:
                    showDlgOfHttpError((String)p_message.obj, false);
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A malformed or incomplete reply lands here. A bad timer reply is dropped quietly,
            // since another poll follows in five seconds; a bad init reply closes the screen, and
            // a bad end reply shows a generic alert.
            if (p_message.what != HANDLERJOB_TIMER) {
                showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), p_message.what == HANDLERJOB_INIT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        setContentView(R.layout.activity_ing_vote);

        // The image cache named "hym_imagecache" is created with size 2048000 only when it is not
        // already registered, so later launches reuse the existing cache; FileCacheTask reads from
        // it.
        FileCacheFactory.CP_initialize(this);

        if (!FileCacheFactory.CP_getInstance().CP_getFlaghasCacheName("hym_imagecache")) {
            FileCacheFactory.CP_getInstance().CP_create("hym_imagecache", 2048000);
        }
        fileCache = FileCacheFactory.CP_getInstance().CP_get("hym_imagecache");

        // Order matters: setInit sets the defaults that setIntentData then overwrites, and
        // setUIControl creates progressDialog before onResume calls requestInit, which shows it.
        setInit();
        setIntentData();
        setUIControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume (or any resume before a successful load) asks for the full data;
        // requestInit starts the timer itself once the data arrives. Later resumes only restart
        // the polling that onStop cancelled.
        if (flagHasInfo == false) {
            try {
                requestInit();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            startTimer();
        }
    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        // Request code 11 comes from startVoteResultActivity: whatever the result code, this
        // screen reports RESULT_OK to its caller and closes.
        if (p_requestCode == 11) {
            setResult(RESULT_OK);
            finish();
        }
        else if (p_requestCode == 22) {
            try {
                requestTimer();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the background polling while the screen is not visible; the null lets startTimer
        // and a second onStop tell that no timer is running.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setInit() {
        tsNo = 0;
        currTimes = 0;
        flagHasInfo = false;
        arrAnswerNo = new ArrayList<Integer>();
        arrAnswerCnt = new ArrayList<Integer>();
        arrAnswerName = new ArrayList<String>();
        arrAnswerId = new ArrayList<String>();
        arrAnswerText = new ArrayList<String>();
        arrCntTextView = new ArrayList<TextView>();
        // The handler's message dispatch calls back into handleMessage on this activity.
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData() {
        if (getIntent() != null) {
            // Each extra is read only when present, so a missing "tsNo" or "currTimes" keeps the 0
            // set by setInit, and a missing "currTimes" leaves the layout's own title.
            if (getIntent().hasExtra("tsNo")) {
                tsNo = getIntent().getExtras().getInt("tsNo");
            }
            if (getIntent().hasExtra("currTimes")) {
                currTimes = getIntent().getExtras().getInt("currTimes");

                TextView tmp_textTitle = (TextView) findViewById(R.id.activity_ingVote_title);
                // The round number is prefixed to the title text; for currTimes 3 the title starts
                // with "3" followed by the title_ing_vote string.
                tmp_textTitle.setText(currTimes + getResources().getString(R.string.title_ing_vote));
            }
        }
    }

    private void setUIControl() {
        // It cannot be cancelled, so it stays up until a result handler or showDlgOfHttpError
        // dismisses it; this stops repeated taps while a request is pending.
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        setCountingUI();

        ImageButton tmp_btnManageTimes = (ImageButton) findViewById(R.id.btnManageTimes); // 투표 관리 버튼
        tmp_btnManageTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                startManageTimesActivity();
            }
        });

        Button tmp_btnEnd = (Button) findViewById(R.id.activity_ingVote_btnEnd); // 종료버튼 설정
        tmp_btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 종료버튼 클릭시 다이얼로그 생성
                final CustomDialog tmp_dlg = new CustomDialog(Activity_IngVote.this);
                tmp_dlg.show();
                tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED); // 뒤로가기 연산처리옵션설정
                tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_end_vote)); // 텍스트 설정
                tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_end), getResources().getString(R.string.btn_cancel)); // 버튼 옵션설정
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() { // 다이얼로그가 dismiss 되었을 때에 대한 콜백함수 정의
                    public void onDismiss(DialogInterface p_dialog) {
                        // Only a confirmed dialog (not cancelled by the second button or by back)
                        // sends the end request; the result screen opens later from
                        // setResultOfEnd.
                        if (((CustomDialog) p_dialog).CF_getCanceled() == false) {
                            // 다이얼로그 종료확인시 투표 종료 및 결과 선택 인터페이스화면으로 이동
                            try {
                                requestEnd();
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        Button tmp_btnProgramInfo = (Button) findViewById(R.id.btnProgramInfo); // 프로그램 정보보기
        tmp_btnProgramInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                Intent tmp_intent = new Intent(Activity_IngVote.this, Activity_WebviewPost.class);
                tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tmp_intent.putExtra("title", "프로그램 정보보기");
                tmp_intent.putExtra("url", "/shower/webview/program_info.php");
                // The web view screen receives the path and the form parameters separately; here
                // the parameters are "tsNo=" plus the number, for example "tsNo=7".
                tmp_intent.putExtra("param", "tsNo=" + tsNo);
                startActivity(tmp_intent);
            }
        });
        Button tmp_btnSituation = (Button) findViewById(R.id.btnSeeSituation); // 상황보기
        tmp_btnSituation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_view) {
                Intent tmp_intent = new Intent(Activity_IngVote.this, Activity_WebviewPost.class);
                tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tmp_intent.putExtra("title", "상황보기");
                tmp_intent.putExtra("url", "/shower/webview/situation_info.php");
                // This view also needs the round, for example "tsNo=7&numTimes=2".
                tmp_intent.putExtra("param", "tsNo=" + tsNo + "&numTimes=" + currTimes);
                startActivity(tmp_intent);
            }
        });
    }

    /**
     * Builds two equal circles side by side, showing the total count and the count of completed
     * answers, and adds them to the counting frame from the layout.
     */
    private void setCountingUI() {
        FrameLayout.LayoutParams tmp_lpScale = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpScale.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout tmp_linearLayoutScale = new LinearLayout(this);
        tmp_linearLayoutScale.setLayoutParams(tmp_lpScale);
        tmp_linearLayoutScale.setOrientation(LinearLayout.HORIZONTAL);

        DisplayMetrics tmp_dm = getResources().getDisplayMetrics();
        // Each circle is a square of 30% of the screen width; on a 1080-pixel-wide screen that is
        // (int)(1080 * 0.3) = 324 pixels per side.
        int tmp_size = (int)(tmp_dm.widthPixels * 0.3); // 저울 사이즈

        // The label and the empty view both get height 0 with weight 1, so they split the space
        // the count text leaves free equally, which keeps the number centred vertically between
        // them. Both circles share these two param objects.
        LinearLayout.LayoutParams tmp_lpLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        tmp_lpLabel.weight = 1.0f;
        LinearLayout.LayoutParams tmp_lpEmpty = new LinearLayout.LayoutParams(1, 0);
        tmp_lpEmpty.weight = 1.0f;

        LinearLayout tmp_linearLayoutCurrentCount = new LinearLayout(this); // 전체인원 레이아웃 생성
        tmp_linearLayoutCurrentCount.setOrientation(LinearLayout.VERTICAL);
        tmp_linearLayoutCurrentCount.setLayoutParams(new LinearLayout.LayoutParams(tmp_size, tmp_size));
        tmp_linearLayoutCurrentCount.setBackgroundResource(R.drawable.oval_grey);
        tmp_linearLayoutCurrentCount.setClickable(true);
        tmp_linearLayoutCurrentCount.setOnClickListener(new View.OnClickListener() { // 클릭시 투표 인원 화면으로 이동
            @Override
            public void onClick(View p_view) {
                showVoteIngMemberActivity();
            }
        });

        // The count text views are kept in fields because setInitData fills both and each timer
        // update rewrites textViewCntOk.
        textViewCntAll = new TextView(this);
        textViewCntAll.setTextColor(Color.WHITE);
        textViewCntAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        textViewCntAll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textViewCntAll.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tmp_textCurrentLabel = new TextView(this);
        tmp_textCurrentLabel.setTextColor(Color.WHITE);
        tmp_textCurrentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tmp_textCurrentLabel.setLayoutParams(tmp_lpLabel);
        tmp_textCurrentLabel.setText(getResources().getString(R.string.label_all));
        tmp_textCurrentLabel.setGravity(Gravity.CENTER);
        tmp_textCurrentLabel.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 5.0f), 0, 0);

        View tmp_emptyCurrent = new View(this);
        tmp_emptyCurrent.setLayoutParams(tmp_lpEmpty);

        tmp_linearLayoutCurrentCount.addView(tmp_textCurrentLabel);
        tmp_linearLayoutCurrentCount.addView(textViewCntAll);
        tmp_linearLayoutCurrentCount.addView(tmp_emptyCurrent);

        LinearLayout tmp_linearLayoutCompleteCount = new LinearLayout(this); // 응답인원 레이아웃 생성
        tmp_linearLayoutCompleteCount.setOrientation(LinearLayout.VERTICAL);
        tmp_linearLayoutCompleteCount.setLayoutParams(new LinearLayout.LayoutParams(tmp_size, tmp_size));
        tmp_linearLayoutCompleteCount.setBackgroundResource(R.drawable.oval_blue);
        tmp_linearLayoutCompleteCount.setClickable(true);
        tmp_linearLayoutCompleteCount.setOnClickListener(new View.OnClickListener() { // 클릭시 투표 인원 화면으로 이동
            @Override
            public void onClick(View p_view) {
                showVoteIngMemberActivity();
            }
        });

        textViewCntOk = new TextView(this);
        textViewCntOk.setTextColor(Color.WHITE);
        textViewCntOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        textViewCntOk.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textViewCntOk.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tmp_textCompleteLabel = new TextView(this);
        tmp_textCompleteLabel.setTextColor(Color.WHITE);
        tmp_textCompleteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tmp_textCompleteLabel.setLayoutParams(tmp_lpLabel);
        tmp_textCompleteLabel.setText(getResources().getString(R.string.label_complete));
        tmp_textCompleteLabel.setGravity(Gravity.CENTER);
        tmp_textCompleteLabel.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 5.0f), 0, 0);

        View tmp_emptyComplete = new View(this);
        tmp_emptyComplete.setLayoutParams(tmp_lpEmpty);

        tmp_linearLayoutCompleteCount.addView(tmp_textCompleteLabel);
        tmp_linearLayoutCompleteCount.addView(textViewCntOk);
        tmp_linearLayoutCompleteCount.addView(tmp_emptyComplete);

        // A 15 dp gap between the two circles.
        View tmp_emptySplitView = new View(this); // empty view 생성
        tmp_emptySplitView.setLayoutParams(
                new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15.0f), 1)
        );

        tmp_linearLayoutScale.addView(tmp_linearLayoutCurrentCount);
        tmp_linearLayoutScale.addView(tmp_emptySplitView);
        tmp_linearLayoutScale.addView(tmp_linearLayoutCompleteCount);

        FrameLayout tmp_frameLayoutCounting = (FrameLayout) findViewById(R.id.activity_ingVote_frameLayout_counting);
        tmp_frameLayoutCounting.addView(tmp_linearLayoutScale);
    }

    /**
     * Requires the keys cntAll, cntOk, voteText and list_answer; a missing key throws
     * JSONException, which handleMessage turns into an error dialog that closes the screen.
     */
    private void setInitData(JSONObject p_jsonObject) throws JSONException {
        int tmp_cntAll = p_jsonObject.getInt("cntAll");
        int tmp_cntOk = p_jsonObject.getInt("cntOk");
        String tmp_voteText = p_jsonObject.getString("voteText");

        TextView tmp_textVoteText = (TextView) findViewById(R.id.activity_ingVote_textVoteText);
        tmp_textVoteText.setText(tmp_voteText);
        // The vote text view is only ever made visible here, so an empty text leaves the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(tmp_voteText)) {
            tmp_textVoteText.setVisibility(View.VISIBLE);
        }

        JSONArray tmp_jsonArray = p_jsonObject.getJSONArray("list_answer");
        textViewCntAll.setText("" + tmp_cntAll);
        textViewCntOk.setText("" + tmp_cntOk);

        setVoteResultUI(tmp_jsonArray);

        // Set last, so a parse failure partway through leaves the flag false and the next resume
        // asks for the data again.
        flagHasInfo = true;
    }

    private void setVoteResultUI(JSONArray p_jsonArray) throws JSONException {
        // The lists are cleared so that row indices start again at 0 and match the tags that
        // createVoteInfo assigns.
        arrCntTextView.clear();

        arrAnswerCnt.clear();
        arrAnswerNo.clear();
        arrAnswerName.clear();
        arrAnswerId.clear();
        arrAnswerText.clear();

        LinearLayout tmp_linearVote = (LinearLayout) findViewById(R.id.activity_ingVote_linearLayout_candidate);

        // Each answer row is followed by a 1 dp light grey divider, including after the last row;
        // an empty array adds nothing.
        for (int i = 0; i < p_jsonArray.length(); ++i) {
            tmp_linearVote.addView(createVoteInfo(p_jsonArray.getJSONObject(i)));

            View tmp_lineView = new View(this);
            tmp_lineView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonFunction.CF_convertDipToPixel(getApplicationContext(), 1.0f)));
            tmp_lineView.setBackgroundColor(Color.rgb(230,230,230)); // 라인색상

            tmp_linearVote.addView(tmp_lineView);
        }
    }

    /**
     * Requires ansNo, cntVote, id, name and answer on each entry; any missing key throws and
     * aborts the rest of the list.
     */
    private LinearLayout createVoteInfo(JSONObject p_jsonObject) throws JSONException {
        int tmp_ansNo = p_jsonObject.getInt("ansNo");
        int tmp_cntVote = p_jsonObject.getInt("cntVote");
        String tmp_id = p_jsonObject.getString("id");
        String tmp_name = p_jsonObject.getString("name");
        String tmp_answer = p_jsonObject.getString("answer");

        // The values are appended before the view is built so that arrAnswerNo.size() - 1 is this
        // row's index; the third answer, for example, gets tag 2.
        arrAnswerNo.add(tmp_ansNo);
        arrAnswerCnt.add(tmp_cntVote);
        arrAnswerName.add(tmp_name);
        arrAnswerId.add(tmp_id);
        arrAnswerText.add(tmp_answer);

        LinearLayout tmp_linearVoteParent = new LinearLayout(this); // 전체 레이아웃
        tmp_linearVoteParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_linearVoteParent.setOrientation(LinearLayout.HORIZONTAL);
        tmp_linearVoteParent.setBackgroundResource(R.drawable.list_selector);
        tmp_linearVoteParent.setPadding(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10.0f), CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10.0f), CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10.0f), CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10.0f));
        tmp_linearVoteParent.setClickable(true);
        tmp_linearVoteParent.setTag(arrAnswerNo.size() - 1);
        tmp_linearVoteParent.setOnClickListener(new View.OnClickListener() { // 개인의견 상세보기 화면으로 이동.
            @Override
            public void onClick(View p_view) {
                // The click reads the lists at click time rather than values captured at build
                // time, so the detail screen receives the count as last updated by the timer.
                int tmp_index = (int) p_view.getTag();
                showAnswerDetailActivity(arrAnswerNo.get(tmp_index), arrAnswerName.get(tmp_index), arrAnswerId.get(tmp_index), arrAnswerText.get(tmp_index), arrAnswerCnt.get(tmp_index));
            }
        });

        // Width 0 with weight 1 lets the name, id and answer block take all the width left beside
        // the fixed 30 dp count column.
        LinearLayout.LayoutParams tmp_lpContents = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpContents.weight = 1.0f;

        LinearLayout tmp_linearLayoutContents = new LinearLayout(this);
        tmp_linearLayoutContents.setLayoutParams(tmp_lpContents);
        tmp_linearLayoutContents.setOrientation(LinearLayout.VERTICAL);

        // ㄴ 레이아웃
        LinearLayout tmp_linearLayoutNameId = new LinearLayout(this);
        tmp_linearLayoutNameId.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_linearLayoutNameId.setOrientation(LinearLayout.HORIZONTAL);

        // ㄴ 레이아웃 세부사항 설정
        LinearLayout.LayoutParams tmp_lpNameId = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpNameId.gravity = Gravity.CENTER_VERTICAL;

        TextView tmp_textName = new TextView(this); // 이름 텍스트 설정
        tmp_textName.setTextColor(Color.rgb(33,33,33));
        tmp_textName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tmp_textName.setTypeface(tmp_textName.getTypeface(), Typeface.BOLD);
        tmp_textName.setText(tmp_name);

        TextView tmp_textId = new TextView(this); // 아이디 텍스트 설정
        tmp_textId.setTextColor(Color.rgb(99,99,99));
        tmp_textId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tmp_textId.setText(tmp_id);
        tmp_textId.setPadding(CommonFunction.CF_convertDipToPixel(this, 10.0f), 0, 0, 0);

        tmp_linearLayoutNameId.addView(tmp_textName);
        tmp_linearLayoutNameId.addView(tmp_textId);

        TextView tmp_textAnswer = new TextView(this); // 답변
        tmp_textAnswer.setTextColor(Color.rgb(33,33,33));
        tmp_textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tmp_textAnswer.setText(tmp_answer);
        tmp_textAnswer.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 5.0f), 0, 0);

        tmp_linearLayoutContents.addView(tmp_linearLayoutNameId);
        tmp_linearLayoutContents.addView(tmp_textAnswer);

        LinearLayout.LayoutParams tmp_lpCnt = new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 30.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpCnt.gravity = Gravity.CENTER_VERTICAL;

        TextView tmp_textCnt = new TextView(this); // 투표 횟수 텍스트 설젖
        tmp_textCnt.setLayoutParams(tmp_lpCnt);
        tmp_textCnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tmp_textCnt.setTextColor(Color.rgb(17,183,255));
        tmp_textCnt.setGravity(Gravity.RIGHT);
        // Shown as the number followed by the "표" suffix, for example "5표"; setTimerCntVoteResult
        // writes the same format.
        tmp_textCnt.setText(tmp_cntVote + "표");

        tmp_linearVoteParent.addView(tmp_linearLayoutContents);
        tmp_linearVoteParent.addView(tmp_textCnt);

        // Added at the same point as the list entries above, so its index matches the row's tag.
        arrCntTextView.add(tmp_textCnt); // 투표 횟수 갯수 뷰 설정.

        return tmp_linearVoteParent;
    }

    /**
     * Only the completed count and the per-answer counts change here; the total count is set once
     * in setInitData.
     */
    private void setTimerCntVoteResult(JSONObject p_jsonObject) throws JSONException {
        int tmp_cntOk = p_jsonObject.getInt("cntOk");
        JSONArray tmp_jsonArrAnswerCnt = p_jsonObject.getJSONArray("list_answer");

        textViewCntOk.setText("" + tmp_cntOk);

        for (int i = 0; i < tmp_jsonArrAnswerCnt.length(); ++i) {
            JSONObject tmp_jsonAnswerCnt = tmp_jsonArrAnswerCnt.getJSONObject(i);

            int tmp_ansNo = tmp_jsonAnswerCnt.getInt("ansNo");
            int tmp_cntVote = tmp_jsonAnswerCnt.getInt("cntVote");

            // A linear search by ansNo finds the row; an ansNo unknown to this screen is ignored.
            // For example, with arrAnswerNo [10, 12] and an entry {ansNo:12, cntVote:4}, index 1
            // shows "4표" and arrAnswerCnt[1] becomes 4.
            for (int k = 0; k < arrAnswerNo.size(); ++k) {
                if (tmp_ansNo == arrAnswerNo.get(k)) {
                    arrCntTextView.get(k).setText(tmp_cntVote + "표");
                    arrAnswerCnt.set(k, tmp_cntVote);
                    // Stops at the first match, so if the same ansNo appeared twice only its first
                    // row would be updated.
                    break;
                }
            }
        }
    }

    /**
     * Started for result with code 22 so that onActivityResult refreshes the counts as soon as the
     * member screen closes.
     */
    private void showVoteIngMemberActivity() { // 응답인원 or 투표중인 인원을 선택
        Intent tmp_intent = new Intent(Activity_IngVote.this, Activity_VoteMember.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("currTimes", currTimes);
        startActivityForResult(tmp_intent, 22);
    }

    /**
     * Started without a result code; on return only onResume runs, which restarts the timer.
     */
    private void startManageTimesActivity() {
        // 투표관리 화면 시작
        Intent tmp_intent = new Intent(this, Activity_ManageTimes.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        startActivity(tmp_intent);
    }

    /**
     * Opens the history screen for this tsNo.
     */
    private void startHistoryActivity() {
        // 히스토리 보기 화면 시작(지금 경로 통하지 않도록 되어 있음)
        Intent tmp_intent = new Intent(this, Activity_History.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        startActivity(tmp_intent);
    }

    /**
     * The values are copied into the intent, so the detail screen shows a snapshot that later
     * polls do not change.
     */
    private void showAnswerDetailActivity(int p_ansNo, String p_name, String p_id, String p_answer, int p_cnt) {
        Intent tmp_intent = new Intent(this, Activity_VoteAnswerDetail.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("ansNo", p_ansNo);
        tmp_intent.putExtra("name", p_name);
        tmp_intent.putExtra("id", p_id);
        tmp_intent.putExtra("answer", p_answer);
        tmp_intent.putExtra("cnt", p_cnt);
        startActivity(tmp_intent);
    }

    private void startVoteResultActivity() {
        Intent tmp_intent = new Intent(this, Activity_VoteResult.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("currTimes", currTimes);
        // Code 11 makes onActivityResult finish this screen with RESULT_OK when the result screen
        // returns.
        startActivityForResult(tmp_intent, 11);
    }

    private void startTimer() {
        // 주기적으로 카운트 인원을 보여주기 위한 타이머.
        TimerTask tmp_timer = new TimerTask() {
            // Runs on the timer's own thread, not the UI thread; requestTimer touches no views,
            // and its result comes back through the handler.
            public void run() {
                try {
                    requestTimer();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Cancels any running timer first, so a resume that follows a completed load never leaves
        // two timers polling at once.
        if (timer != null) {
            timer.cancel();
        }
        // A daemon timer, so its thread does not keep the process alive; the first poll runs 5000
        // ms after scheduling and then every 5000 ms.
        timer = new Timer(true);
        timer.schedule(tmp_timer, 5000, 5000);
    }

    private void requestEnd() throws JSONException {
        // Dismissed either by setResultOfEnd or by showDlgOfHttpError when the request fails.
        progressDialog.show();

        String tmp_url = "https://api.example/z_app" + subUrl_end;
        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("currTimes", currTimes);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The body is a single form field, "&data=" followed by the UTF-8 URL-encoded JSON
            // object, so the quote and brace characters of the JSON reach the server intact.
            tmp_strBuffer.append("&").append("data").append("=")
                    .append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_END, HANDLERJOB_ERROR_END);
    }

    private void setResultOfEnd(JSONObject p_jsonObject) throws JSONException {
        // Dismissed before checking the reply, so the spinner is closed on success and on failure
        // alike.
        progressDialog.dismiss();

        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            // An alert appears only when flagOk is false and all three error keys are present; a
            // reply missing any of them, or missing flagOk, changes nothing on screen.
            if (tmp_flagOk == false) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    p_jsonObject.getString("errorNum");
                    p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            }
            else {
                // 정상적으로 진행되었을 경우.(결과선택화면으로 넘어가라.)
                if (p_jsonObject.has("data")) {
                    // Success additionally needs a "data" key; only then does the result screen
                    // open.
                    startVoteResultActivity();
                }
            }
        }
    }

    /**
     * Unlike init and end, it sends no company or member numbers and shows no progress dialog,
     * since it runs in the background every five seconds.
     */
    private void requestTimer() throws JSONException {
        String tmp_url = "https://api.example/z_app" + subUrl_timer;
        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("currTimes", currTimes);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=")
                    .append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_TIMER, HANDLERJOB_ERROR_TIMER);
    }

    private void setResultOfTimer(JSONObject p_jsonObject) throws JSONException {
        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            // A failed poll is ignored; the error fields are read but not shown, and the next tick
            // tries again.
            if (tmp_flagOk == false) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    p_jsonObject.getString("errorMsg");
                    p_jsonObject.getString("errorNum");
                    p_jsonObject.getString("errorCode");
                }
            }
            else {
                // 정상적으로 진행되었을 경우.
                if (p_jsonObject.has("data")) {
                    // The "data" object must carry cntOk and list_answer for
                    // setTimerCntVoteResult.
                    setTimerCntVoteResult(p_jsonObject.getJSONObject("data"));
                }
            }
        }
    }

    /**
     * Sends the same four fields as requestEnd; the reply arrives as HANDLERJOB_INIT or
     * HANDLERJOB_ERROR_INIT.
     */
    private void requestInit() throws JSONException {
        progressDialog.show();

        String tmp_url = "https://api.example/z_app" + subUrl_init;
        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("currTimes", currTimes);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=")
                    .append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_INIT, HANDLERJOB_ERROR_INIT);
    }

    private void setResultOfInit(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            // A server-reported error shows its message and then closes the screen, because true
            // is passed as the finish flag.
            if (tmp_flagOk == false) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    p_jsonObject.getString("errorNum");
                    p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            }
            else {
                // 초기 정보 가져온 상태로, 값 설정시키고 타이머 시작.
                if (p_jsonObject.has("data")) {
                    // The rows and parallel lists must exist before polling starts, because each
                    // timer update looks up rows by ansNo in arrAnswerNo.
                    setInitData(p_jsonObject.getJSONObject("data"));
                    startTimer();
                }
            }
        }
    }

    /**
     * Closes any open spinner first so the message is not hidden behind it. With p_flagFinish
     * true, dismissing the dialog finishes the screen with RESULT_CANCELED; with false, only an
     * alert with an OK button is shown.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (p_flagFinish) {
            CustomDialog tmp_dialog = new CustomDialog(this);
            tmp_dialog.show();
            // With the back key disabled, the dialog can only be closed through its button, which
            // leads to the finish in onDismiss.
            tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dialog.CF_setTextContent(p_message);
            tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
            tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface p_dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        else {
            CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
        }
    }

    /**
     * Loads a cached bitmap off the UI thread and hands it to a CustomPhotoView; the path comes
     * from the constructor, and the params of doInBackground are not read.
     */
    private class FileCacheTask extends AsyncTask<String, Integer, Bitmap> {
        private String imgPath;
        private CustomPhotoView photoView;

        public FileCacheTask(String p_imgPath, CustomPhotoView p_photoView) {
            this.imgPath = p_imgPath;
            this.photoView = p_photoView;
        }

        @Override
        protected void onPostExecute(Bitmap p_bitmap) {
            // Runs on the UI thread; a decoded bitmap is drawn directly, otherwise the view gets
            // only the path and draws with it.
            if (p_bitmap != null) {
                this.photoView.CF_drawThumb(this.imgPath, p_bitmap);
            }
            else {
                this.photoView.CF_drawThumb(this.imgPath);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap tmp_bitmap = null;
            // Looks up the entry under the cache name derived from the image path in the shared
            // fileCache opened in onCreate.
            FileEntry tmp_fileEntry = fileCache.CP_get(CommonFunction.CF_getFileCacheName(imgPath));

            if (tmp_fileEntry != null) {
                try {
                    tmp_bitmap = BitmapFactory.decodeStream(tmp_fileEntry.CP_getInputStream());
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Returns null when there is no entry, when reading throws IOException, or when
            // decodeStream cannot decode the data, which leads onPostExecute to the path-only
            // draw.
            return tmp_bitmap;
        }
    }
}
