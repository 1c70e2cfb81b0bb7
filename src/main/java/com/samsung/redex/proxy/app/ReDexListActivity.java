/*
 * Stands in for the platform list activity so that outgoing intents, receiver filters and
 * system-service lookups pass through the ReDex helpers before the platform sees them. Every
 * launch, broadcast, service and navigation override runs its intent through
 * ReDexContentUtil.modifyIntent and then calls the matching superclass method. Lifecycle and touch
 * callbacks go first to a per-instance ReDexActivityImpl and then to the superclass.
 * registerReceiver builds a fresh IntentFilter whose actions and data types are rewritten, while
 * schemes, authorities, paths and categories are copied unchanged. Most activity-launch overloads
 * catch any exception, show a toast and return normally.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.view.MotionEvent;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

/**
 * 
 * Recreate
 * android.app.ListActivity
 * 
 */
@WedgeClass("Landroid/app/ListActivity;")
public class ReDexListActivity extends ListActivity implements
        ReDexAppConstants, IReDexActivity {

    /**
     * Per-instance delegate that receives lifecycle callbacks, touch events and the
     * out-of-container check in startActivity(Intent); it is built with this activity, so it must
     * not be shared between instances.
     */
    private ReDexActivityImpl onResumeImpl = new ReDexActivityImpl(this);

    /**
     * Static, so it is shared by every subclass instance: it stays null until some instance first
     * reaches onResume, and from then on every instance logs under that first simple class name.
     */
    public static String LOG_TAG = null;
    /**
     * Constant true, so every override writes its info log line.
     */
    private static final boolean DEBUG = true;

    @Override
    public Object getSystemService(String name) {
        // ReDexContext is asked first; only a null answer falls back to the platform lookup, so
        // any non-null object it returns replaces the platform service for this name.
        Object ret = ReDexContext.getSystemService(this, name);
        if (ret == null) {
            ret = super.getSystemService(name);
        }
        return ret;
    }

    @Override
    public Object getSystemServiceOnSuper(String name) {
        // Reaches the platform lookup directly and skips ReDexContext, which gives callers a way
        // to get the unreplaced service.
        return super.getSystemService(name);
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data,
            int flags) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  createPendingResult()");
        }
        // Only the template intent is rewritten; the request code and flags reach the platform
        // unchanged.
        data = ReDexContentUtil.modifyIntent(data);
        return super.createPendingResult(requestCode, data, flags);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees every event first, but it cannot consume it; the superclass result
        // alone decides whether the event counts as handled.
        onResumeImpl.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate runs before the superclass on create, as it does in onPause, onResume and
        // onDestroy, so it acts before the platform's own handling of each step.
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
        if (LOG_TAG == null) {
            // Keeps the text after the last dot of the class name; for example "a.b.MyList" gives
            // lastIndexOf 3, start 4, tag "MyList". A name with no dot gives lastIndexOf -1, start
            // 0, and the whole name is kept.
            LOG_TAG = getClass().getName().substring(
                    getClass().getName().lastIndexOf(".") + 1,
                    getClass().getName().length());
        }

        // Runs after the tag is set, so logging inside later overrides on this path has a tag.
        onResumeImpl.onResume();
        super.onResume();
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  navigateUpTo()");
        }
        // The parent intent is rewritten in the same way as launch intents before the platform
        // looks up the task to return to.
        upIntent = ReDexContentUtil.modifyIntent(upIntent);
        return super.navigateUpTo(upIntent);
    }

    @Override
    public boolean navigateUpToFromChild(Activity dChild, Intent upIntent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  navigateUpToFromChild()");
        }
        upIntent = ReDexContentUtil.modifyIntent(upIntent);
        return super.navigateUpToFromChild(dChild, upIntent);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
            IntentFilter filter) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  registerReceiver(1)");
        }

        // The counts are read once from the caller's filter; the caller's filter is only read,
        // never changed, and the receiver is registered against the copy.
        int matchCnt = filter.countActions();
        int matchDataTypeCnt = filter.countDataTypes();
        int matchDataSchemeCnt = filter.countDataSchemes();
        int matchDataAuthorityCnt = filter.countDataAuthorities();
        int matchDataPathCnt = filter.countDataPaths();
        int matchCategoryCnt = filter.countCategories();

        // Copy the filter, rewriting actions and data types
        IntentFilter modifyFilter = new IntentFilter();
        modifyFilter.setPriority(filter.getPriority());

        // Each action is passed through modifyAction, so the receiver matches broadcasts sent with
        // rewritten actions, such as those produced by sendBroadcast here.
        for (int i = 0; i < matchCnt; i++) {
            String action = filter.getAction(i);
            modifyFilter.addAction(ReDexContentUtil.modifyAction(action));
        }

        for (int i = 0; i < matchDataTypeCnt; i++) {
            String dataType = filter.getDataType(i);
            try {
                // A data type is kept only if its rewritten form is accepted by addDataType.
                modifyFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(dataType)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // A rewritten type that addDataType rejects is logged and left out; the loop goes
                // on, so the other types are still added.
                Log.e(LOG_TAG, "   registerReceiver(1)", e);
            }
        }

        for (int i = 0; i < matchDataSchemeCnt; i++) {
            String dataScheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(1) addDataScheme" + dataScheme);
            // Schemes are copied as they are, without any rewrite.
            modifyFilter.addDataScheme(dataScheme);
        }

        for (int i = 0; i < matchDataAuthorityCnt; i++) {
            IntentFilter.AuthorityEntry authEntry = filter.getDataAuthority(i);
            String host = authEntry.getHost();
            // getPort returns an int that is boxed here; addDataAuthority takes it as a string, so
            // a port of 8080 is passed as "8080".
            Integer port = authEntry.getPort();
            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: "
                    + host + " port: " + port.toString());
            modifyFilter.addDataAuthority(host, port.toString());
        }

        for (int i = 0; i < matchDataPathCnt; i++) {
            PatternMatcher pm = filter.getDataPath(i);
            String path = pm.getPath();
            int type = pm.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            // The PatternMatcher type, such as literal, prefix or simple glob, is kept with the
            // path, so the copy matches paths the way the original did.
            modifyFilter.addDataPath(path, type);
        }

        for (int i = 0; i < matchCategoryCnt; i++) {
            String cat = filter.getCategory(i);
            Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + cat);
            // Categories are copied as they are, without any rewrite.
            modifyFilter.addCategory(cat);
        }

        // Returns the platform result for the copied filter, which is the current sticky intent
        // that matches it, or null when there is none.
        return super.registerReceiver(receiver, modifyFilter);

    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
            IntentFilter filter, String broadcastPermission, Handler scheduler) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  registerReceiver(2)");
        }
        // Builds the filter copy exactly as the two-argument overload does; the permission and
        // handler are passed to the platform unchanged.
        int matchCnt = filter.countActions();
        int matchDataTypeCnt = filter.countDataTypes();
        int matchDataSchemeCnt = filter.countDataSchemes();
        int matchDataAuthorityCnt = filter.countDataAuthorities();
        int matchDataPathCnt = filter.countDataPaths();
        int matchCategoryCnt = filter.countCategories();

        IntentFilter modifyFilter = new IntentFilter();
        modifyFilter.setPriority(filter.getPriority());

        for (int i = 0; i < matchCnt; i++) {
            String action = filter.getAction(i);
            modifyFilter.addAction(ReDexContentUtil.modifyAction(action));
        }

        for (int i = 0; i < matchDataTypeCnt; i++) {
            String dataType = filter.getDataType(i);
            try {
                modifyFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(dataType)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(2)", e);
            }
        }

        for (int i = 0; i < matchDataSchemeCnt; i++) {
            String dataScheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(1) addDataScheme" + dataScheme);
            modifyFilter.addDataScheme(dataScheme);
        }

        for (int i = 0; i < matchDataAuthorityCnt; i++) {
            IntentFilter.AuthorityEntry authEntry = filter.getDataAuthority(i);
            String host = authEntry.getHost();
            Integer port = authEntry.getPort();
            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: "
                    + host + " port: " + port.toString());
            modifyFilter.addDataAuthority(host, port.toString());
        }

        for (int i = 0; i < matchDataPathCnt; i++) {
            PatternMatcher pm = filter.getDataPath(i);
            String path = pm.getPath();
            int type = pm.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            modifyFilter.addDataPath(path, type);
        }

        for (int i = 0; i < matchCategoryCnt; i++) {
            String cat = filter.getCategory(i);
            Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + cat);
            modifyFilter.addCategory(cat);
        }

        // The receiver is registered against the copy, with the caller's permission and handler.
        return super.registerReceiver(receiver, modifyFilter,
                broadcastPermission, scheduler);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  sendBroadcast(1)");
        }
        // Rewritten the same way as launch intents, so a receiver registered here with rewritten
        // actions can match it.
        intent = ReDexContentUtil.modifyIntent(intent);
        super.sendBroadcast(intent);
    }

    @Override
    public void startActivities(Intent[] intents) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivities(1)");
        }
        try {
            // Elements are replaced in place, so after the call the caller's array holds the
            // rewritten intents.
            for (int i = 0; i < intents.length; i++) {
                intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
            }
            super.startActivities(intents);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivities(1) ");
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivities(2)");
        }

        try {
            for (int i = 0; i < intents.length; i++) {
                intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
            }
            super.startActivities(intents, options);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivities(2) ");
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivity(1)");
        }
        try {
            // The warning check gets the rewritten intent, not the caller's original.
            intent = ReDexContentUtil.modifyIntent(intent);
            // The delegate's out-of-container check runs only in this overload; if it throws, the
            // launch is skipped and the catch shows the toast.
            onResumeImpl.showWarningOutOfContainer(intent);
            super.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            // Logs the action of the rewritten intent when the rewrite has already run.
            Log.i(LOG_TAG, " Cannot startActivity(1) for " + intent.getAction());
        }

    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivity(2)");
        }
        try {

            // Unlike startActivity(Intent), this overload makes no out-of-container check before
            // launching.
            intent = ReDexContentUtil.modifyIntent(intent);

            super.startActivity(intent, options);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivity(2) for " + intent.getAction());
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityForResult(2)");
        }

        try {

            // The request code passes through unchanged, so onActivityResult still receives the
            // caller's code.
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityForResult(2) for "
                    + intent.getAction());
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
            Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityForResult(3) ");
        }
        try {
            intent = ReDexContentUtil.modifyIntent(intent);

            super.startActivityForResult(intent, requestCode, options);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityForResult(3) for "
                    + intent.getAction());
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
            int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, " listactivity startActivityFromChild(3)");
        }

        try {

            // Launches made on behalf of an embedded child activity get the same rewrite and the
            // same toast on failure.
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityFromChild(child, intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityFromChild(3) for "
                    + intent.getAction());
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
            int requestCode, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityFromChild(4)");
        }
        try {
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityFromChild(child, intent, requestCode, options);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityFromChild(4) for "
                    + intent.getAction());
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent,
            int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityFromFragment(3)");
        }
        try {
            // Launches routed from a fragment get the same rewrite and the same toast on failure.
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityFromFragment(fragment, intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityFromFragment(3) for "
                    + intent.getAction());
        }

    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent,
            int requestCode, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityFromFragment(4)");
        }

        try {
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityFromFragment(fragment, intent, requestCode,
                    options);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
                    Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityFromFragment(4) for "
                    + intent.getAction());
        }

    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
        }
        // This overload has no catch, so errors from the rewrite or the launch reach the caller;
        // the boolean comes straight from the platform.
        intent = ReDexContentUtil.modifyIntent(intent);
        return super.startActivityIfNeeded(intent, requestCode);

    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode,
            Bundle options) {

        if (DEBUG) {
            Log.i(LOG_TAG, "  startActivityIfNeeded(3)");
        }
        intent = ReDexContentUtil.modifyIntent(intent);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSender(5)");
        }
        // Only the fill-in intent is rewritten; the IntentSender keeps its own intent, and
        // SendIntentException still reaches the caller.
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues,
                extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSender(6)");
        }
        // Same as the five-argument form; the options bundle is passed through unchanged.
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues,
                extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent,
            int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
        }
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        // The request code and flag arguments pass through unchanged, and only the fill-in intent
        // is rewritten.
        super.startIntentSenderForResult(intent, requestCode, fillInIntent,
                flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent,
            int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
        }
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSenderForResult(intent, requestCode, fillInIntent,
                flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent,
            int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
        }
        // For a child activity only the fill-in intent is rewritten; the sender and flags are
        // passed on as given.
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSenderFromChild(child, intent, requestCode,
                fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent,
            int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
        }
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSenderFromChild(child, intent, requestCode,
                fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
        }
        // The rewritten intent is what the platform uses to find the next matching activity; it
        // returns false when there is none.
        intent = ReDexContentUtil.modifyIntent(intent);
        return super.startNextMatchingActivity(intent);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        if (DEBUG) {
            Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
        }
        intent = ReDexContentUtil.modifyIntent(intent);
        return super.startNextMatchingActivity(intent, options);
    }

    @Override
    public ComponentName startService(Intent service) {
        if (DEBUG) {
            Log.i(LOG_TAG, "startService()");
        }
        // Returns the platform's ComponentName for the rewritten intent, so the caller sees the
        // component that was actually started.
        service = ReDexContentUtil.modifyIntent(service);
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        if (DEBUG) {
            Log.i(LOG_TAG, "stopService()");
        }
        // The intent goes through the same rewrite as in startService, so a stop request is built
        // the same way as its start request.
        name = ReDexContentUtil.modifyIntent(name);
        return super.stopService(name);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (DEBUG) {
            Log.i(LOG_TAG, "   unregisterReceiver() not implemented");
        }
        // The platform identifies a registration by the receiver object alone, so the substituted
        // filter from registerReceiver needs no extra handling here.
        super.unregisterReceiver(receiver);
    }
}
