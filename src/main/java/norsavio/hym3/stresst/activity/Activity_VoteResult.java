/*
 * Shows the vote result for one session, identified by the tsNo and currTimes intent extras, by
 * asking the server for it and building one row per answer. onCreate prepares the image cache,
 * resets state, reads the extras and wires the buttons. onResume then sends the request while
 * nothing has been loaded yet. The reply comes back through the weak-reference handler into
 * handleMessage, then setResultOfResult and setResultData, which fills the header and rebuilds the
 * answer rows. Five parallel lists hold each row's data by index, and finishing the next-step
 * screen with RESULT_OK also closes this one with RESULT_OK.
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
import norsavio.hym3.stresst.control.CustomPhotoView;
import norsavio.hym3.stresst.filecache.FileCache;
import norsavio.hym3.stresst.filecache.FileCacheFactory;
import norsavio.hym3.stresst.filecache.FileEntry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************
 Activity_VoteResult(투표결과)
 **********************************************/
public class Activity_VoteResult extends Activity
    implements WeakReferenceHandler.ObjectHandlerMessage{

    /**
     * Path appended to the base host in requestResult to form the full request URL.
     */
    private final String subUrl_result = "/shower/get_voteOkDetail_v2.php";

    /**
     * Created in setUIControl, shown when the request starts and dismissed by the result or error
     * path.
     */
    private ProgressDialog progressDialog;
    private WeakReferenceHandler handler;
    private FileCache fileCache;

    /**
     * Both stay 0 unless the intent carries the matching extra, and both are sent to the server
     * and passed on to the other screens.
     */
    private int tsNo;
    private int currTimes;
    /**
     * Becomes true only after the rows are built, so returning to this screen from another one
     * does not fetch again.
     */
    private boolean flagHasInfo;
    /**
     * Taken from the server reply; it decides which flags showStartNextStepActivity passes to the
     * next-step screen.
     */
    private boolean flagScale;
    /**
     * The five lists are parallel: index i in each belongs to the i-th answer row, and that row's
     * view tag holds i.
     */
    private ArrayList<Integer> arrAnswerNo;		//answerNo 저장
    private ArrayList<Integer> arrAnswerCnt;	//answerCnt 저장
    private ArrayList<String> arrAnswerId;
    private ArrayList<String> arrAnswerName;
    private ArrayList<String> arrAnswerText;

    /**
     * Message codes handed to HttpConnection; the message obj is read as a String, the reply body
     * for RESULT and an error text for ERROR_RESULT.
     */
    private final int HANDLERJOB_RESULT = 0;
    private final int HANDLERJOB_ERROR_RESULT = 1;


    /**
     * Runs on the UI thread through WeakReferenceHandler. A reply that is not valid JSON, or lacks
     * a key read with getInt, getString or getBoolean, throws here and ends in the generic error
     * dialog.
     */
    public void handleMessage(Message p_message){
        try{
            switch(p_message.what){
                case HANDLERJOB_RESULT:
                    setResultOfResult(new JSONObject((String)p_message.obj));
                    break;

                case HANDLERJOB_ERROR_RESULT:
                    showDlgOfHttpError((String)p_message.obj, true);
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
            // Every failure path ends in the finishing dialog, so the screen closes with
            // RESULT_CANCELED rather than staying half filled.
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_vote);
        // The factory must be initialised before CP_getInstance is used on the next lines.
        FileCacheFactory.CP_initialize(this);		//FileCacheFactory 객체 생성
        //imagecache가 생성되어 있는지 확인. 없으면 생성
        if(!FileCacheFactory.CP_getInstance().CP_getFlaghasCacheName("hym_imagecache")){
            FileCacheFactory.CP_getInstance().CP_create("hym_imagecache", 2048000);	/*2MB*/
        }
        // Read by FileCacheTask in its background step.
        fileCache = FileCacheFactory.CP_getInstance().CP_get("hym_imagecache");

        // Order matters: setInit creates the lists and the handler before anything uses them, and
        // setUIControl creates progressDialog, which requestResult needs when onResume runs after
        // onCreate.
        setInit();
        setIntentData();
        setUIControl();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // While no result has been rendered, each resume sends the request again; a reply that
        // rendered nothing leaves the flag false and causes a retry on the next resume.
        if(!flagHasInfo){
            try {
                requestResult();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data){
        super.onActivityResult(p_requestCode, p_resultCode, p_data);
        // Code 6 is the request code used in showStartNextStepActivity. Only RESULT_OK is passed
        // on, so backing out of the next step leaves this screen open.
        if(p_requestCode == 6 &&
                p_resultCode == Activity.RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setInit(){
        tsNo = 0;
        currTimes = 0;
        flagHasInfo = false;
        arrAnswerNo = new ArrayList<Integer>();
        arrAnswerCnt = new ArrayList<Integer>();
        arrAnswerId = new ArrayList<String>();
        arrAnswerName = new ArrayList<String>();
        arrAnswerText = new ArrayList<String>();
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData(){
        if(getIntent() != null){
            if(getIntent().hasExtra("tsNo")){
                // An extra that is missing leaves the 0 set by setInit.
                tsNo = getIntent().getExtras().getInt("tsNo");
            }
            if(getIntent().hasExtra("currTimes")){
                currTimes = getIntent().getExtras().getInt("currTimes");
            }
        }
    }

    private void setUIControl(){
        //Progress dialog
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        //ManageTimes 버튼 처리
        ImageButton tmp_btnManageTimes = (ImageButton)findViewById(R.id.btnManageTimes);
        tmp_btnManageTimes.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //ManageTimes 페이지 띄우기
                startManageTimesActivity();
            }
        });

        //Next 버튼 처리
        Button tmp_btnEnd = (Button)findViewById(R.id.btnNext);
        tmp_btnEnd.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //NextStep 페이지 띄우기
                showStartNextStepActivity();
            }
        });

        //프로그램 정보보기 버튼 처리
        Button tmp_btnProgramInfo = (Button)findViewById(R.id.btnProgramInfo);
        tmp_btnProgramInfo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //프로그램 정보보기 페이지 띄우기
                Intent tmp_intent = new Intent(Activity_VoteResult.this, Activity_WebviewPost.class);
                tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tmp_intent.putExtra("title", "프로그램 정보보기");
                tmp_intent.putExtra("url", "/shower/webview/program_info.php");
                // The web page gets the session as a query string, e.g. tsNo 12 gives "tsNo=12".
                tmp_intent.putExtra("param", "tsNo=" + tsNo);
                startActivity(tmp_intent);
            }
        });

        //상황보기 버튼 처리
        Button tmp_btnSituation = (Button)findViewById(R.id.btnSeeSituation);
        tmp_btnSituation.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //상황보기 페이지 띄우기
                Intent tmp_intent = new Intent(Activity_VoteResult.this, Activity_WebviewPost.class);
                tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tmp_intent.putExtra("title", "상황보기");
                tmp_intent.putExtra("url", "/shower/webview/situation_info.php");
                // Adds the round, e.g. tsNo 12 and currTimes 3 give "tsNo=12&numTimes=3".
                tmp_intent.putExtra("param", "tsNo=" + tsNo + "&numTimes=" + currTimes);
                startActivity(tmp_intent);
            }
        });
    }

    /**
     * Fills the header from the reply's data object. A voteType other than the three handled
     * values leaves the title, guide and vote text as the layout defines them. For example,
     * voteProc with currTimes 3 sets the title to "3회기 투표결과" and shows vote counts. voteProc shows
     * the vote text only when it is non-empty.
     */
    private void setResultData(JSONObject p_jsonObject) throws JSONException{
        flagScale = p_jsonObject.getBoolean("flagScale");
        String tmp_voteType = p_jsonObject.getString("voteType");
        String tmp_voteText = p_jsonObject.getString("voteText");

        TextView tmp_title = (TextView)findViewById(R.id.activity_resultVote_title);
        TextView tmp_guide = (TextView)findViewById(R.id.activity_resultVote_textGuide);
        TextView tmp_textVoteText = (TextView)findViewById(R.id.activity_resultVote_textVoteText);
        tmp_textVoteText.setText(tmp_voteText);

        if(tmp_voteType.equals("shareThink")){
            tmp_title.setText(currTimes + "회기 생각공유");
            tmp_guide.setText(getResources().getString(R.string.guide_share_vote));
            // shareThink hides the vote text, while voteSkip also hides the guide.
            tmp_textVoteText.setVisibility(View.GONE);
        }else if(tmp_voteType.equals("voteSkip")){
            tmp_guide.setVisibility(View.GONE);
            tmp_title.setText(currTimes + "회기 종료");
            tmp_textVoteText.setVisibility(View.GONE);
        }else if(tmp_voteType.equals("voteProc")){
            tmp_title.setText(currTimes + "회기 투표결과");
            tmp_guide.setText(getResources().getString(R.string.guide_ing_vote));
            if(!TextUtils.isEmpty(tmp_voteText)){
                tmp_textVoteText.setVisibility(View.VISIBLE);
            }
        }

        // Set only after every row is built, so an exception part way through leaves flagHasInfo
        // false.
        setVoteResultUI(p_jsonObject.getJSONArray("list_answer"), tmp_voteType);
        flagHasInfo = true;
    }

    private void setVoteResultUI(JSONArray p_jsonArray, String p_voteType) throws JSONException{
        // Clearing first restarts the indices at 0, so the tags on the new rows match positions in
        // the lists.
        arrAnswerCnt.clear();
        arrAnswerNo.clear();
        arrAnswerName.clear();
        arrAnswerId.clear();
        arrAnswerText.clear();

        LinearLayout tmp_linearVote = (LinearLayout)findViewById(R.id.activity_resultVote_linearLayout_candidate);
        tmp_linearVote.removeAllViews();
        // Each answer is followed by a 1dp grey divider, including the last one. An empty
        // list_answer leaves the container empty.
        for(int i = 0 ; i < p_jsonArray.length() ; i++){
            // Counts are visible only for voteProc, and for the other types they are hidden per
            // row.
            tmp_linearVote.addView(createVoteInfo(p_jsonArray.getJSONObject(i), p_voteType.equals("voteProc")));

            View tmp_lineView = new View(this);
            tmp_lineView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonFunction.CF_convertDipToPixel(getApplicationContext(), 1)));
            tmp_lineView.setBackgroundColor(Color.rgb(230, 230, 230));
            tmp_linearVote.addView(tmp_lineView);
        }
    }

    private LinearLayout createVoteInfo(JSONObject p_jsonObject, boolean p_flagShowCount) throws JSONException{
        // All five keys are required, and a missing one throws JSONException, which handleMessage
        // turns into the finishing error dialog.
        int tmp_ansNo = p_jsonObject.getInt("ansNo");
        int tmp_cntVote = p_jsonObject.getInt("cntVote");
        String tmp_id = p_jsonObject.getString("id");
        String tmp_name = p_jsonObject.getString("name");
        String tmp_answer = p_jsonObject.getString("answer");

        arrAnswerNo.add(tmp_ansNo);
        arrAnswerCnt.add(tmp_cntVote);
        arrAnswerName.add(tmp_name);
        arrAnswerId.add(tmp_id);
        arrAnswerText.add(tmp_answer);

        //전체 Layout
        LinearLayout tmp_linearVoteParent = new LinearLayout(this);
        tmp_linearVoteParent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_linearVoteParent.setOrientation(LinearLayout.HORIZONTAL);
        tmp_linearVoteParent.setBackgroundResource(R.drawable.list_selector);
        tmp_linearVoteParent.setPadding(
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10),
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 10));
        tmp_linearVoteParent.setClickable(true);
        // The tag is the index of the entry just added, e.g. the third answer gets tag 2.
        tmp_linearVoteParent.setTag(arrAnswerNo.size() - 1);	//Tag 지정
        tmp_linearVoteParent.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The lists are read at click time, so they must not be cleared without rebuilding
                // the rows, or the stored index could point past the end.
                int tmp_index = (Integer)v.getTag();
                showAnswerDetailActivity(arrAnswerNo.get(tmp_index),
                        arrAnswerName.get(tmp_index),
                        arrAnswerId.get(tmp_index),
                        arrAnswerText.get(tmp_index),
                        arrAnswerCnt.get(tmp_index));
            }
        });

        //Name, Id, Answer Layout
        LinearLayout.LayoutParams tmp_lpContents = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpContents.weight = 1;
        LinearLayout tmp_linearLayoutContents = new LinearLayout(this);
        tmp_linearLayoutContents.setLayoutParams(tmp_lpContents);
        tmp_linearLayoutContents.setOrientation(LinearLayout.VERTICAL);

        //Name, Id
        LinearLayout tmp_linearLayoutNameId = new LinearLayout(this);
        tmp_linearLayoutNameId.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tmp_linearLayoutNameId.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams tmp_lpNameId = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpNameId.gravity = Gravity.CENTER_VERTICAL;

        TextView tmp_textName = new TextView(this);
        tmp_textName.setTextColor(Color.rgb(33, 33, 33));
        tmp_textName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tmp_textName.setTypeface(tmp_textName.getTypeface(), Typeface.BOLD);
        tmp_textName.setText(tmp_name);

        TextView tmp_textId = new TextView(this);
        tmp_textId.setTextColor(Color.rgb(99, 99, 99));
        tmp_textId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tmp_textId.setText(tmp_id);
        tmp_textId.setPadding(CommonFunction.CF_convertDipToPixel(this, 10), 0, 0, 0);

        tmp_linearLayoutNameId.addView(tmp_textName);
        tmp_linearLayoutNameId.addView(tmp_textId);

        //Answer
        TextView tmp_textAnswer = new TextView(this);
        tmp_textAnswer.setTextColor(Color.rgb(33, 33, 33));
        tmp_textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tmp_textAnswer.setText(tmp_answer);
        tmp_textAnswer.setPadding(0,
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 5),
                0, 0);

        //최종 ContentsLayout
        tmp_linearLayoutContents.addView(tmp_linearLayoutNameId);
        tmp_linearLayoutContents.addView(tmp_textAnswer);

        //Count
        LinearLayout.LayoutParams tmp_lpCnt = new LinearLayout.LayoutParams(
                CommonFunction.CF_convertDipToPixel(getApplicationContext(), 30),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tmp_lpCnt.gravity = Gravity.CENTER_VERTICAL;

        TextView tmp_textCnt = new TextView(this);
        tmp_textCnt.setLayoutParams(tmp_lpCnt);
        tmp_textCnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tmp_textCnt.setTextColor(Color.rgb(17, 183, 255));
        tmp_textCnt.setGravity(Gravity.RIGHT);
        // e.g. cntVote 5 shows "5표".
        tmp_textCnt.setText("" + tmp_cntVote + "표");

        if(!p_flagShowCount){
            // INVISIBLE instead of GONE keeps the 30dp space, so text columns have the same width
            // whether counts show or not.
            tmp_textCnt.setVisibility(View.INVISIBLE);
        }

        tmp_linearVoteParent.addView(tmp_linearLayoutContents);
        tmp_linearVoteParent.addView(tmp_textCnt);

        return tmp_linearVoteParent;
    }

    private void startManageTimesActivity(){
        Intent tmp_intent = new Intent(this, Activity_ManageTimes.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        startActivity(tmp_intent);
    }

    private void startHistoryActivity(){
        Intent tmp_intent = new Intent(this, Activity_History.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        startActivity(tmp_intent);
    }

    private void showAnswerDetailActivity(int p_ansNo, String p_name, String p_id, String p_answer, int p_cnt){
        Intent tmp_intent = new Intent(this, Activity_VoteAnswerDetail.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("ansNo", p_ansNo);
        tmp_intent.putExtra("name", p_name);
        tmp_intent.putExtra("id", p_id);
        tmp_intent.putExtra("answer", p_answer);
        tmp_intent.putExtra("cnt", p_cnt);
        startActivity(tmp_intent);
    }

    //NextStep 페이지로
    private void showStartNextStepActivity(){
        Intent tmp_intent = new Intent(this, Activity_NextStep.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("currTimes", currTimes);
        tmp_intent.putExtra("flagNext", true);
        tmp_intent.putExtra("scaleType", (flagScale) ? 1 : 0);
        tmp_intent.putExtra("flagPostScale", flagScale);
        tmp_intent.putExtra("flagAfter", !flagScale);
        tmp_intent.putExtra("flagAfterScale", false);
        tmp_intent.putExtra("flagEnd", !flagScale);
        // Code 6 is checked in onActivityResult to pass RESULT_OK up and close this screen.
        startActivityForResult(tmp_intent, 6);	//for activity result
    }

    //===============================================================================================================//
    //HTTP REQUEST
    private void requestResult() throws JSONException{
        // Shown before sending, and dismissed by setResultOfResult or showDlgOfHttpError.
        progressDialog.show();
        String tmp_url = "https://app.example/z_app" + subUrl_result;
        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("currTimes", currTimes);

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Returns at once, and the outcome is posted to the handler with HANDLERJOB_RESULT or
        // HANDLERJOB_ERROR_RESULT.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_RESULT, HANDLERJOB_ERROR_RESULT);
    }

    /**
     * Dismisses the wait dialog first. When flagOk is absent, when it is false without all three
     * error keys, or when it is true with no data, nothing is drawn. flagHasInfo then stays false
     * and the next onResume asks again.
     */
    private void setResultOfResult(JSONObject p_jsonObject) throws JSONException{
        progressDialog.dismiss();
        if(p_jsonObject.has("flagOk")){
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if(!tmp_flagOk){
                if(p_jsonObject.has("errorMsg") &&
                        p_jsonObject.has("errorCode") &&
                        p_jsonObject.has("errorNum")){
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    // Only the message text is shown, and the dialog closes the screen when
                    // dismissed.
                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            }else{
                if(p_jsonObject.has("data")){
                    setResultData(p_jsonObject.getJSONObject("data"));
                }
            }
        }
    }

    /**
     * With p_flagFinish true the custom dialog ignores the back key, and its dismissal sets
     * RESULT_CANCELED and finishes. With false a plain alert appears and the activity stays. Any
     * open wait dialog is closed first in both cases.
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(p_flagFinish){
            final CustomDialog tmp_dialog = new CustomDialog(this);
            tmp_dialog.show();
            tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dialog.CF_setTextContent(p_message);
            tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));

            tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }else{
            CommonFunction.CF_showCustomAlertDialog(this,
                    p_message, getResources().getString(R.string.btn_ok));
        }
    }

    //===============================================================================================================//
    //FILE CACHE 처리를 위한 ASYNC TASK 이용
    private class FileCacheTask extends AsyncTask<String, Integer, Bitmap>{
        private String imgPath;
        private CustomPhotoView photoView;

        public FileCacheTask(String p_imgPath, CustomPhotoView p_photoView){
            imgPath = p_imgPath;
            photoView = p_photoView;
        }

        /**
         * A decoded bitmap is drawn directly, and when it is null the view is given only the path
         * to draw from.
         */
        protected void onPostExecute(Bitmap p_bitmap){
            if(p_bitmap != null){
                photoView.CF_drawThumb(imgPath, p_bitmap);
            }else{
                //캐시에 파일이 없을경우 경로만으로 그리기
                photoView.CF_drawThumb(imgPath);
            }
        }

        protected Bitmap doInBackground(String... args){
            Bitmap tmp_bitmap = null;
            // The cache key comes from CF_getFileCacheName on the constructor's path, and the args
            // passed to execute are not read.
            FileEntry tmp_fileEntry = fileCache.CP_get(CommonFunction.CF_getFileCacheName(imgPath));
            if(tmp_fileEntry != null){
                try {
                    // A missing entry, an IOException or a stream that cannot be decoded leaves
                    // tmp_bitmap null, which sends onPostExecute to the path-only drawing.
                    tmp_bitmap = BitmapFactory.decodeStream(tmp_fileEntry.CP_getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return tmp_bitmap;
        }
    }
}
