/*
 * Resolves ringtone titles and sets ringtone uris after rewriting each uri through ReDexUri.parse,
 * so lookups go to the rewritten authority. The getTitle proxy passes the ringtone's uri to the
 * private helper with settings-following on. The helper calls itself once, with following off, to
 * title the actual default ringtone. setUri hands the rewritten uri to the real ringtone.
 */
package com.samsung.redex.proxy.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.net.ReDexUri;

@ProxyClass(value = "Landroid/media/Ringtone;")
public class ReDexRingtone extends Ringtone {

  private static final String TAG = "ReDexRingtone";
  private static final String[] MEDIA_COLUMNS = new String[] {"_id", "_data", "title"};

  public ReDexRingtone(Context context, boolean allowRemote) {
    super(context, allowRemote);
  }

  /**
   * Picks a title by authority. A settings uri gives the default-ringtone string wrapped around
   * the actual ringtone's title. A uri on the prefixed media authority with exactly one row gives
   * that row's title. Any other uri gives its last path segment. A null uri, or a null title, ends
   * at the unknown-ringtone string, and an empty string if that is null.
   */
  private static String getTitle(Context context, Uri uri, boolean followSettingsUri) {
    Cursor c = null;
    String title = null;
    final ContentResolver res = context.getContentResolver();

    if (uri != null) {
      Log.i(TAG, "uri authority is " + uri.toString());

      Uri newUri = ReDexUri.parse(uri.toString());
      String authority = newUri.getAuthority();
      Log.i(TAG, "uri authority is " + authority);

      // When followSettingsUri is false, a settings uri leaves title null. The recursive call
      // therefore stops after one level and falls through to the unknown string.
      if (Settings.AUTHORITY.equals(authority)) {
        if (followSettingsUri) {
          Uri actualUri = RingtoneManager.getActualDefaultRingtoneUri(context,
              RingtoneManager.getDefaultType(newUri));
          String actualTitle = getTitle(context, actualUri, false);
          // framework string for the default ringtone with its actual title
          title = context.getString(17041044, actualTitle);
        }
      } else {

        try {
          // Only the prefixed media authority is queried. For any other authority c stays null, so
          // the last path segment is used.
          if ("sec_container_1.media".equals(authority)) {
            Log.i(TAG, "inside media loop fetching cursor..");
            c = res.query(newUri, MEDIA_COLUMNS, null, null, null);
          }
        } catch (SecurityException ex) {
          // falls back to the last path segment below
        }
        try {
          // Index 2 is the title column of MEDIA_COLUMNS. Zero rows or several rows fall back to
          // the last path segment, so a uri ending in /42 gets the title 42.
          if (c != null && c.getCount() == 1) {
            c.moveToFirst();
            return c.getString(2);
          } else {
            title = newUri.getLastPathSegment();
          }
        } finally {
          if (c != null) {
            c.close();
          }
        }
      }
    }

    if (title == null) {
      // framework string for an unknown ringtone
      title = context.getString(17041047);

      if (title == null) {
        title = "";
      }
    }
    Log.i(TAG, "value of title is .." + title);
    return title;
  }

  @ProxyMethod
  public static String getTitle(Ringtone ringTone, Context context) {
    return getTitle(context, ringTone.getUri(), true);
  }

  @ProxyMethod
  public boolean setUri(Ringtone ringTone, Uri uri) {
    // A null uri throws here at toString, before the real ringtone is reached.
    Log.i(TAG, "uri is " + uri.toString());
    Uri newUri = ReDexUri.parse(uri.toString());
    ringTone.setUri(newUri); return true;
  }
}
