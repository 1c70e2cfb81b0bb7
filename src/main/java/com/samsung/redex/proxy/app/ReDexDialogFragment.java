/*
 * Wraps the platform DialogFragment so that every activity launch it makes uses an intent
 * rewritten by ReDexContentUtil.modifyIntent. When Constants.KNOX_DISABLE_SCREENCAPTURE is set, it
 * also marks the host activity's window secure as soon as the fragment attaches.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;

@WedgeClass(value = "Landroid/app/DialogFragment;")
public class ReDexDialogFragment extends DialogFragment
{
    private static final String LOG_TAG = "ReDexDialogFragment";
    private final static boolean DEBUG = true;

    /**
     * The flag is set before super.onAttach runs, so the window is already secure when the attach
     * work continues. It applies to the whole host window, and nothing here clears it on detach.
     */
    @Override
    public void onAttach(Activity activity)
    {
        Log.i(LOG_TAG, "Calling onAttach");
        if (Constants.KNOX_DISABLE_SCREENCAPTURE)
        {
            // Blocks screenshots and screen recording of the hosting window
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.onAttach(activity);
    }

    /* Overridden Methods */
    
    @Override
    public void startActivity(Intent intent)
    {
        Log.i(LOG_TAG, "startActivity(1)");
        super.startActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void startActivity(Intent intent, Bundle options)
    {
        Log.i(LOG_TAG, "startActivity(2)");
        super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }
    
    /**
     * Request codes are forwarded unchanged, so results still match them even though the intent
     * was rewritten.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        Log.i(LOG_TAG, "startActivityForResult(1)");
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        Log.i(LOG_TAG, "startActivityForResult(2)");
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }
    
    
}
