/*
 * Shows two tabbed lists of members for one scale, fetched from the server: the first tab holds
 * list_yes and the second holds list_no from the reply. onCreate reads the scale settings from the
 * launching intent and builds both lists empty. onResume then posts one request through
 * HttpConnection, and the reply comes back to handleMessage through the WeakReferenceHandler. A
 * good reply fills both adapters and their count labels, while any error shows a dialog that
 * closes the activity with RESULT_CANCELED once it is dismissed. Tapping a row in the first list
 * opens a web view of that result.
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
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.ScaleMemberAdapter;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ScaleMember extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
    private WeakReferenceHandler handler;
    private ProgressDialog progressDialog;

    private FrameLayout frameLayoutP;
    private FrameLayout frameLayoutNP;
    private FrameLayout frameLayoutTabP;
    private FrameLayout frameLayoutTabNP;
    private ListView listViewP;
    private ListView listViewNP;
    private ScaleMemberAdapter adapterP;
    private ScaleMemberAdapter adapterNP;

    /**
     * Request parameters come from the intent; setInit resets them to 0 or empty strings so that
     * absent extras still send defined values.
     */
    int tsNo;
    int scaleType;
    String scaleCode;
    String scaleName;

    private final String subUrl_List = "/shower/list_scaleProcMember_v2.php";
    /**
     * These are the what codes given to HttpConnection.getHttpData and switched on in
     * handleMessage; both kinds of message carry a String in obj, the reply body for success and
     * an error text for failure.
     */
    private final int HANDLERJOB_LIST = 0;
    private final int HANDLERJOB_ERROR_LIST = 1;

    /**
     * Both cases cast obj to String; a reply that is not valid JSON, or any JSONException raised
     * in setResultOfScaleMember, falls to the catch, which shows the generic reply error and also
     * finishes the activity.
     */
    @Override
    public void handleMessage(Message p_message) {
        try {
            switch(p_message.what) {
                case HANDLERJOB_LIST:
                    setResultOfScaleMember(new JSONObject((String)p_message.obj));
                    break;
                case HANDLERJOB_ERROR_LIST:
                    showDlgOfHttpError((String)p_message.obj, true);
                    break;
            }
        } catch(Exception e) {
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_member);
        // Order matters here: setIntentData writes the title TextView, which setContentView must
        // already have inflated, and setUIControl creates the adapters that onResume reads right
        // after onCreate.
        setInit();
        setIntentData();
        setUIControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is sent only while both lists are empty, so coming back from the web view
        // does not fetch again; if the last reply had zero rows in both lists, every resume sends
        // the request again.
        if(adapterP.getCount() == 0 && adapterNP.getCount() == 0) {
            try {
                requestScaleMember();
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setInit() {
        tsNo = 0;
        scaleType = 0;
        scaleCode = "";
        scaleName = "";
        // Holds this activity as its ObjectHandlerMessage, so that HTTP results are delivered to
        // handleMessage.
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData() {
        if(getIntent() != null) {
            if(getIntent().hasExtra("scaleType")) {
                scaleType = getIntent().getExtras().getInt("scaleType");
                TextView tmp_textTitle = (TextView)findViewById(R.id.activity_ScaleMember_title);
                // scaleType 1 and 2 pick the two titles; any other value keeps the title set in
                // the layout.
                if (scaleType == 1) {
                    tmp_textTitle.setText(getResources().getString(R.string.title_post_scale_member));
                } else if (scaleType == 2) {
                    tmp_textTitle.setText(getResources().getString(R.string.title_after_scale_member));
                }
            }
            if(getIntent().hasExtra("tsNo")) {
                tsNo = getIntent().getExtras().getInt("tsNo");
            }
            if(getIntent().hasExtra("scaleCode")) {
                scaleCode = getIntent().getExtras().getString("scaleCode");
            }
            if(getIntent().hasExtra("scaleName")) {
                scaleName = getIntent().getExtras().getString("scaleName");
            }
        }
    }

    private void setUIControl() {
        // Not cancelable, so the wait cannot be dismissed while the request runs;
        // setResultOfScaleMember or showDlgOfHttpError dismisses it.
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        frameLayoutP = (FrameLayout)findViewById(R.id.activity_ScaleMember_frameLayout_P);
        frameLayoutNP = (FrameLayout)findViewById(R.id.activity_ScaleMember_frameLayout_NP);
        listViewP = (ListView)findViewById(R.id.activity_ScaleMember_listView_P);
        listViewNP = (ListView)findViewById(R.id.activity_ScaleMember_listView_NP);

        setTabUI();

        TextView tmp_textEmptyP = (TextView)findViewById(R.id.activity_ScaleMember_emptyView_P);
        adapterP = new ScaleMemberAdapter(this, R.layout.list_scale_member);
        // ListView shows this empty view for as long as the adapter has no rows.
        listViewP.setEmptyView(tmp_textEmptyP);
        listViewP.setAdapter(adapterP);

        listViewP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The title is scaleName followed by a fixed suffix, and the pk is the result
                // number that the adapter holds for the tapped row.
                startGlobalWebViewActivity(scaleName + " 검사 결과", adapterP.CF_getResultNo(pos));
            }
        });

        TextView tmp_textEmptyNP = (TextView)findViewById(R.id.activity_ScaleMember_emptyView_NP);
        adapterNP = new ScaleMemberAdapter(this, R.layout.list_scale_member);
        listViewNP.setEmptyView(tmp_textEmptyNP);
        listViewNP.setAdapter(adapterNP);

        // Rows in the second list have no click action.
        listViewNP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void setTabUI() {
        frameLayoutTabP = (FrameLayout)findViewById(R.id.activity_scaleMember_tab_1);
        frameLayoutTabNP = (FrameLayout)findViewById(R.id.activity_scaleMember_tab_2);
        // Each tab click turns its own tab white, greys the other tab and shows only its own
        // frame, so exactly one frame is visible after any click.
        frameLayoutTabP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(Color.WHITE);
                frameLayoutTabNP.setBackgroundResource(R.drawable.tab_grey);
                frameLayoutP.setVisibility(View.VISIBLE);
                frameLayoutNP.setVisibility(View.GONE);
            }
        });
        frameLayoutTabNP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(Color.WHITE);
                frameLayoutTabP.setBackgroundResource(R.drawable.tab_grey);
                frameLayoutNP.setVisibility(View.VISIBLE);
                frameLayoutP.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the first tab's count to the array length, so 3 entries show "3", then hands the array
     * to adapterP.
     */
    private void setListYes(JSONArray p_jsonArray) throws JSONException {
        TextView tmp_textCount = (TextView)findViewById(R.id.activity_scaleMember_tab_1_count);
        tmp_textCount.setText(p_jsonArray.length()+"");
        adapterP.CF_setData(p_jsonArray);
    }

    private void setListNo(JSONArray p_jsonArray) throws JSONException {
        TextView tmp_textCount = (TextView)findViewById(R.id.activity_scaleMember_tab_2_count);
        tmp_textCount.setText(p_jsonArray.length()+"");
        adapterNP.CF_setData(p_jsonArray);
    }

    /**
     * The type "US" together with the pk tells Activity_GlobalWebView what to load; flagNoMargin
     * is always passed as true.
     */
    private void startGlobalWebViewActivity(String p_title, int p_pk) {
        Intent tmp_intent = new Intent(this, Activity_GlobalWebView.class);
        tmp_intent.putExtra("title", p_title);
        tmp_intent.putExtra("flagNoMargin", true);
        tmp_intent.putExtra("type", "US");
        tmp_intent.putExtra("pk", p_pk);
        startActivity(tmp_intent);
    }

    private void requestScaleMember() throws JSONException {
        progressDialog.show();
        String tmp_url = "https://app.example/z_app" + subUrl_List;

        // tsNo, scaleType and scaleCode go as one JSON object inside a single form field named
        // data, URL-encoded as UTF-8 and preceded by "&".
        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("scaleType", scaleType);
        tmp_jsonData.put("scaleCode", scaleCode);
        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Returns at once; the result arrives later as a Message with HANDLERJOB_LIST or
        // HANDLERJOB_ERROR_LIST.
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
    }

    private void setResultOfScaleMember(JSONObject p_jsonObject) throws JSONException {
        progressDialog.dismiss();

        // Only a reply carrying flagOk is acted on; with flagOk false, errorMsg is shown only when
        // errorMsg, errorCode and errorNum are all present, and otherwise the screen stays as it
        // is.
        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if (tmp_flagOk == false) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");
                    String tmp_errorNum = p_jsonObject.getString("errorNum");
                    String tmp_errorCode = p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            } else {
                // data must hold both the list_yes and list_no arrays; getJSONArray throws if
                // either is missing, and handleMessage turns that into the generic error.
                if (p_jsonObject.has("data")) {
                    JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
                    setListYes(tmp_jsonData.getJSONArray("list_yes"));
                    setListNo(tmp_jsonData.getJSONArray("list_no"));
                }
            }
        }
    }

    /**
     * When p_flagFinish is true, a CustomDialog with the back key disabled is shown, and its
     * dismissal sets RESULT_CANCELED and finishes; when false, a plain alert leaves the activity
     * open. Every call in this class passes true.
     */
    private void showDlgOfHttpError(String p_message, final boolean p_flagFinish) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (p_flagFinish == true) {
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
        } else {
            CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
        }
    }
}
