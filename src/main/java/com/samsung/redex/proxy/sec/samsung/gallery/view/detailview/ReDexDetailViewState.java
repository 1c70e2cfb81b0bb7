/*
 * Replaces the detail view's buddy-photo-share action with a short "not available" toast on the
 * current application context. The original method is never called, so sharing does not start.
 */
package com.samsung.redex.proxy.sec.samsung.gallery.view.detailview;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;

@ProxyClass("Lcom/sec/samsung/gallery/view/detailview/DetailViewState;")
public class ReDexDetailViewState {
	@ProxyMethod
	public static void startBuddyPhotoShare(com.sec.samsung.gallery.view.detailview.DetailViewState detailViewState) {

		Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,	Toast.LENGTH_SHORT).show();		
	}
}
