/*
 * Lets the user pick up to a set number of photos or videos from the device media store, then
 * returns their paths and ids to the calling activity. The intent extras are read first.
 * ImageAdapterFolder then queries the store for one row per bucket, topped by an "All" entry that
 * spans every bucket. Tapping a folder hands its bucket id to ImageAdapter, which loads that
 * bucket's items three per row; both adapters use the outer type field, the outer flags and the
 * counter views. Back returns from the item list to the folder list and clears the loaded items
 * and the selection, while OK finishes with the selection as JSON array strings.
 */
package norsavio.hym3.stresst.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.control.CustomThumbNail;
import norsavio.hym3.stresst.control.CustomThumbNailListItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_Gallery_2 extends Activity
{

	/**
	 * Selects which media store collection, Images or Video, both adapters query.
	 */
	public enum Type {
		photo,
		video
	}
	
	private LinearLayout linearLayout_root;
	private ListView listView;
	private ListView listViewFolder;
	private ImageAdapterFolder imageAdapterFolder;
	private ImageAdapter imageAdapter;
	/**
	 * Set once in onCreate before the adapters exist; ImageAdapter reads this outer field at each
	 * folder load, while ImageAdapterFolder keeps its own copy taken at construction.
	 */
	private Type type = Type.photo;
	/**
	 * Passed to each new item row view, which receives the size strings built by the item loaders.
	 */
	private boolean flagShowFileSize = false;
	/**
	 * Upper bound on selected items, five unless the maxSelectCount extra overrides it; it is the
	 * denominator of the counter and the cap in ImageAdapter's selection listener.
	 */
	private int maxSelectCount = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_2);

		// setIntentData must run before setUIControl, because the folder adapter queries the media
		// store in its constructor using type, and the item adapter copies maxSelectCount when it
		// is built.
		setIntentData();
		setUIControl();
	}

	@Override
	public void onDestroy()
	{
		// Only rows currently attached to the list are visited; item rows are
		// CustomThumbNailListItem views created by ImageAdapter, which is why this cast holds.
		for (int i=0; i<listView.getChildCount(); i++)
		{
			CustomThumbNailListItem tmp_listItem = (CustomThumbNailListItem)listView.getChildAt(i);
			tmp_listItem.CF_recycle();
		}
		
		for (int i=0; i<listViewFolder.getChildCount(); i++)
		{
			// Folder rows are inflated from list_photo_folder, so this cast needs the row root to
			// be a LinearLayout whose first child is the CustomThumbNail.
			CustomThumbNail tmp_thumbNail = (CustomThumbNail)((LinearLayout)listViewFolder.getChildAt(i)).getChildAt(0);
			tmp_thumbNail.CF_recycle();
		}
		
		CommonFunction.CF_setViewClearMemory(listView);
		CommonFunction.CF_setViewClearMemory(listViewFolder);
		
		listView.setAdapter(null);
		listViewFolder.setAdapter(null);
		
		imageAdapter = null;
		imageAdapterFolder = null;
		
		CommonFunction.CF_setViewClearMemory(linearLayout_root);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{				
		// The folder list is hidden only while a bucket's items are shown, so back first returns
		// to the folders, and only a back press from the folder list cancels the pick.
		if (listViewFolder.getVisibility() == View.GONE)
		{
			showFolderList();
		}
		else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void setIntentData()
	{
		if (getIntent() != null)
		{
			// Each extra is optional and read on its own; a missing one leaves its field at the
			// default.
			if (getIntent().hasExtra("maxSelectCount") == true)
				maxSelectCount = getIntent().getExtras().getInt("maxSelectCount");
			if (getIntent().hasExtra("type") == true)
			{
				String tmp_type = getIntent().getExtras().getString("type");
				// Any value other than the photo name, including an unknown string, falls through
				// to video.
				if (tmp_type.equals(Type.photo.toString()) == true)
					type = Type.photo;
				else 
					type = Type.video;
				
				// The title is set here only when a type extra arrives; showFolderList sets it
				// again each time the folder list returns.
				setFolderStateTitle();
			}
			if (getIntent().hasExtra("flagShowFileSize") == true)
				flagShowFileSize = getIntent().getExtras().getBoolean("flagShowFileSize");
		}
	}
	
	private void setUIControl()
	{
		linearLayout_root = (LinearLayout)findViewById(R.id.activity_gallery_root);
	
		// image list of the chosen folder
		listView = (ListView)findViewById(R.id.activity_gallery_listView);
		
		// folder list
		listViewFolder = (ListView)findViewById(R.id.activity_gallery_listView_list);
		// Constructing this adapter runs the bucket query at once, so the folder rows exist before
		// the first layout.
		imageAdapterFolder = new ImageAdapterFolder(this, R.layout.list_photo_folder, type);
		listViewFolder.setAdapter(imageAdapterFolder);

		// folder click opens its images
		listViewFolder.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is the "All" entry, whose bucket id is the literal "All", which the
				// item loaders treat as no bucket filter.
				String tmp_bucketId = imageAdapterFolder.CF_getBucketId(position);
				String tmp_bucketName = imageAdapterFolder.CF_getBucketName(position);
				showFolderImages(tmp_bucketId, tmp_bucketName);
			}
		});

		// each row holds three thumbnails, so its height is a third of the screen width
		imageAdapter = new ImageAdapter(this, (getResources().getDisplayMetrics().widthPixels / 3), maxSelectCount);
		listView.setAdapter(imageAdapter);
		
		// OK button event
		TextView tmp_textViewOk = (TextView)findViewById(R.id.activity_gallery_btnOk);
		tmp_textViewOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The count check ignores a tap made while nothing is selected.
				if (imageAdapter.CF_getSelectedCount() > 0)
				{
					Intent tmp_intent = new Intent();
					// Both extras are JSON array strings in selection order, so element i of
					// imgPath belongs to element i of imgThumbId; two selections give two-element
					// arrays.
					tmp_intent.putExtra("imgPath", imageAdapter.CF_getSelectedPath().toString());
					tmp_intent.putExtra("imgThumbId", imageAdapter.CF_getSelectedThumbId().toString());
					
					setResult(RESULT_OK, tmp_intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Shows the folder list.
	 */
	private void showFolderList()
	{
		setFolderStateTitle();
		TextView tmp_countView = (TextView)findViewById(R.id.activity_gallery_count);
		TextView tmp_selectOkView = (TextView)findViewById(R.id.activity_gallery_btnOk);
		
		tmp_countView.setText("");
		tmp_selectOkView.setVisibility(View.GONE);
		tmp_selectOkView.setEnabled(false);
		// Clearing drops both the loaded rows and the selection, so choices never carry over
		// between folders; because CF_setThumbInfo appends, this clear must come before the next
		// showFolderImages.
		imageAdapter.CF_clear();
		imageAdapter.notifyDataSetChanged();
		
		listView.setVisibility(View.GONE);
		listViewFolder.setVisibility(View.VISIBLE);
	}
	
	private void setFolderStateTitle()
	{
		TextView tmp_titleView = (TextView)findViewById(R.id.activity_gallery_title);
		if (type == Type.photo)
			tmp_titleView.setText(getResources().getString(R.string.title_photo));
		else
			tmp_titleView.setText(getResources().getString(R.string.title_video));
	}
	
	
	/**
	 * Shows the images of the chosen folder.
	 * @param p_bucketId bucketId
	 * @param p_bucketName bucket name
	 */
	private void showFolderImages(String p_bucketId, String p_bucketName)
	{
		TextView tmp_titleView = (TextView)findViewById(R.id.activity_gallery_title);
		TextView tmp_countView = (TextView)findViewById(R.id.activity_gallery_count);
		TextView tmp_selectOkView = (TextView)findViewById(R.id.activity_gallery_btnOk);
		
		tmp_titleView.setText(p_bucketName);
		// The counter restarts at zero, for example (0/5) with the default limit, and OK stays
		// disabled until updateSelectCount sees a selection.
		tmp_countView.setText("(0/"+maxSelectCount+")");
		tmp_selectOkView.setVisibility(View.VISIBLE);
		tmp_selectOkView.setEnabled(false);
		
		listView.setVisibility(View.VISIBLE);
		listViewFolder.setVisibility(View.GONE);
		// add image list
		imageAdapter.CF_setThumbInfo(p_bucketId);
		// Scrolls back to the top row; skipped when the bucket yielded no rows.
		if (imageAdapter.getCount() > 0)
			listView.setSelection(0);
	}
	
	/**
	 * Updates the selection counter.
	 * @param p_count number of selected items
	 */
	private void updateSelectCount(int p_count)
	{
		TextView tmp_textView = (TextView)findViewById(R.id.activity_gallery_count);
		TextView tmp_selectOkView = (TextView)findViewById(R.id.activity_gallery_btnOk);
		// For example, three selections with the default limit show (3/5) and enable OK; dropping
		// to zero disables it again.
		tmp_textView.setText("(" + p_count + "/" + maxSelectCount + ")");
		if (p_count == 0) tmp_selectOkView.setEnabled(false);
		else tmp_selectOkView.setEnabled(true);
	}
	
	/**
	 * Adapter of the folder list.
	 */
	private class ImageAdapterFolder extends BaseAdapter
	{
		/**
		 * Holds the holder of the row bound most recently; getView reassigns it on each call, so
		 * it is meaningful only within that call.
		 */
		private ViewHolder viewHolder;
		Type type = Type.photo;
		Context context;
		int layoutResourceId;
		/**
		 * The five lists are parallel: index i across them describes one folder row, and once any
		 * folder loads, index 0 is the "All" entry.
		 */
		ArrayList<String> arrayList_bucketId;	// folder (bucket) id
		ArrayList<String> arrayList_thumbId;	// thumbnail id
		ArrayList<String> arrayList_thumbData;	// thumbnail data (path)
		ArrayList<String> arrayList_folderName;	// bucket name
		/**
		 * Counts are kept as strings, ready for the count text view.
		 */
		ArrayList<String> arrayList_count;		// item count
		
		public ImageAdapterFolder(Context context, int layoutResourceId, Type p_type)
		{
			type = p_type;
			this.context = context;
			this.layoutResourceId = layoutResourceId;
			arrayList_bucketId = new ArrayList<>();
			arrayList_thumbId = new ArrayList<>();
			arrayList_thumbData = new ArrayList<>();
			arrayList_folderName = new ArrayList<>();
			arrayList_count = new ArrayList<>();
			// The bucket query runs here once; nothing in this activity reloads the folder list
			// afterwards.
			if (type == Type.photo)
				setThumbFolderInfo();
			else if (type == Type.video)
				setThumbFolderInfo_Video();
		}

		@Override
		public int getCount()
		{
			// The row count follows arrayList_thumbId, which includes the leading "All" entry.
			return arrayList_thumbId.size();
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
		
		@SuppressLint("NewApi") 
		@Override
		public View getView(int p_position, View p_convertView, ViewGroup p_viewGroup)
		{
			View row = p_convertView;
      
			if (row == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = layoutInflater.inflate(layoutResourceId, p_viewGroup, false);
				viewHolder = new ViewHolder();
				viewHolder.customThumbNail = (CustomThumbNail)row.findViewById(R.id.list_photo_folder_imageView);
				viewHolder.textViewName = (TextView)row.findViewById(R.id.list_photo_folder_textView);
				viewHolder.textViewCount = (TextView)row.findViewById(R.id.list_photo_count_textView);
				row.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)row.getTag();
			}
			
			// The thumbnail's tag holds the media id it last drew, so a recycled row reloads its
			// image only when it now shows a different folder's thumbnail.
			String tmp_thumbId = (String)viewHolder.customThumbNail.getTag();
			if (tmp_thumbId == null || tmp_thumbId.equals(arrayList_thumbId.get(p_position)) == false)
			{
				viewHolder.customThumbNail.setTag(arrayList_thumbId.get(p_position));
				viewHolder.customThumbNail.CF_drawThumb(arrayList_thumbId.get(p_position));
			}
			
			// Name and count are cheap to set and are rewritten on each bind.
			viewHolder.textViewName.setText(arrayList_folderName.get(p_position));
			viewHolder.textViewCount.setText(arrayList_count.get(p_position));
			
			return row;
		}
		
		

		/**
		 * Loads the video folders, with an "all" entry in front.
		 */
		private void setThumbFolderInfo_Video()
		{
			// All five lists are cleared first, so a rerun rebuilds them instead of appending.
			arrayList_bucketId.clear();
			arrayList_count.clear();
			arrayList_folderName.clear();
			arrayList_thumbData.clear();
			arrayList_thumbId.clear();
			
			// Set up an array of the Thumbnail Image ID column we want
			String[] PROJECTION = new String[] {MediaStore.Video.Media._ID,
		            										MediaStore.Video.Media.DISPLAY_NAME,
		            										MediaStore.Video.Media.DATA,
		            										MediaStore.Video.Media.BUCKET_ID,
		            										MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
		            										MediaStore.Video.Media.DATE_TAKEN,
		            										"count('_id') as cnt"};
	        // the closing and opening parentheses slip a GROUP BY into the selection
	        String tmp_where = MediaStore.Video.Media.BUCKET_ID+" is not null"+") GROUP BY ("+MediaStore.Video.Media.BUCKET_ID;
	        String tmp_order = MediaStore.Video.Media.BUCKET_DISPLAY_NAME+" ASC";
			// Each result row stands for one bucket, with cnt holding that bucket's item count.
			Cursor imagecursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		            													PROJECTION, tmp_where, null, tmp_order);
			
			int thumbsAllCount = 0;
			ArrayList<Long> tmp_arrTime = new ArrayList<>();
			
			// moveToLast followed by moveToPrevious walks the rows from last to first, so folders
			// come out in descending bucket name order; a null or empty cursor leaves the lists
			// empty.
			if (imagecursor != null && imagecursor.moveToLast())
			{
				int thumbsIDCol = imagecursor.getColumnIndex(MediaStore.Video.Media._ID);
				int thumbsDisplayNameCol = imagecursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
				int thumbsDataCol = imagecursor.getColumnIndex(MediaStore.Video.Media.DATA);
				int thumbsBucketNameCol = imagecursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
				int thumbsBucketIdCol = imagecursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
				int thumbsCountCol = imagecursor.getColumnIndex("cnt");
				int thumbsTimeCol = imagecursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
				int num = 0;
				do
				{
					String thumbsID = imagecursor.getString(thumbsIDCol);
					String thumbsDisplayName = imagecursor.getString(thumbsDisplayNameCol);
					String thumbsData = imagecursor.getString(thumbsDataCol);
					int thumbsCount = imagecursor.getInt(thumbsCountCol);
					String bucketName = imagecursor.getString(thumbsBucketNameCol);
					String bucketId = imagecursor.getString(thumbsBucketIdCol);
					long thumbTimeMilli = imagecursor.getLong(thumbsTimeCol);
					num++;

					// Rows whose display name is null are left out of every list and of the total,
					// which keeps the parallel lists aligned with tmp_arrTime.
					if (thumbsDisplayName!=null)
					{
						// For example, buckets of 4 and 2 items give a total of 6 for the "All"
						// entry.
						thumbsAllCount += thumbsCount;
						tmp_arrTime.add(thumbTimeMilli);
						arrayList_bucketId.add(bucketId);
						arrayList_thumbId.add(thumbsID);
						arrayList_thumbData.add(thumbsData);
						arrayList_folderName.add(bucketName);
						arrayList_count.add(thumbsCount+"");
					}
				} while (imagecursor.moveToPrevious());
				
				imagecursor.close();
				
				// tmp_arrTime is filled in step with the lists, so a non-empty list guarantees
				// that Collections.max has a value and that maxIndex is a valid index.
				if (arrayList_thumbId.size() > 0)
				{
					// the "all" entry uses the most recently taken item as its thumbnail
					int maxIndex = tmp_arrTime.indexOf(Collections.max(tmp_arrTime));
					// maxIndex is the first position holding the latest DATE_TAKEN; with times
					// 100, 300 and 200 it is 1, and that folder's thumbnail id and path are copied
					// to the front.
					arrayList_thumbId.add(0, arrayList_thumbId.get(maxIndex));
					// The bucket id "All" is the marker the item loaders turn into an unfiltered
					// query; the folder name is a fixed label, which becomes the title when this
					// entry is opened.
					arrayList_bucketId.add(0, "All");
					arrayList_folderName.add(0, "\uc804\uccb4\ubcf4\uae30");
					arrayList_thumbData.add(0, arrayList_thumbData.get(maxIndex));
					arrayList_count.add(0, thumbsAllCount+"");	
				}
			}
			else if (imagecursor != null)
				imagecursor.close();
		}
		
		/**
		 * Loads the image folders, with an "all" entry in front.
		 */
		private void setThumbFolderInfo()
		{
			// Same steps as the video loader, over the Images collection; clearing makes the
			// result replace any earlier load.
			arrayList_bucketId.clear();
			arrayList_count.clear();
			arrayList_folderName.clear();
			arrayList_thumbData.clear();
			arrayList_thumbId.clear();
			
			// Set up an array of the Thumbnail Image ID column we want
			String[] PROJECTION = new String[] {MediaStore.Images.Media._ID,
		            										MediaStore.Images.Media.DISPLAY_NAME,
		            										MediaStore.Images.Media.DATA,
		            										MediaStore.Images.Media.BUCKET_ID,
		            										MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		            										MediaStore.Images.Media.DATE_TAKEN,
		            										"count('_id') as cnt"};
	        // the closing and opening parentheses slip a GROUP BY into the selection
	        String tmp_where = MediaStore.Images.Media.BUCKET_ID+" is not null"+") GROUP BY ("+MediaStore.Images.Media.BUCKET_ID;
	        String tmp_order = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" ASC";
			Cursor imagecursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		            													PROJECTION, tmp_where, null, tmp_order);
			
			int thumbsAllCount = 0;
			ArrayList<Long> tmp_arrTime = new ArrayList<>();
			
			if (imagecursor != null && imagecursor.moveToLast())
			{
				int thumbsIDCol = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
				int thumbsDisplayNameCol = imagecursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				int thumbsDataCol = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int thumbsBucketNameCol = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int thumbsBucketIdCol = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int thumbsCountCol = imagecursor.getColumnIndex("cnt");
				int thumbsTimeCol = imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
				int num = 0;
				do
				{
					String thumbsID = imagecursor.getString(thumbsIDCol);
					String thumbsDisplayName = imagecursor.getString(thumbsDisplayNameCol);
					String thumbsData = imagecursor.getString(thumbsDataCol);
					int thumbsCount = imagecursor.getInt(thumbsCountCol);
					String bucketName = imagecursor.getString(thumbsBucketNameCol);
					String bucketId = imagecursor.getString(thumbsBucketIdCol);
					long thumbTimeMilli = imagecursor.getLong(thumbsTimeCol);
					num++;

					if (thumbsDisplayName!=null)
					{
						thumbsAllCount += thumbsCount;
						tmp_arrTime.add(thumbTimeMilli);
						arrayList_bucketId.add(bucketId);
						arrayList_thumbId.add(thumbsID);
						arrayList_thumbData.add(thumbsData);
						arrayList_folderName.add(bucketName);
						arrayList_count.add(thumbsCount+"");
					}
				} while (imagecursor.moveToPrevious());
				
				imagecursor.close();
				
				// The "All" entry is prepended only when at least one folder was kept, so an empty
				// store gives an empty list rather than an "All" row with no thumbnail.
				if (arrayList_thumbId.size() > 0)
				{
					// the "all" entry uses the most recently taken item as its thumbnail
					int maxIndex = tmp_arrTime.indexOf(Collections.max(tmp_arrTime));
					arrayList_thumbId.add(0, arrayList_thumbId.get(maxIndex));
					arrayList_bucketId.add(0, "All");
					arrayList_folderName.add(0, "\uc804\uccb4\ubcf4\uae30");
					arrayList_thumbData.add(0, arrayList_thumbData.get(maxIndex));
					arrayList_count.add(0, thumbsAllCount+"");	
				}
			}
			else if (imagecursor != null)
				imagecursor.close();
		}
		
		/**
		 * Returns the bucket id at the given position.
		 * @param p_index position
		 * @return bucket id of the folder at that position
		 */
		public String CF_getBucketId(int p_index)
		{
			// List positions match list indexes because the lists are built in display order;
			// position 0 yields "All".
			return arrayList_bucketId.get(p_index);
		}

		/**
		 * Returns the bucket name (folder name) at the given position.
		 * @param p_index position
		 * @return bucket name (folder name) of the folder at that position
		 */
		public String CF_getBucketName(int p_index)
		{
			return arrayList_folderName.get(p_index);
		}
		
		/**
		 * Caches the three child views of a folder row so each bind skips repeated findViewById
		 * lookups.
		 */
		class ViewHolder
		{
			CustomThumbNail customThumbNail;
			TextView textViewName;
			TextView textViewCount;
		}
	}
	
	/**
	 * Tag kept on a row view to know which ids it shows.
	 */
	class ViewTagInformation
	{
		/**
		 * Holds the id array the row last drew, letting getView tell a rebind of the same row from
		 * a recycled view that now shows other items.
		 */
		JSONArray jsonArrThumbId;
	}

	public class ImageAdapter extends BaseAdapter
	{
		Context context;
		/**
		 * arrayList_thumbId, arrayList_thumbData and arrayList_size are parallel: entry i is the
		 * JSONArray of up to three ids, paths and size strings for list row i.
		 */
		ArrayList<JSONArray> arrayList_thumbId;
		ArrayList<JSONArray> arrayList_thumbData;
		ArrayList<JSONArray> arrayList_size;
		ArrayList<Integer> arrayList_index;
		/**
		 * A copy of the limit taken at construction; later changes to the outer field do not reach
		 * it.
		 */
		int maxSelectCount = 0;
		int viewHeight = 0;
		/**
		 * Selected ids and paths are parallel, kept in selection order, and span the whole current
		 * folder load, not just the visible rows.
		 */
		ArrayList<String> arrSelectThumbId;
		ArrayList<String> arrSelectThumbData;

		public ImageAdapter(Context context, int p_viewHeight, int p_maxSelectCount)
		{
			this.context = context;
			maxSelectCount = p_maxSelectCount;
			viewHeight = p_viewHeight;
			arrayList_thumbId = new ArrayList<>();
			arrayList_index = new ArrayList<>();
			arrayList_thumbData = new ArrayList<>();
			arrayList_size = new ArrayList<>();

			arrSelectThumbId = new ArrayList<>();
			arrSelectThumbData = new ArrayList<>();
		}
		
		/**
		 * Clears the loaded items and the selection.
		 */
		public void CF_clear()
		{
			// Clearing the selection together with the rows resets the picking state on return to
			// the folder list; callers still need notifyDataSetChanged afterwards.
			this.arrayList_index.clear();
			this.arrayList_thumbData.clear();
			this.arrayList_thumbId.clear();
			this.arrayList_size.clear();

			this.arrSelectThumbData.clear();
			this.arrSelectThumbId.clear();
		}

		/**
		 * Loads the items of a folder.
		 * @param p_bucketId bucket id of the folder
		 */
		public void CF_setThumbInfo(String p_bucketId)
		{
			// The outer type chooses the collection, and results are appended to the current
			// lists, so a fresh folder needs CF_clear first.
			if (type == Type.photo)
				setThumbInfo_Photo(arrayList_thumbId, arrayList_thumbData, arrayList_size, p_bucketId);
			else if (type == Type.video)
				setThumbInfo_Video(arrayList_thumbId, arrayList_thumbData, arrayList_size, p_bucketId);
			this.notifyDataSetChanged();
		}
		
		/**
		 * @return number of selected items
		 */
		public int CF_getSelectedCount()
		{
			// Counted from the id list; the path list has the same size because the listener adds
			// and removes both together.
			return arrSelectThumbId.size();
		}
		
		/**
		 * @return paths of the selected items
		 */
		public JSONArray CF_getSelectedPath()
		{
			// The order follows selection order and matches CF_getSelectedThumbId index by index.
			JSONArray tmp_jsonArray = new JSONArray();
			for (int i=0; i<arrSelectThumbData.size(); i++)
				tmp_jsonArray.put(arrSelectThumbData.get(i));
			return tmp_jsonArray;
		}
		
		/**
		 * @return ids of the selected items
		 */
		public JSONArray CF_getSelectedThumbId()
		{
			JSONArray tmp_jsonArray = new JSONArray();
			for (int i=0; i<arrSelectThumbId.size(); i++)
				tmp_jsonArray.put(arrSelectThumbId.get(i));
			return tmp_jsonArray;
		}

		/**
		 * Number of rows.
		 */
		@Override
		public int getCount()
		{
			return arrayList_thumbId.size();
		}

		/**
		 * Always null.
		 */
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		/**
		 * Always 0.
		 */
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Each list position is one row of up to three items; its three arrays are read before
			// the view is chosen.
			JSONArray tmp_arrThumbId = arrayList_thumbId.get(position);
			JSONArray tmp_arrData = arrayList_thumbData.get(position);
			JSONArray tmp_arrSize = arrayList_size.get(position);
			CustomThumbNailListItem thumbNailList;
			if (convertView == null)
			{
				// A new row gets its height from viewHeight and a selection listener; a recycled
				// row keeps the listener it was given when first built.
				thumbNailList = new CustomThumbNailListItem(context, flagShowFileSize);
				thumbNailList.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
				thumbNailList.CE_setOnSelectChangedEventListener(new CustomThumbNailListItem.OnSelectChangedEventListener() {
					public void onSelectChange(CustomThumbNailListItem p_view, int p_index, String p_id, String p_path)
					{
						// Tapping a selected item always deselects it; tapping an unselected one
						// selects it only while fewer than maxSelectCount are chosen, so at 5 of 5
						// the tap leaves the state as it was.
						if (arrSelectThumbId.contains(p_id) == true)
						{
							p_view.CF_setSelectedState(p_index, false);
							// already selected, so deselect it
							arrSelectThumbId.remove(p_id);
							arrSelectThumbData.remove(p_path);
						}
						else if (arrSelectThumbId.size() < maxSelectCount)
						{
							p_view.CF_setSelectedState(p_index, true);
							// add to the selection
							arrSelectThumbId.add(p_id);
							arrSelectThumbData.add(p_path);
						}
					
						// The counter refreshes on every tap, even when the limit blocked the
						// change.
						updateSelectCount(arrSelectThumbId.size());
					}
				}); 
			}
			else
			{
				thumbNailList = (CustomThumbNailListItem)convertView;
			}
			
			ViewTagInformation lTagHolder = (ViewTagInformation)thumbNailList.getTag();
			// A missing tag means a fresh view; a different id array means the recycled view now
			// shows another row, so it must be redrawn in full.
			if (lTagHolder == null || lTagHolder.jsonArrThumbId.equals(tmp_arrThumbId) == false)
			{
				ViewTagInformation lNewTag = new ViewTagInformation();
				lNewTag.jsonArrThumbId = tmp_arrThumbId;

				thumbNailList.setTag(lNewTag);
				// Builds one flag per item in the row, true when its id is already selected, so a
				// row scrolled back into view shows earlier choices.
				JSONArray tmp_arrFlagSelect = new JSONArray();
				for (int i=0; i<tmp_arrThumbId.length(); i++)
				{
					try
					{
						if (arrSelectThumbId.contains(tmp_arrThumbId.getString(i)) == true)
							tmp_arrFlagSelect.put(true);
						else
							tmp_arrFlagSelect.put(false);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				// Ids, paths, flags and sizes are passed together and line up by item index within
				// the row.
				thumbNailList.CF_drawThumb(tmp_arrThumbId, tmp_arrData, tmp_arrFlagSelect, tmp_arrSize);
			}
			else
			{
				// Same row as before: only the selection marks are refreshed and the thumbnails
				// are not redrawn, so selection changes appear after notifyDataSetChanged.
				if (lTagHolder != null)
				{
					for (int i=0; i<tmp_arrThumbId.length(); i++)
					{
						try
						{
							if (arrSelectThumbId.contains(tmp_arrThumbId.getString(i)))
								thumbNailList.CF_setSelectedState(i, true);
							else
								thumbNailList.CF_setSelectedState(i, false);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			
			return thumbNailList;
		}
		
		
		/**
		 * Loads video ids, paths and file sizes of a bucket, three per row.
		 * @param p_thumbsIDs receives the ids
		 * @param p_thumbsDatas receives the paths
		 * @param p_fileSize receives the readable file sizes
		 * @param p_bucketId bucket id of the folder, "All" for every folder
		 */
		private void setThumbInfo_Video(ArrayList<JSONArray> p_thumbsIDs, ArrayList<JSONArray> p_thumbsDatas, ArrayList<JSONArray> p_fileSize, String p_bucketId)
		{
			// Set up an array of the Thumbnail Image ID column we want
			String[] PROJECTION = new String[] {MediaStore.Video.Media._ID,
		            										MediaStore.Video.Media.DISPLAY_NAME,
		            										MediaStore.Video.Media.DATA,
		            										MediaStore.Video.Media.BUCKET_ID,
		            										MediaStore.Video.Media.SIZE};
	        String tmp_where = null;
	        String[] tmp_whereArgs = null;
	        
	        // Only a real bucket id filters the query; "All" or an empty id loads every video.
	        if (p_bucketId.equals("All") == false && TextUtils.isEmpty(p_bucketId) == false)
	        {
	        	tmp_where = MediaStore.Video.Media.BUCKET_ID + "=?";
	        	tmp_whereArgs = new String[] {p_bucketId};
	        }
			Cursor imagecursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		            													PROJECTION, tmp_where, tmp_whereArgs, null);
			// Items are read last to first; with no sort order given, this reverses the provider's
			// default order.
			if (imagecursor != null && imagecursor.moveToLast())
			{
				int thumbsIDCol = imagecursor.getColumnIndex(MediaStore.Video.Media._ID);
				int thumbsDisplayNameCol = imagecursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
				int thumbsDataCol = imagecursor.getColumnIndex(MediaStore.Video.Media.DATA);
				int videoSizeCol = imagecursor.getColumnIndex(MediaStore.Video.Media.SIZE);
				int num = 0;
				
				do
				{
					// num counts every cursor row, including skipped ones, and starts a new row at
					// each multiple of three; seven videos give rows holding 3, 3 and 1.
					if (num%3 == 0)
					{
						p_thumbsIDs.add(new JSONArray());
						p_thumbsDatas.add(new JSONArray());
						p_fileSize.add(new JSONArray());
					}
					
					String thumbsID = imagecursor.getString(thumbsIDCol);
					String thumbsDisplayName = imagecursor.getString(thumbsDisplayNameCol);
					String thumbsData = imagecursor.getString(thumbsDataCol);
					String size = imagecursor.getString(videoSizeCol);
					num++;

					// A null display name leaves its slot out, so that row holds fewer than three
					// entries.
					if (thumbsDisplayName != null)
					{
						p_thumbsIDs.get(p_thumbsIDs.size()-1).put(thumbsID);
						p_thumbsDatas.get(p_thumbsDatas.size()-1).put(thumbsData);
						// The byte count from the SIZE column is turned into a display string by
						// CommonFunction before it is stored.
						p_fileSize.get(p_fileSize.size()-1).put(CommonFunction.CF_readableFileSize(Long.parseLong(size)));
					}
				} while (imagecursor.moveToPrevious());
				
				imagecursor.close();
			}
		}
		
		/**
		 * Loads image ids, paths and file sizes of a bucket, three per row.
		 * @param p_thumbsIDs receives the ids
		 * @param p_thumbsDatas receives the paths
		 * @param p_fileSize receives the readable file sizes
		 * @param p_bucketId bucket id of the folder, "All" for every folder
		 */
		private void setThumbInfo_Photo(ArrayList<JSONArray> p_thumbsIDs, ArrayList<JSONArray> p_thumbsDatas, ArrayList<JSONArray> p_fileSize, String p_bucketId)
		{
			// Set up an array of the Thumbnail Image ID column we want
			String[] PROJECTION = new String[] {MediaStore.Images.Media._ID,
		            										MediaStore.Images.Media.DISPLAY_NAME,
		            										MediaStore.Images.Media.DATA,
		            										MediaStore.Images.Media.BUCKET_ID,
		            										MediaStore.Images.Media.SIZE};
	        String tmp_where = null;
	        String[] tmp_whereArgs = null;
	        
	        // Same filter rule as the video loader: "All" or an empty bucket id loads every image.
	        if (p_bucketId.equals("All") == false && TextUtils.isEmpty(p_bucketId) == false)
	        {
	        	tmp_where = MediaStore.Images.Media.BUCKET_ID + "=?";
	        	tmp_whereArgs = new String[] {p_bucketId};
	        }
			Cursor imagecursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		            													PROJECTION, tmp_where, tmp_whereArgs, null);
			if (imagecursor != null && imagecursor.moveToLast())
			{
				int thumbsIDCol = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
				int thumbsDisplayNameCol = imagecursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				int thumbsDataCol = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int imageSizeCol = imagecursor.getColumnIndex(MediaStore.Images.Media.SIZE);
				int num = 0;
				
				do
				{
					// Rows are cut three cursor rows at a time, exactly as in the video loader.
					if (num%3 == 0)
					{
						p_thumbsIDs.add(new JSONArray());
						p_thumbsDatas.add(new JSONArray());
						p_fileSize.add(new JSONArray());
					}
					
					String thumbsID = imagecursor.getString(thumbsIDCol);
					String thumbsDisplayName = imagecursor.getString(thumbsDisplayNameCol);
					String thumbsData = imagecursor.getString(thumbsDataCol);
					String size = imagecursor.getString(imageSizeCol);
					num++;

					if (thumbsDisplayName != null)
					{
						p_thumbsIDs.get(p_thumbsIDs.size()-1).put(thumbsID);
						p_thumbsDatas.get(p_thumbsDatas.size()-1).put(thumbsData);
						p_fileSize.get(p_fileSize.size()-1).put(CommonFunction.CF_readableFileSize(Long.parseLong(size)));
					}
				} while (imagecursor.moveToPrevious());
				
				imagecursor.close();
			}
		}
	}
}
