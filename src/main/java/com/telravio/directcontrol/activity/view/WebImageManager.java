/*
 * Process-wide loader that turns HTTP URLs or base64 data URIs into bitmaps. At most two loads run
 * at once, duplicate requests are merged, and results go into a 50-entry cache evicted
 * oldest-first. load answers synchronously from the cache, chains the listener onto a key already
 * pending, or queues the key and starts tasks. When a task finishes it caches the bitmap, calls
 * the merged listener, frees its slot and starts the next queued key. The maps and queues have no
 * locking; they are used from load and from task callbacks that run on the main thread.
 */
package com.telravio.directcontrol.activity.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.utilities.LogUtil;
import com.dd.plist.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public final class WebImageManager {
	
	private static final String TAG = "WebImageManager";
	/**
	 * Upper bound on LoadImageTasks running at once; further keys wait in mDataQueue.
	 */
	private static final int TASK_POOL_SIZE = 2;
	/**
	 * Cache limit; the key inserted first is dropped first, however recently it was used.
	 */
	private static final int MAX_CACHED_SIZE = 50;
	
	private static WebImageManager sInstance;
	
	/**
	 * Keys waiting for a free task slot, in request order.
	 */
	private LinkedList<String> mDataQueue;
	private HashSet<LoadImageTask> mRunningTasks;
	/**
	 * Holds one listener per key that is queued or loading. Having an entry marks the key as
	 * pending, so repeat requests chain onto it instead of starting another load.
	 */
	private HashMap<String, OnLoadListener> mListenerMap;
	
	private HashMap<String, Bitmap> mCachedImage;
	/**
	 * Order in which keys entered the cache, used for eviction.
	 */
	private LinkedList<String> mCachedQueue;
	
	private WebImageManager() {
		mDataQueue = new LinkedList<String>();
		mRunningTasks = new HashSet<LoadImageTask>();
		mListenerMap = new HashMap<String, OnLoadListener>();

		mCachedImage = new HashMap<String, Bitmap>();
		mCachedQueue = new LinkedList<String>();
	}
	
	private void checkAndRunTask() {
		// For example, with two tasks running and three keys queued, nothing starts here. Each
		// finishing task calls back and starts one more.
		while (mRunningTasks.size() < TASK_POOL_SIZE && mDataQueue.size() > 0) {
			String data = mDataQueue.poll();
			LoadImageTask task = new LoadImageTask(data);
			mRunningTasks.add(task);
			task.execute();
		}
	}
	
	public static WebImageManager getInstance() {
		if (sInstance == null) {
			sInstance = new WebImageManager();
		}
		return sInstance;
	}
	
	public void load(String data, OnLoadListener listener) {
		// On a cache hit the listener is called before load returns.
		if (mCachedImage.containsKey(data)) {
			Bitmap bitmap = mCachedImage.get(data);
			if (listener != null) {
				listener.onLoaded(bitmap);
			}
		} else if (mListenerMap.containsKey(data)) {
			// The key is already queued or loading, so the new listener is chained and both
			// receive the same bitmap.
			mListenerMap.put(data, chainListeners(mListenerMap.get(data), listener));
		} else {
			// A null listener is stored as is; containsKey still marks the key as pending.
			mListenerMap.put(data, listener);
			mDataQueue.add(data);
			checkAndRunTask();
		}
	}
	
	/**
	 * If either listener is null the other is returned, so a chain never holds null. Calls run in
	 * request order.
	 */
	private static OnLoadListener chainListeners(final OnLoadListener first, final OnLoadListener second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		return new OnLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				first.onLoaded(bitmap);
				second.onLoaded(bitmap);
			}
		};
	}
	
	public interface OnLoadListener {
		public void onLoaded(Bitmap bitmap);
	}
	
	class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
		private String mData;
		
		public LoadImageTask(String data) {
			mData = data;
		}
		
		@Override
		protected void onPreExecute() {
			LogUtil.info(TAG, "Load image for " + mData);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try{
				// Data that is not a URL is a base64 data URI
				if (!mData.startsWith("http")) {
					// Everything after the first comma is decoded. With no comma, indexOf returns
					// -1 and the whole string is decoded.
					byte[] data = Base64.decode(mData.substring(mData.indexOf(",") + 1));
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} else {
					HttpGet httpGet = new HttpGet(mData);
					HttpResponse response = TelravioApplication.getAppInstance().getTelravioSDK().getHttpClient().execute(httpGet);
					// Any status other than 200 leaves bitmap null.
					if (response.getStatusLine().getStatusCode() == 200) {
						bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
					}
				}
			}catch(MalformedURLException e1){
				Log.e(TAG,e1.getMessage(),e1);
			}catch(IOException e2){
				Log.e(TAG,e2.getMessage(),e2);
			}catch(Exception e3){
				Log.e(TAG,e3.getMessage(),e3);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			OnLoadListener listener = mListenerMap.get(mData);
			// If no listener was registered, the result is neither cached nor delivered.
			if (listener != null) {
				if (result != null) {
					mCachedImage.put(mData, result);
					mCachedQueue.add(mData);
					// For example, adding a 51st entry evicts the first key added, so the map and
					// the queue stay at 50.
					if (mCachedImage.size() > MAX_CACHED_SIZE) {
						String oldData = mCachedQueue.poll();
						mCachedImage.remove(oldData);
					}
				}
				// Called with null as well, so callers learn that the load failed.
				listener.onLoaded(result);
			}
			// Runs after every completion so the slot and the pending marker are released and the
			// next queued key can start.
			mRunningTasks.remove(this);
			mListenerMap.remove(mData);
			checkAndRunTask();
		}

	}
}
