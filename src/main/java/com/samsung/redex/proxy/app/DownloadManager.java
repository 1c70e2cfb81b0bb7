package com.samsung.redex.proxy.app;

import android.content.ContentResolver;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;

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
}
