package com.samsung.redex.proxy.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;

import java.lang.reflect.Method;

/**
 * Handed out by ReDexContext for DOWNLOAD_SERVICE in place of the framework's manager; it keeps
 * the resolver and the caller's package name.
 */
@ProxyClass(value = "Landroid/app/DownloadManager;", type = "framework")
public class DownloadManager {
    private static final String LOG_TAG = "DownloadManager";

    private ContentResolver mResolver;
    private String mPackageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
        Log.i(LOG_TAG, "<init> " + packageName);
    }

    /**
     * Adds the request to the download provider under the caller's package, as the framework's
     * manager does, and returns the download's id.
     */
    public long enqueue(android.app.DownloadManager.Request request) {
        try {
            Method values = android.app.DownloadManager.Request.class.getDeclaredMethod("toContentValues", String.class);
            values.setAccessible(true);
            Uri download = mResolver.insert(Uri.parse("content://downloads/my_downloads"),
                    (ContentValues) values.invoke(request, mPackageName));
            return Long.parseLong(download.getLastPathSegment());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
