/*
 * Shows a loading placeholder (child 0) while an image is fetched over a URL connection, then
 * switches to the decoded bitmap (child 1). The path field holds the most recent request. Each
 * ImageDownLoadTask compares its own url with path, so a late result for an older request is
 * passed to the file cache but not displayed. Cache writes run as WriteFileCache tasks on the
 * thread pool executor. setInit must run before setUIControl, because the preview's background is
 * taken from the background field.
 */
package norsavio.hym3.stresst.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.filecache.ByteProviderUtil;
import norsavio.hym3.stresst.filecache.FileCache;
import norsavio.hym3.stresst.filecache.FileCacheFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CustomPhotoView extends ViewSwitcher {
	private ImageView photoView;
	private ImageView preView;
	private ImageDownLoadTask imageDownLoadTask;
	private FileCache fileCache;
	/**
	 * Starts empty and is reset to empty by CF_showPrevView, so the next request with a non-empty
	 * path always differs from it and starts a download.
	 */
	private String path;
	private int background;

	public CustomPhotoView(Context context) {
		super(context);
		setInit();
		setUIControl();
	}

	public CustomPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit();
		setUIControl();
	}

	/**
	 * The named cache is created only when the factory reports it missing, so every instance uses
	 * the same cache; 2048 * 1000 = 2,048,000 is passed as its size argument.
	 */
	private void setInit() {
		background = Color.rgb(238, 238, 238);
		path = "";
		FileCacheFactory.CP_initialize(getContext());

		if (!FileCacheFactory.CP_getInstance().CP_getFlaghasCacheName("hym_imagecache")) {
			FileCacheFactory.CP_getInstance().CP_create("hym_imagecache", 2048 * 1000);
		}

		fileCache = FileCacheFactory.CP_getInstance().CP_get("hym_imagecache");

	}

	/**
	 * The order of addView fixes the child indices: preView is child 0 and photoView is child 1.
	 * Every setDisplayedChild call in this class relies on that.
	 */
	private void setUIControl() {

		FrameLayout.LayoutParams lp_preView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		preView = new ImageView(getContext());
		preView.setAdjustViewBounds(true);
		preView.setBackgroundColor(background);
		preView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		preView.setPadding(CommonFunction.CF_convertDipToPixel(getContext(), 5), CommonFunction.CF_convertDipToPixel(getContext(), 5), CommonFunction.CF_convertDipToPixel(getContext(), 5), CommonFunction.CF_convertDipToPixel(getContext(), 5));
		preView.setLayoutParams(lp_preView);
		preView.setImageResource(R.drawable.ic_gallery_loading_x2);

		FrameLayout.LayoutParams tmp_lpImageView = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tmp_lpImageView.gravity = Gravity.CENTER;

		photoView = new ImageView(getContext());
		photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoView.setLayoutParams(tmp_lpImageView);

		addView(preView);
		addView(photoView);
	}

	public void CF_setPreViewBackground(int p_color) {
		background = p_color;
		preView.setBackgroundColor(background);
	}

	private void setPreViewImage(int p_resourceId) {
		preView.setImageResource(p_resourceId);
	}

	public void CF_setPhotoViewScaleType(ImageView.ScaleType p_scaleType) {
		photoView.setScaleType(p_scaleType);
	}

	public void CF_setPhotoViewAdjust(boolean p_adjustViewBounds) {
		photoView.setAdjustViewBounds(p_adjustViewBounds);
	}

	/**
	 * Clearing path means a later CF_drawThumb with the same path downloads again instead of being
	 * skipped as unchanged.
	 */
	public void CF_showPrevView() {
		CF_recycle();
		path = "";
		setDisplayedChild(0);
	}

	/**
	 * Displays a bitmap the caller already has, without downloading. Setting path makes a running
	 * task for another url skip display, and a later request for this same path is ignored.
	 */
	public void CF_drawThumb(String p_path, Bitmap p_bitmap) {
		path = p_path;
		photoView.setImageBitmap(p_bitmap);
		setDisplayedChild(1);
	}

	public void CF_recycle() {
		CommonFunction.CF_recycleBitmap(photoView);
		// Drops the view's reference after CommonFunction.CF_recycleBitmap has handled the bitmap.
		photoView.setImageBitmap(null);
	}

	public String CF_getPath() {
		return path;
	}

	/**
	 * A path equal to the current one does nothing, so binding the same image again does not
	 * restart it. For example, with path "a", a call with "b" cancels the task for "a" and starts
	 * one for "b". A second call with "b" is ignored.
	 */
	public void CF_drawThumb(String p_path, boolean p_flagIsFullPath) {

		// 이전 edit 한거와 다를컴보 이전 다운로드 한거는 삭제
		if (!path.equals(p_path)) {
			if (imageDownLoadTask != null) {
				imageDownLoadTask.cancel(true);
				imageDownLoadTask = null;
			}

		}

		if (!path.equals(p_path)) {

			path = p_path;
			
			imageDownLoadTask = new ImageDownLoadTask(path,p_flagIsFullPath);
			
			imageDownLoadTask.execute();
		}

	}


	public void CF_drawThumb(String p_path) {

		// 이전 edit 한거와 다를컴보 이전 다운로드 한거는 삭제
		if (!path.equals(p_path)) {
			if (imageDownLoadTask != null) {
				imageDownLoadTask.cancel(true);
				imageDownLoadTask = null;
			}

		}

		if (!path.equals(p_path)) {

			path = p_path;
			
			// The path is treated as relative, so doInBackground prefixes it with the fixed base
			// URL.
			imageDownLoadTask = new ImageDownLoadTask(path,false);
			
			imageDownLoadTask.execute();
		}

	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 and hands the bytes to fileCache.CP_put under
	 * cacheFilePath. An IOException is only printed.
	 */
	private class WriteFileCache extends AsyncTask<String, Integer, Void> {
		private Bitmap bitmap;
		private String cacheFilePath;
		private boolean flagRecycle;

		public WriteFileCache(String p_filePath, Bitmap p_bitmap,
				boolean p_flagRecycle) {
			cacheFilePath = p_filePath;
			bitmap = p_bitmap;
			flagRecycle = p_flagRecycle;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void p_void) {

		}

		@Override
		protected Void doInBackground(String... params) {

			ByteArrayOutputStream tmp_byteArrayOutputStream = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					tmp_byteArrayOutputStream);
			byte tmp_bitmapData[] = tmp_byteArrayOutputStream.toByteArray();

			InputStream tmp_inputStream = new ByteArrayInputStream(tmp_bitmapData);

			try {

				fileCache.CP_put(cacheFilePath,ByteProviderUtil.CP_create(tmp_inputStream));

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Recycling is requested only from onCancelled, where no view shows the bitmap.
			// onPostExecute passes false because photoView may be displaying it.
			if (flagRecycle) {
				bitmap.recycle();
			}

			return null;

		}

	}

	private class ImageDownLoadTask extends AsyncTask<String, Void, Bitmap> {

		private String url;
		private boolean flagIsFullPath;

		public ImageDownLoadTask(String p_path, boolean p_flagIsFullPath) {
			url = p_path;
			flagIsFullPath = p_flagIsFullPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the download starts, and puts the switcher back on the
			// loading placeholder.
			setBackgroundColor(background);
			setPreViewImage(R.drawable.ic_gallery_loading_x2);

			setDisplayedChild(0);
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// With flagIsFullPath set, url is used as given; otherwise it is appended to a fixed
			// base URL string.
			if (flagIsFullPath) {

				return getImageBitmapFromURL(url);

			} else {
				return getImageBitmapFromURL("https://images.example" + url);
			}

		}
		
		/**
		 * After cancel, AsyncTask delivers the finished doInBackground result here instead of to
		 * onPostExecute. A bitmap that downloaded anyway is still cached, then recycled.
		 */
		protected void onCancelled(Bitmap p_bitmap) {
			super.onCancelled(p_bitmap);

			if (p_bitmap != null) {
			
				new WriteFileCache(CommonFunction.CF_getFileCacheName(url), p_bitmap, true)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			
			}

		}

		/**
		 * A result is cached even if path has changed since. It is shown, or a failure marked, only
		 * if url still equals path.
		 */
		@Override
		protected void onPostExecute(Bitmap p_bitmap) {

			if (p_bitmap != null) {

				new WriteFileCache(CommonFunction.CF_getFileCacheName(url),p_bitmap, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

				if (url.equals(path)) {
					photoView.setImageBitmap(p_bitmap);
					setDisplayedChild(1);
				}

			} else if (url.equals(path)) {
				// This also stores black in background, so later onPreExecute calls paint the
				// switcher black as well.
				CF_setPreViewBackground(Color.rgb(0, 0, 0));
				setPreViewImage(R.drawable.ic_gallery_no_thumb_x2);
				setDisplayedChild(0);
			}

		}

	}

	/**
	 * Uses a 10 s connect timeout and a 30 s read timeout. Any exception (bad URL, timeout, I/O)
	 * yields null, and onPostExecute shows null as the no-thumb image.
	 */
	private Bitmap getImageBitmapFromURL(String p_urlPath) {
		Bitmap tmp_bitmap = null;
		try {
			URL url = new URL(p_urlPath);

			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(30000);
			urlConnection.connect();

			BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
			tmp_bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, null);
			bufferedInputStream.close();
		} catch (Exception e) {
		}

		return tmp_bitmap;
	}

}
