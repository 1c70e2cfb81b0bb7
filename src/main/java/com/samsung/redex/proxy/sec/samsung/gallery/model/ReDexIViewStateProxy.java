/*
 * Guards state switches of the view-state proxy. A target class whose canonical name ends in
 * MapViewState is refused with a toast. Every other target, including null, is passed on with its
 * bundle to the real switchState.
 */
package com.samsung.redex.proxy.sec.samsung.gallery.model;

import android.os.Bundle;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContext;
import com.sec.samsung.gallery.view.ViewState;

@ProxyClass("Lcom/sec/samsung/gallery/model/IViewStateProxy;")
public class ReDexIViewStateProxy {
	private final static String TAG="ReDexViewStateProxy";
	
	@ProxyMethod
	public static void switchState(com.sec.samsung.gallery.model.IViewStateProxy viewStateProxy, Class<? extends ViewState> to, Bundle data) {
		Log.d(TAG," in switchState proxy-method: "+ to);

		// Matching by name suffix blocks any class whose name ends in MapViewState, whatever its
		// package.
		if (to != null && to.getCanonicalName().endsWith("MapViewState")) {
			// Block showing the Map view state.
			Toast.makeText(ReDexContext.mcontext.getApplicationContext(),
				Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
				Toast.LENGTH_LONG).show();

			Log.d(TAG," No Exception, blocking a potential MapActivity for "+ to);
		} else {
			viewStateProxy.switchState(to, data);
		}
	}
}
