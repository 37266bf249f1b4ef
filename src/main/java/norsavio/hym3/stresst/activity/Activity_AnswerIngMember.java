/*
 * Shows two server-supplied lists for the tsNo and currTimes values passed in the intent: list_yes
 * in the P tab and list_no in the NP tab. onCreate reads the intent and builds the views. onResume
 * then posts both numbers as a URL-encoded JSON form field and shows a blocking progress dialog.
 * The reply reaches handleMessage through the weak-reference handler, which fills both adapters or
 * shows an error dialog that closes the screen with RESULT_CANCELED. The two tab click listeners
 * only switch which list frame is visible.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.AnswerIngMemberAdapter;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AnswerIngMember extends Activity implements WeakReferenceHandler.ObjectHandlerMessage  {
    private WeakReferenceHandler handler;
    private ProgressDialog progressDialog;

    private FrameLayout frameLayoutP;
    private FrameLayout frameLayoutNP;
    private ListView listViewP;
    private ListView listViewNP;
    private AnswerIngMemberAdapter adapterP;
    private AnswerIngMemberAdapter adapterNP;
    private FrameLayout frameLayoutTabP;
    private FrameLayout frameLayoutTabNP;

    /**
     * Both start at 0 in setInit and stay 0 if the intent lacks the matching extra; they are sent
     * unchanged in the request.
     */
    private int tsNo;
    private int currTimes;

    private final String subUrl_List = "/shower/list_answerProcMember.php";
    /**
     * Message codes passed to HttpConnection and matched in handleMessage; they only need to
     * differ from each other.
     */
    private final int HANDLERJOB_LIST = 0;
    private final int HANDLERJOB_ERROR_LIST = 1;

    @Override
    public void handleMessage( Message p_message ) {
        // Any exception here falls to the catch below, which shows the generic reply error and
        // finishes the activity. Examples are a reply that is not valid JSON, or a data object
        // without list_yes or list_no.
        try{
            switch( p_message.what ) {
                case HANDLERJOB_LIST:
                    setResultOfAnswerIngMember( new JSONObject(((String) p_message.obj)) );
                    break;
                case HANDLERJOB_ERROR_LIST:
                    // The error text arrives as the message object itself.
                    showDlgOfHttpError( (String) p_message.obj, true );
                    break;
            }
        } catch( Exception e ) {
            showDlgOfHttpError( getResources().getString( R.string.dlg_error_reply ), true );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_answer_ing_member );

        // setInit runs first so tsNo and currTimes start at 0 before the intent may overwrite
        // them. setUIControl must finish before onResume, because onResume reads both adapters and
        // the request shows the progress dialog.
        setInit();
        setIntentData();
        setUIControl();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches only while both adapters report zero items, so a screen whose adapters already
        // hold rows is not requested again on resume.
        if( adapterP.getCount() == 0 && adapterNP.getCount() == 0 ) {
            try {
                requestAnswerIngMember();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setInit() {
        tsNo = 0;
        currTimes = 0;
        handler = new WeakReferenceHandler( this );
    }

    private void setIntentData() {
        if( getIntent() != null ) {
            if( getIntent().hasExtra( "tsNo" ) ) {
                tsNo = getIntent().getExtras().getInt( "tsNo" );
            }

            if( getIntent().hasExtra( "currTimes" ) ) {
                currTimes = getIntent().getExtras().getInt( "currTimes" );

                //title
                TextView tmp_title = (TextView) findViewById( R.id.activity_answerIngMember_title );
                // The number is prefixed to the title text, e.g. currTimes 3 gives "3" followed by
                // the title_answer_ing_member string.
                tmp_title.setText( currTimes + getResources().getString( R.string.title_answer_ing_member ) );
            }
        }
    }

    private void setUIControl() {
        // progressManager
        progressDialog = new ProgressDialog( this, R.style.customDialogTheme );
        progressDialog.setMessage( getResources().getString( R.string.progress_wait ) );
        // Not cancelable, so the dialog stays up until the reply or error path dismisses it.
        progressDialog.setCancelable( false );

        frameLayoutP = (FrameLayout) findViewById( R.id.activity_answerIngMember_frameLayout_P );
        frameLayoutNP = (FrameLayout) findViewById( R.id.activity_answerIngMember_frameLayout_NP );
        listViewP = (ListView) findViewById( R.id.activity_answerIngMember_listView_P );
        listViewNP = (ListView) findViewById( R.id.activity_answerIngMember_listView_NP );

        setTabUI();

        // yes - P
        TextView tmp_textEmptyP = (TextView) findViewById( R.id.activity_answerIngMember_emptyView_P );
        adapterP = new AnswerIngMemberAdapter( Activity_AnswerIngMember.this, R.layout.list_item_answer_ing_member );
        // The ListView shows this empty view while its adapter has no items.
        listViewP.setEmptyView( tmp_textEmptyP );
        listViewP.setAdapter( adapterP );

        // no - NP
        TextView tmp_textEmptyNP = (TextView) findViewById( R.id.activity_answerIngMember_emptyView_NP );
        adapterNP = new AnswerIngMemberAdapter( Activity_AnswerIngMember.this, R.layout.list_item_answer_ing_member );
        listViewNP.setEmptyView( tmp_textEmptyNP );
        listViewNP.setAdapter( adapterNP );

    }

    private void setTabUI() {
        // tab
        frameLayoutTabP = (FrameLayout) findViewById( R.id.activity_answerIngMember_tab_1 );
        frameLayoutTabNP = (FrameLayout) findViewById( R.id.activity_answerIngMember_tab_2 );

        frameLayoutTabP.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The tapped tab turns white and the other gets the grey tab drawable. The
                // matching list frame is shown and the other is removed from layout with GONE.
                v.setBackgroundColor( Color.WHITE );
                frameLayoutTabNP.setBackgroundResource( R.drawable.tab_grey );

                frameLayoutP.setVisibility( View.VISIBLE );
                frameLayoutNP.setVisibility( View.GONE );
            }
        } );

        frameLayoutTabNP.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                v.setBackgroundColor( Color.WHITE );
                frameLayoutTabP.setBackgroundResource( R.drawable.tab_grey );

                frameLayoutNP.setVisibility( View.VISIBLE );
                frameLayoutP.setVisibility( View.GONE );
            }
        } );

    }

    private void setListYes( JSONArray p_jsonArray ) throws JSONException {
        // count
        TextView tmp_textCount = (TextView) findViewById( R.id.activity_answerIngMember_tab_1_count );
        // The tab badge shows the array length, e.g. a list_yes of 4 entries shows 4.
        tmp_textCount.setText( "" + p_jsonArray.length() );

        adapterP.CF_setData( p_jsonArray );
    }

    private void setListNo( JSONArray p_jsonArray ) throws JSONException {
        // count
        TextView tmp_textCount = (TextView) findViewById( R.id.activity_answerIngMember_tab_2_count );
        tmp_textCount.setText( "" + p_jsonArray.length() );

        adapterNP.CF_setData( p_jsonArray );
    }

    private void requestAnswerIngMember() throws JSONException {
        progressDialog.show();

        String tmp_url = "https://stress-app.example/z_app" + subUrl_List;

        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put( "tsNo", tsNo );
        tmp_jsonData.put( "currTimes", currTimes );

        // The form body is "&data=" plus the URL-encoded JSON; for tsNo 5 and currTimes 2 it
        // becomes &data=%7B%22tsNo%22%3A5%2C%22currTimes%22%3A2%7D.
        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append( "&" )
                    .append( "data" )
                    .append( "=" )
                    .append( URLEncoder.encode( tmp_jsonData.toString(), "utf-8" ) );
        } catch ( UnsupportedEncodingException e ) {
            // Every Java platform must support utf-8, so this is not expected to run; if it did,
            // the body would hold only "&data=", because those parts are appended before encode is
            // called.
            e.printStackTrace();
        }

        // The reply is handled in handleMessage under HANDLERJOB_LIST or HANDLERJOB_ERROR_LIST,
        // the two codes passed here.
        HttpConnection.getHttpData( tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST );
    }

    private void setResultOfAnswerIngMember( JSONObject p_jsonObject ) throws JSONException {
        // Dismissed on every reply. If flagOk is missing, nothing else happens and the screen
        // keeps its current lists.
        progressDialog.dismiss();

        if( p_jsonObject.has( "flagOk" ) ) {
            boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
            if(!tmp_flagOk){
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // An error dialog appears only when all three error keys are present; otherwise a
                // false flagOk leaves the screen unchanged. Only errorMsg is shown to the user.
                if( p_jsonObject.has( "errorMsg" ) && p_jsonObject.has( "errorCode" ) && p_jsonObject.has( "errorNum" ) ) {
                    String tmp_errorMsg = p_jsonObject.getString( "errorMsg" );
                    String tmp_errorNum = p_jsonObject.getString( "errorNum" );
                    String tmp_errorCode = p_jsonObject.getString( "errorCode" );

                    showDlgOfHttpError( tmp_errorMsg, true );
                }
            } else {
                // A missing data key leaves both lists as they were. Once data exists, both
                // list_yes and list_no must be present, or getJSONArray throws into the catch in
                // handleMessage.
                if( p_jsonObject.has( "data" ) ) {
                    JSONObject tmp_jsonData = p_jsonObject.getJSONObject( "data" );
                    setListYes( tmp_jsonData.getJSONArray( "list_yes" ) );
                    setListNo( tmp_jsonData.getJSONArray( "list_no" ) );
                }
            }
        }
    }

    /**
     * With p_flagFinish true, a dialog with one OK button appears and its dismissal ends the
     * activity. With false, a plain alert appears and the activity stays open.
     */
    private void showDlgOfHttpError( String p_message, boolean p_flagFinish ) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if( p_flagFinish ) {
            CustomDialog tmp_dialog = new CustomDialog( Activity_AnswerIngMember.this );
            tmp_dialog.show();
            tmp_dialog.CF_setBackKeyMode( CustomDialog.BackMode.NOTUSE );
            tmp_dialog.CF_setTextContent( p_message );
            tmp_dialog.CF_setSingleButtonText( getResources().getString( R.string.btn_ok ) );
            tmp_dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss( DialogInterface dialog ) {
                    // Reports RESULT_CANCELED to the caller before closing.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } );
        } else {
            CommonFunction.CF_showCustomAlertDialog(
                    Activity_AnswerIngMember.this
                    , p_message
                    , getResources().getString( R.string.btn_ok ) );
        }
    }
}
