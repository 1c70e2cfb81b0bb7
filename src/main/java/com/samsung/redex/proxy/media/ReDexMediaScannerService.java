/*
 * Holds scanFile entry points shaped like the media-scanner calls. Two of them only write a debug
 * log and the other two have empty bodies, so none of them sends a broadcast or uses the paths,
 * MIME types or callback passed in.
 */
package com.samsung.redex.proxy.media;

import android.content.Context;
import android.media.IMediaScannerService;
import android.media.MediaScannerConnection;
import android.util.Log;

public class ReDexMediaScannerService {
    private static final String TAG = "ReDexIMediaScannerService";

    /**
     * The arguments are ignored; the log line is the only sign that the call happened.
     */
    public static void scanFile(IMediaScannerService obj, String path, String mimeType) {

        //To be implemented all the scanfile alternative for ReDex Env
        Log.d(TAG, "inside scanFile of ReDexMediaScanner");
    }
    
    
    public static void scanFile(Context context, String[] paths, String[] mimeTypes,
           MediaScannerConnection.OnScanCompletedListener callback) {
        // To Do handle scan file   
    }
    
    
    public static void scanFile(IMediaScannerService iMediaScannerService, Context context, String[] paths, String[] mimeTypes,
    MediaScannerConnection.OnScanCompletedListener callback) {
        Log.d(TAG, "inside scanFile of ReDexMediaScanner... 2nd type");
    }

    public void scanFile(String path, String mimeType) {
    }

}
