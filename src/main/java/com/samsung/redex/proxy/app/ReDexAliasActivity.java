/*
 * Wraps the platform AliasActivity so that every Intent it sends out is first passed through
 * ReDexContentUtil.modifyIntent, and the modified result is what reaches the superclass. Lifecycle
 * callbacks and touch events go to one ReDexActivityImpl helper before the superclass handles
 * them. System service lookups ask ReDexContext first and fall back to the platform. LOG_TAG stays
 * null until the first onResume, so the log calls in earlier overrides run with a null tag.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.AliasActivity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

/**
 * The getSystemServiceOnSuper override is what implementing IReDexActivity requires here,
 * alongside the redirected service lookup.
 */
public class ReDexAliasActivity extends AliasActivity implements ReDexAppConstants, IReDexActivity {
    private static final boolean DEBUG = true;
    /**
     * The helper is built during field initialisation, before onCreate runs, and the same instance
     * gets every later callback of this activity.
     */
    private ReDexActivityImpl onResumeImpl = new ReDexActivityImpl(this);
    /**
     * Static, so all instances and subclasses share it. Whichever class resumes first fixes the
     * value, because onResume only fills it while it is null.
     */
    public static String LOG_TAG;

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        if (DEBUG) Log.i(LOG_TAG, "  createPendingResult()");
        // Only the data Intent is rewritten; requestCode and flags pass through unchanged.
        return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees every touch event, but its result is ignored; the return value always
        // comes from the superclass.
        onResumeImpl.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Object getSystemService(String name) {
        // A null from ReDexContext means it has no service for this name, and the platform lookup
        // answers instead.
        Object s = ReDexContext.getSystemService(this, name);
        return s != null ? s : super.getSystemService(name);
    }

    @Override
    public Object getSystemServiceOnSuper(String name) {
        // Gives a path to the platform lookup that skips the ReDexContext check made in
        // getSystemService above.
        return super.getSystemService(name);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        if (DEBUG) Log.i(LOG_TAG, "  navigateUpTo()");
        return super.navigateUpTo(ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        if (DEBUG) Log.i(LOG_TAG, "  navigateUpToFromChild()");
        return super.navigateUpToFromChild(child, ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper runs before super.onCreate. AliasActivity's onCreate launches the alias
        // target, so the helper is prepared first, and that launch passes through the overridden
        // startActivity below.
        onResumeImpl.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Here too the helper is told first and the platform teardown runs after it.
        onResumeImpl.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Same order as the other callbacks: the helper is told first, then the platform.
        onResumeImpl.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Takes the text after the last dot of the runtime class name, e.g. "a.b.FooActivity"
        // gives "FooActivity". With no dot, lastIndexOf returns -1, +1 gives 0, and the whole name
        // is kept. This runs before the helper's onResume.
        LOG_TAG = LOG_TAG == null ? getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()) : LOG_TAG;

        onResumeImpl.onResume();
        super.onResume();
    }

    @Override
    public void startActivities(Intent[] intents) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivities(1)");
        // Rewrites the caller's array in place, so afterwards the caller holds the modified
        // intents. A null array throws at intents.length.
        for (int i = 0; i < intents.length; i++) {
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
        }
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivities(2)");
        // Same in-place rewrite as the one-argument form; options pass through untouched.
        for (int i = 0; i < intents.length; i++) {
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivity(1)");
        // Each start overload below follows one pattern: log, rewrite the Intent, then delegate
        // with every other argument unchanged.
        super.startActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivity(2)");
        super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityForResult(2)");
        // requestCode is kept as given, so results still come back to onActivityResult under the
        // same code.
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityForResult(3)");
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(3)");
        // The child activity is passed through as is; only its Intent is rewritten.
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(4)");
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(3)");
        // Fragment-initiated starts get the same rewrite as direct starts.
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(4)");
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
        // The boolean comes straight from the superclass, computed on the rewritten Intent.
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(3)");
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(5)");
        // Only fillInIntent is rewritten; the IntentSender itself and the flag masks pass through
        // unchanged.
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(6)");
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
        // requestCode passes through untouched, so the result still comes back under the caller's
        // code.
        super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
        super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
        // The child variants rewrite just the fill-in Intent, the same way as the non-child forms.
        super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
        super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
        // The superclass decides on the rewritten Intent whether another matching activity exists.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
        // Same as the one-argument form, with options passed through unchanged.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
    }
}
