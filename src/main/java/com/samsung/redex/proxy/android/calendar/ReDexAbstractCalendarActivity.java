/*
 * Wraps an activity so that almost every intent it sends out (activity launches, service binds,
 * starts and stops, broadcasts, pending results, intent-sender fill-ins and up-navigation) first
 * passes through ReDexContentUtil.modifyIntent, and the returned intent is the one handed to the
 * platform. Receiver registrations are rebuilt with their actions and data types passed through
 * modifyAction and modifyType. Most launch paths also ask ReDexActivityImpl.checkStartActivity and
 * skip the platform call when it returns true. Some launch paths instead consult
 * ReDexContentUtil.isFeatureAllowed or match component names, and may show a not-available toast.
 * One ReDexActivityImpl instance receives the lifecycle callbacks and touch events, always before
 * the superclass handler runs.
 */
package com.samsung.redex.proxy.android.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.app.IReDexActivity;
import com.samsung.redex.proxy.app.ReDexActivityImpl;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

/**
 * Carries the type descriptor of the calendar's AbstractCalendarActivity in its WedgeClass
 * annotation, extends the platform Activity directly, and implements IReDexActivity, whose
 * getSystemServiceOnSuper is provided near the end of the class.
 */
@WedgeClass("Lcom/android/calendar/AbstractCalendarActivity;")
public class ReDexAbstractCalendarActivity extends Activity implements IReDexActivity {
    private static final String LOG_TAG = "ReDexAbstractCalendarActivity";
    /**
     * A compile-time true constant, so the migration log in sendBroadcast(Intent, int) always
     * runs.
     */
    private static final boolean DEBUG = true;
    private static final String STICKER_ACTIVITY_CLASS = "SelectStickerActivity";
    /**
     * Matched with contains against the target component's class name in the two instance
     * startActivityForResult overloads, so any class name holding this text is refused, for
     * example one ending in SelectMapActivityV2 as well as SelectMapActivity itself.
     */
    private static final String MAP_ACTIVITY_CLASS = "SelectMapActivity";
    /**
     * Despite its name, this instance gets onCreate, onPause, onResume, onDestroy and every touch
     * event, and it shows the toast in one startActivityFromFragment overload. It is built during
     * field initialisation, before onCreate runs.
     */
    private ReDexActivityImpl onResumeImpl = new ReDexActivityImpl(this);


    /*
     * Returns true for the S Memo sync account settings screen inside the container.
     */
    private static boolean blockSMemoAccountsSettings(Intent intent) {
        // A null intent, a null component or a null package or class name all fall through to
        // false, so only explicit component intents can be refused here.
        if(intent != null) {
            ComponentName componentName = intent.getComponent();
            Log.i(LOG_TAG, "blockSMemoAccountsSettings: componentName = "+componentName);
            if(componentName != null) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                Log.i(LOG_TAG, "blockSMemoAccountsSettings: packageName = "+packageName+"; className= "+className);
                if((packageName != null) && (className != null)) {
                    // Both names must match exactly. The same class under another package, or
                    // another class in this package, is not refused. The test runs on the caller's
                    // unmodified intent, so it sees the prefixed package name exactly as the
                    // caller wrote it.
                    if(packageName.equals("sec_container_1.com.samsung.android.snote")
                            && className.equals("com.samsung.android.snote.control.ui.settings.sync.SettingSyncAccountActivity")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @ProxyMethod
    public static void startActivity(Activity activity, Intent i) {
        Log.i(LOG_TAG, "  startActivity(11)");
        // Runs before modifyIntent, so any rule in isFeatureAllowed applies to the intent as the
        // caller built it.
        if(!ReDexContentUtil.isFeatureAllowed(i)) {
            return;
        }
        i = ReDexContentUtil.modifyIntent(i);
        if (!ReDexActivityImpl.checkStartActivity(activity, i)) {
            activity.startActivity(i);
        }
    }

    /**
     * Unlike the two-argument version, this overload skips isFeatureAllowed and goes straight to
     * modification and the checkStartActivity veto.
     */
    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        Log.i(LOG_TAG, "  startActivity(22)");
        intent = ReDexContentUtil.modifyIntent(intent);
        if (!ReDexActivityImpl.checkStartActivity(activity, intent)) {
            activity.startActivity(intent, options);
        }
    }

    @ProxyMethod
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityForResult(2)");
        try {
            intent = ReDexContentUtil.modifyIntent(intent);
            if (!ReDexActivityImpl.checkStartActivity(activity, intent)) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,  Toast.LENGTH_LONG).show();
            // By this point intent may already hold the modified intent, so the logged action is
            // the modified one when the launch itself threw.
            Log.i(LOG_TAG, " Cannot startActivityForResult(2) for "+ intent.getAction() );
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent,
                                        int requestCode, Bundle options) {
        Log.i(LOG_TAG, "  startActivityForResult(3)");
        try {
            intent = ReDexContentUtil.modifyIntent(intent);
            if (!ReDexActivityImpl.checkStartActivity(activity, intent)) {
                activity.startActivityForResult(intent, requestCode, options);
            }
        } catch (Exception e) {
            Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,  Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityForResult(3) for "+ intent.getAction() );
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn,
                               int flags){
        Log.i(LOG_TAG, "  bindService(1)");
        service = ReDexContentUtil.modifyIntent(service);
        return super.bindService(service, conn, flags);
    }

    @Override
    public boolean bindServiceAsUser(Intent service, ServiceConnection conn,
                                           int flags, UserHandle user){
        Log.i(LOG_TAG, "  bindService(2)");
        service = ReDexContentUtil.modifyIntent(service);
        return super.bindServiceAsUser(service, conn, flags, user);
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data,
                                           int flags){
        Log.i(LOG_TAG, "  createPendingResult()");
        data = ReDexContentUtil.modifyIntent(data);
        return super.createPendingResult(requestCode, data, flags);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees every event first, and its outcome is ignored. Whether the event is
        // consumed is decided only by the superclass result.
        onResumeImpl.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public Intent getIntent() {
        // Assumes the activity has a launch intent: the result is dereferenced at once for logging
        // and for setAction with its own action.
        Intent i = super.getIntent();
        Log.i(LOG_TAG, " getIntent -- original intent action " + i.getAction());
        i.setAction(i.getAction());
        return i;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Log.i(LOG_TAG,"registerReceiver(1)");

        // Get intent filter info
        int actionCount = filter.countActions();
        // All counts are read up front from the caller's filter. The loops below only read from it
        // and only write to modifiedFilter.
        int dataTypeCount = filter.countDataTypes();
        int schemeCount = filter.countDataSchemes();
        int authorityCount = filter.countDataAuthorities();
        int dataPathCount = filter.countDataPaths();
        int categoryCount = filter.countCategories();

        // Modify for current container
        IntentFilter modifiedFilter = new IntentFilter();
        // Each action goes through modifyAction and is added in the same order it had in the
        // original filter.
        for (int i = 0; i < actionCount; i++) {
            String intentAction = filter.getAction(i);
            intentAction = ReDexContentUtil.modifyAction(intentAction);
            modifiedFilter.addAction(intentAction);
        }
        for (int i = 0; i < dataTypeCount; i++) {
            String intentDataType = filter.getDataType(i);
            // If a rewritten type is rejected as malformed, it is logged and dropped, and the
            // receiver is still registered with the remaining types. For example, with types a and
            // b where only b fails, the new filter carries only the modified a.
            try {
                String modifiedDataType = ReDexContentUtil.modifyType(intentDataType);
                modifiedFilter.addDataType(modifiedDataType);
            } catch (IntentFilter.MalformedMimeTypeException ex) {
                Log.e(LOG_TAG, "   registerReceiver(1)", ex);
            }
        }

        // Add the rest of filter info
        for (int i = 0; i < schemeCount; i++) {
            // Schemes, authorities, paths and categories are copied unchanged; only actions and
            // data types are rewritten.
            String scheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(1) addDataScheme" + scheme);
            modifiedFilter.addDataScheme(scheme);
        }

        for (int i = 0; i < authorityCount; i++) {
            IntentFilter.AuthorityEntry authorityEntry = filter.getDataAuthority(i);
            String host = authorityEntry.getHost();
            // getPort gives -1 when the authority has no port. The value is boxed here and passed
            // on as the string "-1", which addDataAuthority parses back to -1, so "no port"
            // survives the copy.
            Integer port = authorityEntry.getPort();
            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: "
                    + port.toString());
            modifiedFilter.addDataAuthority(host, port.toString());
        }

        for (int i = 0; i< dataPathCount; i++) {
            PatternMatcher pathMatcher = filter.getDataPath(i);
            // The PatternMatcher type (literal, prefix or glob) is kept together with the path, so
            // matching behaves as it did in the original filter.
            String path = pathMatcher.getPath();
            int type = pathMatcher.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            modifiedFilter.addDataPath(path, type);
        }

        for (int i = 0; i < categoryCount; i++) {
            String category = filter.getCategory(i);
            Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + category);
            modifiedFilter.addCategory(category);
        }

        // Returns whatever the platform returns for the rebuilt filter, such as a matching sticky
        // broadcast or null.
        return super.registerReceiver(receiver, modifiedFilter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
                                   String broadcastPermission, Handler scheduler) {
        Log.i(LOG_TAG,"  registerReceiver(2)");
        // Get intent filter info
        int actionCount = filter.countActions();
        int dataTypeCount = filter.countDataTypes();
        int schemeCount = filter.countDataSchemes();
        int authorityCount = filter.countDataAuthorities();
        int dataPathCount = filter.countDataPaths();
        int categoryCount = filter.countCategories();

        // Modify for current container
        IntentFilter modifiedFilter = new IntentFilter();
        for (int i = 0; i < actionCount; i++) {
            String intentAction = filter.getAction(i);
            intentAction = ReDexContentUtil.modifyAction(intentAction);
            modifiedFilter.addAction(intentAction);
        }
        for (int i = 0; i < dataTypeCount; i++) {
            String intentDataType = filter.getDataType(i);
            try {
                // As in the other overload, a type that fails after modifyType is logged and left
                // out, and registration goes ahead.
                String modifiedDataType = ReDexContentUtil.modifyType(intentDataType);
                modifiedFilter.addDataType(modifiedDataType);
            } catch (IntentFilter.MalformedMimeTypeException ex) {
                Log.e(LOG_TAG, "   registerReceiver(2)", ex);
            }
        }

        // Add the rest of filter info
        for (int i = 0; i < schemeCount; i++) {
            String scheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(2) addDataScheme" + scheme);
            modifiedFilter.addDataScheme(scheme);
        }

        for (int i = 0; i < authorityCount; i++) {
            IntentFilter.AuthorityEntry authorityEntry = filter.getDataAuthority(i);
            String host = authorityEntry.getHost();
            Integer port = authorityEntry.getPort();
            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: "
                    + port.toString());
            // The same -1 port handling applies here: a missing port is carried across as the
            // string "-1".
            modifiedFilter.addDataAuthority(host, port.toString());
        }

        for (int i = 0; i < dataPathCount; i++) {
            PatternMatcher pathMatcher = filter.getDataPath(i);
            String path = pathMatcher.getPath();
            int type = pathMatcher.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            modifiedFilter.addDataPath(path, type);
        }

        for (int i = 0; i < categoryCount; i++) {
            String category = filter.getCategory(i);
            Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + category);
            modifiedFilter.addCategory(category);
        }

        return super.registerReceiver(receiver, modifiedFilter, broadcastPermission, scheduler);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        Log.i(LOG_TAG,"  sendBroadcast(1)");
        // Only the intent is rewritten before the platform sends it.
        intent = ReDexContentUtil.modifyIntent(intent);
        super.sendBroadcast(intent);
    }

    /**
     * Not an override: an extra overload that takes an int and routes the broadcast outside the
     * superclass.
     */
    public void sendBroadcast(Intent intent, int reserved) {
        Log.i(LOG_TAG,"  sendBroadcast(2a)");
        intent = ReDexContentUtil.modifyIntent(intent);
        // Delegates to the static sendBroadcast of the d2_4j_temp_migration Activity class, not to
        // super, and passes reserved through unchanged.
        com.samsung.redex.proxy.d2_4j_temp_migration.Activity.sendBroadcast(intent, reserved);
        if (DEBUG) {
            Log.d(LOG_TAG, "MIGRATION2J: Dummy call for" + " " + " super.sendBroadcast(intent, userId); should be replaced with sendBroadcastAsUser()");
        }
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        Log.i(LOG_TAG,"  sendBroadcast(2b)");
        intent = ReDexContentUtil.modifyIntent(intent);
        super.sendBroadcast(intent, receiverPermission);
    }
    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        Log.i(LOG_TAG,"  sendOrderedBroadcast(2)");
        intent = ReDexContentUtil.modifyIntent(intent);
        super.sendOrderedBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission,
                                     BroadcastReceiver resultReceiver, Handler scheduler,
                                     int initialCode, String initialData, Bundle initialExtras) {
        Log.i(LOG_TAG,"  sendOrderedBroadcast(7)");
        intent = ReDexContentUtil.modifyIntent(intent);
        super.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);

    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        Log.i(LOG_TAG,"  sendStickyBroadcast(1)");
        intent = ReDexContentUtil.modifyIntent(intent);
        super.sendStickyBroadcast(intent);
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent,
                                           BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
                                           String initialData, Bundle initialExtras) {
        Log.i(LOG_TAG,"  sendStickyBroadcast(6)");
        intent = ReDexContentUtil.modifyIntent(intent);
        super.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }


    @Override
    public void startActivities(Intent[] intents) {
        Log.i(LOG_TAG,"  startActivities(1)");
        for(int i=0; i< intents.length; i++) {
            Intent intent = ReDexContentUtil.modifyIntent(intents[i]);
            if(ReDexActivityImpl.checkStartActivity(ReDexAbstractCalendarActivity.this, intent)) {
                intents[i] = null;
            } else {
                intents[i] = intent;
            }
        }
        Intent[] startIntents = ReDexActivityImpl.withoutNullIntents(intents);
        if (startIntents.length > 0) {
            super.startActivities(startIntents);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        Log.i(LOG_TAG,"  startActivities(2)");
        for(int i=0; i< intents.length; i++) {
            Intent intent = ReDexContentUtil.modifyIntent(intents[i]);
            if(ReDexActivityImpl.checkStartActivity(ReDexAbstractCalendarActivity.this, intent)) {
                intents[i] = null;
            } else {
                intents[i] = intent;
            }
        }
        Intent[] startIntents = ReDexActivityImpl.withoutNullIntents(intents);
        if (startIntents.length > 0) {
            super.startActivities(startIntents, options);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Log.i(LOG_TAG,"  startActivity(1)");
        if (!ReDexContentUtil.isFeatureAllowed(intent)) {
            return;
        }

        if (blockSMemoAccountsSettings(intent)) {
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " No Exception, blocking SMemo UiSettingsAccountActivity ");
            return;
        }
        intent = ReDexContentUtil.modifyIntent(intent);
        if (!ReDexActivityImpl.checkStartActivity(ReDexAbstractCalendarActivity.this, intent)) {
            super.startActivity(intent);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        Log.i(LOG_TAG,"  startActivity(2)");
        intent = ReDexContentUtil.modifyIntent(intent);
        if (!ReDexActivityImpl.checkStartActivity(ReDexAbstractCalendarActivity.this, intent)) {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.i(LOG_TAG,"  startActivityForResult(2)");
        if (intent.getComponent() != null
                && intent.getComponent().getClassName().contains(MAP_ACTIVITY_CLASS)) {
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,  Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " No Exception, Cannot startActivityForResult(2) for " + intent.getAction());
            return;
        }
        try {
            // Exceptions from modifyIntent or from the platform launch, such as no matching
            // activity, are caught and shown as a toast on the application context.
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityForResult(intent, requestCode);
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,  Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityForResult(2) for " + intent.getAction());
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        Log.i(LOG_TAG,"  startActivityForResult(3)");
        if (intent.getComponent() != null
                && intent.getComponent().getClassName().contains(MAP_ACTIVITY_CLASS)) {
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,  Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " No Exception, Cannot startActivityForResult(2) for " + intent.getAction());
            return;
        }
        try {
            intent = ReDexContentUtil.modifyIntent(intent);
            super.startActivityForResult(intent, requestCode, options);
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,  Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityForResult(2) for " + intent.getAction());
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
                                       int requestCode) {
        Log.i(LOG_TAG,"  startActivityFromChild(3)");
        intent = ReDexContentUtil.modifyIntent(intent);
        if (!ReDexActivityImpl.checkStartActivity(child, intent)) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivityFromChild(Activity child, Intent intent,
                                       int requestCode, Bundle options) {
        Log.i(LOG_TAG,"  startActivityFromChild(4)");
        intent = ReDexContentUtil.modifyIntent(intent);
        if (!ReDexActivityImpl.checkStartActivity(child, intent)) {
            super.startActivityFromChild(child, intent, requestCode, options);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent,
                                          int requestCode) {
        Log.i(LOG_TAG,"  startActivityFromFragment(3)");
        intent = ReDexContentUtil.modifyIntent(intent);
        if (!ReDexActivityImpl
                .checkStartActivity(ReDexAbstractCalendarActivity.this, intent)) {
            super.startActivityFromFragment(fragment, intent, requestCode);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent,
                                          int requestCode, Bundle options) {
        Log.i(LOG_TAG,"  startActivityFromFragment(4)");
        try {
            intent = ReDexContentUtil.modifyIntent(intent);
            if (!ReDexActivityImpl.checkStartActivity(ReDexAbstractCalendarActivity.this, intent)) {
                super.startActivityFromFragment(fragment, intent, requestCode, options);
            }
        } catch (Exception e) {
            onResumeImpl.showToast(Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE);
            Log.i(LOG_TAG, " Cannot startActivityForResult(3) for " + intent.getAction());
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        Log.i(LOG_TAG,"  startActivityIfNeeded(2)");
        intent = ReDexContentUtil.modifyIntent(intent);
        return super.startActivityIfNeeded(intent, requestCode);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode,
                                         Bundle options) {
        Log.i(LOG_TAG,"  startActivityIfNeeded(3)");
        intent = ReDexContentUtil.modifyIntent(intent);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }


    @SuppressLint("NewApi")
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
                                  int flagsMask, int flagsValues, int extraFlags)
                                  throws IntentSender.SendIntentException {
        Log.i(LOG_TAG,"  startIntentSender(5)");
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @SuppressLint("NewApi")
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
                                  int flagsMask, int flagsValues, int extraFlags, Bundle options)
                                  throws IntentSender.SendIntentException {
        Log.i(LOG_TAG,"  startIntentSender(6)");
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @SuppressLint("NewApi")
    @Override
    public void startIntentSenderForResult(IntentSender intent,
                                           int requestCode, Intent fillInIntent, int flagsMask,
                                           int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        Log.i(LOG_TAG,"  startIntentSenderForResult(6)");
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @SuppressLint("NewApi")
    @Override
    public void startIntentSenderForResult(IntentSender intent,
                                           int requestCode, Intent fillInIntent, int flagsMask,
                                           int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        Log.i(LOG_TAG,"  startIntentSenderForResult(7)");
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @SuppressLint("NewApi")
    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent,
                                           int requestCode, Intent fillInIntent, int flagsMask,
                                           int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        Log.i(LOG_TAG,"  startIntentSenderFromChild(7)");
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @SuppressLint("NewApi")
    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent,
                                           int requestCode, Intent fillInIntent, int flagsMask,
                                           int flagsValues, int extraFlags, Bundle options)
                                           throws IntentSender.SendIntentException {
        Log.i(LOG_TAG,"  startIntentSenderFromChild(8)");
        fillInIntent = ReDexContentUtil.modifyIntent(fillInIntent);
        super.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        Log.i(LOG_TAG,"  startNextMatchingActivity(1)");
        intent = ReDexContentUtil.modifyIntent(intent);
        return super.startNextMatchingActivity(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        Log.i(LOG_TAG,"  startNextMatchingActivity(2)");
        intent = ReDexContentUtil.modifyIntent(intent);
        return super.startNextMatchingActivity(intent, options);
    }

    @Override
    public ComponentName startService(Intent service) {
        Log.i(LOG_TAG,"  startService(1)");
        service = ReDexContentUtil.modifyIntent(service);
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        Log.i(LOG_TAG,"  stopService()");
        name = ReDexContentUtil.modifyIntent(name);
        return super.stopService(name);
    }


    @Override
    public Object getSystemService(String name) {
        Object obj = ReDexContext.getSystemService(this,name);
        if(obj == null) {
            obj = super.getSystemService(name);
        }
        return obj;
    }
    @Override
    public Object getSystemServiceOnSuper(String name) {
        return super.getSystemService(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper runs before super in onCreate, onDestroy, onPause and onResume alike, so the
        // platform callback always follows the helper's work.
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
        Log.i(LOG_TAG, "onResume before super.onResume");
        onResumeImpl.onResume();
        super.onResume();
    }

    /*
     * Preference files are kept under the container prefix.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        Log.i(LOG_TAG, "  getSharedPreferences() Old Shared Pref Name: " + name);
        String containerId = "sec_container_1.";
        // Adds the prefix only once. For example, "settings" becomes "sec_container_1.settings",
        // while a name that already starts with the prefix is used unchanged rather than prefixed
        // twice. The name must be non-null, because startsWith is called on it directly.
        if(name.startsWith(containerId)) {
            Log.i(LOG_TAG, "  getSharedPreferences() New Shared Pref Name: " + name);
            return super.getSharedPreferences(name, mode);
        } else {
            name = containerId + name;
            Log.i(LOG_TAG, "  getSharedPreferences() New Shared Pref Name: " + name);
            return super.getSharedPreferences(name, mode);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean navigateUpTo(Intent upIntent) {
        Log.i(LOG_TAG, "  navigateUpTo()");
        // The parent intent is rewritten before the platform tries to navigate up to it, and the
        // platform's boolean is returned.
        return super.navigateUpTo(ReDexContentUtil.modifyIntent(upIntent));
    }

    @SuppressLint("NewApi")
    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        Log.i(LOG_TAG, "  navigateUpToFromChild()");
        // Same rewrite for the child variant; the child is passed through unchanged.
        return super.navigateUpToFromChild(child, ReDexContentUtil.modifyIntent(upIntent));
    }

}
