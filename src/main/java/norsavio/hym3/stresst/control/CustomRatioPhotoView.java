/*
 * Makes CustomPhotoView's height follow its measured width at a width:height ratio. The ratio
 * comes from constructor arguments or from the RatioImageView attributes, with 4:3 as the default.
 */
package norsavio.hym3.stresst.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import norsavio.hym3.stresst.R;

public class CustomRatioPhotoView extends CustomPhotoView {

	/**
	 * This is set in the XML layout declaration
	 */
	int ratioWidth;
	int ratioHeight;

	// Java Only
	public CustomRatioPhotoView(Context context,int p_ratioWidth, int p_ratioHeight) {
		super(context);
		ratioWidth = p_ratioWidth;
		ratioHeight = p_ratioHeight;
	}

	// XML Inflate Only
	public CustomRatioPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit(context, attrs);
	}

	
	private void setInit(Context context, AttributeSet attrs) {

		// Attributes missing from the layout fall back to 4 and 3. The TypedArray is recycled once
		// they are read.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RatioImageView);
		ratioWidth = a.getInt(R.styleable.RatioImageView_ratioWidth,4);
		ratioHeight = a.getInt(R.styleable.RatioImageView_ratioHeight,3);
		a.recycle();

	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
	    
	    // Guards the division below: a ratioWidth of 0, for example from the Java constructor,
	    // resets both values to 4:3.
	    if (ratioWidth == 0) {
	        ratioWidth = 4;
	        ratioHeight = 3;
	    }
	    
	    // For example, a width of 800 at 4:3 gives 800 * 3 / 4 = 600. Integer division truncates
	    // any remainder.
	    int calculatedHeight = originalWidth * ratioHeight / ratioWidth;
	    

	    super.onMeasure(
	        MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY), 
	        MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY));
	}

	
	// These are used for dynamically changing the ratio, unusual
	public void CF_setRatio(int p_widthRatio, int p_heightRatio) {
		// requestLayout makes onMeasure run again with the new ratio.
		ratioWidth = p_widthRatio;
		ratioHeight = p_heightRatio;
		requestLayout();
	}
}
