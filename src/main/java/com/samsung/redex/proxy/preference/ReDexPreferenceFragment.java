/*
 * PreferenceFragment subclass that checks every activity launch with
 * ReDexContentUtil.is_smemo_blocker. If the launch is not blocked, the Intent is rewritten by
 * ReDexContentUtil.modifyIntent and forwarded to the platform.
 */
package com.samsung.redex.proxy.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;

/**
 * Reason for adding this class:
 * This override class is used to support PreferenceFragment capabilities.
 *
 */
@WedgeClass("Landroid/preference/PreferenceFragment;")
public class ReDexPreferenceFragment extends PreferenceFragment{
  private static final String TAG = "ReDexPreferenceFragment";
  
  /**
   * A blocked Intent is dropped silently: nothing starts and no exception is thrown. The check
   * sees the original Intent, before any rewrite.
   */
  public void startActivity(Intent intent) {
    Log.i(TAG, "  startActivity(1)");
    if(!ReDexContentUtil.is_smemo_blocker(intent)){
      super.startActivity(ReDexContentUtil.modifyIntent(intent));
    }
  }

  /**
   * Same check and rewrite; options pass through unchanged.
   */
  public void startActivity(Intent intent, Bundle options) {
    Log.i(TAG, "  startActivity(2)");
    if(!ReDexContentUtil.is_smemo_blocker(intent)){
      super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }
  }
  
  /**
   * When blocked, no launch happens, so the caller never receives a result for requestCode.
   */
  public void startActivityForResult(Intent intent, int requestCode) {
    Log.i(TAG, "  startActivityForResult(2)");
    if(!ReDexContentUtil.is_smemo_blocker(intent)){
      super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode);
    }
  }
  
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    Log.i(TAG, "  startActivityForResult(3)");
    if(!ReDexContentUtil.is_smemo_blocker(intent)){
      super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }
  }
}
