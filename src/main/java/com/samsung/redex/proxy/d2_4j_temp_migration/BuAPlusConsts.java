/*
 * Holds constant strings for a backup storage directory, its album names and intent action names,
 * plus two static file helpers. getDefaultThumb loads a placeholder thumbnail from external
 * storage and picks a video or picture folder from its flag. readFileToEnd checks that a file can
 * be read by reading every byte of it. The helpers share no state and need no call order.
 */
package com.samsung.redex.proxy.d2_4j_temp_migration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.samsung.redex.proxy.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BuAPlusConsts {

    public static final String VOS_DIR = "/mnt/BackupPlus";

    public static final String VOS_IMAGES = "Backup+ Pictures";
    public static final String VOS_VIDEOS = "Backup+ Videos";

    public static final String ACTION_UPLOAD_CONTENT = "Intent.ACTION_UPLOAD_CONTENT";
    public static final String ACTION_DOWNLOAD_CONTENT = "Intent.ACTION_DOWNLOAD_CONTENT";

    public static final String ACTION_REFRESH_VOSPICALBUM = "com.samsung.vmmhux.intent.action.REFRESH_VOSPICALBUM";
    public static final String ACTION_REFRESH_VOSVIDEOALBUM = "com.samsung.vmmhux.intent.action.REFRESH_VOSVIDEOALBUM";
    public static final String ACTION_REFRESH_VOSVALBUMLIST = "com.samsung.vmmhux.intent.action.REFRESH_VOSVALBUMLIST";
    public static final String ACTION_REFRESH_VOSSONGS = "com.samsung.vmmhux.intent.action.REFRESH_VOSSONGS";
    public static final String ACTION_REFRESH_VOSPLAYLIST = "com.samsung.vmmhux.intent.action.REFRESH_VOSPLAYLIST";
    public static final String ACTION_REFRESH_VOSPALBUMLIST = "com.samsung.vmmhux.intent.action.REFRESH_VOSPALBUMLIST";
    public static final String ACTION_REFRESH_VOSPLS = "com.samsung.vmmhux.intent.action.REFRESH_VOSPLS";
    public static final String ACTION_AUDIO_PL_DELETED = "com.android.providers.media.intent.action.AUDIO_PL_DELETED";
    public static final String ACTION_IMAGE_PL_DELETED = "com.android.providers.media.intent.action.IMAGE_PL_DELETED";
    public static final String ACTION_VIDEO_PL_DELETED = "com.android.providers.media.intent.action.VIDEO_PL_DELETED";

    public static Bitmap getDefaultThumb(boolean video) {
        Bitmap bm = null;
        String path;

        // Only the folder differs: true gives "<external
        // storage>/.BackupPlus/.vthumbs/default-thumb.png", false gives the same path under
        // ".pthumbs".
        if (video) {
            path = Environment.getExternalStorageDirectory().getPath()
                    + "/.BackupPlus/" + ".vthumbs/default-thumb.png";
        } else {
            path = Environment.getExternalStorageDirectory().getPath()
                    + "/.BackupPlus/" + ".pthumbs/default-thumb.png";
        }

        // decodeFile returns null when the file is missing or cannot be decoded, and an
        // OutOfMemoryError is logged and swallowed, so callers must handle a null Bitmap.
        try {
            bm = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError ome) {
            Log.e("BuAPlusCOnsts", "failed to allocate memory for thumbnail for File:" + path);
        }

        return bm;
    }

    /**
     * Reads a file to the end to check that it exists and can be read.
     */
    public static boolean readFileToEnd(String fileName) {

        // Stays false unless the whole file is read and closed; a null name returns false without
        // touching the disk.
        boolean ret = false;
        if (fileName != null) {

            FileInputStream in = null;
            byte[] buffer = new byte[1024];
            int c;

            File f = new File(fileName);

            try {
                long nBytes = 0;
                in = new FileInputStream(f);

                // Reads in 1024-byte chunks until read returns -1; a 3000-byte file takes reads of
                // 1024, 1024 and 952 bytes before the -1.
                while (true) {

                    c = in.read(buffer);

                    if (-1 == c) {
                        break;
                    }
                    nBytes += c;
                }

                in.close();

                ret = true;

            } catch (FileNotFoundException e2) {
                // The stream was never opened here, so there is nothing to close.
                ret = false;
            } catch (IOException e1) {
                // A read error after opening still yields false; the stream is closed before
                // returning, and a failure to close is only printed.
                ret = false;
                try {
                    in.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        } else {
            return ret;
        }
    }

}
