/*
 * Shows a loading placeholder (child 0) while a ThumbTask loads a MediaStore mini thumbnail, then
 * switches to it (child 1). The image thumbnail is tried first, then the video thumbnail, using
 * thumbId parsed as an integer ID. thumbId holds the latest requested ID, and a task shows its
 * result only if its own ID still matches. Unlike CustomPhotoView, every CF_drawThumb call
 * restarts loading, even for the same ID.
 */
package norsavio.hym3.stresst.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;

public class CustomThumbNail extends ViewSwitcher {
	private ImageView preView;
	private ImageView thumbImageView;

	private ThumbTask thumbTask;
	private String thumbId;

	public CustomThumbNail(Context context) {
		super(context);
		setInit();
		setUIControl();
	}

	public CustomThumbNail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit();
		setUIControl();
	}

	private void setInit() {
		thumbId = "";
	}

	/**
	 * preView is added first, so it is child 0 and thumbImageView is child 1, matching the
	 * setDisplayedChild calls.
	 */
	private void setUIControl() {

		FrameLayout.LayoutParams lp_preView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		preView = new ImageView(getContext());
		preView.setAdjustViewBounds(true);
		preView.setBackgroundColor(Color.rgb(238, 238, 238));
		preView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		preView.setPadding(CommonFunction.CF_convertDipToPixel(getContext(), 5), CommonFunction.CF_convertDipToPixel(getContext(), 5), CommonFunction.CF_convertDipToPixel(getContext(), 5), CommonFunction.CF_convertDipToPixel(getContext(), 5));
		preView.setLayoutParams(lp_preView);
		preView.setImageResource(R.drawable.ic_gallery_loading);

		FrameLayout.LayoutParams tmp_lpImageView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tmp_lpImageView.gravity = Gravity.CENTER;

		thumbImageView = new ImageView(getContext());
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbImageView.setLayoutParams(tmp_lpImageView);

		addView(preView);
		addView(thumbImageView);
	}

	private void setPreViewBackground(int p_color) {
		preView.setBackgroundColor(p_color);
	}

	private void setPreViewImage(int p_resourceId) {
		preView.setImageResource(p_resourceId);
	}

	/**
	 * Updating thumbId makes a running task for another ID skip its result.
	 */
	public void CF_drawThumb(String p_thumbId, Bitmap p_bitmap) {
		thumbId = p_thumbId;
		thumbImageView.setImageBitmap(p_bitmap);
		setDisplayedChild(1);
	}

	/**
	 * thumbId is recorded before the new task starts, so an older task that still finishes is
	 * filtered out in onPostExecute. The previous task is cancelled with interruption. The new
	 * task runs on the thread pool executor, so tasks from several views can run at once.
	 */
	public void CF_drawThumb(String p_thumbId) {

		thumbId = p_thumbId;

		CommonFunction.CF_recycleBitmap(thumbImageView);
		
		if(thumbTask != null){
		   thumbTask.cancel(true);
		   thumbTask = null;
		}
		
		thumbTask = new ThumbTask(getContext(), thumbId);
	
		thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

	}

	public void CF_recycle() {
		CommonFunction.CF_recycleBitmap(thumbImageView);
	}

	private class ThumbTask extends AsyncTask<String, Integer, Bitmap> {
		private String cthumbId;
		private Context context;

		public ThumbTask(Context p_context, String p_thumbId) {
			context = p_context;
			cthumbId = p_thumbId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPreViewBackground(Color.rgb(238, 238, 238));
			setPreViewImage(R.drawable.ic_gallery_loading);
			setDisplayedChild(0);
		}

		@Override
		protected void onPostExecute(Bitmap p_bitmap) {

			// A result for an ID that is no longer current is dropped.
			if (thumbId.equals(cthumbId)) {

				if (p_bitmap != null) {
					thumbImageView.setImageBitmap(p_bitmap);
					setDisplayedChild(1);
				} else {
					// No thumbnail was found for either media kind, so the preview turns black and
					// shows the no-thumb icon.
					setPreViewBackground(Color.rgb(0, 0, 0));
					setPreViewImage(R.drawable.ic_gallery_no_thumb);
					setDisplayedChild(0);
				}

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
        protected Bitmap doInBackground(String... params) {
            
            BitmapFactory.Options tmp_option = new BitmapFactory.Options();
            tmp_option.inPurgeable = true;
            // Auto-Resize according to Pixel Density - Default value is device's pixel density.
            tmp_option.inDensity = getResources().getDisplayMetrics().densityDpi;
            // Disable dithering
            tmp_option.inDither = false;
            
            // Sample size depends on screen width: below 512 px each dimension is divided by 4,
            // below 2048 px by 2, and otherwise the default of 1 applies. For example, 1080 px
            // gives 2.
            if(getResources().getDisplayMetrics().widthPixels < 512)
                // Sub Sampling Sample Size of image to load.
                tmp_option.inSampleSize = 4;
            else if(getResources().getDisplayMetrics().widthPixels < 2048)
                tmp_option.inSampleSize = 2;
            
                // cthumbId must parse as a decimal integer; otherwise Integer.parseInt throws
                // NumberFormatException.
                Bitmap tmp_bitmap =  MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(cthumbId), MediaStore.Images.Thumbnails.MINI_KIND, tmp_option);

                // The same ID and options are retried as a video thumbnail. A null from both
                // queries reaches onPostExecute as a failure.
                if(tmp_bitmap == null){
                    tmp_bitmap =  MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(cthumbId), MediaStore.Video.Thumbnails.MINI_KIND, tmp_option);     
                }
                
                return tmp_bitmap;
    
                }

	}
}
