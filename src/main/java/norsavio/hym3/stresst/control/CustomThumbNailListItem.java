/*
 * Shows a row of three equal-width thumbnail cells, split by 2dp white dividers, and fills them
 * from parallel JSON arrays of MediaStore ids, file data, check flags and size labels.
 * CF_drawThumb cancels any running ThumbTask, resets each cell to its placeholder, applies
 * visibility, check state and size, then starts a new ThumbTask. That task loads each thumbnail
 * off the UI thread and sends a ThumbHolder message through the WeakReferenceHandler to
 * handleMessage, which calls drawBitmap or drawBrokenBitmap. Both apply a result only if its id
 * still matches the current array at that index. Clicking a cell that shows an image reports its
 * index, id and data to the listener.
 */
package norsavio.hym3.stresst.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.WeakReferenceHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/*************************************************************
 * 썸네일로 구성된 리스트를 보여줄수 있는 리니어레이아웃 기능
 *  내부에는 3개의 썸네일 아이템을 담고있음
 *  각 썸네일 아이템 마다, 받은 데이터 셋의 하나가 할당됨
 *  이 리니어레이아웃은 하나의 오브젝트로 동작하여
 *  수시로 사용자의 데이터 셋을 변경하여 썸네일 보여줄 수 있음.
 *************************************************************/
public class CustomThumbNailListItem extends LinearLayout implements WeakReferenceHandler.ObjectHandlerMessage{
	
	/**
	 * Built in setInit with this view as its target; ThumbTask posts its results through it so
	 * they reach handleMessage.
	 */
	private WeakReferenceHandler handler;
	private OnSelectChangedEventListener listener;
	
	/**
	 * The current data set, swapped wholesale by CF_drawThumb. Click listeners read it at click
	 * time, and drawBitmap and drawBrokenBitmap compare against it to drop stale results.
	 */
	JSONArray jsonArrThumbId;
	JSONArray jsonArrThumbData;
	
	/**
	 * Message what codes: 0 carries a loaded thumbnail, 1 marks a failed one.
	 */
	private final int HANDLERJOB_GET_BITMAP = 0;
	private final int HANDLERJOB_BROKEN_BITMAP = 1;
	
	/**
	 * Holds only the cells, not the dividers, so list index i is data index i. Among the layout's
	 * children the cells sit at 0, 2 and 4, with dividers at 1 and 3.
	 */
	private ArrayList<CustomThumbNailItem> arrThumbNailItem;
	
	private ThumbTask thumbTask;
	/**
	 * Fixed at construction; when false no size label is created, and every CF_setSize call in
	 * this class is guarded by it.
	 */
	private boolean flagShowSize = false;
	
	public CustomThumbNailListItem(Context context, boolean p_flagShowSize) {
		super(context);
		
		flagShowSize = p_flagShowSize;
		setInit();
		setUIControl();
		
	}
	
	private void setInit(){
		jsonArrThumbId = new JSONArray();
		jsonArrThumbData = new JSONArray();
		arrThumbNailItem = new ArrayList<CustomThumbNailItem>();
		handler = new WeakReferenceHandler(this);
	}
	
	private void setUIControl(){
		setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		setOrientation(LinearLayout.HORIZONTAL);
		// Each cell has weight 1 and width 0, so the three share whatever the two 2dp dividers
		// leave: on a 304dp-wide row each cell gets 100dp.
		setWeightSum(3);
		
		createThumbNailItem();
	}
	
	public void CF_drawThumb(
			final JSONArray p_jsonArrThumbId, 
			final JSONArray p_jsonArrThumbData, 
			final JSONArray p_jsonArrFlagSelect,
			final JSONArray p_jsonArrSize){
		
		jsonArrThumbId = p_jsonArrThumbId;
		jsonArrThumbData = p_jsonArrThumbData;
		
		// cancel(false) does not interrupt a running doInBackground. The task stops only at its
		// next isCancelled check, so messages it already sent can still arrive after new arrays
		// are set. drawBitmap and drawBrokenBitmap drop those by comparing ids.
		if(thumbTask != null){
			thumbTask.cancel(false);
			thumbTask = null;
		}
		int i = 0;
		
		// Slot i uses entry i of the id, data, flag and size arrays.
		for(i = 0; i < arrThumbNailItem.size(); i++){
			arrThumbNailItem.get(i).CF_showPrevView();
			
			// A JSONException, such as a flag array shorter than the id array, skips the rest of
			// this slot's setup. Its visibility is already set, but its check state and size are
			// not.
			try{
				if( i < p_jsonArrThumbId.length()){
					arrThumbNailItem.get(i).setVisibility(View.VISIBLE);
					arrThumbNailItem.get(i).CF_setVisibilityChecked(p_jsonArrFlagSelect.getBoolean(i));
					
					if(flagShowSize){
						if(i < p_jsonArrSize.length())
							arrThumbNailItem.get(i).CF_setSize(p_jsonArrSize.getString(i));
					}
				}else{
					// INVISIBLE, not GONE, so the shown items keep their one-third width. With two
					// ids, the third slot stays as empty space.
					arrThumbNailItem.get(i).setVisibility(View.INVISIBLE);
				}
			}catch(JSONException ex){}
		}
		
		// Applies the check and size again for every slot that has a flag, including slots hidden
		// above, and unlike the first loop it logs a JSONException instead of swallowing it.
		for(i = 0; i < p_jsonArrFlagSelect.length() && i < arrThumbNailItem.size(); i++){
			try {
				arrThumbNailItem.get(i).CF_setVisibilityChecked(p_jsonArrFlagSelect.getBoolean(i));
				
				if(flagShowSize) {
					if (i < p_jsonArrSize.length())
						arrThumbNailItem.get(i).CF_setSize(p_jsonArrSize.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Id entries must be numeric MediaStore ids, or parseInt fails and the slot is shown as
		// broken. Data entries go to CF_getImageOrientation. The task also starts for an empty
		// id array, and its loop then does nothing.
		thumbTask = new ThumbTask(getContext(), jsonArrThumbId, jsonArrThumbData);
		// THREAD_POOL_EXECUTOR lets the tasks of several rows run in parallel rather than queue on
		// the default serial executor. The empty-string argument is not read by doInBackground.
		thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}
	
	/**
	 * Flags past the third are ignored, and a JSONException reaches the caller, unlike in
	 * CF_drawThumb.
	 */
	public void CF_setChecked(JSONArray p_jsonArrFlagSelect) throws JSONException {

		for(int i = 0; i < p_jsonArrFlagSelect.length(); i++){
			if(i < arrThumbNailItem.size())
				arrThumbNailItem.get(i).CF_setVisibilityChecked(p_jsonArrFlagSelect.getBoolean(i));
		}
	}
	
	/**
	 * Child order ends up cell, divider, cell, divider, cell; all three cells are always built,
	 * and CF_drawThumb hides the unused ones.
	 */
	private void createThumbNailItem(){
		
		for(int i = 0; i < 3; i++){
			LinearLayout.LayoutParams tmp_lpItem = new LinearLayout.LayoutParams(
					0,
					LayoutParams.MATCH_PARENT);
			tmp_lpItem.weight = 1;
			
			CustomThumbNailItem tmp_item = new CustomThumbNailItem(getContext());
			tmp_item.setLayoutParams(tmp_lpItem);
			
			if(flagShowSize){
				tmp_item.CF_addSizeView(createSizeView(""));
			}

			tmp_item.CF_addCheckedView(createCheckedView());
			
			// The slot index stored here is what the click listener uses to pick the id and data
			// entries.
			tmp_item.setTag(R.string.tag_index, i);
			tmp_item.setClickable(true);
			tmp_item.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The id and data are read from the arrays as they are at click time, not
					// when the item was built.
					int tmp_index = (Integer)v.getTag(R.string.tag_index);
					
					// A failed cell shows a toast, a cell showing an image notifies the listener,
					// and a cell still on its loading icon ignores the click.
					if(((CustomThumbNailItem)v).CF_flagNoThumb()){
						Toast.makeText(getContext(), getResources().getString(R.string.dlg_no_support_file), Toast.LENGTH_SHORT).show();
					}else if(((CustomThumbNailItem)v).CF_flagShowingImage()){
						if(listener != null){
							try {
								listener.onSelectChange(
										CustomThumbNailListItem.this,
										tmp_index, 
										jsonArrThumbId.getString(tmp_index),
										jsonArrThumbData.getString(tmp_index));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}	
					}
				}
				
			});
			tmp_item.CF_setPreViewBackground(Color.rgb(0xee, 0xee, 0xee));
			
			addView(tmp_item);
			arrThumbNailItem.add(tmp_item);
			
			// 아이템 사이 구분선
			if(i < 2){
				View tmp_view = new View(getContext());
				tmp_view.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getContext(), 2), LayoutParams.MATCH_PARENT));
				tmp_view.setBackgroundColor(Color.WHITE);
				addView(tmp_view);
			}
		}
	}
	
	/**
	 * Alternative builder that sizes the row from the data: it does nothing unless the layout has
	 * no children, and with fewer than three ids it fills the spare slots with plain weighted
	 * views rather than cells.
	 */
	private void createThumbNailItem(JSONArray p_jsonArrThumbId, JSONArray p_jsonArrFlagSelect, JSONArray p_jsonArrSize) throws JSONException{
		
		if(getChildCount() == 0){
			removeAllViews();
			arrThumbNailItem.clear();
			
			for(int i = 0; i < 3; i++){
				LinearLayout.LayoutParams tmp_lpItem = new LinearLayout.LayoutParams(
						0,
						LayoutParams.MATCH_PARENT);
				tmp_lpItem.weight = 1;
				
				if(i < p_jsonArrThumbId.length()){
					CustomThumbNailItem tmp_item = new CustomThumbNailItem(getContext());
					tmp_item.setLayoutParams(tmp_lpItem);
					
					if(flagShowSize){
						// Needs a size entry for each id when flagShowSize is set; a missing one
						// throws and stops the build part way.
						tmp_item.CF_addSizeView(createSizeView(p_jsonArrSize.getString(i)));
					}

					tmp_item.CF_addCheckedView(createCheckedView());
					
					tmp_item.setTag(R.string.tag_index, i);
					tmp_item.setClickable(true);
					tmp_item.CF_setVisibilityChecked(p_jsonArrFlagSelect.getBoolean(i));
					tmp_item.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							int tmp_index = (Integer)v.getTag(R.string.tag_index);
							
							if(((CustomThumbNailItem)v).CF_flagNoThumb()){
								Toast.makeText(getContext(), getResources().getString(R.string.dlg_no_support_file), Toast.LENGTH_SHORT).show();
							}else if(((CustomThumbNailItem)v).CF_flagShowingImage()){
								if(listener != null){
									try {
										listener.onSelectChange(
												CustomThumbNailListItem.this,
												tmp_index, 
												jsonArrThumbId.getString(tmp_index),
												jsonArrThumbData.getString(tmp_index));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}	
							}
						}
						
					});
					tmp_item.CF_setPreViewBackground(Color.rgb(0xee, 0xee, 0xee));
					
					addView(tmp_item);
					arrThumbNailItem.add(tmp_item);
				}else{
					// A plain view with the same weight keeps the other cells at one third of the
					// width.
					View tmp_emptyView = new View(getContext());
					tmp_emptyView.setLayoutParams(tmp_lpItem);
					
					addView(tmp_emptyView);
				}
				
				
				if(i < 2){
					View tmp_view = new View(getContext());
					tmp_view.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.CF_convertDipToPixel(getContext(), 2), LayoutParams.MATCH_PARENT));
					tmp_view.setBackgroundColor(Color.WHITE);
					addView(tmp_view);
				}
			}
		}
	}
	
	/**
	 * Full-cell check overlay, hidden until CF_setVisibilityChecked shows it.
	 */
	private ImageView createCheckedView(){
		FrameLayout.LayoutParams tmp_lpView = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		ImageView tmp_imageView = new ImageView(getContext());
		tmp_imageView.setLayoutParams(tmp_lpView);
		tmp_imageView.setAdjustViewBounds(true);
		tmp_imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		tmp_imageView.setImageResource(R.drawable.ic_check_photo);
		tmp_imageView.setVisibility(View.INVISIBLE);
		tmp_imageView.setPadding(
				CommonFunction.CF_convertDipToPixel(getContext(), 5),
				CommonFunction.CF_convertDipToPixel(getContext(), 5),
				CommonFunction.CF_convertDipToPixel(getContext(), 5),
				CommonFunction.CF_convertDipToPixel(getContext(), 5));
		
		return tmp_imageView;
	}
	
	private TextView createSizeView(String p_size){
		FrameLayout.LayoutParams tmp_lpView = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Sits in the cell's bottom-right corner as white 13dp text on black at alpha 120 of 255,
		// so the thumbnail shows through.
		tmp_lpView.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		
		TextView tmp_textView = new TextView(getContext());
		tmp_textView.setLayoutParams(tmp_lpView);
		tmp_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
		tmp_textView.setTextColor(Color.WHITE);
		tmp_textView.setBackgroundColor(Color.argb(120, 0, 0, 0));
		tmp_textView.setText(p_size);
		tmp_textView.setPadding(CommonFunction.CF_convertDipToPixel(getContext(), 2), 0, CommonFunction.CF_convertDipToPixel(getContext(), 2), 0);
		
		return tmp_textView;
	}
	
	private void drawBitmap(ThumbHolder p_holder) throws JSONException{

		// The length check comes first so getString cannot throw when the array has since shrunk:
		// a result for index 2 that arrives after a two-id set was drawn is dropped.
		int tmp_index = p_holder.CF_getIndex();
	
		// 그 사이 데이터 셋이 바뀌지 않은 경우에만 그림
		if(jsonArrThumbId.length() > tmp_index && p_holder.CF_getThumbId().equals(jsonArrThumbId.getString(tmp_index))){
			arrThumbNailItem.get(tmp_index).CF_drawImage(p_holder.CF_getBitmap());
		}
	}
	
	private void drawBrokenBitmap(ThumbHolder p_holder) throws JSONException{
		
		int tmp_index = p_holder.CF_getIndex();
		
		if(jsonArrThumbId.length() > tmp_index && p_holder.CF_getThumbId().equals(jsonArrThumbId.getString(tmp_index))){
			// Black background and the no-thumb icon mark the failure; the cell stays on child 0,
			// and the no-thumb flag makes its click show a toast.
			arrThumbNailItem.get(tmp_index).CF_setPreViewBackground(Color.rgb(0x00, 0x00, 0x00));
			arrThumbNailItem.get(tmp_index).CF_setPreViewImageNoThumb(R.drawable.ic_gallery_no_thumb);
		}
	}

	@Override
	public void handleMessage(Message p_message) {
		// Any other what value is ignored.
		switch (p_message.what) {
			case HANDLERJOB_GET_BITMAP:
				try {
					drawBitmap((ThumbHolder)p_message.obj);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				break;
			case HANDLERJOB_BROKEN_BITMAP:
				try {
					drawBrokenBitmap((ThumbHolder)p_message.obj);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				break;
		}
	}
	
	public void CF_setSelectedState(int p_index, boolean p_flagSelect){
		// Indexes past the last cell are ignored.
		if(p_index < arrThumbNailItem.size()){
			arrThumbNailItem.get(p_index).CF_setVisibilityChecked(p_flagSelect);
		}
	}
	
	public void CE_setOnSelectChangedEventListener(OnSelectChangedEventListener p_listener){
		listener = p_listener;
	}
	
	/**
	 * Only the cells' bitmaps are freed; the views stay in place and can be refilled by
	 * CF_drawThumb.
	 */
	public void CF_recycle(){
		
		for(int i = 0; i < arrThumbNailItem.size(); i++){
			arrThumbNailItem.get(i).CF_recycle();
		}
	}
	
	/**
	 * Works on the arrays it was given, not on the fields, so a replaced data set does not change
	 * what it loads.
	 */
	private class ThumbTask extends AsyncTask<String, Integer, Void>{
		
		private Context context;
		private JSONArray jsonArrId;
		private JSONArray jsonArrData;
		
		public ThumbTask(Context p_context, JSONArray p_jsonArrId, JSONArray p_jsonArrData){
			context = p_context;
			jsonArrId = p_jsonArrId;
			jsonArrData = p_jsonArrData;
		}
		
		@Override
		protected void onPreExecute(){

			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void p_void){

		}
		
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			Bitmap tmp_bitmap;
			
			// Cancellation is checked before each id and again before each lookup and send, so a
			// cancelled task stops at the next check.
			for (int i = 0; i < jsonArrId.length() && !isCancelled(); i++) {
				BitmapFactory.Options tmp_option = new BitmapFactory.Options();
				tmp_option.inPurgeable = true;
				tmp_option.inSampleSize = 2;
				tmp_option.inDither = false;
				
				// Sample size is 4 below 512px of screen width, else 2; at 1080px the thumbnail is
				// decoded at half its width and height, a quarter of the pixels.
				if(getResources().getDisplayMetrics().widthPixels < 512){
					tmp_option.inSampleSize = 4;
				}else if(getResources().getDisplayMetrics().widthPixels < 2048){
					tmp_option.inSampleSize = 2;
				}
				
				tmp_bitmap = null;
				boolean tmp_flagDrawBitmap = false; 
				
				try {
					if (isCancelled()) {
						return null;
					}

					// 이미지 썸네일이 없으면 동영상 썸네일을 시도
					tmp_bitmap = MediaStore.Images.Thumbnails
							.getThumbnail(
									context.getContentResolver(),
									Integer.parseInt(jsonArrId
											.getString(i)),
									MediaStore.Images.Thumbnails.MINI_KIND,
									tmp_option);
					
					if (tmp_bitmap == null) {
						if (isCancelled()) {
							return null;
						}

						tmp_bitmap = MediaStore.Video.Thumbnails
								.getThumbnail(
										context.getContentResolver(),
										Integer.parseInt(jsonArrId
												.getString(i)),
										MediaStore.Video.Thumbnails.MINI_KIND,
										tmp_option);
					}
					
					// The data entry goes to CF_getImageOrientation, and a non-zero result is
					// passed with the bitmap to CF_rotateBitmap.
					int orientation = CommonFunction.CF_getImageOrientation(jsonArrData.getString(i));
					
					if(orientation != 0 && tmp_bitmap != null){
						tmp_bitmap = CommonFunction.CF_rotateBitmap(tmp_bitmap, orientation);
					}
					
					if (tmp_bitmap != null && !isCancelled()) {
						
						tmp_flagDrawBitmap = true;
						
						// The index and id travel with the bitmap so the receiver can tell
						// whether the slot still shows this entry.
						ThumbHolder tmp_holder = new ThumbHolder(i, jsonArrId.getString(i), tmp_bitmap);
						handler.sendMessage(handler.obtainMessage(HANDLERJOB_GET_BITMAP, tmp_holder));
					}

				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			
				// Reached on a null thumbnail, a bad id, a JSONException, or cancellation after
				// loading; any bitmap already decoded is recycled, and unless cancelled the slot
				// is reported as broken.
				if(!tmp_flagDrawBitmap){
					
					if(tmp_bitmap != null)
						tmp_bitmap.recycle();
					if(!isCancelled()){
						try {
							
							// If reading the id itself fails here, no message is sent and the slot
							// keeps its loading icon.
							ThumbHolder tmp_holder = new ThumbHolder(i, jsonArrId.getString(i), null);
							handler.sendMessage(handler.obtainMessage(HANDLERJOB_BROKEN_BITMAP, tmp_holder));
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}	
				}
			}
			
			return null;
		}
	}

	/**
	 * Carries one result to the handler side. The bitmap is held softly, so CF_getBitmap returns
	 * null once the collector clears it, and always returns null for failure holders, which are
	 * built with a null bitmap.
	 */
	private class ThumbHolder{
		
		String thumbId;
		SoftReference<Bitmap> bitmap;
		int index;
		
		public ThumbHolder(int p_index, String p_thumbId, Bitmap p_bitmap){
			index = p_index;
			thumbId = p_thumbId;
			bitmap = new SoftReference<Bitmap>(p_bitmap);
		}
		
		public int CF_getIndex(){
			return index;
		}
		
		public String CF_getThumbId(){
			return thumbId;
		}
		
		public Bitmap CF_getBitmap(){
			return bitmap.get();
		}
	}
	
	/**
	 * Called only for a click on a cell that is showing an image, with that row, the slot index,
	 * and the id and data entries at that index.
	 */
	public interface OnSelectChangedEventListener{
		public void onSelectChange(CustomThumbNailListItem p_view, int p_index, String p_thumbId, String p_data);
	}
}
