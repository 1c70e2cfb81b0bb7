/*
 * Fragment that sends its start calls through ReDexContentUtil.modifyIntent, sets the secure flag
 * on the host window when Constants.KNOX_DISABLE_SCREENCAPTURE is on, and makes both
 * startActivityForResult overloads drop one specific component request, showing a toast instead.
 * The plain startActivity overloads only rewrite; they do no blocking.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;

@WedgeClass("Landroid/app/Fragment;")
public class ReDexFragment extends Fragment {
    private static final boolean DEBUG = true;
    private static final String LOG_TAG = "ReDexFragment";

    /**
     *  Marks the hosting activity's window as secure when screen capture
     *  is disabled.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.i(LOG_TAG, "calling onAttach");
        if (Constants.KNOX_DISABLE_SCREENCAPTURE) {
            // Passing FLAG_SECURE as both value and mask turns that one flag on and leaves every
            // other window flag as it was; this happens before super.onAttach runs.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onAttach(activity);
    }

    @Override
    public void startActivity(Intent intent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "startActivity(1)");
        }

        // Rewritten but not filtered, so a blocked request sent through startActivity still
        // reaches the framework.
        super.startActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "startActivity(2)");
        }

        super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, "startActivityForResult(2)");
        }
        /***************************************************************
         * Requests for com.sec.android.app.popupuireceiver.DisableApp
         * targeting com.vlingo.midas are blocked and the user is shown
         * a "feature not available" message instead.
         ***************************************************************/
        if (isBlockedDisableAppRequest(intent)) {
            // The request is dropped without calling super, so no result is delivered for this
            // requestCode.
            return;
        }
        // Filtering done; forward the modified intent
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "startActivityForResult(3)");
        }
        // Same check as the two-argument overload, so neither result-returning path can launch the
        // blocked component.
        if (isBlockedDisableAppRequest(intent)) {
            return;
        }

        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    /**
     * All three must match, ignoring case: the component class, the component package, and the
     * app_package_name extra. An intent with no explicit component returns false at once.
     */
    private static boolean isBlockedDisableAppRequest(Intent intent) {
        ComponentName custom = intent.getComponent();
        if (custom == null
                || !"com.sec.android.app.popupuireceiver.DisableApp".equalsIgnoreCase(custom.getClassName())
                || !"com.vlingo.midas".equalsIgnoreCase(intent.getStringExtra("app_package_name"))
                || !"com.sec.android.app.popupuireceiver".equalsIgnoreCase(custom.getPackageName())) {
            return false;
        }
        // The toast is a side effect of the check itself, so every true result also shows the
        // message, using the current application as its context.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(),
                Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                Toast.LENGTH_LONG).show();
        return true;
    }
}
