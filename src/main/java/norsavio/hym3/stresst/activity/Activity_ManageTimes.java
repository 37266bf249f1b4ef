/*
 * Shows the numbered entries (numTimes) that belong to one tsNo, lets the user add a new entry,
 * and opens a result screen or a start screen from a row. Each onResume calls requestList, which
 * hides the content, shows a blocking progress dialog and posts memberNo and tsNo to the list
 * endpoint. The reply comes back to handleMessage through the WeakReferenceHandler;
 * setResultOfList then passes the data object to setListData, which rebuilds every row with
 * createTimesItem. Adding goes through a yes/no CustomDialog, then requestAddTimes, then
 * setResultOfAddTimes, which reloads the list on success. Error replies and parse failures open a
 * dialog, and dismissing it finishes the activity.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;
import norsavio.hym3.stresst.control.CustomStatusBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeakReferenceHandler.ObjectHandlerMessage so that server replies are delivered to
 * handleMessage on this activity, keyed by the HANDLERJOB codes below.
 */
public class Activity_ManageTimes extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
    /* 전역 변수 */
    private int tsNo;

    /* 공통 변수 */
    private WeakReferenceHandler handler;
    /**
     * Created once in setUIControl and not cancelable, so the user cannot interact while a request
     * is pending; each reply path dismisses it, and showDlgOfHttpError dismisses it only when it
     * is showing.
     */
    private ProgressDialog progressDialog;

    /* 컨트롤 */
    private ScrollView scrContents;
    /**
     * Holds the generated rows and their divider lines; it is bound to the view with id
     * linPrograms.
     */
    private LinearLayout linTimes;
    /**
     * Shown instead of scrContents when the server returns an empty list.
     */
    private LinearLayout linEmpty;
    /**
     * btnAdd sits with the list and btnAddEmpty sits in the empty state; setListData decides which
     * one is visible from flagShowBtn, and both open the same confirmation dialog.
     */
    private Button btnAdd, btnAddEmpty;

    /* 서버 부분 */
    private final String subUrl_list = "/shower/list_timesInfo.php";
    /**
     * Both paths are appended to the same base URL in requestList and requestAddTimes.
     */
    private final String subUrl_add = "/shower/add_timesInfo.php";

    /**
     * Success and error codes come in pairs, one pair per request; the pair passed to
     * HttpConnection.getHttpData decides which branch of handleMessage handles the reply.
     */
    private final int HANDLERJOB_LIST = 0;
    private final int HANDLERJOB_ERROR_LIST = 1;
    private final int HANDLERJOB_ADD = 2;
    private final int HANDLERJOB_ERROR_ADD = 3;

    /**
     * Both success branches cast obj to String and parse it as JSON. Both error branches treat obj
     * as the message text and pass true, so the screen closes after the message is dismissed.
     */
    @Override
    public void handleMessage(Message p_message) {
        /*
         * Handler가 호출하는 함수
         * */
        try {
            switch (p_message.what) {
                case HANDLERJOB_LIST:
                    setResultOfList(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_LIST:
                    showDlgOfHttpError((String) p_message.obj, true);
                    break;
                case HANDLERJOB_ADD:
                    setResultOfAddTimes(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_ADD:
                    showDlgOfHttpError((String) p_message.obj, true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * Android Activity 생성시
         * 기본적으로 가장먼저 호출되는 부분 입니다.
         * */
        super.onCreate(savedInstanceState);
        // The setup order matters: setInit creates the handler, setUIControl binds the views that
        // setListData uses, and setIntentData sets tsNo. All three finish before onResume sends
        // the first request.
        setContentView(R.layout.activity_manage_times);

        /* 기본 설정 */
        setInit();
        setUIControl();
        setIntentData();
    }

    /**
     * The list is requested again on every resume, not only once in onCreate. That way the rows
     * reflect any change made in the result or start screens opened from a row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A JSONException here can only come from building the request body; it is printed,
            // and the progress dialog stays as requestList left it.
            requestList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * tsNo starts at 0 and keeps that value when the intent carries no tsNo extra; requests then
     * send 0.
     */
    private void setInit() {
        /*
         * 변수 , Handler 초기화 함수
         * */
        // 전역 변수
        tsNo = 0;

        // 공통 변수
        handler = new WeakReferenceHandler(this);
    }

    private void setUIControl() {
        /*
         * UI 컨트롤 변수 초기화.
         * 리스너 설정 .
         * */
        // 프로그레스 다이얼로그
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        // The dialog is built once here and reused by every request, which calls show on it again.
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        // 컨트롤
        scrContents = (ScrollView) findViewById(R.id.scrContents);
        // The view with id linPrograms is stored as linTimes; the layout's ids and these field
        // names do not match one to one.
        linTimes = (LinearLayout) findViewById(R.id.linPrograms);
        linEmpty = (LinearLayout) findViewById(R.id.linEmpty);

        btnAddEmpty = (Button) findViewById(R.id.btnAddEmpty);
        // The dialog is shown before its text and buttons are set, so its content views exist when
        // the CF_ setters run.
        btnAddEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 회기 추가 확인 다이얼로그 (yes or no)
                CustomDialog tmp_dlg = new CustomDialog(Activity_ManageTimes.this);
                tmp_dlg.show();
                tmp_dlg.CF_setTextContent("회기를 추가하시겠습니까?\n\n미리등록이 가능하며, 회기 진행 전에, 언제든지 수정이 가능합니다.");
                tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_yes), getResources().getString(R.string.btn_no));
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only a dismissal that CustomDialog does not report as canceled sends the
                        // add request; choosing No just closes the dialog.
                        if (((CustomDialog) dialog).CF_getCanceled()) {
                            // N
                        } else {
                            // Y
                            try {
                                requestAddTimes();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        // Same confirmation flow as btnAddEmpty; this button is the one shown when the list
        // already has rows.
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 회기 추가 확인 다이얼로그 (yes or no)
                CustomDialog tmp_dlg = new CustomDialog(Activity_ManageTimes.this);
                tmp_dlg.show();
                tmp_dlg.CF_setTextContent("회기를 추가하시겠습니까?\n\n미리등록이 가능하며, 회기 진행 전에, 언제든지 수정이 가능합니다.");
                tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_yes), getResources().getString(R.string.btn_no));
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (((CustomDialog) dialog).CF_getCanceled()) {
                            // N
                        } else {
                            // Y
                            try {
                                requestAddTimes();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    private void setIntentData() {
        /*
         *  인턴트 데이터 설정 함수
         * */
        if (getIntent() == null || !getIntent().hasExtra("tsNo")) {
            // NULL
        } else {
            // Read only when the extra is present, so a missing extra leaves the 0 set in setInit.
            tsNo = getIntent().getExtras().getInt("tsNo");
        }
    }

    /**
     * Builds one horizontal row for a list entry. The row takes one of three forms: in-progress
     * (flagCurr true), finished vote (status "vote_ok"), or startable (anything else). numTimes is
     * required, and getInt throws if it is missing. The other keys are optional and default to "",
     * 0 and false.
     */
    private LinearLayout createTimesItem(JSONObject p_jsonObject) throws JSONException {
        /*
         * 회기 하나에 해당하는 리스트 아이템 뷰를 생성하는 함수
         * */
        String tmp_status = "";
        String tmp_voteType = "";
        int tmp_statusStep = 0;
        int tmp_statusMax = 0;
        boolean tmp_flagCurr = false;

        int tmp_times = p_jsonObject.getInt("numTimes");
        if (p_jsonObject.has("status")) {
            tmp_status = p_jsonObject.getString("status");
        }
        if (p_jsonObject.has("voteType")) {
            tmp_voteType = p_jsonObject.getString("voteType");
        }
        if (p_jsonObject.has("status_step")) {
            tmp_statusStep = p_jsonObject.getInt("status_step");
        }
        if (p_jsonObject.has("status_stepMax")) {
            tmp_statusMax = p_jsonObject.getInt("status_stepMax");
        }
        if (p_jsonObject.has("flagCurr")) {
            tmp_flagCurr = p_jsonObject.getBoolean("flagCurr");
        }
        
        // All padding and sizes are given in dip and converted with
        // CommonFunction.CF_convertDipToPixel, so rows keep the same physical size across screen
        // densities.
        LinearLayout tmp_linItem = new LinearLayout(this);
        tmp_linItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_linItem.setOrientation(LinearLayout.HORIZONTAL);
        tmp_linItem.setPadding(
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15)
                , CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15)
                , CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15)
                , CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15));

        // LIN_NUM_TIMES
        LinearLayout.LayoutParams tmp_lpNumTimes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpNumTimes.gravity = Gravity.CENTER_VERTICAL;
        // The 25dp right margin keeps the numTimes label away from the status area that follows it
        // in all three row forms.
        tmp_lpNumTimes.rightMargin = CommonFunction.CF_convertDipToPixel(getApplicationContext(), 25);
        TextView tmp_textNumTimes = new TextView(this);
        tmp_textNumTimes.setLayoutParams(tmp_lpNumTimes);
        tmp_textNumTimes.setTextColor(Color.parseColor("#333333"));
        tmp_textNumTimes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tmp_textNumTimes.setText("" + tmp_times + "회기");
        tmp_linItem.addView(tmp_textNumTimes);

        // The in-progress row gets a label and a progress bar but no click listener, so tapping it
        // does nothing.
        if (tmp_flagCurr) {
            // 가장 최신일 경우 ===> 진행 화면 보여주기.

            // LIN_CURR
            LinearLayout.LayoutParams tmp_lpCurr = new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 120)
                    , CommonFunction.CF_convertDipToPixel(getApplicationContext(), 40));
            tmp_lpCurr.gravity = Gravity.CENTER_VERTICAL;
            LinearLayout tmp_linCurr = new LinearLayout(this);
            tmp_linCurr.setOrientation(LinearLayout.VERTICAL);
            tmp_linCurr.setLayoutParams(tmp_lpCurr);

            // TEXT_ING
            TextView tmp_textIng = new TextView(this);
            tmp_textIng.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tmp_textIng.setText("진행중");
            tmp_textIng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tmp_textIng.setTextColor(Color.parseColor("#11B7FF"));
            tmp_textIng.setTypeface(tmp_textIng.getTypeface(), Typeface.BOLD);
            tmp_textIng.setGravity(Gravity.CENTER_HORIZONTAL);

            // STATUS_BAR
            LinearLayout.LayoutParams tmp_lpStatusBar = new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 100)
                    , CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15));
            tmp_lpStatusBar.gravity = Gravity.CENTER_HORIZONTAL;

            CustomStatusBar tmp_statusBar = new CustomStatusBar(this);
            tmp_statusBar.setLayoutParams(tmp_lpStatusBar);
            // status_step and status_stepMax go to the bar unchanged; when either key is missing,
            // the 0 default is passed instead.
            tmp_statusBar.CF_setStatusValue(tmp_statusStep, tmp_statusMax);

            // Layout Add
            tmp_linCurr.addView(tmp_textIng);
            tmp_linCurr.addView(tmp_statusBar);
            tmp_linItem.addView(tmp_linCurr);
        } else {
            // A finished vote opens its result page. The voteType decides the badge image; any
            // value other than the three listed leaves the 120x40 image slot empty but still
            // sized.
            if (!tmp_flagCurr && tmp_status.equals("vote_ok")) {
                // 가장 최신도 아닌데, 투표가 완료 되었을경우,

                // IMG_STATUS
                LinearLayout.LayoutParams tmp_lpImg = new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 120)
                        , CommonFunction.CF_convertDipToPixel(getApplicationContext(), 40));
                ImageView tmp_imgStatus = new ImageView(this);
                tmp_imgStatus.setLayoutParams(tmp_lpImg);
                tmp_imgStatus.setAdjustViewBounds(true);
                tmp_imgStatus.setScaleType(ImageView.ScaleType.FIT_XY);
                if (tmp_voteType.equals("voteSkip")) {
                    tmp_imgStatus.setImageResource(R.drawable.ic_manage_times_1);
                } else if (tmp_voteType.equals("shareThink")) {
                    tmp_imgStatus.setImageResource(R.drawable.ic_manage_times_2);
                } else if (tmp_voteType.equals("voteProc")) {
                    tmp_imgStatus.setImageResource(R.drawable.ic_manage_times_3);
                }

                // The row itself is the tap target; the selector background gives it pressed
                // feedback.
                tmp_linItem.setClickable(true);
                tmp_linItem.setBackgroundResource(R.drawable.list_item_how_selector);
                tmp_linItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 진행화면 결과 보기로.
                        Intent tmp_intent = new Intent(Activity_ManageTimes.this, Activity_WebviewPost.class);
                        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        tmp_intent.putExtra("title", tmp_times + "회기 결과보기");
                        tmp_intent.putExtra("url", "/shower/webview/result_info.php");
                        // Built as a query string for the web view; for example, tsNo 5 and
                        // numTimes 3 give "tsNo=5&numTimes=3". The url extra is a path, not a full
                        // address.
                        tmp_intent.putExtra("param", "tsNo=" + tsNo + "&numTimes=" + tmp_times);
                        startActivity(tmp_intent);
                    }
                });

                // Layout Add
                tmp_linItem.addView(tmp_imgStatus);

                // A zero-width view with weight 1 takes up all the spare width, which pushes the
                // arrow icon to the right edge of the row.
                LinearLayout.LayoutParams tmp_lpEmpty = new LinearLayout.LayoutParams(0, 1);
                tmp_lpEmpty.weight = 1;
                View tmp_emptyView = new View(this);
                tmp_emptyView.setLayoutParams(tmp_lpEmpty);
                tmp_linItem.addView(tmp_emptyView);

                LinearLayout.LayoutParams tmp_lpRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tmp_lpRight.gravity = Gravity.CENTER_VERTICAL;
                ImageView tmp_imgIcRight = new ImageView(this);
                tmp_imgIcRight.setAdjustViewBounds(true);
                tmp_imgIcRight.setLayoutParams(tmp_lpRight);
                tmp_imgIcRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tmp_imgIcRight.setImageResource(R.drawable.ic_arrow_right);
                tmp_linItem.addView(tmp_imgIcRight);
            } else {
                // 일단 회기, 오른쪽아이콘
                tmp_linItem.setClickable(true);
                tmp_linItem.setBackgroundResource(R.drawable.list_item_how_selector);
                // The remaining rows open the start flow, which receives tsNo and this row's
                // numTimes as currTimes.
                tmp_linItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 진행화면에서 시작하는걸로...
                        Intent tmp_intent = new Intent(Activity_ManageTimes.this, Activity_StartTP_Prev.class);
                        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        tmp_intent.putExtra("tsNo", tsNo);
                        tmp_intent.putExtra("currTimes", tmp_times);
                        startActivity(tmp_intent);
                    }
                });

                // IMG_STATUS
                LinearLayout.LayoutParams tmp_lpImg = new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getApplicationContext(), 120)
                        , CommonFunction.CF_convertDipToPixel(getApplicationContext(), 40));
                ImageView tmp_imgStatus = new ImageView(this);
                tmp_imgStatus.setLayoutParams(tmp_lpImg);
                tmp_imgStatus.setAdjustViewBounds(true);
                tmp_imgStatus.setScaleType(ImageView.ScaleType.FIT_XY);
                tmp_imgStatus.setImageResource(R.drawable.ic_manage_times_1);
                // INVISIBLE still reserves the 120x40 slot, unlike GONE, so the spacer and arrow
                // line up with the finished-vote rows.
                tmp_imgStatus.setVisibility(View.INVISIBLE);

                // Layout Add
                tmp_linItem.addView(tmp_imgStatus);

                // The same weight-1 spacer as in the finished-vote form keeps the arrow aligned at
                // the right edge.
                LinearLayout.LayoutParams tmp_lpEmpty = new LinearLayout.LayoutParams(0, 1);
                tmp_lpEmpty.weight = 1;
                View tmp_emptyView = new View(this);
                tmp_emptyView.setLayoutParams(tmp_lpEmpty);
                tmp_linItem.addView(tmp_emptyView);

                LinearLayout.LayoutParams tmp_lpRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tmp_lpRight.gravity = Gravity.CENTER_VERTICAL;
                ImageView tmp_imgIcRight = new ImageView(this);
                tmp_imgIcRight.setAdjustViewBounds(true);
                tmp_imgIcRight.setLayoutParams(tmp_lpRight);
                tmp_imgIcRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tmp_imgIcRight.setImageResource(R.drawable.ic_arrow_right);
                tmp_linItem.addView(tmp_imgIcRight);
            }
        }
        return tmp_linItem;
    }

    /**
     * Clears the old rows first; without that, each resume would add a second copy of the list.
     */
    private void setListData(JSONObject p_jsonObject) throws JSONException {
        /*
         *  리스트에 해당하는 화면의 데이터를 설정하는 함수
         *          : 받아온 데이터를 가지고, 화면에 표시를 위해서, 데이터를 설정하는 함수
         *
         *  .. : {flagShowBtn : boolean -- 추가 버튼 표시 여부
         *        list : jobject[]  -- numTimes, status, voteType, status_step, status_stepMax, flagCurr
         *       }
         * */

        linTimes.removeAllViews();

        // Both getBoolean and getJSONArray throw if their key is missing, and handleMessage then
        // turns that into the error dialog.
        boolean tmp_flagShowBtn = p_jsonObject.getBoolean("flagShowBtn");
        JSONArray tmp_jsonArrList = p_jsonObject.getJSONArray("list");

        // An empty array switches to the empty layout, and the list area is hidden.
        if (tmp_jsonArrList.length() > 0) {
            // 회기 있음.
            scrContents.setVisibility(View.VISIBLE);
            linEmpty.setVisibility(View.GONE);
            // Each entry adds two children, the row and a 1dp grey divider, so three entries
            // produce six views, including a divider after the last row.
            for (int i = 0; i < tmp_jsonArrList.length(); i++) {
                linTimes.addView(createTimesItem(tmp_jsonArrList.getJSONObject(i)));

                // Line 처리
                LinearLayout.LayoutParams tmp_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , CommonFunction.CF_convertDipToPixel(this, 1));
                View tmp_view = new View(this);
                tmp_view.setLayoutParams(tmp_lp);
                tmp_view.setBackgroundColor(Color.parseColor("#D2D1D5"));
                linTimes.addView(tmp_view);
            }
            // flagShowBtn only controls the add button of whichever layout is visible; the other
            // layout's button is left untouched.
            if (tmp_flagShowBtn) {
                btnAdd.setVisibility(View.VISIBLE);
            } else {
                btnAdd.setVisibility(View.GONE);
            }
        } else {
            // 회기 없음.
            scrContents.setVisibility(View.GONE);
            linEmpty.setVisibility(View.VISIBLE);
            if (tmp_flagShowBtn) {
                btnAddEmpty.setVisibility(View.VISIBLE);
            } else {
                btnAddEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the progress dialog before sending; setResultOfAddTimes or the error path dismisses
     * it.
     */
    private void requestAddTimes() throws JSONException {
        progressDialog.show();
        String tmp_url = "https://server.example/z_app" + subUrl_add;

        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The body is a single form field "data" that holds the URL-encoded JSON text of
            // memberNo and tsNo, preceded by "&". If the encoding throws, the body stays empty and
            // is still sent.
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Replies are tagged HANDLERJOB_ADD or HANDLERJOB_ERROR_ADD, which route them to
        // setResultOfAddTimes or to the error dialog.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_ADD, HANDLERJOB_ERROR_ADD);
    }

    /**
     * A reply without flagOk dismisses the progress dialog and changes nothing else. A false
     * flagOk shows errorMsg only when errorMsg, errorCode and errorNum are all present. A true
     * flagOk reloads the list.
     */
    private void setResultOfAddTimes(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();
        boolean tmp_flagOk;
        String tmp_errorMsg, tmp_errorNum, tmp_errorCode;
        if (p_jsonObject.has("flagOk")) {
            tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if (!tmp_flagOk) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    tmp_errorNum = p_jsonObject.getString("errorNum");
                    tmp_errorCode = p_jsonObject.getString("errorCode");
                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            } else {
                // Success
                requestList();
            }
        }
    }

    /**
     * Hides both the list and the empty layout before the request, so only the progress dialog is
     * visible until setListData shows one of them again.
     */
    private void requestList() throws JSONException {
        linEmpty.setVisibility(View.GONE);
        scrContents.setVisibility(View.GONE);
        progressDialog.show();
        String tmp_url = "https://server.example/z_app" + subUrl_list;

        JSONObject tmp_jsonData = new JSONObject();
        // memberNo comes from SharedPreferencesFunc; the list and add requests build the same
        // body.
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Replies are tagged HANDLERJOB_LIST or HANDLERJOB_ERROR_LIST, which route them to
        // setResultOfList or to the error dialog.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
    }

    /**
     * Checks the reply the same way setResultOfAddTimes does. On success it passes the nested
     * "data" object to setListData, and it skips that call when "data" is absent.
     */
    private void setResultOfList(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();
        boolean tmp_flagOk;
        String tmp_errorMsg, tmp_errorNum, tmp_errorCode;
        if (p_jsonObject.has("flagOk")) {
            tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if (!tmp_flagOk) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    tmp_errorNum = p_jsonObject.getString("errorNum");
                    tmp_errorCode = p_jsonObject.getString("errorCode");
                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            } else {
                // Success
                if (p_jsonObject.has("data")) {
                    setListData(p_jsonObject.getJSONObject("data"));
                }
            }
        }
    }

    /**
     * Dismisses a visible progress dialog first, so it never stays on top of the message. With
     * p_flagFinish true, the activity ends once the message is dismissed; with false, a plain
     * alert appears and the screen stays open.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
        /*
        * Http 통신 관련 에러.  에러메시지 화면에 표시해줌.
        * */
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (p_flagFinish) {
            CustomDialog tmp_dialog = new CustomDialog(this);
            tmp_dialog.show();
            // NOTUSE is passed to CF_setBackKeyMode, so the dialog's OK button is the way through
            // it and on to finish.
            tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dialog.CF_setTextContent(p_message);
            tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
            tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal of this dialog sets RESULT_CANCELED and closes the screen,
                    // whatever caused it.
                    Activity_ManageTimes.this.setResult(RESULT_CANCELED);
                    Activity_ManageTimes.this.finish();
                }
            });
        } else {
            CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
        }
    }
}
