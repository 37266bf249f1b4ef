/*
 * Shows a list fetched from the server in a ListView, with a progress panel while the request
 * runs. onCreate creates the WeakReferenceHandler, onActivityCreated binds the views and a new
 * HowAdapter, and onResume requests the list only while the adapter is empty. The reply comes back
 * through handleMessage, which parses it as JSON and passes it to setResultOfList to fill the
 * adapter or show the server's error message. onResume reads the adapter, so it relies on
 * onActivityCreated having run first.
 */
package norsavio.hym3.stresst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.HowAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_How extends Fragment implements WeakReferenceHandler.ObjectHandlerMessage
{
////////////////////////////////////////////////////////////////////////////////
// Variable

    // For Http request
    private       WeakReferenceHandler handler;
    /**
     * Appended to the server base URL in CF_requestList.
     */
    private final String               subUrl_list     = "/shower/list_howShowerVideo.php";
    /**
     * Passed to HttpConnection.getHttpData as the success and error codes and matched against
     * Message.what in handleMessage, so the two values must differ.
     */
    private final int                  HANDLERJOB_LIST = 0;
    private final int                  HANDLERJOB_ERROR= 1;

    // For UI
    private FrameLayout frameLayoutContents;
    private FrameLayout frameLayoutProgress;
    private ListView    listView;
    private HowAdapter  adapter;


////////////////////////////////////////////////////////////////////////////////
// Override ( ObjectHandlerMessage )

    @Override
    public void handleMessage(Message p_message) {
        // A malformed reply or a non-String obj throws inside this try. The exception is printed,
        // the progress is hidden and the user is told the reply could not be read.
        try{
            switch (p_message.what){
                case HANDLERJOB_LIST:
                    // For HANDLERJOB_LIST the message object holds the raw reply text, which must
                    // parse as a JSON object.
                    setResultOfList( new JSONObject( (String) p_message.obj ) );
                    break;
                case HANDLERJOB_ERROR:
                    showProgress( false );
                    // For HANDLERJOB_ERROR the message object itself is the dialog text.
                    CommonFunction.CF_showCustomAlertDialog( getActivity(), (String) p_message.obj, getResources().getString( R.string.btn_ok ) );
                    break;
            }
        } catch ( Exception e ){
            e.printStackTrace();
            showProgress( false );
            CommonFunction.CF_showCustomAlertDialog( getActivity(), getResources().getString( R.string.dlg_error_reply ), getResources().getString( R.string.btn_ok ) );
        }
    }


////////////////////////////////////////////////////////////////////////////////
// Override ( Fragment )

    @Override
    public void onCreate( Bundle p_bundle ) {
        super.onCreate( p_bundle );

        setInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate( R.layout.fragment_how, null );
    }

    @Override
    public void onActivityCreated( Bundle p_bundle ) {
        super.onActivityCreated( p_bundle );

        setUIControl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty adapter means nothing has loaded yet, so each resume sends a new request until
        // rows arrive; once rows exist the progress panel is just hidden.
        if( adapter.getCount() == 0 ){
            try {
                CF_requestList();
            } catch (JSONException e) {
                // A JSONException here leaves the progress panel showing, because
                // showProgress(true) runs before the put.
                e.printStackTrace();
            }
        }  else{
            showProgress( false );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState( Bundle p_bundle ) {
        super.onSaveInstanceState( p_bundle );
    }

    @Override
    public void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);
    }


////////////////////////////////////////////////////////////////////////////////
// Method ( Initialize )

    /**
     * 멤버변수 초기화
     */
    private void setInit() {
        // Created before any request can be sent, so CF_requestList always has a handler to pass.
        handler = new WeakReferenceHandler( this );
    }


////////////////////////////////////////////////////////////////////////////////
// Method ( UI )

    /**
     * UI 컨트롤 설정
     */
    private void setUIControl() {
        TextView    tmp_textEmpty           =(TextView)    getView().findViewById( R.id.fragment_how_textViewEmpty );

         frameLayoutContents =(FrameLayout) getView().findViewById( R.id.fragment_how_Contents );
         frameLayoutProgress =(FrameLayout) getView().findViewById( R.id.fragment_how_progress );
               listView      = (ListView)     getView().findViewById( R.id.fragment_how_listView );

         adapter = new HowAdapter( getActivity(), R.layout.list_item_how );

         // The ListView shows this text view instead of rows while the adapter is empty.
         listView.setEmptyView( tmp_textEmpty );
         listView.setAdapter( adapter );
    }

    /**
     * Progress 화면 설정
     *
     * @param p_flagShow Progress 표시 여부
     */
    private void showProgress( boolean p_flagShow ) {
        // Exactly one of the two panels is VISIBLE and the other GONE.
        if( p_flagShow ){
            frameLayoutProgress.setVisibility( View.VISIBLE );
            frameLayoutContents.setVisibility( View.GONE );
        } else{
            frameLayoutContents.setVisibility( View.VISIBLE );
            frameLayoutProgress.setVisibility( View.GONE );
        }
    }


////////////////////////////////////////////////////////////////////////////////
// Method ( Request & Result )

    /**
     * 목록 조회 전송
     *
     * @throws JSONException    JSON 관련 Exception
     */
    public void CF_requestList() throws JSONException {

        // The progress panel stays up until handleMessage or setResultOfList hides it.
        showProgress( true );

        String tmp_url = "https://stress.example/z_app" + subUrl_list;

        JSONObject tmp_jsonData = new JSONObject();
                   // The JSON carries only the member number saved in SharedPreferences.
                   tmp_jsonData.put( "memberNo", SharedPreferencesFunc.getMemberNo( getActivity().getApplicationContext() ) );

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            // The body is a single form field named data holding the URL-encoded JSON; for
            // {"memberNo":5} it becomes &data=%7B%22memberNo%22%3A5%7D. Every Java platform must
            // support utf-8.
            tmp_strBuffer.append( "&" ).append( "data" ).append( "=" ).append( URLEncoder.encode( tmp_jsonData.toString(), "utf-8" ) );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // handleMessage shows the list for HANDLERJOB_LIST and the error for HANDLERJOB_ERROR.
        HttpConnection.getHttpData( tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR );
    }

    /**
     * 목록 요청 결과
     *
     * @param p_jsonObject    결과값 JSON 객체
     */
    private void setResultOfList( JSONObject p_jsonObject ) throws JSONException {

        // Hidden first, so every outcome below ends with the contents panel showing.
        showProgress( false );

        // A reply without flagOk is ignored: no dialog and no change to the list.
        if( !p_jsonObject.has( "flagOk" ) ) return;

        boolean tmp_flagOk = p_jsonObject.getBoolean( "flagOk" );

        if( !tmp_flagOk ){
            // A dialog appears only when errorMsg, errorCode and errorNum are all present, and
            // only errorMsg is shown; otherwise a failed reply is silent.
            if( p_jsonObject.has( "errorMsg" ) &&
                p_jsonObject.has( "errorCode" ) &&
                p_jsonObject.has( "errorNum" ) ){
                CommonFunction.CF_showCustomAlertDialog( getActivity(), p_jsonObject.getString( "errorMsg" ), getResources().getString( R.string.btn_ok ) );
            }
        }else{
            // data must be a JSON object; any other type makes getJSONObject throw, and
            // handleMessage then shows the reply-error dialog.
            if( p_jsonObject.has( "data" ) ){
                adapter.CF_setData( p_jsonObject.getJSONObject( "data" ) );
            }
        }
    }

}
