/*
 * Lets the user pick one program from a list sent by the server and returns its tsNo to the
 * caller. onCreate reads the current choice from the intent, builds the list and sends the request
 * at once. The reply reaches handleMessage through the WeakReferenceHandler and fills the
 * ProgramAdapter. Tapping a row returns RESULT_OK with chooseTsNo and finishes, while a failure
 * reported by the server shows a dialog that finishes with RESULT_CANCELED.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.ProgramAdapter;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_SelectProgram extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
    private WeakReferenceHandler handler;
    private ProgressDialog progressDialog;

    private ProgramAdapter adapter;

    /**
     * The tsNo of the current selection, taken from the intent or 0 if absent; ProgramAdapter
     * receives it when it is built.
     */
    private int chooseTsNo;

    private final String subUrl_list = "/shower/list_loadAfterProgram.php";
    private final int HANDLERJOB_LIST = 0;
    private final int HANDLERJOB_ERROR_LIST = 1;

    /**
     * Transport errors and replies that cannot be parsed use the alert that does not finish, so
     * the activity stays open with its list unchanged; only a reply with flagOk false and all
     * three error fields finishes it.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case HANDLERJOB_LIST:
                    setResultOfList(new JSONObject((String) msg.obj));
                    break;
                case HANDLERJOB_ERROR_LIST:
                    showDlgOfHttpError((String) msg.obj, false);
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_program);
        setInit();
        setIntentData();
        setUIControl();

        // The request is sent once for each onCreate, so a recreated activity fetches the list
        // again.
        try {
            requestList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setInit() {
        chooseTsNo = 0;
        handler = new WeakReferenceHandler(this);
    }

    private void setIntentData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("chooseTsNo"))
                chooseTsNo = getIntent().getExtras().getInt("chooseTsNo");
        }
    }

    private void setUIControl() {
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        // chooseTsNo must already be read from the intent here, because the adapter receives it
        // only at construction.
        adapter = new ProgramAdapter(this, chooseTsNo, R.layout.list_item_program);
        ListView tmp_list = (ListView) findViewById(R.id.activity_selectProgram_listView);
        tmp_list.setAdapter(adapter);
        tmp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The adapter maps the row position to its tsNo, which becomes the chooseTsNo
                // extra of the result.
                int tmp_tsNo = adapter.CF_getTsNo(pos);

                Intent tmp_intent = new Intent();
                tmp_intent.putExtra("chooseTsNo", tmp_tsNo);
                setResult(RESULT_OK, tmp_intent);
                finish();
            }
        });
    }

    private void requestList() throws JSONException {
        progressDialog.show();
        String tmp_url = "https://app.example/z_app" + subUrl_list;

        JSONObject tmp_jsonData = new JSONObject();
        // companyNo and memberNo come from SharedPreferencesFunc and are sent as one JSON object
        // in a single UTF-8 form field named data.
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
    }

    private void setResultOfList(JSONObject p_jsonObject) throws JSONException {
        // The null and isShowing checks make the dismiss do nothing if the dialog is already
        // closed.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Replies without flagOk are ignored; with flagOk true, the data array goes to the
        // adapter, and if data is absent the list stays as it was.
        if (p_jsonObject.has("flagOk")) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if (tmp_flagOk == false) {
                if (p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
                    String tmp_errorMsg = p_jsonObject.getString("errorMsg");

                    showDlgOfHttpError(tmp_errorMsg, true);
                }
            } else {
                if (p_jsonObject.has("data")) {
                    adapter.CF_setData(p_jsonObject.getJSONArray("data"));
                }
            }
        }
    }

    /**
     * When true, the back key is disabled and dismissal finishes with RESULT_CANCELED; when false,
     * a plain alert leaves the activity open.
     */
    private void showDlgOfHttpError(String p_message, final boolean p_flagFinish) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (p_flagFinish == true) {
            CustomDialog tmp_dlg = new CustomDialog(this);
            tmp_dlg.show();
            tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dlg.CF_setTextContent(p_message);
            tmp_dlg.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
            tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
