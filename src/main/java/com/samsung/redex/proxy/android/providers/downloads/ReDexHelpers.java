/*
 * Reports whether a download destination string is one of two fixed container strings, using a
 * single static method with no state that @ProxyClass ties to the descriptor it names.
 */
package com.samsung.redex.proxy.android.providers.downloads;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

@ProxyClass("Lcom/android/providers/downloads/Helpers;")
public class ReDexHelpers {

	private static final String LOG_TAG = "ReDexHelpers";
	private static final boolean DEBUG = true;

	@ProxyMethod
	public static boolean ignoreDestinationUri(String destinationUri) {

		Log.d(LOG_TAG, "ReDexHelpers - ignoreDestinationUri ");

		boolean returnVal = false;
		if(destinationUri != null){
			// compareTo equal to 0 requires an exact match. The chrome string gives true, but any
			// extra character or change of case gives false, and so does a null input.
			if(destinationUri.compareTo("sec_container_1.com.sec.android.app.sbrowser") == 0){
				returnVal = true;
			}else if(destinationUri.compareTo("sec_container_1.com.android.chrome") == 0){
				returnVal = true;
			}
		}

		return returnVal;
	}


}
