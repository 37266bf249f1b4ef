package norsavio.hym3.stresst.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box that toggles itself on tap. Its label is the layout's android:text.
 */
public class CustomCheckBox extends CheckBox {

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void CF_setTextSize(int p_unit, float p_size) {
		setTextSize(p_unit, p_size);
	}

	public void CF_setSelected(boolean p_flagSelected) {
		setChecked(p_flagSelected);
	}

	public boolean CF_getSelected() {
		return isChecked();
	}
}
