/*
 * A single thumbnail cell: a ViewSwitcher flips between a gray placeholder icon and the loaded
 * bitmap, and callers stack a check overlay and an optional size label on top. The cycle is
 * CF_showPrevView to reset, then CF_drawImage for a bitmap or CF_setPreViewImageNoThumb for a
 * failure. CF_flagShowingImage and CF_flagNoThumb report which state the cell is in.
 */
package norsavio.hym3.stresst.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;

/**
 * Viewer의 통합형 썸네일 아이템.
 *  즉 데이터와 경로에 관계없이 한개씩 아이템을 구성해 줄 수 있는 뷰객체.
 * */

public class CustomThumbNailItem extends FrameLayout{
	
	/**
	 * Child 0 is preView, the loading or no-thumb placeholder, and child 1 is thumbImageView.
	 * CF_flagShowingImage relies on this order from setUIControl.
	 */
	private ViewSwitcher switcherView;
	private ImageView preView;
	private ImageView thumbImageView;
	private View checkedView;
	private TextView textViewSize;
	/**
	 * Set only by CF_setPreViewImageNoThumb and cleared only by CF_drawImage; CF_showPrevView
	 * leaves it as it is.
	 */
	private boolean flagIsNoThumb = false;
	
	public CustomThumbNailItem(Context context) {
		super(context);
		
		setInit();
		setUIControl();
	} 
	
	public CustomThumbNailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setInit();
		setUIControl();
	}
	
	public CustomThumbNailItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setInit();
		setUIControl();
	}
	
	private void setInit(){
		
	}
	
	private void setUIControl(){
		
		LayoutParams tmp_lpSwitcherView = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		switcherView = new ViewSwitcher(getContext());
		switcherView.setLayoutParams(tmp_lpSwitcherView);
		
		LayoutParams lp_preView = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		preView = new ImageView(getContext());
		preView.setAdjustViewBounds(true);
		preView.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		// CENTER_INSIDE with 5dp padding keeps the small loading or no-thumb icon centred and
		// never scaled up, while the real thumbnail uses CENTER_CROP to fill the whole cell and
		// crop what overflows.
		preView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		preView.setPadding(
				CommonFunction.CF_convertDipToPixel(getContext(), 5),
				CommonFunction.CF_convertDipToPixel(getContext(), 5),
				CommonFunction.CF_convertDipToPixel(getContext(), 5),
				CommonFunction.CF_convertDipToPixel(getContext(), 5));
		preView.setLayoutParams(lp_preView);
		preView.setImageResource(R.drawable.ic_gallery_loading);
		
		LayoutParams tmp_lpImageView = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tmp_lpImageView.gravity = Gravity.CENTER;
		
		thumbImageView = new ImageView(getContext());
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbImageView.setLayoutParams(tmp_lpImageView);
		
		switcherView.addView(preView);
		switcherView.addView(thumbImageView);
		
		// Only the switcher is added here, so overlay views added later by CF_addCheckedView and
		// CF_addSizeView come after it in child order and the FrameLayout draws them on top.
		addView(switcherView);
		
	}
	
	/**
	 * Added after the switcher, so it is drawn above the thumbnail. Must be called before
	 * CF_setVisibilityChecked, which uses it without a null check.
	 */
	public void CF_addCheckedView(View p_view){
		checkedView = p_view;
		
		addView(checkedView);
	}
	
	/**
	 * Must be called before CF_setSize, which writes to textViewSize without a null check.
	 */
	public void CF_addSizeView(TextView p_view){
		textViewSize = p_view;
		
		addView(textViewSize);
	}
	
	public void CF_setSize(String p_size){
		textViewSize.setText(p_size);
	}
	
	/**
	 * Frees the previous bitmap first, then restores the gray background and loading icon in case
	 * a failed load replaced them with black and the no-thumb icon.
	 */
	public void CF_showPrevView(){
		CF_recycle();
		
		preView.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		preView.setVisibility(View.VISIBLE);
		preView.setImageResource(R.drawable.ic_gallery_loading);
		
		// Back on child 0, CF_flagShowingImage returns false until the next CF_drawImage, so the
		// row's click handler ignores this cell meanwhile.
		switcherView.setDisplayedChild(0);
	}
	
	public void CF_setVisibilityChecked(boolean p_flagCheck){
		// Checked shows the overlay with the bg_thumb_check background; unchecked hides it and
		// sets its background to fully transparent.
		if(p_flagCheck){
			checkedView.setVisibility(View.VISIBLE);
			checkedView.setBackgroundResource(R.drawable.bg_thumb_check);
		}else{
			checkedView.setVisibility(View.INVISIBLE);
			checkedView.setBackgroundColor(0x00000000);
		}
	}
	
	public void CF_setPreViewBackground(int p_color){
		preView.setBackgroundColor(p_color);
	}
	
	public void CF_setPreViewImageNoThumb(int p_resourceId){
		preView.setImageResource(p_resourceId);
		flagIsNoThumb = true;
	}
	
	public void CF_drawImage(Bitmap p_bitmap){
		thumbImageView.setImageBitmap(p_bitmap);
		switcherView.setDisplayedChild(1);
		flagIsNoThumb = false;
	}
	
	public boolean CF_flagNoThumb(){
		return flagIsNoThumb;
	}
	
	public boolean CF_flagShowingImage(){
		return (switcherView.getDisplayedChild() == 1);
	}

	public void CF_recycle(){
		// Recycles through CommonFunction, then drops the view's reference so it no longer points
		// at that bitmap.
		CommonFunction.CF_recycleBitmap(thumbImageView);
		thumbImageView.setImageBitmap(null);
	}
}
