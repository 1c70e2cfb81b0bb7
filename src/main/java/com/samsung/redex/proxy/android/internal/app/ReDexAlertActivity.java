/*
 * Wraps AlertActivity so that each Intent or IntentFilter the activity hands to the framework is
 * first rewritten by ReDexContentUtil, while lifecycle and touch callbacks also go to a
 * ReDexActivityImpl built over this activity. Every start, navigate, pending-result and
 * intent-sender override passes its Intent through modifyIntent, then calls the same AlertActivity
 * method with the other arguments unchanged. Receiver registration builds a new IntentFilter in
 * which actions and MIME types are rewritten and the other filter parts are copied as they are.
 * System-service lookups try ReDexContext first and fall back to AlertActivity.
 */
package com.samsung.redex.proxy.android.internal.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.view.MotionEvent;

import com.android.internal.app.AlertActivity;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.app.IReDexActivity;
import com.samsung.redex.proxy.app.ReDexActivityImpl;
import com.samsung.redex.proxy.app.ReDexAppConstants;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

/**
 * Subclass of AlertActivity that also implements IReDexActivity, so callers can reach the
 * unwrapped service lookup through getSystemServiceOnSuper.
 */
@WedgeClass("Lcom/android/internal/app/AlertActivity;")
public class ReDexAlertActivity extends AlertActivity implements ReDexAppConstants, IReDexActivity {

    /**
     * Compile-time true, so every if (DEBUG) log line in this class always runs.
     */
    private static final boolean DEBUG = true;
    /**
     * Static and public, so one value is shared by every instance; each constructor call
     * overwrites it.
     */
    public static String LOG_TAG;
    /**
     * Per-activity helper created in the constructor; onCreate, onResume, onPause, onDestroy and
     * dispatchTouchEvent each call it before the superclass handles the event.
     */
    private ReDexActivityImpl onResumeImpl;

    /**
     * Sets the shared tag and creates the helper, so both exist before the framework calls any
     * lifecycle method.
     */
    public ReDexAlertActivity() {
        LOG_TAG = "ReDexAlertActivity";
        onResumeImpl = new ReDexActivityImpl(this);
    }

    /**
     * The pending result carries the rewritten Intent; requestCode and flags pass through
     * untouched.
     */
    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        if (DEBUG) Log.i(LOG_TAG, "  createPendingResult()");
        return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
    }

    /**
     * The helper sees every touch event first, but its return value is ignored; the superclass
     * result alone decides whether the event counts as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        onResumeImpl.dispatchTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    /**
     * Lookup order: ReDexContext answers first, and only a null from it sends the name on to
     * AlertActivity, so a non-null ReDexContext result always replaces the framework service.
     */
    @Override
    public Object getSystemService(String name) {
        Object result = ReDexContext.getSystemService(this, name);
        if (result == null) {
            return super.getSystemService(name);
        }
        return result;
    }

    /**
     * Goes straight to AlertActivity, skipping the ReDexContext step that getSystemService adds.
     */
    @Override
    public Object getSystemServiceOnSuper(String name) {
        return super.getSystemService(name);
    }

    /**
     * The up-navigation target is rewritten before the framework resolves it.
     */
    @Override
    public boolean navigateUpTo(Intent upIntent) {
        if (DEBUG) Log.i(LOG_TAG, "  navigateUpTo()");
        return super.navigateUpTo(ReDexContentUtil.modifyIntent(upIntent));
    }

    /**
     * Same as navigateUpTo, but on behalf of a child activity, which passes through unchanged.
     */
    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        if (DEBUG) Log.i(LOG_TAG, "  navigateUpToFromChild()");
        return super.navigateUpToFromChild(child, ReDexContentUtil.modifyIntent(upIntent));
    }

    /**
     * Tag is derived from the simple class name when unset, e.g. "a.b.Foo" gives lastIndexOf 3 and
     * substring(4, 7) = "Foo"; a name without a dot gives index -1, so the whole name is kept.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        Log.d(LOG_TAG, "ReDexAlertActivity onCreate");
        if (LOG_TAG == null) {
            LOG_TAG = this.getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length());
        }
        // The helper's onCreate runs before AlertActivity's, so it sees the saved state before the
        // dialog is built.
        onResumeImpl.onCreate(arg0);
        super.onCreate(arg0);
    }

    /**
     * Helper is torn down before the superclass releases the activity.
     */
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

    /**
     * Helper resumes before the superclass, in the same order as the other lifecycle hooks.
     */
    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "ReDexAlertActivity onResume");
        onResumeImpl.onResume();
        super.onResume();
    }

    /**
     * Returns whatever the framework returns for the rebuilt filter; the caller's filter is read
     * only and never changed. A null filter fails at the first count call.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (DEBUG) Log.i(LOG_TAG, "  registerReceiver(1)");

        int numActions = filter.countActions();
        int numTypes = filter.countDataTypes();
        int numAuthorities = filter.countDataAuthorities();
        int numDataPaths = filter.countDataPaths();
        int numSchemes = filter.countDataSchemes();
        int numCategories = filter.countCategories();

        // A fresh filter is filled part by part instead of registering the original, because
        // actions and types must be replaced.
        IntentFilter newFilter = new IntentFilter();
        // Each action is swapped for ReDexContentUtil.modifyAction's result, one for one and in
        // the original order.
        for (int i = 0; i < numActions; i++) {
            newFilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
        }

        // Each MIME type is rewritten by modifyType; one that addDataType rejects is logged and
        // left out, while the remaining types and filter parts are still added.
        for (int i = 0; i < numTypes; i++) {
            String type = filter.getDataType(i);
            try {
                newFilter.addDataType(ReDexContentUtil.modifyType(type));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(1)", e);
            }
        }

        // Schemes are copied unchanged.
        for (int i = 0; i < numSchemes; i++) {
            String scheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(1) addDataScheme" + scheme);
            newFilter.addDataScheme(scheme);
        }

        // The port comes back as an int and is boxed so toString gives the decimal text that
        // addDataAuthority expects.
        for (int i = 0; i < numAuthorities; i++) {
            IntentFilter.AuthorityEntry authority = filter.getDataAuthority(i);
            String host = authority.getHost();
            Integer port = authority.getPort();
            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: "
                    + port.toString());
            newFilter.addDataAuthority(host, port.toString());
        }

        // Paths keep their PatternMatcher type, so literal, prefix and glob paths match as before.
        for (int i = 0; i < numDataPaths; i++) {
            PatternMatcher pattern = filter.getDataPath(i);
            String path = pattern.getPath();
            int type = pattern.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            newFilter.addDataPath(path, type);
        }

        // Categories are copied unchanged; priority and other filter settings are not copied to
        // the new filter.
        for (int i = 0; i < numCategories; i++) {
            String category = filter.getCategory(i);
            Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + category);
            newFilter.addCategory(category);
        }
        return super.registerReceiver(receiver, newFilter);
    }

    /**
     * Same rebuild as the two-argument form; the permission and handler pass through to the
     * superclass untouched.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, Handler scheduler) {
        if (DEBUG) Log.i(LOG_TAG, "  registerReceiver(2)");

        int numActions = filter.countActions();
        int numTypes = filter.countDataTypes();
        int numAuthorities = filter.countDataAuthorities();
        int numDataPaths = filter.countDataPaths();
        int numSchemes = filter.countDataSchemes();
        int numCategories = filter.countCategories();

        // Actions rewritten one for one through modifyAction.
        IntentFilter newFilter = new IntentFilter();
        for (int i = 0; i < numActions; i++) {
            newFilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
        }

        // Rejected MIME types are logged and dropped; the loop goes on with the next one.
        for (int i = 0; i < numTypes; i++) {
            String type = filter.getDataType(i);
            try {
                newFilter.addDataType(ReDexContentUtil.modifyType(type));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(2)", e);
            }
        }

        // Schemes, authorities, paths and categories below are copied without change.
        for (int i = 0; i < numSchemes; i++) {
            String scheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(1) addDataScheme" + scheme);
            newFilter.addDataScheme(scheme);
        }

        // The boxed port's toString supplies the string form that addDataAuthority takes.
        for (int i = 0; i < numAuthorities; i++) {
            IntentFilter.AuthorityEntry authority = filter.getDataAuthority(i);
            String host = authority.getHost();
            Integer port = authority.getPort();
            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: "
                    + port.toString());

            newFilter.addDataAuthority(host, port.toString());
        }

        for (int i = 0; i < numDataPaths; i++) {
            PatternMatcher pattern = filter.getDataPath(i);
            String path = pattern.getPath();
            int type = pattern.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            newFilter.addDataPath(path, type);
        }

        for (int i = 0; i < numCategories; i++) {
            String category = filter.getCategory(i);
            Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + category);
            newFilter.addCategory(category);
        }

        return super.registerReceiver(receiver, newFilter, broadcastPermission, scheduler);
    }

    /**
     * Rewrites the caller's array in place, so after this call the caller's own array holds the
     * modified Intents.
     */
    @Override
    public void startActivities(Intent[] intents) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivities(1)");
        for (int i = 0; i < intents.length; i++) {
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
        }

        super.startActivities(intents);
    }

    /**
     * Same in-place rewrite as the one-argument form; options pass through untouched.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivities(2)");
        for (int i = 0; i < intents.length; i++) {
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
        }

        super.startActivities(intents, options);
    }

    /**
     * Only the Intent is rewritten; the one-argument path goes through AlertActivity's own
     * startActivity.
     */
    @Override
    public void startActivity(Intent intent) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivity(1)");
        super.startActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivity(2)");
        super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    /**
     * The request code is kept, so onActivityResult still matches the result to this call.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityForResult(2)");
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityForResult(3)");
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    /**
     * The child activity and request code pass through unchanged.
     */
    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(3)");
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(4)");
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    /**
     * The fragment and request code pass through, so results still reach that fragment.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(3)");
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(4)");
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode, options);
    }

    /**
     * The boolean from the superclass is returned as is.
     */
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(3)");
        return super
                .startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    /**
     * Only fillInIntent is rewritten; the IntentSender itself and the flag values go through
     * unchanged.
     */
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(5)");
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask,
                flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(6)");
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask,
                flagsValues, extraFlags, options);
    }

    /**
     * The request code is kept so the result reaches this activity as requested.
     */
    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
        super.startIntentSenderForResult(intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
        super.startIntentSenderForResult(intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags,
                options);
    }

    /**
     * Child, sender and flags pass through; only the fill-in Intent is rewritten.
     */
    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
                    throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
        super.startIntentSenderFromChild(child, intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
                    throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
        super.startIntentSenderFromChild(child, intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags,
                options);
    }

    /**
     * The rewritten Intent decides which next matching activity is tried; the superclass result is
     * returned.
     */
    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    /**
     * Passes the receiver straight to the superclass with no rewriting; this works because
     * registration kept the same receiver object and changed only the filter.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (DEBUG) Log.i(LOG_TAG, "   unregisterReceiver() not implemented");
        super.unregisterReceiver(receiver);
    }

}
