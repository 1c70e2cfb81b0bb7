/*
 * Replaces MediaScanner scan requests with broadcasts. Each path becomes a file Uri, set as the
 * data of an Intent whose action is the standard scan-file action with the sec_container_1. prefix
 * in front, and the Intent is sent through ReDexContext.sendBroadcast. The single-path static
 * version takes its context from the shared ReDexContext.mcontext, while the array version uses
 * the context the caller passes in. MIME types play no part in either version.
 */
package com.samsung.redex.proxy.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContext;

import java.io.File;

@ProxyClass("Landroid/media/MediaScannerConnection;")
public class ReDexMediaScannerConnection {
    private static final String TAG = "ReDexMediaScannerConnection";

    //TODO check the mimeTypes value if null you need to set it in Java
    @ProxyMethod
    public static void scanFile(MediaScannerConnection msconnection, String path, String mimeType) {

        Log.d(TAG, "inside scanFile of ReDexMediaScannerConnection...");
        // A receiver must register for the prefixed name, e.g.
        // sec_container_1.android.intent.action.MEDIA_SCANNER_SCAN_FILE, to see these broadcasts.
        String action =  "sec_container_1." + Intent.ACTION_MEDIA_SCANNER_SCAN_FILE ;
        Log.d(TAG, "action is .. " + action );
        Intent intent =  new Intent(action);
        
        File filetemp = new File(path);
       
        Uri uri =  Uri.fromFile(filetemp);
        
        Log.d(TAG, "file scheme is  is .. " + uri.getScheme() );
        intent.setData(uri);
        Log.d(TAG, "path is .. " + path );
        
        // msconnection and mimeType are not consulted. A null shared context is only logged, and
        // the broadcast is still attempted with it.
        Context cntxt = ReDexContext.mcontext;
        Log.d(TAG, "after getting the context. context is   .. " + cntxt );
        if ( cntxt == null)
            Log.d(TAG, "context is .. null" );
        
        ReDexContext.sendBroadcast(cntxt, intent);
    }

    /**
     * Sends one broadcast per path. mimeTypes is never used; the listener, if given, is told
     * after each path's broadcast is sent.
     */
    public static void scanFile(Context context, String[] paths, String[] mimeTypes,
               MediaScannerConnection.OnScanCompletedListener callback) {
        Log.d(TAG, "inside scanFile of ReDexMediaScannerConnection...");
        String action =  "sec_container_1." + Intent.ACTION_MEDIA_SCANNER_SCAN_FILE ;
        Log.d(TAG, "action is .. " + action );
        // paths must be non-null. An empty array sends nothing and never reaches the callback.
        for(int i=0;i<paths.length ; i++){
            String path = paths[i];
            // A fresh Intent for each path keeps every broadcast's data Uri separate.
            Intent intent =  new Intent(action);
            File filetemp = new File(path);

            Uri uri =  Uri.fromFile(filetemp);

            Log.d(TAG, "file scheme is  is .. " + uri.getScheme() );
            intent.setData(uri);
            Log.d(TAG, "path is .. " + path );

            Log.d(TAG, "after getting the context. context is   .. " + context );
            if ( context == null)
                Log.d(TAG, "context is .. null" );

            ReDexContext.sendBroadcast(context, intent);
            if (callback != null)
                callback.onScanCompleted(path, uri);
        }
    }

    public void scanFile(String path, String mimeType) {
    }

}
