/*
 * Provides an ActivityGroup base that routes lifecycle and touch events into a ReDexActivityImpl,
 * and passes every outgoing Intent through ReDexContentUtil.modifyIntent before the framework sees
 * it. The impl is built in the constructor, so it exists before onCreate, and each hook calls it
 * first and the super method second. System service lookups ask ReDexContext.getSystemService
 * first and fall back to the platform only when that returns null. Otherwise each start, navigate
 * and pending-result override keeps the framework's behaviour and return value.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

public class ReDexActivityGroup extends ActivityGroup implements ReDexAppConstants, IReDexActivity {

    private final static boolean DEBUG = true;

    /**
     * This field is static, so one value is shared by every subclass. It stays null until the
     * first onResume of any instance sets it, and log calls made before then use that null tag.
     */
    public static String LOG_TAG;

    /**
     * Receives the onCreate, onResume, onPause, onDestroy and touch callbacks of this group.
     */
    private ReDexActivityImpl onResumeImpl;

    /** Constructor. */
    public ReDexActivityGroup() {
    	onResumeImpl = new ReDexActivityImpl(this);
    }

    public ReDexActivityGroup(boolean singleActivityMode) {
        super(singleActivityMode);
        // singleActivityMode goes to ActivityGroup unchanged, and the impl is still created here.
        onResumeImpl = new ReDexActivityImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The impl runs before super.onCreate, so it handles savedInstanceState before
    	// ActivityGroup's own onCreate does.
    	onResumeImpl.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        if (LOG_TAG == null) {
            // The name is cut after the last dot, so com.example.MyGroup gives MyGroup. A name
            // with no dot stays whole, because lastIndexOf returns -1 and the start index becomes
            // 0.
            LOG_TAG = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1, this.getClass().getName().length());
        }
        onResumeImpl.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
    	// As in the other hooks, the impl runs before the framework's handling.
    	onResumeImpl.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	onResumeImpl.onDestroy();
        super.onDestroy();
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {

        Log.i(LOG_TAG, "  createPendingResult()");
        // Only data is rewritten, while requestCode and flags reach the framework as given.
        return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
    }

    @Override
    public Object getSystemService(String name) {
        Object result = ReDexContext.getSystemService(this, name);
        // A null result means ReDexContext offers no replacement for this name, so the platform
        // service is returned. Any non-null object takes precedence over it.
        if (result == null) {
            return super.getSystemService(name);
        } else {
            return result;
        }
    }

    @Override
    public Object getSystemServiceOnSuper(String name) {
        // This skips the override above and goes straight to the platform lookup. Code holding an
        // IReDexActivity can reach the real service without passing through
        // ReDexContext.getSystemService again.
        return super.getSystemService(name);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {

        Log.i(LOG_TAG, "  navigateUpTo()");
        // The boolean from the framework is returned unchanged.
        return super.navigateUpTo(ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {

        Log.i(LOG_TAG, "  navigateUpToFromChild()");
        return super.navigateUpToFromChild(child, ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    public void startActivities(Intent[] intents) {

        Log.i(LOG_TAG, "  startActivities(1)");
        // Each element is replaced in the caller's own array, so the caller sees the modified
        // intents afterwards. A null array throws NullPointerException when length is read.
        for (int ii = 0; ii < intents.length; ii++) {
            intents[ii] = ReDexContentUtil.modifyIntent(intents[ii]);
        }

        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {

        Log.i(LOG_TAG, "  startActivities(2)");
        // This does the same in-place rewrite as the one-argument form, and options pass through
        // untouched.
        for (int ii = 0; ii < intents.length; ii++) {
            intents[ii] = ReDexContentUtil.modifyIntent(intents[ii]);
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

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        Log.i(LOG_TAG, "  startActivityForResult(2)");
        // requestCode is passed through unchanged, so results still come back under the code the
        // caller chose.
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

        Log.i(LOG_TAG, "  startActivityForResult(3)");
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {

        Log.i(LOG_TAG, "  startActivityFromChild(3)");
        // Only the intent is rewritten; the child activity and requestCode go to the framework as
        // given.
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {

        Log.i(LOG_TAG, "  startActivityFromChild(4)");
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {

        Log.i(LOG_TAG, "  startActivityFromFragment(3)");
        // The fragment and requestCode pass through unchanged, and only the intent is rewritten.
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {

        Log.i(LOG_TAG, "  startActivityFromFragment(4)");
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {

        Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
        // The framework's answer on whether it started anything is returned as is.
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {

        Log.i(LOG_TAG, "  startActivityIfNeeded(3)");
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode, options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {

        Log.i(LOG_TAG, "  startIntentSender(5)");
        // Only fillInIntent is rewritten, while the IntentSender and its flag values pass through
        // unchanged.
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {

        Log.i(LOG_TAG, "  startIntentSender(6)");
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {

        Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
        // As with startIntentSender, only fillInIntent is rewritten, and the requestCode is kept
        // for the result.
        super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {

        Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
        super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {

        Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
        // The child, the IntentSender and requestCode are untouched, and only fillInIntent goes
        // through modifyIntent.
        super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {

        Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
        super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {

        Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
        // The rewritten intent is used to look for the next matching activity, and the framework's
        // result is returned.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {

        Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    public boolean dispatchTouchEvent(MotionEvent ev)
    {
    	// The impl sees every touch event first, its outcome is ignored, and the framework's
    	// dispatch decides the returned value.
    	onResumeImpl.dispatchTouchEvent(ev);
    	return super.dispatchTouchEvent(ev);
    }
}
