/*
 * Intercepts both getEnableStatus lookups on a CscFeature instance. The tag
 * CscFeature_Contact_DisableMessageLog always reports true. Every other tag is forwarded to the
 * instance's own getEnableStatus with the same arguments, and that result is returned unchanged.
 */
package com.samsung.redex.proxy.sec.android.app;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.sec.android.app.CscFeature;

@SuppressWarnings("deprecation")
@ProxyClass("Lcom/sec/android/app/CscFeature;")
public class ReDexCscFeature {
	static final String TAG = "ReDexCscFeature";

	@ProxyMethod
	public static boolean getEnableStatus(CscFeature csc, String tag) {
		boolean value = true;
		Log.d(TAG, "Inside getEnableStatus(1), tag is: " + tag);
		// The comparison calls equals on the tag itself, so a null tag throws NullPointerException
		// before any lookup happens.
		if ((tag.equals("CscFeature_Contact_DisableMessageLog"))) //disable messagelog in call logs
		{
			Log.d(TAG,
					"Got CscFeature_Contact_DisableMessageLog..Disabling !! " );
			value = true; 
		} else {
			value = csc.getEnableStatus(tag);
			return value;
		}

		return value;
	}

	@ProxyMethod
	public static boolean getEnableStatus(CscFeature csc, String tag, boolean cached) {
		boolean value = true;
		Log.d(TAG, "Inside getEnableStatus(2), tag is: " + tag);
		if ((tag.equals("CscFeature_Contact_DisableMessageLog"))) //disable messagelog in call logs
		{
			Log.d(TAG,
					"Got CscFeature_Contact_DisableMessageLog..Disabling !! " );
			value = true;
		} else {			
			// The cached flag is passed through untouched; only the forced tag ignores it.
			value = csc.getEnableStatus(tag, cached);
			return value;
		}
		
		return value;
	}
}
