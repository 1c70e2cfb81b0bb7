/*
 * Stops the file tree list from entering sync select mode: the annotated static method takes the
 * activity in place of the receiver, then only logs and shows a long not-available toast.
 */
package com.samsung.redex.proxy.infraware.filemanager;

import android.widget.Toast;

import com.infraware.filemanager.FmFileTreeListActivity;
import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;

@ProxyClass(value = "Lcom/infraware/filemanager/FmFileTreeListActivity;")
public class ReDexFmFileTreeListActivity {

  private static final String LOG_TAG = "ReDexFmFileTreeListActivity";

  @ProxyMethod
  public static void startSyncSelectMode(FmFileTreeListActivity fileTreeListActivity) {
    Log.i(LOG_TAG, "Blocking Import Export Call");
    // The toast uses the current application object as its context, and nothing is called on the
    // activity, so select mode never starts.
    Toast.makeText(
            ReDexApplication.getCurrentReDexApplication(),
            Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
            Toast.LENGTH_LONG)
        .show();
  }
}
