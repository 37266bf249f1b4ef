/*
 * Shows the answer choices for one vote round, lets the user build a candidate list from them, and
 * sends one of three server requests: start the vote, skip the vote, or go back to discussion.
 * onCreate reads tsNo and currTimes from the intent and wires two tabbed lists, and onResume loads
 * the choices while the full list is empty. Each request posts form data through HttpConnection
 * with a success and an error job code, and the WeakReferenceHandler hands the reply to
 * handleMessage, which routes it to the matching setResultOf method. A successful reply opens a
 * follow-up screen for a result, and when that screen returns this one closes with RESULT_OK.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.VoteAdapter;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the handler callback so that HTTP replies come back to handleMessage through the
 * WeakReferenceHandler created in setInit.
 */
public class Activity_StartVote extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {

    /**
     * Shared by all four requests: each request method shows it and each result or error path
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed to every HttpConnection call, so it must exist before any request is sent; setInit
     * creates it before onResume can call requestList.
     */
    private WeakReferenceHandler handler;

    // DATA
    private int tsNo;
    /**
     * The round number; it is sent with every request, forwarded to child screens, and a value
     * above 1 reveals the history button.
     */
    private int currTimes;

    // UI컨트롤.
    private ListView listViewAll;
    /**
     * Shows the candidates picked from listViewAll; tapping one removes it and clears its
     * selection in the full list.
     */
    private ListView listViewCandidate;

    private FrameLayout frameLayoutTab1;
    private FrameLayout frameLayoutTab2;
    /**
     * Frame for the full list and frame for the candidate list; setTabUI shows exactly one of them
     * at a time.
     */
    private FrameLayout frameLayoutAll;
    private FrameLayout frameLayoutCandidate;

    /**
     * The two adapters must stay in step: a row selected in adapterAll should also appear in
     * adapterCandidate, matched by answer number.
     */
    private VoteAdapter adapterAll;
    private VoteAdapter adapterCandidate;

    private ImageButton btnHistory;

    // HTTP 관련.
    private final String subUrl_list = "/shower/list_answerAll.php";
    /**
     * Each path is appended to the same base address inside its request method.
     */
    private final String subUrl_start = "/shower/start_vote.php";
    private final String subUrl_jump = "/shower/skip_vote.php";
    private final String subUrl_share = "/shower/start_shareThink.php";

    /**
     * Job codes come in success and error pairs, one pair per request; HttpConnection posts one
     * code of the pair with the reply text as the message object.
     */
    private final int HANDLERJOB_LIST = 0;
    private final int HANDLERJOB_ERROR_LIST = 1;
    private final int HANDLERJOB_START = 2;
    private final int HANDLERJOB_ERROR_START = 3;
    private final int HANDLERJOB_JUMP = 4;
    private final int HANDLERJOB_ERROR_JUMP = 5;
    private final int HANDLERJOB_SHARE = 6;
    private final int HANDLERJOB_ERROR_SHARE = 7;


    /**
     * Every branch casts the message object to String, so HttpConnection must post the reply body
     * or error text as a String.
     */
    @Override
    public void handleMessage(Message p_message) {

        try {

            switch (p_message.what) {

                // A failed list load closes the screen, because nothing can be chosen without the
                // choices.
                case HANDLERJOB_ERROR_LIST: {
                    showDlgOfHttpError((String) p_message.obj, true);
                    break;
                }
                // Failures of the action requests only show an alert, so the user stays on the
                // screen and can try again.
                case HANDLERJOB_ERROR_JUMP:
                case HANDLERJOB_ERROR_SHARE:
                case HANDLERJOB_ERROR_START: {
                    showDlgOfHttpError((String) p_message.obj, false);
                    break;
                }
                // Each success branch parses the raw reply as JSON first; malformed text throws
                // here and is handled by the catch below.
                case HANDLERJOB_START: {
                    setResultOfStart(new JSONObject((String) p_message.obj));
                    break;
                }
                case HANDLERJOB_LIST: {
                    setResultOfList(new JSONObject((String) p_message.obj));
                    break;
                }
                case HANDLERJOB_JUMP: {
                    setResultOfJump(new JSONObject((String) p_message.obj));
                    break;
                }
                case HANDLERJOB_SHARE: {
                    setResultOfShare(new JSONObject((String) p_message.obj));
                    break;
                }
            }

        } catch (Exception e) {
            // Any exception from parsing or from a setResultOf method ends up here and shows a
            // generic reply error; it closes the screen only when the failing job was the list
            // load.
            e.printStackTrace();
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), p_message.what == HANDLERJOB_LIST);
        }

    }

    /**
     * setInit must run before setIntentData and setUIControl, and setIntentData before
     * setUIControl, because setUIControl reads currTimes to decide whether the history button is
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_vote);
        setInit();
        setIntentData();

        setUIControl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches only while the full list is empty, so coming back from the history or vote-text
        // screens keeps the loaded list and the user's picks; if the server returned no choices,
        // every resume fetches again.
        if (adapterAll.getCount() == 0) {
            try {
                requestList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);

        // Code 10 comes from the voting screen, 11 from the vote-result screen and 6 from the
        // next-step screen; whatever the child's result code, this screen then closes and reports
        // RESULT_OK to its caller.
        if (p_requestCode == 10) {
            setResult(RESULT_OK);
            finish();
        } else if (p_requestCode == 6) {
            setResult(RESULT_OK);
            finish();
        } else if (p_requestCode == 11) {
            setResult(RESULT_OK);
            finish();
        }


    }

    // 기본값 초기화.
    private void setInit() {
        // Defaults used when the intent lacks the extras: tsNo 0 and currTimes 0, which keeps the
        // history button hidden.
        tsNo = 0;
        currTimes = 0;

        // Built here so it exists before onResume sends the first request.
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData() {
        if (getIntent() != null) {
            // Each extra is read on its own, so an intent may carry either one.
            if (getIntent().hasExtra("tsNo"))
                tsNo = getIntent().getExtras().getInt("tsNo");
            if (getIntent().hasExtra("currTimes")) {
                currTimes = getIntent().getExtras().getInt("currTimes");

                // The title only changes when currTimes is given; for example currTimes 3 shows
                // "3" followed by the title string.
                TextView tmp_textTitle = (TextView) findViewById(R.id.activity_startVote_title);
                tmp_textTitle.setText(currTimes + getResources().getString(R.string.title_start_vote));
            }
        }
    }

    private void setUIControl() {
        // Not cancelable, so the user cannot dismiss the wait indicator while a request is
        // pending; only a reply, or an error, dismisses it.
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);


        // 모든 보기 리스트.

        frameLayoutAll = (FrameLayout) findViewById(R.id.activity_startVote_frameLayout_P);
        frameLayoutCandidate = (FrameLayout) findViewById(R.id.activity_startVote_frameLayout_NP);

        listViewAll = (ListView) findViewById(R.id.activity_startVote_listView_P);
        listViewCandidate = (ListView) findViewById(R.id.activity_startVote_listView_NP);

        // 탭 버튼.
        setTabUI();

        // 보기 모두.
        TextView tmp_textEmptyP = (TextView) findViewById(R.id.activity_startVote_emptyView_P);
        // Full list adapter: the two icons mark a selected and an unselected row.
        adapterAll = new VoteAdapter(
                this,
                R.layout.list_item_vote,
                R.drawable.ic_check_120,
                R.drawable.ic_check_none_120
        );
        // The empty view is shown while the adapter has no rows, for example before the list reply
        // arrives.
        listViewAll.setEmptyView(tmp_textEmptyP);
        listViewAll.setAdapter(adapterAll);
        // Tapping a row toggles its selection, then updates the candidate list to match: a
        // deselected row is removed by its answer number, and a newly selected row causes the
        // candidate list to be rebuilt from every selected row in the full list.
        listViewAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // (1) 선택 여부를 판단해야함.

                boolean tmp_flagSelect = adapterAll.CF_getFlagSelect(position);

                // (2) 데이터 갱신.
                adapterAll.CF_setFlagSelect(position, !tmp_flagSelect);
                // Refreshes the check icons before the candidate list changes.
                adapterAll.notifyDataSetChanged();

                // tmp_flagSelect holds the state before the toggle, so true here means the row has
                // just been deselected.
                if (tmp_flagSelect)
                    adapterCandidate.CF_removeData(Activity_StartVote.this.adapterAll.CF_getAnsNo(position));
                else {
                    try {
                        // Replacing the candidate data with the full selected set keeps both lists
                        // consistent even if they had drifted.
                        adapterCandidate.CF_setData(Activity_StartVote.this.adapterAll.CF_getSelectedData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The second tab label always shows the current number of candidates.
                TextView tmp_textCount2 = (TextView) findViewById(R.id.activity_startVote_tab_2_count);
                tmp_textCount2.setText("" + adapterCandidate.getCount());

            }
        });


        // 후보 리스트. 선택하면 후보에서 제외.
        TextView tmp_textEmptyNP = (TextView) findViewById(R.id.activity_startVote_emptyView_NP);
        // Candidate adapter: both icon arguments are the same, so every row shows the same icon,
        // since tapping a candidate always removes it.
        adapterCandidate = new VoteAdapter(
                this,
                R.layout.list_item_vote,
                R.drawable.ic_x,
                R.drawable.ic_x
        );
        listViewCandidate.setEmptyView(tmp_textEmptyNP);
        listViewCandidate.setAdapter(adapterCandidate);
        // Tapping a candidate removes it and clears its selection in the full list, the reverse of
        // the full-list listener.
        listViewCandidate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The answer number is read before the row is removed, because the index is no
                // longer valid afterwards.
                int tmp_ansNo = adapterCandidate.CF_getAnsNo(position);

                // 기존 리스트에서 데이터 해제.
                adapterAll.CF_setFlagSelect(adapterAll.CF_indexOfAnsNo(tmp_ansNo), false);
                adapterAll.notifyDataSetChanged();

                // Removal by index, since the tapped position is known here.
                adapterCandidate.CF_removeDataUseIndex(position);

                TextView tmp_textCount2 = (TextView) findViewById(R.id.activity_startVote_tab_2_count);
                tmp_textCount2.setText("" + adapterCandidate.getCount());
            }
        });


        // 보기넘기기
        LinearLayout tmp_linBtnJump = (LinearLayout) findViewById(R.id.activity_startVote_linJump);
        // Skipping needs no candidates; it only asks for confirmation before sending the skip
        // request.
        tmp_linBtnJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog tmp_dlg = new CustomDialog(Activity_StartVote.this);
                // The dialog is shown first and then filled with text and button labels.
                tmp_dlg.show();
                tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_jump_vote));
                tmp_dlg.CF_setDoubleButtonText(
                        getResources().getString(R.string.btn_ok),
                        getResources().getString(R.string.btn_cancel)
                );
                // The request is sent from the dismiss listener and only when the dialog was not
                // cancelled, so pressing cancel or closing the dialog sends nothing.
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!((CustomDialog) dialog).CF_getCanceled()) {
                            try {
                                requestJump();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }
        });


        // 토론으로 돌아가기.
        LinearLayout tmp_linBtnShare = (LinearLayout) findViewById(R.id.activity_startVote_linShare);
        // Going back to discussion sends the current candidates, so it first requires at least one
        // of them.
        tmp_linBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 최소 1개는 있어야 되고..
                if (adapterCandidate.getCount() > 0) {
                    final CustomDialog tmp_dlg = new CustomDialog(Activity_StartVote.this);
                    tmp_dlg.show();
                    tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_share_vote));
                    tmp_dlg.CF_setDoubleButtonText(
                            getResources().getString(R.string.btn_start),
                            getResources().getString(R.string.btn_cancel)
                    );
                    // Same confirm rule as the skip dialog: requestShare runs only if the dialog
                    // was not cancelled.
                    tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!((CustomDialog) dialog).CF_getCanceled()) {
                                try {
                                    requestShare();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // 리스트가 비어 있으니 오류 메세지만 출력.
                    CommonFunction.CF_showCustomAlertDialog(
                            Activity_StartVote.this,
                            getResources().getString(R.string.dlg_error_no_candidate),
                            getResources().getString(R.string.btn_ok)
                    );

                }
            }
        });


        // 투표하기버튼.
        LinearLayout tmp_linBtnVote = (LinearLayout) findViewById(R.id.activity_startVote_linStart);
        // Starting the vote also sends the candidate list, so it needs at least one candidate,
        // like the share button.
        tmp_linBtnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 최소 1개는 있어야 되고..
                if (adapterCandidate.getCount() > 0) {
                    final CustomDialog tmp_dlg = new CustomDialog(Activity_StartVote.this);
                    tmp_dlg.show();
                    tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_start_vote));
                    tmp_dlg.CF_setDoubleButtonText(
                            getResources().getString(R.string.btn_start),
                            getResources().getString(R.string.btn_cancel)
                    );
                    // requestStart runs only after a confirmed, not cancelled, dialog.
                    tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!((CustomDialog) dialog).CF_getCanceled()) {
                                try {
                                    requestStart();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


                } else {
                    // 리스트가 비어 있으니 오류 메세지만 출력.
                    CommonFunction.CF_showCustomAlertDialog(
                            Activity_StartVote.this,
                            getResources().getString(R.string.dlg_error_no_candidate),
                            getResources().getString(R.string.btn_ok)
                    );

                }
            }
        });

        // 히스토리 버튼.
        btnHistory = (ImageButton) findViewById(R.id.activity_startVote_btnhistory);
        // Opens the history of earlier rounds for this tsNo.
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHistoryActivity();
            }
        });

        // The button stays hidden for round 1 or below, since there is no earlier round to show;
        // it relies on setIntentData having already set currTimes.
        if (currTimes > 1)
            btnHistory.setVisibility(View.VISIBLE);

        // 투표용지 텍스트.
        ImageButton tmp_btnVoteText = (ImageButton) findViewById(R.id.activity_startVote_btnVoteText);
        // Opens the vote text screen for the current tsNo and round.
        tmp_btnVoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoteTextActivity();
            }
        });
    }

    /**
     * Two-tab switch: the tapped tab turns white, the other gets the grey tab drawable, and the
     * matching list frame becomes visible while the other is set to GONE.
     */
    private void setTabUI() {
        frameLayoutTab1 = (FrameLayout) findViewById(R.id.activity_startVote_tab_1);
        frameLayoutTab2 = (FrameLayout) findViewById(R.id.activity_startVote_tab_2);

        frameLayoutTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setBackgroundColor(Color.WHITE);
                frameLayoutTab2.setBackgroundResource(R.drawable.tab_grey);
                frameLayoutAll.setVisibility(View.VISIBLE);
                frameLayoutCandidate.setVisibility(View.GONE);
            }
        });

        frameLayoutTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setBackgroundColor(Color.WHITE);
                frameLayoutTab1.setBackgroundResource(R.drawable.tab_grey);
                frameLayoutCandidate.setVisibility(View.VISIBLE);
                frameLayoutAll.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Started without a result code, so returning from history leaves this screen open.
     */
    private void startHistoryActivity() {
        Intent tmp_intent = new Intent(this, Activity_History.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        startActivity(tmp_intent);
    }

    /**
     * Also started without a result code; this screen stays open when the user comes back.
     */
    private void showVoteTextActivity() {
        Intent tmp_intent = new Intent(this, Activity_VoteText.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("currTimes", currTimes);
        startActivity(tmp_intent);
    }

    /**
     * Started with code 10, so when the voting screen returns, onActivityResult closes this
     * screen.
     */
    private void showVoteIngActivity() {
        Intent tmp_intent = new Intent(this, Activity_IngVote.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("currTimes", currTimes);
        startActivityForResult(tmp_intent, 10);

    }

    /**
     * Started with code 11 after a successful share; its return closes this screen.
     */
    private void startVoteResultActivity() {
        Intent tmp_intent = new Intent(this, Activity_VoteResult.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("currTimes", currTimes);
        startActivityForResult(tmp_intent, 11);
    }

    /**
     * Turns the server's flagScale into the extras the next-step screen reads, then starts it with
     * code 6.
     */
    private void showStartNextStepActivity(boolean p_flagScale) {
        Intent tmp_intent = new Intent(this, Activity_NextStep.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("currTimes", currTimes);
        tmp_intent.putExtra("flagNext", true);
        // For example flagScale true gives scaleType 1, flagPostScale true, flagAfter false and
        // flagEnd false; flagScale false gives scaleType 0, flagPostScale false, flagAfter true
        // and flagEnd true. flagNext is always true and flagAfterScale always false.
        tmp_intent.putExtra("scaleType", p_flagScale ? 1 : 0);
        tmp_intent.putExtra("flagPostScale", p_flagScale);
        tmp_intent.putExtra("flagAfter", !p_flagScale);
        tmp_intent.putExtra("flagAfterScale", false);
        tmp_intent.putExtra("flagEnd", !p_flagScale);

        startActivityForResult(tmp_intent, 6);
    }

    // 1-1. 토론으로 돌아가기.
    private void requestShare() throws JSONException {
        // Shown before sending; setResultOfShare or showDlgOfHttpError dismisses it.
        progressDialog.show();

        String tmp_url = "https://server.example/z_app" + subUrl_share;
        JSONObject tmp_jsonData = new JSONObject();

        // Company and member numbers come from saved preferences, while tsNo and currTimes come
        // from the intent.
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("currTimes", currTimes);

        // Sends the answer numbers of the current candidates, in candidate list order.
        tmp_jsonData.put("arr_ansNo", adapterCandidate.CF_getAnsNoJSONArray());

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The whole JSON object is sent as one URL-encoded form field, giving a body like
            // "&data=%7B...%7D".
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Replies arrive later through the handler as HANDLERJOB_SHARE on success or
        // HANDLERJOB_ERROR_SHARE on failure.
        HttpConnection.getHttpData(
                tmp_url,
                tmp_strBuffer,
                handler,
                HANDLERJOB_SHARE,
                HANDLERJOB_ERROR_SHARE);
    }

    /**
     * Reads the common reply shape: flagOk, and on failure errorMsg, errorCode and errorNum.
     */
    private void setResultOfShare(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        // A reply without flagOk only dismisses the progress dialog and does nothing more.
        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if (!tmp_flagOk) {
                // The error dialog appears only when all three error keys are present; otherwise a
                // failure is silent apart from the dismissed progress dialog.
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            } else {
                // On success the result screen opens, and its return closes this screen.
                startVoteResultActivity();
            }
        }

    }


    // 1. 보기 넘기기.
    private void requestJump() throws JSONException {
        // Skip request: same identity fields as start and share, but no candidate list.
        progressDialog.show();

        String tmp_url = "https://server.example/z_app" + subUrl_jump;
        JSONObject tmp_jsonData = new JSONObject();

        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("currTimes", currTimes);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // Encoded the same way as the other requests, as a single data field.
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Routed back as HANDLERJOB_JUMP or HANDLERJOB_ERROR_JUMP.
        HttpConnection.getHttpData(
                tmp_url,
                tmp_strBuffer,
                handler,
                HANDLERJOB_JUMP,
                HANDLERJOB_ERROR_JUMP);
    }

    /**
     * On success the next screen depends on data.flagScale in the reply.
     */
    private void setResultOfJump(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if (!tmp_flagOk) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    // A failed skip only shows an alert; the screen stays open.
                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            } else {
                // 다음 단계 화면으로 전환.
                if (p_jsonObject.has("data")) {
                    // getBoolean throws if flagScale is missing or not a boolean, and
                    // handleMessage then shows the generic reply error.
                    boolean tmp_flagScale = p_jsonObject.getJSONObject("data").getBoolean("flagScale");
                    showStartNextStepActivity(tmp_flagScale);
                }

            }
        }
    }

    // 2. 투표 시작.
    private void requestStart() throws JSONException {
        // Start request: carries the same fields as requestShare but goes to the start path.
        progressDialog.show();

        String tmp_url = "https://server.example/z_app" + subUrl_start;
        JSONObject tmp_jsonData = new JSONObject();

        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("currTimes", currTimes);

        // The candidates sent here become the options of the vote.
        tmp_jsonData.put("arr_ansNo", adapterCandidate.CF_getAnsNoJSONArray());

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Routed back as HANDLERJOB_START or HANDLERJOB_ERROR_START.
        HttpConnection.getHttpData(
                tmp_url,
                tmp_strBuffer,
                handler,
                HANDLERJOB_START,
                HANDLERJOB_ERROR_START);
    }

    /**
     * Same reply handling as share; only the success target differs.
     */
    private void setResultOfStart(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if (!tmp_flagOk) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, false);
                }
            } else {
                // Opens the voting screen with code 10; its return closes this screen.
                showVoteIngActivity();
            }
        }


    }

    // 3. 보기조회.
    private void requestList() throws JSONException {
        // List request: only tsNo and currTimes are sent, with no company or member number.
        progressDialog.show();

        String tmp_url = "https://server.example/z_app" + subUrl_list;
        JSONObject tmp_jsonData = new JSONObject();

        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("currTimes", currTimes);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // Same single data field encoding as the other requests.
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Routed back as HANDLERJOB_LIST or HANDLERJOB_ERROR_LIST; a failure closes the screen.
        HttpConnection.getHttpData(
                tmp_url,
                tmp_strBuffer,
                handler,
                HANDLERJOB_LIST,
                HANDLERJOB_ERROR_LIST);
    }

    /**
     * Fills both lists from the reply's data array and updates both tab counts.
     */
    private void setResultOfList(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if (!tmp_flagOk) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A failed list reply closes the screen through showDlgOfHttpError with
                // p_flagFinish true, but only when all three error keys are present.
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            } else {
                // Without a data key the lists stay empty, so the next onResume sends the request
                // again.
                if (p_jsonObject.has("data")) {
                    // Both adapters receive the same array, so at first the candidate list holds
                    // whatever VoteAdapter keeps from it, and the counts below show each adapter's
                    // own row count.
                    adapterAll.CF_setData(p_jsonObject.getJSONArray("data"));
                    adapterCandidate.CF_setData(p_jsonObject.getJSONArray("data"));

                    // UI 반영.
                    TextView tmp_textCount1 = (TextView) findViewById(R.id.activity_startVote_tab_1_count);
                    TextView tmp_textCount2 = (TextView) findViewById(R.id.activity_startVote_tab_2_count);

                    // Counts are set as text by concatenating with an empty string.
                    tmp_textCount1.setText("" + adapterAll.getCount());
                    tmp_textCount2.setText("" + adapterCandidate.getCount());
                }

            }
        }
    }


    /**
     * Shared error display: p_flagFinish true shows a dialog that closes the screen with
     * RESULT_CANCELED when dismissed, and false shows a plain alert.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
        // Dismisses the wait indicator first, so an error never leaves it covering the screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (p_flagFinish) {
            CustomDialog tmp_dialog = new CustomDialog(Activity_StartVote.this);
            tmp_dialog.show();
            // Back key mode NOTUSE is set on this dialog, so the user must press the single button
            // to continue.
            tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dialog.CF_setTextContent(p_message);
            tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
            tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The caller receives RESULT_CANCELED, unlike the RESULT_OK sent when a child
                    // screen returns.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            // Non-fatal errors leave the screen open so the user can retry.
            CommonFunction.CF_showCustomAlertDialog(
                    Activity_StartVote.this,
                    p_message,
                    getResources().getString(R.string.btn_ok)
                );
        }

    }

}
