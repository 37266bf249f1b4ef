/*
 * Displays a list of earlier results in a WebView by POSTing the tsNo extra to a fixed server
 * page. onCreate reads the extra, binds the WebView and posts once. onNewIntent updates tsNo and
 * the stored intent but does not post again, so the page shown stays as first loaded.
 */
package norsavio.hym3.stresst.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import norsavio.hym3.stresst.R;

public class Activity_History extends Activity {
		
	private WebView webView;
	/**
	 * Stays 0 when the intent has no tsNo extra, and is then posted as tsNo=0.
	 */
	private int tsNo;
	private String url = "https://webserver.example/admin/menu_thinking_mobile/beforeResult_list_onlyAndroid.php";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		setIntentData(getIntent());
		setUIControl();
		setUrl();
	}
	@Override
	public void onNewIntent(Intent intent) {
	     super.onNewIntent(intent);
	     setIntentData(intent);
	     setIntent(intent);
	}	
	private void setIntentData(Intent intent){
		if(intent != null){
			if(intent.hasExtra("tsNo")){
				tsNo = intent.getExtras().getInt("tsNo");			
			}
		}
	}
	private void setUIControl(){
		webView = (WebView)findViewById(R.id.activity_history_webView);
	}	
	@SuppressLint("SetJavaScriptEnabled")
	private void setUrl(){
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				//프로그래스바를 지움
				ProgressBar progress = (ProgressBar)findViewById(R.id.activity_history_progress);
				progress.setVisibility(View.GONE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	return url.contains("jscall://showHome") || url.contains("jscall://hideHome");
			}
		});
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        
        // For tsNo 12 the request body is tsNo=12.
        String data = "tsNo=" + tsNo;
        webView.postUrl(url, data.getBytes());
	}
}
