/*
 * Wraps the platform NativeActivity so that every path that launches an activity, starts an intent
 * sender, navigates up or creates a pending result first hands its Intent to
 * ReDexContentUtil.modifyIntent. The returned intent, not the caller's, then goes to the
 * superclass. Lifecycle callbacks and touch events go to a ReDexActivityImpl bound to this
 * activity before the superclass runs. System-service lookups ask ReDexContext first. The static
 * LOG_TAG is filled in lazily on the first onResume and used by every logging call.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

public class ReDexNativeActivity extends NativeActivity implements ReDexAppConstants, IReDexActivity {

    private static final boolean DEBUG = true;
    /**
     * Shared by every instance and subclass because it is static. It stays null until the first
     * onResume of any of them, so calls logged earlier, such as those made from onCreate, run with
     * a null tag.
     */
    public static String LOG_TAG;

    /**
     * Despite its name, it receives onCreate, onResume, onPause, onDestroy and every touch event.
     * It is constructed with this activity at field initialisation, before onCreate runs.
     */
    private ReDexActivityImpl onResumeImpl = new ReDexActivityImpl(this);

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        if (DEBUG)
            Log.i(LOG_TAG, "  createPendingResult()");

        return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The impl only observes the event: its result is ignored, and the dispatch outcome is
        // always the superclass's.
        onResumeImpl.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Object getSystemService(String name) {
        // ReDexContext gets the first say. A null answer means it offers nothing for this name,
        // and the platform service is returned instead.
        Object ret = ReDexContext.getSystemService(this, name);
        if (ret == null)
            ret = super.getSystemService(name);
        return ret;
    }

    @Override
    public Object getSystemServiceOnSuper(String name) {
        // Goes straight to the platform lookup and skips ReDexContext, so holders of this activity
        // as an IReDexActivity can reach the platform service even where getSystemService would
        // return something else.
        return super.getSystemService(name);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        if (DEBUG)
            Log.i(LOG_TAG, "  navigateUpTo()");

        return super.navigateUpTo(ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        if (DEBUG)
            Log.i(LOG_TAG, "  navigateUpToFromChild()");

        return super.navigateUpToFromChild(child, ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The impl runs before the superclass, so whatever it prepares is in place before
        // NativeActivity's own onCreate starts.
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
        // Derives the simple class name once. For com.example.MainActivity, lastIndexOf finds the
        // final dot at index 11 and the substring from 12 gives MainActivity; a name with no dot
        // gives -1 + 1 = 0 and keeps the whole name. Because the field is static, the first class
        // to resume names the tag for all.
        if (LOG_TAG == null)
            LOG_TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1,
                    getClass().getName().length());

        onResumeImpl.onResume();
        super.onResume();
    }

    @Override
    public void startActivities(Intent[] intents) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivities(1)");

        // Replaces each element of the caller's array in place with the modified intent, so the
        // caller sees the changed array afterwards. A null array throws at intents.length before
        // anything is started.
        for (int i = 0; i != intents.length; ++i)
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);

        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivities(2)");

        // Same in-place rewrite as the one-argument form; options are passed on unchanged.
        for (int i = 0; i != intents.length; ++i)
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);

        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivity(1)");

        // Only the intent is rewritten here and in the launch methods below; every other argument
        // reaches the superclass as given.
        super.startActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivity(2)");

        super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivityForResult(2)");

        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivityForResult(3)");

        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivityFromChild(3)");

        // The child activity is passed through unchanged; only the intent is rewritten.
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode,
            Bundle options) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivityFromChild(4)");

        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode,
                options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivityFromFragment(3)");

        // The fragment and request code are passed through unchanged; only the intent is
        // rewritten.
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode,
            Bundle options) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivityFromFragment(4)");

        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivityIfNeeded(2)");

        // The boolean comes straight from the superclass and is computed on the modified intent.
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startActivityIfNeeded(3)");

        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode,
                options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG)
            Log.i(LOG_TAG, "  startIntentSender(5)");

        // Only the fill-in intent is rewritten; the IntentSender itself reaches the superclass
        // exactly as given.
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask,
                flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        if (DEBUG)
            Log.i(LOG_TAG, "  startIntentSender(6)");

        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask,
                flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG)
            Log.i(LOG_TAG, "  startIntentSenderForResult(6)");

        super.startIntentSenderForResult(intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        if (DEBUG)
            Log.i(LOG_TAG, "  startIntentSenderForResult(7)");

        super.startIntentSenderForResult(intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags,
                options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        if (DEBUG)
            Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");

        super.startIntentSenderFromChild(child, intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        if (DEBUG)
            Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");

        super.startIntentSenderFromChild(child, intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags,
                options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startNextMatchingActivity(1)");

        // The superclass decides whether a next match exists against the modified intent, not the
        // caller's original.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        if (DEBUG)
            Log.i(LOG_TAG, "  startNextMatchingActivity(2)");

        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
    }
}
