/*
 * Shows a server page in a WebView by POSTing the caller's extras together with the stored user
 * identity. The page's JavaScript alert and confirm boxes are shown as CustomDialog popups.
 * onCreate and onNewIntent both read extras with setIntentData and then call setUrl, so a new
 * intent for a running instance re-posts with the new values. setUIControl, which may strip the
 * frame margin, runs only from onCreate. The progress bar follows load progress and hides once a
 * page finishes.
 */
package norsavio.hym3.stresst.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.control.CustomDialog;

public class Activity_GlobalWebView extends Activity {
	//데이터
	private WebView webView;
	private final String globalUrl = "https://webserver.example/admin/menu_myMember_mobile/global_mobile.php";
	private boolean flagNoMargin = false;		//default값 : false
	/**
	 * type is sent as the code field. pk defaults to 0 and type to an empty string when their
	 * extras are absent.
	 */
	private String type = "";
	private int pk = 0;
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setIntentData(getIntent());
		setUIControl();
		setUrl();
	}
	@Override
	public void onNewIntent(Intent intent) {
	     super.onNewIntent(intent);
	     setIntentData(intent);
	     setIntent(intent);
	     setUrl();
	}	
	/**
	 * Requires setContentView to have run already, because the title extra is written straight
	 * into the layout's title view.
	 */
	private void setIntentData(Intent intent){
		if(intent != null){
			if(intent.hasExtra("type")){
				type = intent.getExtras().getString("type");	
			}
			if(intent.hasExtra("pk")){
				pk = intent.getExtras().getInt("pk");			
			}
			if(intent.hasExtra("title")){
				TextView titleView = (TextView)findViewById(R.id.activity_webview_textView_title);
				titleView.setText(intent.getExtras().getString("title"));
			}
			if(intent.hasExtra("flagNoMargin")){
				flagNoMargin = intent.getExtras().getBoolean("flagNoMargin");
			}
		}
	}
	private void setUIControl(){
		webView = (WebView)findViewById(R.id.activity_webview_webView);
		// setIntentData reads flagNoMargin before this point, which is why onCreate calls it
		// first.
		if(flagNoMargin)
			removeMargin();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setUrl(){
		// Each call installs fresh clients and settings and then issues the POST, so the
		// onNewIntent path gets a full reload.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				//프로그래스바를 지움
				ProgressBar progress = (ProgressBar)findViewById(R.id.activity_webview_progress);
				progress.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				ProgressBar progress = (ProgressBar)findViewById(R.id.activity_webview_progress);
				progress.setProgress(newProgress);
			};
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
				CustomDialog dialog = new CustomDialog(Activity_GlobalWebView.this);
				dialog.show();
				dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
				dialog.CF_setTextContent(message);
				dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dlg) {
						result.confirm();
					}
				});
				// Returning true tells the WebView the app handles the alert. The page's script
				// stays paused until result.confirm runs when the dialog is dismissed.
				return true;
			}
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				CustomDialog dialog = new CustomDialog(Activity_GlobalWebView.this);
				dialog.show();
				dialog.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
				dialog.CF_setTextContent(message);
				dialog.CF_setDoubleButtonText(getResources().getString(R.string.btn_ok), getResources().getString(R.string.btn_cancel));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dlg) {
						// The dialog's canceled flag tells OK apart from Cancel or the back key.
						// It maps to confirm or cancel, so the page's confirm() call returns true
						// or false.
						if(!((CustomDialog)dlg).CF_getCanceled())
							result.confirm();
						else
							result.cancel();						
					}
				});
				return true;
			}
			
		});
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);
        
        //post 방식으로 전송
        String mid = SharedPreferencesFunc.getUserId(getApplicationContext());		//아이디
        String mn = SharedPreferencesFunc.getUserName(getApplicationContext());		//닉네임
        int mno = SharedPreferencesFunc.getMemberNo(getApplicationContext());		//고유번호

        // Only mid and mn are percent-encoded. With type "A", pk 5, mid "a b", mno 9 and mn "c",
        // the body is code=A&pk=5&mid=a%20b&mno=9&mn=c.
        String data = "code=" + type + "&pk=" + pk + "&mid=" + Uri.encode(mid) + "&mno=" + mno + "&mn=" + Uri.encode(mn);
        webView.postUrl(globalUrl, data.getBytes());
	}
	//margin값 없애주는 함수
	private void removeMargin() {
		FrameLayout frame = (FrameLayout)findViewById(R.id.activity_webView_FrameLayout);
		// New MATCH_PARENT params replace the frame's layout params, which drops any margins the
		// layout set.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		frame.setLayoutParams(params);
		// Inside-overlay scrollbars are drawn over the content and take no padding, so the page
		// reaches the edges.
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}
}
