/*
 * Forces a TextView to an exact height derived from its measured width and a width:height ratio.
 * The ratio is read from the RatioImageView styleable, defaulting to 4:3, or taken from the
 * constructor.
 */
package norsavio.hym3.stresst.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import norsavio.hym3.stresst.R;

public class CustomRatioTextView extends TextView {

	/**
	 * This is set in the XML layout declaration
	 */
	int ratioWidth;
	int ratioHeight;
	

	// Java Only
	public CustomRatioTextView(Context context,int p_ratioWidth, int p_ratioHeight) {
		super(context);
		ratioWidth = p_ratioWidth;
		ratioHeight = p_ratioHeight;
	}

	// XML Inflate Only
	public CustomRatioTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit(context, attrs);
	}

	
	private void setInit(Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RatioImageView);
		ratioWidth = a.getInt(R.styleable.RatioImageView_ratioWidth,4);
		ratioHeight = a.getInt(R.styleable.RatioImageView_ratioHeight,3);

		a.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

	    // ratioWidth must be non-zero, because integer division by zero throws
	    // ArithmeticException. For example, a width of 300 at 16:9 gives 2700 / 16 = 168,
	    // truncated.
	    int calculatedHeight = originalWidth * ratioHeight / ratioWidth;
	    
        int finalWidth = originalWidth;

        int finalHeight = calculatedHeight;
	    

	    // Both dimensions are passed as EXACTLY, so the parent's height constraint is ignored.
	    super.onMeasure(
	        MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), 
	        MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
	}

}
