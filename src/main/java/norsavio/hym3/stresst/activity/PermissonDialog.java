/*
 * Builds a modal dialog with a single OK button that dismisses it, sized to 60% of the screen
 * width on tablets and 90% elsewhere. Both constructors run the same setup: window styling and
 * content first, then the width and the button wiring.
 */
package norsavio.hym3.stresst.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;

public class PermissonDialog extends Dialog {
    public PermissonDialog(@NonNull Context context) {
        super(context);

        setInit();
        setUIControl();
    }

    public PermissonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        setInit();
        setUIControl();
    }

    private void setInit(){
        // A fresh LayoutParams replaces the window's attributes as a whole, dimming the screen
        // behind the dialog by 0.8.
        WindowManager.LayoutParams wm = new WindowManager.LayoutParams();
        wm.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wm.dimAmount = 0.8f;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to come before setContentView, which is why the window setup precedes
        // loading the layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setAttributes(wm);

        // Tapping outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_permission);
    }

    private void setUIControl(){
        // This relies on setInit having inflated the layout, since rootView and btnOk are looked
        // up from it.
        resizeWidth();

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void resizeWidth(){
        final LinearLayout rootView = (LinearLayout)findViewById(R.id.rootView);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // The width is a fraction of the full display width, truncated by the int cast; for
        // example, 1600 px gives 960 on a tablet and 1080 px gives 972 on a phone.
        if(CommonFunction.CF_isTablet(getContext())){
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.6);
        }else{
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);

        }
    }
}
