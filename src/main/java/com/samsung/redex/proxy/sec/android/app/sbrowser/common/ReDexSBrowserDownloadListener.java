/*
 * Screens browser downloads by MIME type before the real listener sees them. OMA DRM message and
 * download-descriptor types get a short not-available toast and stop there. Any other type,
 * including null, is passed to the listener's own static onDownloadStartNoStream through
 * reflection.
 */
package com.samsung.redex.proxy.sec.android.app.sbrowser.common;

import android.content.Context;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
@ProxyClass("Lcom/sec/android/app/sbrowser/common/SBrowserDownloadListener;")
public class ReDexSBrowserDownloadListener {
	static final String TAG = "ReDexSBrowserDownloadListener";

    @ProxyMethod
    public static void onDownloadStartNoStream(Context context, String url, String userAgent, String contentDisposition, String contentType, String referer, String extraInfo){
    Log.d(TAG, "Got mime type: "+contentType);
	if(contentType!=null && (contentType.equals("application/vnd.oma.drm.message") || contentType.equals("application/vnd.oma.drm.message") || contentType.equals("application/vnd.oma.dd+xml"))){
			//illegal operation
			Toast.makeText(context,Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,Toast.LENGTH_SHORT).show();
		}
	else{
		// PROXY METHOD MANUALLY DEFINED - invoke original method
		try {
			  // The class is looked up by name and the declared method is made accessible so that
			  // it can be called even if it is not public. Any reflection or invocation failure is
			  // logged, and the download then does not proceed.
			  Class c = Class.forName("com.sec.android.app.sbrowser.common.SBrowserDownloadListener");
			  Method method = c.getDeclaredMethod("onDownloadStartNoStream", Context.class,String.class, String.class,String.class, String.class, String.class, String.class);
			  method.setAccessible(true);
			  method.invoke(c,context, url, userAgent, contentDisposition, contentType, referer, extraInfo);

			} catch(Exception e) {
				Log.d(TAG, "Exception in calling method " + e);
			}
			
		}
	}
}
