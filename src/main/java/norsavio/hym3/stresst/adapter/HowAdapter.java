/*
 * Lists entries grouped by category, parsed from JSON into six parallel lists that share one
 * index. CF_setData flattens the nested groups so each row repeats its category name and group
 * size, and getView shows the category header only on a group's first row. For thumbnails, getView
 * shows a placeholder, then an ImageTask reads the bitmap from the static file cache on a thread
 * pool and draws it only if the holder still shows the same position. Tapping a row opens its url
 * with an ACTION_VIEW intent. Once rows start being recycled, rows that appear below the last
 * bound position animate into place.
 */
package norsavio.hym3.stresst.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.control.CustomRatioPhotoView;
import norsavio.hym3.stresst.filecache.FileCache;
import norsavio.hym3.stresst.filecache.FileCacheFactory;
import norsavio.hym3.stresst.filecache.FileEntry;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HowAdapter extends BaseAdapter {
	//-----------------------------------------------------
	/* variable */
	//-----------------------------------------------------
	Context context;
	
	private int layoutResourceId;
	private ArrayList<String> arrCategory;
	private ArrayList<Integer> arrCount;
	private ArrayList<String> arrImgPath;
	private ArrayList<String> arrTitle;
	private ArrayList<String> arrWriter;
	private ArrayList<String> arrYoutubePath;
	
	/**
	 * Set to true the first time a recycled row is bound and never reset, so the first screen of
	 * freshly inflated rows fills without animation.
	 */
	private boolean flagAnim = false;
	/**
	 * Last bound position; rows animate only when the new position is greater, that is, while
	 * scrolling down.
	 */
	private int mLastPosition = 0;
	
	/**
	 * Static so the static ImageTask can read it from background threads; every adapter instance
	 * shares it.
	 */
	private static FileCache fileCache;

	private ViewHolder viewHolder;
	
	private OnClickedEventListeer listener;

	//-----------------------------------------------------
	/* constructor & overridden methods */
	//-----------------------------------------------------
	public HowAdapter(Context p_context, int p_layoutResourceId) 
	{		
		this.context = p_context;
		this.layoutResourceId = p_layoutResourceId;
		
		// The cache is created only when no cache of this name exists yet, so later adapters reuse
		// the existing one.
		FileCacheFactory.CP_initialize(p_context);
		
		if(FileCacheFactory.CP_getInstance().CP_getFlaghasCacheName("hym_imagecache") == false) {
			FileCacheFactory.CP_getInstance().CP_create("hym_imagecache", 2048000);
		}
		
	    fileCache = FileCacheFactory.CP_getInstance().CP_get("hym_imagecache");
	    
		arrCount = new ArrayList<Integer>();
		arrCategory = new ArrayList<String>();
		arrImgPath = new ArrayList<String>();
		arrTitle = new ArrayList<String>();
		arrWriter = new ArrayList<String>();
		arrYoutubePath = new ArrayList<String>();
	}

	@Override
	public int getCount() 
	{
		return arrTitle.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;

		if(row == null)
		{
			//---------------------------------------------
			/* viewholder settings */
			//---------------------------------------------
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResourceId, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.linearLayoutRoot = (LinearLayout)row.findViewById(R.id.list_item_how_root);
			viewHolder.linearLayoutCategory = (LinearLayout)row.findViewById(R.id.list_item_how_title);
			viewHolder.textViewCategory = (TextView)row.findViewById(R.id.list_item_how_title_text);
			viewHolder.textViewCount = (TextView)row.findViewById(R.id.list_item_how_data_count);
			viewHolder.photoView = (CustomRatioPhotoView)row.findViewById(R.id.list_item_how_photo);
			viewHolder.textViewTitle = (TextView)row.findViewById(R.id.list_item_how_contents_title);
			viewHolder.textViewWriter = (TextView)row.findViewById(R.id.list_item_how_contents_writer);
			viewHolder.linearLayoutClickPoint = (LinearLayout)row.findViewById(R.id.list_how_item_linearLayout_clicked);
			
			//---------------------------------------------
			/* open the item's link on click */
			//---------------------------------------------
			viewHolder.linearLayoutClickPoint.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{		
					// The position is read from the tag at click time instead of being captured,
					// because this listener is attached once and the row is later rebound to other
					// positions.
					int tmp_index = (Integer)v.getTag();
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arrYoutubePath.get(tmp_index))));
				}
			});

			row.setTag(viewHolder);
		}

		else
		{
			// Reaching this branch means rows are being recycled, which switches animation on for
			// the rest of the adapter's life.
			flagAnim = true;
			viewHolder = (ViewHolder)row.getTag();
		}
		
		// Rebinding updates this field, and ImageTask compares against it to drop results meant
		// for an earlier position.
		viewHolder.position = position;
		viewHolder.linearLayoutClickPoint.setTag(position);

		// The header is shown only where the category changes: categories [A, A, B] show it at 0
		// and 2. Both branches set visibility because a recycled row keeps its old state.
		if(position > 0 && arrCategory.get(position).equals(arrCategory.get(position - 1)))
		{
			viewHolder.linearLayoutCategory.setVisibility(View.GONE);
		}
		
		else
		{
			viewHolder.linearLayoutCategory.setVisibility(View.VISIBLE);
			viewHolder.textViewCategory.setText(arrCategory.get(position));
			// The count is the size of the whole group, so every row of a group holds the same
			// value.
			viewHolder.textViewCount.setText(""+String.valueOf(arrCount.get(position)));
		}
		
		//----------------------------------------------------
		/* set content */
		//----------------------------------------------------
		viewHolder.textViewTitle.setText(arrTitle.get(position));
		viewHolder.textViewWriter.setText(arrWriter.get(position));
		
		// Both branches show the placeholder first, so a recycled row never keeps the previous
		// row's image while loading.
		if(TextUtils.isEmpty(arrImgPath.get(position))) {
			viewHolder.photoView.CF_showPrevView();
		}
		
		else {
			//---------------------------------------------
			/* image load */
			//---------------------------------------------
			viewHolder.photoView.setVisibility(View.VISIBLE);
			viewHolder.photoView.CF_showPrevView();
			
			// A new task starts on every bind; the thread pool executor lets several loads run in
			// parallel. The "" argument is not read by doInBackground.
			new ImageTask(position, arrImgPath.get(position), viewHolder)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

		//---------------------------------------------
		/* set animation */
		//---------------------------------------------
		if(flagAnim && mLastPosition < position)
        {
			// The row starts 500 px lower at 80% scale and decelerates to its place and full size
			// over 300 ms.
			row.setTranslationY(500);
            row.setScaleX(0.8f);
            row.setScaleY(0.8f);
            row.animate()
            .setInterpolator(new DecelerateInterpolator(1.f))
            .translationY(0).scaleX(1.f).scaleY(1.f)
            .setDuration(300)
            .setListener(null);
        }
		
		mLastPosition = position;
		return row;
	}
	
	static class ViewHolder
	{
		int position;
		LinearLayout linearLayoutRoot;
		LinearLayout linearLayoutCategory;
		TextView textViewCategory;
		TextView textViewCount;
		CustomRatioPhotoView photoView;
		TextView textViewTitle;
		TextView textViewWriter;
		LinearLayout linearLayoutClickPoint;
	}
	
	//-----------------------------------------------------
	/* public method */
	//-----------------------------------------------------
	public void CF_clear() {
		arrCount.clear();
		arrCategory.clear();
		arrImgPath.clear();
		arrTitle.clear();
		arrWriter.clear();
		arrYoutubePath.clear();
	}
	
	/**
	 * Replaces all content: arr_category[i] names the group arr_data[i], and each group is an
	 * array of objects with title, writer, img and url. A missing key throws JSONException after
	 * the lists were cleared, leaving only the entries added so far and skipping
	 * notifyDataSetChanged.
	 */
	public void CF_setData(JSONObject p_jsonObjectData) throws JSONException {
		CF_clear();
		
		JSONArray tmp_jsonArrCategory = p_jsonObjectData.getJSONArray("arr_category");
		JSONArray tmp_jsonArrData = p_jsonObjectData.getJSONArray("arr_data");
		
		for(int i = 0; i < tmp_jsonArrData.length(); ++i) {
			JSONArray tmp_jsonData = tmp_jsonArrData.getJSONArray(i);
			
			String tmp_category = tmp_jsonArrCategory.getString(i);
			// For example, a group of 3 objects stores 3 in arrCount for each of its three rows.
			int tmp_count = tmp_jsonData.length();
			
			for(int k = 0; k < tmp_jsonData.length(); ++k) {
				JSONObject tmp_jsonDetail = tmp_jsonData.getJSONObject(k);
				
				String tmp_title = tmp_jsonDetail.getString("title");
				String tmp_writer = tmp_jsonDetail.getString("writer");
				String tmp_imgPath = tmp_jsonDetail.getString("img");
				String tmp_url = tmp_jsonDetail.getString("url");
				
				// All six lists are appended together so that one index refers to the same entry
				// in each.
				arrCategory.add(tmp_category);
				arrCount.add(tmp_count);
				
				arrTitle.add(tmp_title);
				arrWriter.add(tmp_writer);
				arrImgPath.add(tmp_imgPath);
				arrYoutubePath.add(tmp_url);
			}
		}
		
		notifyDataSetChanged();
	}
	
	public String CF_getYoutubeLink(int p_index) {
		return arrYoutubePath.get(p_index);
	}
	
	//-----------------------------------------------------
	/* private class */
	//-----------------------------------------------------
	private static class ImageTask extends AsyncTask<String, Integer, Bitmap> {
        
		private int mPosition;
		private String mImgPath;
		private ViewHolder mHolder;
		
		public ImageTask(int position, String p_imgPath, ViewHolder holder) {
			mPosition = position;
			mImgPath = p_imgPath;
			mHolder = holder;
		}
		
        @Override
        protected void onPostExecute(Bitmap p_bitmap) {
        	// If the holder was rebound while loading, its position differs and the result is
        	// dropped.
        	if(mHolder.position == mPosition) {
        		if(p_bitmap != null) {
        			mHolder.photoView.CF_drawThumb(mImgPath, p_bitmap);
        		}
        		
        		else {
        			// No cached bitmap: the path is passed to the other CF_drawThumb overload with
        			// true.
        			mHolder.photoView.CF_drawThumb(mImgPath, true);
        		}
        	}
        }

		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the file cache is read here; a missing entry or a failed read returns null.
			String tmp_fileCacheKey = CommonFunction.CF_getFileCacheName(mImgPath);
			Bitmap tmp_bitmap = null;
			
			FileEntry tmp_fileEntry = fileCache.CP_get(tmp_fileCacheKey);
			
			if(tmp_fileEntry != null) {
				try {
					tmp_bitmap = BitmapFactory.decodeStream(tmp_fileEntry.CP_getInputStream());
				} catch (IOException e) {
					// A read failure is logged and the task returns null.
					e.printStackTrace();
				}
			}
			
			return tmp_bitmap;
		}
    }
	
	//-----------------------------------------------------
	/* Listener interface */
	//-----------------------------------------------------
	public interface OnClickedEventListeer{
		public abstract void onMoreBtnClick(int p_position);
		public abstract void onRootClick(int p_position);
	}
}
