/*
 * Activity subclass that passes every launch path through ReDexContentUtil.modifyIntent before
 * handing the intent to the framework. Lifecycle calls and touch events go first to a
 * ReDexActivityImpl helper bound to this activity, then to the superclass. System services are
 * requested from ReDexContext first, with the framework as the fallback. LOG_TAG is a static
 * shared by all instances and is filled in on the first onResume, so log calls made before then
 * use a null tag.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

public class ReDexExpandableListActivity extends ExpandableListActivity implements
        ReDexAppConstants, IReDexActivity {
    /**
     * A constant true, so each if (DEBUG) block below always runs and every launch method logs.
     */
    private static final boolean DEBUG = true;
    /**
     * Public and static, so one value is shared by every instance and subclass; it stays null
     * until the first onResume assigns it.
     */
    public static String LOG_TAG = null;

    /**
     * Created along with the activity; each lifecycle override calls it before the matching super
     * method, so its work always comes ahead of the framework's.
     */
    private ReDexActivityImpl onResumeImpl = new ReDexActivityImpl(this);

    /**
     * Only the data intent is rewritten; requestCode and flags pass through unchanged.
     */
    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data,
            int flags) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  createPendingResult()");
        }

        return super.createPendingResult(requestCode,
                ReDexContentUtil.modifyIntent(data), flags);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees every event, but its return value is ignored; the result comes from the
        // normal dispatch.
        onResumeImpl.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Object getSystemService(String name) {
        // ReDexContext gets the first chance; a null answer means it supplies nothing for this
        // name and the framework service is returned.
        Object service = ReDexContext.getSystemService(this, name);
        if (service == null) {
            return super.getSystemService(name);
        }

        return service;
    }

    @Override
    public Object getSystemServiceOnSuper(String name) {
        // Lets a caller reach the framework lookup directly, skipping the ReDexContext step in
        // getSystemService above.
        return super.getSystemService(name);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  navigateUpTo()");
        }

        return super.navigateUpTo(ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  navigateUpToFromChild()");
        }

        return super.navigateUpToFromChild(child,
                ReDexContentUtil.modifyIntent(upIntent));
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The helper runs before super.onCreate, so it acts before the framework's own creation
        // work.
        onResumeImpl.onCreate(icicle);

        super.onCreate(icicle);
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
        // Derive the log tag from the simple class name on first resume.
        if (null == LOG_TAG) {
            // Example: for a.b.MyList, lastIndexOf(".") is 3 and substring(4, 10) yields "MyList";
            // with no dot, lastIndexOf gives -1 and the whole name is kept. Because the field is
            // static, the class of whichever instance resumes first fixes the tag for all later
            // ones.
            LOG_TAG = this.getClass().getName()
                    .substring(this.getClass().getName().lastIndexOf(".") + 1,
                            this.getClass().getName().length());
        }

        // The tag is set before the helper runs, so its onResume already sees a non-null LOG_TAG.
        onResumeImpl.onResume();

        super.onResume();
    }

    @Override
    public void startActivities(Intent[] intents) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivities(1)");
        }

        // Rewrites the array in place, so the caller's array holds the modified intents once this
        // returns.
        for (int i = 0; i < intents.length; i++) {
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
        }

        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivities(2)");
        }

        // Same in-place rewrite as the overload above; options go through unchanged.
        for (int i = 0; i < intents.length; i++) {
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
        }

        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivity(1)");
        }

        // Every startActivity variant below follows one pattern: log, rewrite the intent, and
        // delegate with all other arguments unchanged.
        super.startActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivity(2)");
        }

        super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityForResult(2)");
        }

        // requestCode is kept as given so the result still comes back to this activity under the
        // caller's code.
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent),
                requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityForResult(3)");
        }

        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent),
                requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityFromChild(3)");
        }

        // The child activity is passed through unchanged; only its intent is rewritten.
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent),
                requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityFromChild(4)");
        }

        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent),
                requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityFromFragment(3)");
        }

        // The fragment and its requestCode are passed through; only the intent is rewritten.
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityFromFragment(4)");
        }

        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode, options);

    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
        }

        // The boolean from the framework is returned as is, so callers still learn whether the
        // launch happened.
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent),
                requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityIfNeeded(3)");
        }

        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent),
                requestCode, options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSender(5)");
        }

        // The IntentSender itself is not rewritten; only fillInIntent, whose fields the framework
        // merges into the sender's intent, passes through modifyIntent.
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent),
                flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSender(6)");
        }

        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent),
                flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
        }

        // As with startIntentSender, only fillInIntent is rewritten; the sender and the flag
        // values go through unchanged.
        super.startIntentSenderForResult(intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues,
                extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags,
            Bundle options) throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
        }

        super.startIntentSenderForResult(intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues,
                extraFlags, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent,
            int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
            int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
        }

        // Child, sender and requestCode pass through; fillInIntent is the only argument rewritten.
        super.startIntentSenderFromChild(child, intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues,
                extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent,
            int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
            int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
        }

        super.startIntentSenderFromChild(child, intent, requestCode,
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues,
                extraFlags, options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
        }

        // The rewritten intent is what the framework uses to search for the next matching
        // activity.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
        }

        return super
                .startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
    }
}
