/*
 * A PreferenceActivity subclass that passes the intents given to its start, navigation,
 * pending-result and service methods through ReDexContentUtil.modifyIntent before handing them to
 * the platform superclass. Lifecycle callbacks and touch events go first to a ReDexActivityImpl
 * helper built in the constructor, then to super. Shared preference names get a fixed prefix
 * unless the unprefixed file already holds a key equal to its own name. System services are looked
 * up through ReDexContext before the platform lookup is tried. When
 * Constants.KNOX_DISABLE_SCREENCAPTURE is set, onCreate and onResume mark the window FLAG_SECURE.
 * LOG_TAG is static and only assigned in the first onResume, so log calls made before that pass a
 * null tag.
 */
package com.samsung.redex.proxy.preference;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.app.IReDexActivity;
import com.samsung.redex.proxy.app.ReDexActivityImpl;
import com.samsung.redex.proxy.app.ReDexAppConstants;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

/**
 * The annotation carries the JVM type descriptor of android.preference.PreferenceActivity, the
 * class this one extends.
 */
@WedgeClass("Landroid/preference/PreferenceActivity;")
public class ReDexPreferenceActivity extends PreferenceActivity implements ReDexAppConstants, IReDexActivity {

    private static final boolean DEBUG = true;

    /**
     * Static, so one tag is shared by every instance and subclass of this activity; it holds the
     * simple class name of whichever instance resumes first.
     */
    public static String LOG_TAG;

    /**
     * Created in the constructor so it already exists when onCreate forwards to it; it receives
     * onCreate, onResume, onPause, onDestroy and touch events.
     */
    private ReDexActivityImpl onResumeImpl;

    public ReDexPreferenceActivity() {
        super();
        onResumeImpl = new ReDexActivityImpl(this);
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        Log.i(LOG_TAG, "  createPendingResult()");
        // The intent later delivered as the result is rewritten too, just like the intents of the
        // start methods.
        return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees every touch before the view hierarchy does, but its result is ignored
        // and super alone decides whether the event is consumed.
        onResumeImpl.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        Log.i(LOG_TAG, "  getSharedPreferences() Old Shared Pref Name: " + name);
        SharedPreferences toRet;
        // A null name throws NullPointerException here. For "settings": the file "settings" is
        // opened; if it contains a key "settings" that file is returned; otherwise the file
        // "sec_container_1.settings" is opened and returned. An already prefixed name is opened
        // unchanged.
        if (!name.startsWith("sec_container_1.")) {
            toRet = super.getSharedPreferences(name, mode);
            if (toRet != null) {
                if (toRet.contains(name)) {
                    return toRet;
                } else
                    name = "sec_container_1." + name;
            } else
                name = "sec_container_1." + name;
        }
        Log.i(LOG_TAG, "  getSharedPreferences() New Shared Pref Name: " + name);
        toRet = super.getSharedPreferences(name, mode);

        return toRet;
    }

    @Override
    public Object getSystemService(String name) {
    	// ReDexContext gets the first chance at every service name; a null result means it does
    	// not handle that name and the platform lookup is used.
    	Object service = ReDexContext.getSystemService(this, name);
    	return (service != null) ? service : super.getSystemService(name);
    }

    @Override
    public Object getSystemServiceOnSuper(String name) {
    	// Gives callers the platform service directly, without the ReDexContext lookup that
    	// getSystemService applies.
    	Object service = super.getSystemService(name);
    	return service;
    }
    
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return super.isValidFragment(fragmentName);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        Log.i(LOG_TAG, "  navigateUpTo()");
        return super.navigateUpTo(ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        Log.i(LOG_TAG, "  navigateUpToFromChild()");
        return super.navigateUpToFromChild(child, ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Applied before the helper and super.onCreate run, so the flag is in place when the
    	// window is first set up.
    	if(Constants.KNOX_DISABLE_SCREENCAPTURE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The helper's onCreate runs before the platform's, and the same helper-then-super order
        // holds in onPause, onResume and onDestroy.
        onResumeImpl.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        onResumeImpl.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        onResumeImpl.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
    	// Set again on every resume, not only at creation.
    	if(Constants.KNOX_DISABLE_SCREENCAPTURE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (LOG_TAG == null) {
            // Keeps the text after the last dot, e.g. "a.b.MyPrefs" gives "MyPrefs"; a name
            // without a dot has lastIndexOf -1 and is kept whole.
            LOG_TAG = getClass().getName().substring(
                    getClass().getName().lastIndexOf(".") + 1, getClass().getName().length());
        }
        onResumeImpl.onResume();
        super.onResume();
    }

    @Override
    public void startActivities(Intent[] intents) {
        Log.i(LOG_TAG, "  startActivities(1)");
        // The caller's array is overwritten element by element with the rewritten intents; an
        // empty array just starts nothing.
        for (int index = 0; index < intents.length; index++) {
            intents[index] = ReDexContentUtil.modifyIntent(intents[index]);
        }
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        Log.i(LOG_TAG, "  startActivities(2)");
        for (int index = 0; index < intents.length; index++) {
            intents[index] = ReDexContentUtil.modifyIntent(intents[index]);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        Log.i(LOG_TAG, "  startActivity(1)");
        super.startActivity(ReDexContentUtil.modifyIntent(intent));

    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        Log.i(LOG_TAG, "  startActivity(2)");
        super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    /**
     * This is a weak override of the original method: when the call fails,
     * no exception is propagated, just a message that the appropriate feature is
     * not available.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityForResult(2)");
        try {
            // The rewrite sits inside the try, so a failure in modifyIntent also ends in the toast
            // instead of an exception; the reassignment makes the log report the rewritten
            // intent's action when the rewrite succeeded.
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // The application context is used for the toast rather than this activity.
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityForResult(2) for " + intent.getAction());
        }
    }

    /**
     * This is a weak override of the original method: when the call fails,
     * no exception is propagated, just a message that the appropriate feature is
     * not available.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        Log.i(LOG_TAG, "  startActivityForResult(3)");
        try {
            // Same handling as the two-argument form: the rewrite and the start share one try, and
            // any Exception becomes a toast and a log line.
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityForResult(intent, requestCode, options);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityForResult(3) for " + intent.getAction());
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityFromChild(3)");
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode,
            Bundle options) {
        Log.i(LOG_TAG, "  startActivityFromChild(4)");
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode,
                options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityFromFragment(3)");
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode,
            Bundle options) {
        Log.i(LOG_TAG, "  startActivityFromFragment(4)");
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        Log.i(LOG_TAG, "  startActivityIfNeeded(3)");
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode,
                options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSender(5)");
        // Only the fill-in intent is rewritten; the IntentSender passes through untouched, as in
        // the other intent-sender overrides.
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues,
                extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSender(6)");
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask,
                flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
        // The request code and flag masks go to super unchanged; only the fill-in intent is
        // replaced.
        super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(
                fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
        super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(
                fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
        // The child activity is passed through as given; only the fill-in intent changes.
        super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil
                .modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
        super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil
                .modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
        // The intent is rewritten before the platform looks for the next activity that matches it.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    @Override
    public ComponentName startService(Intent service) {
        Log.i(LOG_TAG, "  startService in RedexPreferenceActivity");
        // Service intents take the same rewrite as activity intents.
        return super.startService(ReDexContentUtil.modifyIntent(service));
    }

    @Override
    public boolean stopService(Intent name) {
        Log.i(LOG_TAG, "  stopService in RedexPreferenceActivity");
        // Stopping uses the same rewrite as startService, so a service is stopped under the same
        // rewritten intent it was started with.
        return super.stopService(ReDexContentUtil.modifyIntent(name));
    }
}
