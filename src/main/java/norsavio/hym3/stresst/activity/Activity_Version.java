/*
 * Shows the installed version next to the market version stored in shared preferences. The button
 * becomes a link to the app's store page whenever the two labels differ; otherwise it is greyed
 * out and does nothing. setUIControl fills the labels first because setUpdateBtn compares their
 * text.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;

public class Activity_Version extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        setInit();

        setUIControl();
    }

    private void setInit(){

    }

    private void setUIControl(){
        // If the package lookup throws, the current-version label keeps its layout text, and the
        // comparison in setUpdateBtn uses that text.
        try {
            setVersionText();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setUpdateBtn();
    }

    private void setVersionText() throws PackageManager.NameNotFoundException {
        TextView tmp_currentV = (TextView)findViewById(R.id.activity_version_CurrentVersion);
        TextView tmp_recentV = (TextView)findViewById(R.id.activity_version_recentVersion);

        // Both labels get the same "v" prefix, so setUpdateBtn compares strings of the same form,
        // such as "v1.2.0" and "v1.3.0".
        tmp_currentV.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        tmp_recentV.setText("v" + SharedPreferencesFunc.getAppMarketVersion(getApplicationContext()));
    }

    private void setUpdateBtn(){
        TextView tmp_currentV = (TextView)findViewById(R.id.activity_version_CurrentVersion);
        TextView tmp_recentV = (TextView)findViewById(R.id.activity_version_recentVersion);
        Button tmp_btn = (Button)findViewById(R.id.activity_version_btn);

        // This is a plain string comparison, not a version ordering. Any difference shows the
        // update button, including an installed version newer than the stored one, or "v1.10"
        // against "v1.9".
        if(!tmp_currentV.getText().toString().trim().equals(tmp_recentV.getText().toString().trim())){
            tmp_btn.setText("업데이트 하기");
            tmp_btn.setTextColor(Color.WHITE);
            tmp_btn.setBackgroundResource(R.drawable.btn_rectangle_blue_selector);
            tmp_btn.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15), 0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15));
            tmp_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent tmp_intentUpdate = new Intent(Intent.ACTION_VIEW);
                        tmp_intentUpdate.setData(Uri.parse("market://details?id=" + getPackageName()));

                        startActivity(tmp_intentUpdate);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });
        }else{
            // This branch sets no click listener, so the button has no action.
            tmp_btn.setText("최신 버전입니다.");
            tmp_btn.setTextColor(Color.rgb(180, 180, 180));
            tmp_btn.setBackgroundResource(R.drawable.btn_rectangle_grey);
            tmp_btn.setPadding(0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15), 0, CommonFunction.CF_convertDipToPixel(getApplicationContext(), 15));
        }
    }
}
