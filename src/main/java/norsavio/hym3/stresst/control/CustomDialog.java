package norsavio.hym3.stresst.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import norsavio.hym3.stresst.R;

/**
 * Message dialog with one button or a positive/negative pair. Every button dismisses it; the
 * caller reads CF_getCanceled in its OnDismissListener. The views are built in the constructor,
 * so the setters work before and after show().
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	/** NOTUSE: the back key is ignored. CANCELED: back dismisses as canceled (also the default). */
	public enum BackMode { NOTUSE, CANCELED }

	// Stays true unless the positive or single button closed the dialog.
	private boolean flagCanceled = true;

	private TextView textContent;
	private Button   btnSingle;
	private Button   btnPositive;
	private Button   btnNegative;
	private View     layoutDouble;

	public CustomDialog(Context p_context) {
		super(p_context);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);

		textContent  = (TextView) findViewById(R.id.dialog_custom_text);
		btnSingle    = (Button) findViewById(R.id.dialog_custom_btnSingle);
		btnPositive  = (Button) findViewById(R.id.dialog_custom_btnPositive);
		btnNegative  = (Button) findViewById(R.id.dialog_custom_btnNegative);
		layoutDouble = findViewById(R.id.dialog_custom_layoutDouble);

		btnSingle.setOnClickListener(this);
		btnPositive.setOnClickListener(this);
		btnNegative.setOnClickListener(this);
	}

	@Override
	public void onClick(View p_view) {
		flagCanceled = (p_view == btnNegative);
		dismiss();
	}

	public void CF_setBackKeyMode(BackMode p_mode) {
		setCancelable(p_mode != BackMode.NOTUSE);
	}

	public void CF_setTextContent(String p_text) {
		textContent.setText(p_text);
	}

	public void CF_setSingleButtonText(String p_text) {
		btnSingle.setText(p_text);
		btnSingle.setVisibility(View.VISIBLE);
		layoutDouble.setVisibility(View.GONE);
	}

	public void CF_setDoubleButtonText(String p_positive, String p_negative) {
		btnPositive.setText(p_positive);
		btnNegative.setText(p_negative);
		layoutDouble.setVisibility(View.VISIBLE);
		btnSingle.setVisibility(View.GONE);
	}

	public boolean CF_getCanceled() {
		return flagCanceled;
	}
}
