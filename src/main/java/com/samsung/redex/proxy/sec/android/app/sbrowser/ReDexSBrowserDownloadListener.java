/*
 * Intercepts the browser's non-streaming download start. For listed OMA DRM and
 * download-descriptor MIME types it shows a not-available toast and stops. Any other type,
 * including a null one, is forwarded by reflection to the original listener method with the same
 * seven arguments.
 */
package com.samsung.redex.proxy.sec.android.app.sbrowser;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

import java.lang.reflect.Method;

@ProxyClass("Lcom/sec/android/app/sbrowser/SBrowserDownloadListener;")
public class ReDexSBrowserDownloadListener {

    static final String TAG = "ReDexSBrowserDownloadListener";

    @ProxyMethod
    public static void onDownloadStartNoStream(Context context, String url, String userAgent, String contentDisposition,
            String mimeType, String contentLength, String fileName) {
        Log.d(TAG, "Got mime type: " + mimeType);
        // The null check lets downloads with no MIME type reach the original handler.
        if (mimeType != null && (mimeType.equals("application/vnd.oma.drm.message")
                || mimeType.equals("application/vnd.oma.drm.message")
                || mimeType.equals("application/vnd.oma.dd+xml"))) {
            Toast.makeText(context, Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Class clazz = Class.forName("com.sec.android.app.sbrowser.SBrowserDownloadListener");
                Method[] calleeMethod = new Method[1];
                // The lookup must match the original's exact parameter list of a Context and six
                // Strings, or it throws NoSuchMethodException.
                calleeMethod[0] = clazz.getDeclaredMethod("onDownloadStartNoStream",
                        new Class[] { Context.class, String.class, String.class, String.class, String.class,
                                String.class, String.class });
                // This allows the call even if the original method is not public.
                calleeMethod[0].setAccessible(true);

                Object[] parameters = { context, url, userAgent, contentDisposition, mimeType, contentLength,
                        fileName };

                // The Class object is passed as the receiver, and Method.invoke ignores it only
                // when the target method is static.
                calleeMethod[0].invoke(clazz, parameters);
            } catch (Exception e) {
                // Failures are only logged, so the download silently does nothing and the caller
                // sees no error.
                Log.d(TAG, "Exception in calling method " + e);
            }
        }
    }
}
