/*
 * Sends media scanner scan requests as broadcasts through ReDexContext, using the context held in
 * its static mcontext field. The annotated overload takes the scanner interface as its first
 * argument in place of the receiver. The overload taking MediaScannerService follows the same
 * steps. The overloads that take path and mime type arrays with a completion listener send
 * nothing.
 */
package com.samsung.redex.proxy.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.IMediaScannerService;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.providers.media.MediaScannerService;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContext;

import java.io.File;

/**
 * Turns media scanner scan requests into a broadcast of the container-prefixed
 * MEDIA_SCANNER_SCAN_FILE action carrying the file uri.
 */
@ProxyClass(value = "Landroid/media/IMediaScannerService;")
public class ReDexIMediaScannerService {

  private static final String TAG = "ReDexIMediaScannerService";

  public void scanFile(final String path, final String mimeType) {
  }

  @ProxyMethod
  public static void scanFile(IMediaScannerService mediaScanner, String path, String mimeType) {
    Log.d(TAG, "inside scanFile of ReDexMediaScanner 1");
    // The action is the standard scan-file action with the container prefix, so only receivers
    // registered for the prefixed action get it.
    String localaction = "sec_container_1.android.intent.action.MEDIA_SCANNER_SCAN_FILE";
    Log.d(TAG, "action is .. " + localaction);
    Intent intent = new Intent(localaction);
    // Uri.fromFile gives a file-scheme uri, which the log line below shows. A null path makes the
    // File constructor throw NullPointerException before any broadcast is sent.
    Uri uri = Uri.fromFile(new File(path));
    Log.d(TAG, "file scheme is  is .. " + uri.getScheme());
    intent.setData(uri);
    Log.d(TAG, "path is .. " + path);
    Context context = ReDexContext.mcontext;
    Log.d(TAG, "after getting the context. context is   .. " + context);
    // With no stored context, the request ends after the log line and no broadcast is sent.
    if (context == null) {
      Log.d(TAG, "context is .. null");
    } else {
      ReDexContext.sendBroadcast(context, intent);
    }
  }

  public static void scanFile(
      MediaScannerService mediaScannerService, String path, String mimeType) {
    Log.d(TAG, "inside scanFile of ReDexMediaScanner implemented");
    String localAction = "sec_container_1.android.intent.action.MEDIA_SCANNER_SCAN_FILE";
    Log.d(TAG, "action is .. " + localAction);
    Intent intent = new Intent(localAction);
    Uri uri = Uri.fromFile(new File(path));
    Log.d(TAG, "file scheme is  is .. " + uri.getScheme());
    intent.setData(uri);
    Log.d(TAG, "path is .. " + path);
    Context context = ReDexContext.mcontext;
    Log.d(TAG, "after getting the context. context is   .. " + context);
    if (context == null) {
      Log.d(TAG, "context is .. null");
    }
    // Unlike the interface overload, this one calls sendBroadcast even when the context is null,
    // so what happens in that case depends on ReDexContext.sendBroadcast.
    ReDexContext.sendBroadcast(context, intent);
  }

  /**
   * Requests for several paths at once are only logged: no uri is built and no broadcast is sent.
   */
  public static void scanFile(
      Service service,
      Context context,
      String[] strings,
      String[] strings1,
      MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
    Log.d(TAG, "inside scanFile of ReDexMediaScanner... 2nd type");
  }

  public static void scanFile(
      IMediaScannerService iMediaScannerService,
      Context context,
      String[] strings,
      String[] strings1,
      MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
    Log.d(TAG, "inside scanFile of ReDexMediaScanner... 2nd type");
  }

  public static void scanFile(
      Context context,
      String[] strings,
      String[] strings1,
      MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {}
}
