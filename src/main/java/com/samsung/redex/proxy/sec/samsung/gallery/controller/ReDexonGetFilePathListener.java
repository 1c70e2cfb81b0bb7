/*
 * Replaces the listener's file-path callback. Instead of supplying URIs, it posts a "not
 * available" toast to the activity captured by ReDexAndroidBeamCmd and returns null, so no files
 * are handed over.
 */
package com.samsung.redex.proxy.sec.samsung.gallery.controller;

import android.net.Uri;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

@ProxyClass("Lcom/sec/samsung/gallery/controller/AndroidBeamCmd$OnGetFilePathListener;")
public class ReDexonGetFilePathListener {

	private final static String TAG="ReDexAndroidBeamCmd";
	@ProxyMethod
    public static Uri[] onGetFilePath(com.sec.samsung.gallery.controller.AndroidBeamCmd.OnGetFilePathListener obj){
		
		Log.d(TAG, " onGetFilePath : ");
		
		// The toast is posted through runOnUiThread so it is shown on that activity's UI thread,
		// whatever thread calls this method.
		ReDexAndroidBeamCmd.contextActivity.runOnUiThread(new Runnable() {							
		 @Override
		 public void run() {
		 Toast.makeText(ReDexAndroidBeamCmd.contextActivity,
		 Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,Toast.LENGTH_LONG).show();
		 }
		 });
		return null;
	}
}
