/*
 * Fetches the signed-in account of a separate community app through that app's content provider,
 * shows the id, and returns id and pw to the caller. onCreate resets both fields, binds the views,
 * then queries the provider. If either value is still empty afterwards, a dialog appears, and
 * closing it finishes the activity with RESULT_CANCELED. The agree button finishes with RESULT_OK
 * and puts both values in the "id" and "pw" extras. The saved-state hooks carry both values across
 * recreation.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.control.CustomDialog;

import java.util.List;

public class Activity_GetIdPw extends Activity{
	
	//변수
	private String id;
	/**
	 * Empty until the provider answers; an empty id or pw is what blocks the OK result.
	 */
	private String pw;
	
	//ui컨트롤
	TextView textViewId;
	Button btnStart;
	
	//다른앱에서의 데이터를 꺼내오기 위한 provider
	private final String authority = "norsavio.hym3.community.provider";
	private final String pathId = "/memberId";
	private final String pathPw = "/memberPw";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getidpw);
		
		// This must run before the lookup so that a failed lookup leaves empty strings rather than
		// null. The view lookup must also come before getHymCommunityAppAccount, which writes to
		// textViewId.
		setInit();
		setUIControl();
		
		/*
		 * id를 가져오는 과정
		 */
		try{
			// Any exception here is only logged, such as a null result URI or fewer than two path
			// segments. The finally check then decides whether to show the dialog.
			getHymCommunityAppAccount();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if(TextUtils.isEmpty(id) || TextUtils.isEmpty(pw)){
				final CustomDialog dialog = new CustomDialog(Activity_GetIdPw.this);
				dialog.show();
				// NOTUSE on the back key stops the user from skipping the dialog, so leaving
				// always goes through onDismiss.
				dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
				dialog.CF_setTextContent(getResources().getString(R.string.dlg_not_found_account));
				dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dlg) {
						Activity_GetIdPw.this.setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});
			}
		}
	}	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", id);
		outState.putString("pw", pw);
	}
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	if(savedInstanceState != null){
    		if( savedInstanceState.containsKey("id")){
	    		id = savedInstanceState.getString("id");
	    		textViewId.setText(id);
    		}
    		if(savedInstanceState.containsKey("pw")){
	    		pw = savedInstanceState.getString("pw");
    		}
    	}
    }

	private void setInit(){
		id = "";
		pw = "";
	}
	private void setUIControl(){
		textViewId = (TextView)findViewById(R.id.activity_getidpw_textView_id);
		btnStart = (Button)findViewById(R.id.activity_getidpw_button_agree);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows an alert instead of returning when either value is empty, for example
				// after a lookup that set id but threw before reaching pw.
				if(TextUtils.isEmpty(id) || TextUtils.isEmpty(pw)) 
					CommonFunction.CF_showCustomAlertDialog(Activity_GetIdPw.this, getResources().getString(R.string.dlg_not_found_account), getResources().getString(R.string.btn_ok));
				else {
					Intent intentCall = new Intent();
					intentCall.putExtra("id", id);
					intentCall.putExtra("pw", pw);
					Activity_GetIdPw.this.setResult(RESULT_OK, intentCall);
					finish();
				}
			}
		});
	}
	/*
	 * 커뮤니티 앱의 provider에서 계정(id, pw)을 가져옴
	 */
	private void getHymCommunityAppAccount(){
		//content://  authority   /path1         / path2
		Uri uri    = Uri.parse("content://" + authority + pathId + pathPw);
		ContentResolver cr = getContentResolver();
		// The provider hands the account back in the path of the URI returned by insert, not
		// through a query cursor; the ContentValues sent are empty.
		Uri hymAcc = cr.insert(uri, new ContentValues());	//실제로 불러오는데 ContentProvider의 insert를 통하여 결과를 가져옴
		// For a returned path /abc/xyz, id becomes abc and pw becomes xyz.
		List<String> segments = hymAcc.getPathSegments();		// segNo : 0 - id , 1 - pw
		id = segments.get(0);
		pw = segments.get(1);
		textViewId.setText(id);
	}
}
