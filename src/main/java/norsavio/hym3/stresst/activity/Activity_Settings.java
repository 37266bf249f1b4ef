/*
 * Shows the signed-in account and the app version, and sends each menu row to its own screen:
 * version details, web pages for terms, privacy, app info and licenses, or a logout confirmation.
 * The activity is its own click listener, and onClick picks the action by view id. Logging out
 * clears the stored login and returns RESULT_OK with a logOut extra for the caller.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.control.CustomDialog;

public class Activity_Settings extends Activity implements View.OnClickListener {
	// ============== url, path =======================
	public static final String TERMS_SERVICE = "/m_term/agree.php";
	public static final String TERMS_PRIVACY = "/m_term/personal_info.php";
	public static final String APPINFO = "/webview_appinfo/hym_stressShowerT.php";
	public static final String LICENSE = "/webview_openSC/opensource.php";
	// ============== url, path =======================

	@Override
	public void onClick(View v) {
		// Ids not matched by this chain are ignored.
		if(v.getId() == R.id.activity_settings_version) {
			startVersionActivity();
		} else if(v.getId() == R.id.activity_settings_terms) {
			startWebViewActivity(this.getResources().getString(R.string.title_terms_service), TERMS_SERVICE);
		} else if(v.getId() == R.id.activity_settings_privacy) {
			startWebViewActivity(this.getResources().getString(R.string.title_terms_privacy), TERMS_PRIVACY);
		} else if(v.getId() == R.id.activity_settings_btn) {
			logOut();
		} else if(v.getId() == R.id.activity_settings_appInfo) {
			// App info adds the stored companyNo as a query parameter, so companyNo 12 gives
			// APPINFO + "?companyNo=12".
			startWebViewActivity(this.getResources().getString(R.string.title_app_info), APPINFO+"?companyNo="+SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		} else if(v.getId() == R.id.activity_settings_license) {
			startWebViewActivity(this.getResources().getString(R.string.title_license), LICENSE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		setInit();
		setUIControl();
	}

	private void setInit() {

	}

	private void setUIControl() {
		setAccountInfo();
		setAppVersionName();

		RelativeLayout tmp_menuVersion = (RelativeLayout)this.findViewById(R.id.activity_settings_version);
        RelativeLayout tmp_menuAppInfo = (RelativeLayout)this.findViewById(R.id.activity_settings_appInfo);
        RelativeLayout tmp_menuTerms = (RelativeLayout)this.findViewById(R.id.activity_settings_terms);
		RelativeLayout tmp_menuPrivacy = (RelativeLayout)this.findViewById(R.id.activity_settings_privacy);
		RelativeLayout tmp_menuLicense = (RelativeLayout)this.findViewById(R.id.activity_settings_license);
		Button tmp_btnLogout = (Button)this.findViewById(R.id.activity_settings_btn);

		tmp_menuVersion.setOnClickListener(this);
		tmp_menuAppInfo.setOnClickListener(this);
        tmp_menuTerms.setOnClickListener(this);
		tmp_menuPrivacy.setOnClickListener(this);
		tmp_menuLicense.setOnClickListener(this);
		tmp_btnLogout.setOnClickListener(this);
	}

	private void setAccountInfo() {
		TextView tmp_textAccount = (TextView)findViewById(R.id.activity_settings_account);
		// Shows the name followed by the id in parentheses, so name "A" and id "a1" become
		// "A(a1)".
		tmp_textAccount.setText(SharedPreferencesFunc.getUserName(this.getApplicationContext()) + "(" + SharedPreferencesFunc.getUserId(this.getApplicationContext()) + ")");
	}

	private void setAppVersionName() {
		PackageInfo tmp_packageInfo;
		try {
			// Flag 0 asks for the basic package info only; if the lookup fails, the version text
			// keeps the value set in the layout.
			tmp_packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String tmp_versionName = tmp_packageInfo.versionName;

			TextView tmp_textView = (TextView)findViewById(R.id.activity_settings_textVersion);
			tmp_textView.setText(tmp_versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void startVersionActivity() {
		Intent tmp_intent = new Intent(this, Activity_Version.class);
		// SINGLE_TOP reuses the activity if it is already on top instead of stacking a second
		// copy.
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(tmp_intent);
	}

	private void startWebViewActivity(String p_title, String p_subUrl) {
		Intent tmp_intent = new Intent(this, Activity_Webview.class);
		tmp_intent.putExtra("url", p_subUrl);
		tmp_intent.putExtra("title", p_title);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(tmp_intent);
	}

	private void logOut() {
		CustomDialog tmp_dlg = new CustomDialog(this);
		tmp_dlg.show();
		// The back key cancels the dialog, and the dismiss handler then sees it as canceled.
		tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
		tmp_dlg.CF_setTextContent("로그아웃 하시겠습니까?");
		tmp_dlg.CF_setDoubleButtonText(this.getResources().getString(R.string.btn_logout), this.getResources().getString(R.string.btn_cancel));
		tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The listener runs on every dismissal, so the logout happens only when the dialog
				// reports it was not canceled.
				if(((CustomDialog)dialog).CF_getCanceled() == false) {
					// Overwrites the stored login with zeros, empty strings and false flags.
					SharedPreferencesFunc.setLogInInfo(Activity_Settings.this, 0, 0, "",
							"", "", "",
							false, false);
					Intent tmp_intent = new Intent();
					tmp_intent.putExtra("logOut", true);
					setResult(RESULT_OK, tmp_intent);
					finish();
				}
			}
		});
	}
}
