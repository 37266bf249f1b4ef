/*
 * Shows a server page in a WebView, using a fixed base address plus the "url" extra, with the
 * "title" extra as its heading. onCreate and onNewIntent both read the extras and then reload, so
 * a reused instance switches to the new page. A progress bar stays visible until a page finishes
 * loading.
 */
package norsavio.hym3.stresst.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import norsavio.hym3.stresst.R;

public class Activity_Webview extends Activity {
    /**
     * This stays empty until an intent supplies "url", in which case the base address itself is
     * loaded; it keeps its value when a later intent lacks the extra.
     */
    private String subUrl = "";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        setIntentData(getIntent());
        setUIControl();
        setUrl();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        setIntentData(intent);

        // Stored so that later getIntent calls return this intent rather than the one that first
        // started the screen.
        setIntent(intent);
        setUrl();
    }

    private void setIntentData(Intent intent){
        if(intent != null){
            if(intent.hasExtra("url")){
                subUrl = intent.getExtras().getString("url");
            }
            if(intent.hasExtra("title")){
                // This lookup needs the layout that onCreate sets before calling this method.
                TextView textViewTitle = (TextView)findViewById(R.id.activity_webview_textView_title);
                textViewTitle.setText(intent.getExtras().getString("title"));
            }
        }
    }

    private void setUIControl(){
        webView = (WebView)findViewById(R.id.activity_webview_webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUrl(){
        // The bar is hidden after each finished page, and nothing here shows it again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                final ProgressBar bar = (ProgressBar) findViewById(R.id.activity_webview_progress);
                bar.setVisibility(View.GONE);
            }
        });
        // JavaScript is turned on for the loaded page; the annotation silences the lint warning
        // this causes.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);
        webView.loadUrl("https://server.example/z_app" + subUrl);
    }



}
