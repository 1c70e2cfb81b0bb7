/*
 * Wraps the platform Application so that almost every call carrying an Intent, Uri, ComponentName,
 * broadcast action or preferences name is rewritten before it reaches the superclass. The
 * rewriting goes through ReDexContentUtil, or a fixed prefix in the case of preferences. A static
 * mContext caches the application context: onCreate fills it, and before that the static getters
 * fill it by reflecting on ActivityThread.currentApplication. getSystemService is routed through
 * ReDexContext, while getSystemServiceOnSuper gives a path to the platform lookup. Failed activity
 * starts are caught and reported with a long Toast, either directly or through a UIHandler on a
 * lazily started HandlerThread.
 */
package com.samsung.redex.proxy.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PatternMatcher;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The annotation value is the JVM type descriptor of android.app.Application, the class this one
 * extends.
 */
@WedgeClass(value = "Landroid/app/Application;")
public class ReDexApplication extends Application implements IReDexApplication
{
    /**
     * Process-wide cache shared by both static getters and onCreate. Once it is non-null, neither
     * getter touches reflection again, and whichever getter runs first fills it for the other.
     */
    static Context mContext;
    static String LOG_TAG = ReDexApplication.class.getSimpleName();
    /**
     * Background thread whose looper UIHandler runs on. It is created on first use and replaced if
     * it has stopped.
     */
    private HandlerThread mUiThread;
    static final boolean DEBUG = true;

    /**
     * Returns the top activity of the most recent running task, or null. Null comes back when
     * ActivityManager is unavailable, when the task list is null or empty, or when a
     * SecurityException is thrown; that exception is only logged. It calls getCurrentContext
     * first, which may trigger the reflective context lookup.
     */
    public static ComponentName getCurrentComponentName()
    {
        final ActivityManager activityManager = (ActivityManager) getCurrentContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null)
        {
            try
            {
                // Passing 1 limits the result to the most recent task, so entry 0 below is the
                // foreground one.
                List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

                if (list != null && !list.isEmpty())
                {
                    final ActivityManager.RunningTaskInfo foregroundTaskInfo = list.get(0);
                    final ComponentName foregroundTaskPackageName = foregroundTaskInfo.topActivity;
                    return foregroundTaskPackageName;
                }
            }
            catch (SecurityException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
        }
        return null;
    }

    /**
     * Returns the cached mContext when set. Otherwise it reflects on the hidden static
     * ActivityThread.currentApplication(), logging each step. Every reflection failure is logged
     * and swallowed, which leaves app null.
     */
    public static Context getCurrentContext()
    {
        Context app = null;
        if (mContext != null)
        {
            app = mContext;
        }
        else
        {
            try
            {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Log.d(LOG_TAG, "activityThreadClass=" + activityThreadClass);
                Method method = activityThreadClass.getMethod("currentApplication");
                Log.d(LOG_TAG, "method=" + method);

                // The method is static, so the receiver is null and no arguments are passed.
                app = (Context) method.invoke(null, (Object[]) null);
                Log.d(LOG_TAG, "app Context=" + app);

            }
            catch (ClassNotFoundException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            catch (NoSuchMethodException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            catch (IllegalArgumentException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            catch (IllegalAccessException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            catch (InvocationTargetException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            // A null result is written back too. Because the check above is mContext != null, a
            // failed lookup is simply retried on the next call.
            mContext = app;
        }
        return app;
    }

    /**
     * Performs the same reflective lookup and caching as getCurrentContext, but types the result
     * as ReDexApplication. It reads and writes the same mContext field.
     */
    public static ReDexApplication getCurrentReDexApplication()
    {
        ReDexApplication app = null;
        if (mContext != null)
        {
            app = (ReDexApplication) mContext;
        }
        else
        {
            try
            {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Log.d(LOG_TAG, "activityThreadClass=" + activityThreadClass);
                Method method = activityThreadClass.getMethod("currentApplication");
                Log.d(LOG_TAG, "method=" + method);

                app = (ReDexApplication) method.invoke(null, (Object[]) null);
                Log.d(LOG_TAG, "app=" + app);
            }
            catch (ClassNotFoundException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            catch (NoSuchMethodException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            catch (IllegalArgumentException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            catch (IllegalAccessException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            catch (InvocationTargetException e)
            {
                Log.d(LOG_TAG, "e=" + e);
            }
            mContext = app;
        }
        return app;
    }

    /**
     * Shows message as a long Toast by posting a DISPLAY_UI_TOAST message to a UIHandler bound to
     * mUiThread's looper, so the Toast is made on that background thread instead of the caller's.
     * A fresh UIHandler is built on each call, but all of them share one looper, so messages are
     * handled in the order they are sent.
     */
    private void handleUIRequest(String message)
    {
        // If the UI Thread has not been initialized yet, start it
        if (mUiThread == null || !mUiThread.isAlive())
        {
            mUiThread = new HandlerThread("ReDexApplication UIHandler");
            // start() must run before getLooper() below, which waits until the thread has prepared
            // its looper. A thread that has died is replaced rather than reused, because its
            // looper no longer runs.
            mUiThread.start();
        }

        // Create a UIHandler that will process messages on the UI thread
        UIHandler handler = new UIHandler(mUiThread.getLooper());

        // Create a message to display a Toast and send it to the UIHandler to be processed
        Message msg = handler.obtainMessage(UIHandler.DISPLAY_UI_TOAST);
        // The text travels in obj, and handleMessage casts it back to String.
        msg.obj = message;
        handler.sendMessage(msg);

    }

    /**
     * Info-level trace under LOG_TAG, used by the forwarding overrides to show which call was
     * intercepted.
     */
    private static void log(String message)
    {
        Log.i(LOG_TAG, message);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags)
    {
        log("bindService()");
        // Only the intent is rewritten. conn and flags pass through unchanged, so a later
        // unbindService needs only the same conn.
        return super.bindService(ReDexContentUtil.modifyIntent(service), conn, flags);
    }

    /**
     * This and the other Uri checks below test the Uri as returned by ReDexContentUtil.modifyUri,
     * so the result describes access to the rewritten Uri, not to the one the caller passed.
     */
    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags)
    {
        log("checkCallingOrSelfUriPermission()");
        return super.checkCallingOrSelfUriPermission(ReDexContentUtil.modifyUri(uri), modeFlags);
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags)
    {
        log("checkCallingUriPermission()");
        return super.checkCallingUriPermission(ReDexContentUtil.modifyUri(uri), modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags)
    {
        // The number in the log text is the overload's parameter count, which tells the two
        // checkUriPermission variants apart.
        log("checkUriPermission(4)");
        return super.checkUriPermission(ReDexContentUtil.modifyUri(uri), pid, uid, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission,
            int pid, int uid, int modeFlags)
    {
        log("checkUriPermission(6)");
        return super.checkUriPermission(ReDexContentUtil.modifyUri(uri), readPermission, writePermission, pid, uid, modeFlags);
    }

    /**
     * Hands the lookup to ReDexContext together with this instance instead of calling the
     * superclass. getCurrentComponentName reaches this path when the cached context is this
     * application.
     */
    @Override
    public Object getSystemService(String name)
    {
        log("getSystemService(" + name + ")");
        Object res = ReDexContext.getSystemService(this,name);
        return res;
    }

    /**
     * Calls Application's own lookup directly, skipping the ReDexContext routing in
     * getSystemService. The service name is not altered.
     */
    @Override
    public Object getSystemServiceOnSuper(String name)
    {
        Object res = super.getSystemService(name);
        return res;
    }

    /**
     * Enforcement runs against the rewritten Uri. A denial still surfaces as the SecurityException
     * from the superclass, carrying the caller's message.
     */
    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message)
    {
        log("enforceCallingOrSelfUriPermission(3)");
        super.enforceCallingOrSelfUriPermission(ReDexContentUtil.modifyUri(uri), modeFlags, message);
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message)
    {
        log("enforceCallingUriPermission(3)");
        super.enforceCallingUriPermission(ReDexContentUtil.modifyUri(uri), modeFlags, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message)
    {
        log("enforceUriPermission(5)");
        super.enforceUriPermission(ReDexContentUtil.modifyUri(uri), pid, uid, modeFlags, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission,
            int pid, int uid, int modeFlags, String message)
    {
        log("enforceUriPermission(7)");
        super.enforceUriPermission(ReDexContentUtil.modifyUri(uri), readPermission, writePermission, pid, uid, modeFlags, message);
    }

    /**
     * Places every preferences file under the sec_container_1. prefix, and never doubles it. For
     * example, "settings" becomes "sec_container_1.settings", while "sec_container_1.settings" is
     * kept as is, so both names open the same file. A null name fails at startsWith.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode)
    {
        Log.i(LOG_TAG, "  getSharedPreferences() Old Shared Pref Name: " + name);
        if (!name.startsWith("sec_container_1."))
        {
            name = "sec_container_1." + name;
        }

        Log.i(LOG_TAG, "  getSharedPreferences() New Shared Pref Name: " + name);
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags)
    {
        // Grants toPackage access to the rewritten Uri. The package name itself is passed
        // unchanged.
        log("grantUriPermission()");
        super.grantUriPermission(toPackage, ReDexContentUtil.modifyUri(uri), modeFlags);
    }

    /**
     * Seeds mContext once the superclass has finished, so later static getter calls skip
     * reflection. Calls made before this point still fall back to ActivityThread.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        ReDexApplication.mContext = this.getApplicationContext();
    }

    /**
     * Registers a rebuilt copy of the filter and leaves the caller's IntentFilter untouched.
     * Actions go through modifyAction and MIME types through modifyType, while schemes,
     * authorities, paths and categories are copied as they are. Only these six parts are carried
     * into newFilter.
     */
    @Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		Log.i(LOG_TAG, "registerReceiver(1)");
		IntentFilter newFilter;
		// All counts are read from the original filter up front, and every loop below indexes that
		// original.
		int actCount = filter.countActions();
		int typeCount = filter.countDataTypes();
		int schemeCount = filter.countDataSchemes();
		int authCount = filter.countDataAuthorities();
		int pathCount = filter.countDataPaths();
		int catCount = filter.countCategories();
		
		newFilter = new IntentFilter();
		newFilter.setPriority(filter.getPriority());
		
		for (int i=0;i<actCount;i++) {
			String action = filter.getAction(i);
			newFilter.addAction(ReDexContentUtil.modifyAction(action));
		}

		for (int i=0;i<typeCount;i++) {
			String type = filter.getDataType(i);
			// A rewritten type that addDataType rejects is logged and dropped. The new filter may
			// then match fewer types than the original, but registration still goes ahead.
			try {
				newFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(type)));
			} catch (IntentFilter.MalformedMimeTypeException e) {
		        	Log.e(LOG_TAG, "   registerReceiver(1)", e);
			}
		}

		for (int i=0;i<schemeCount;i++) {
			String scheme = filter.getDataScheme(i);
			Log.e(LOG_TAG, " registerReceiver(1) addDataScheme"+scheme);
			newFilter.addDataScheme(scheme);
		}

		for (int i=0;i<authCount;i++) {
			IntentFilter.AuthorityEntry entry = filter.getDataAuthority(i);
			String host = entry.getHost();
			// getPort yields an int, boxed here. It is turned back into text because
			// addDataAuthority takes the port as a string.
			Integer port = entry.getPort();
			Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: "+host+" port: "+port.toString());
			newFilter.addDataAuthority(host, port.toString());
		}

		// Each path's pattern and match type are copied together, so literal, prefix and glob
		// paths keep their matching mode.
		for (int i=0;i<pathCount;i++) {
			PatternMatcher pm = filter.getDataPath(i);
			String path = pm.getPath();
			int type = pm.getType();
			
			Log.e(LOG_TAG, " registerReceiver(1) addDataPath: "+path);
			newFilter.addDataPath(path,type);
		}

		for (int i=0;i<catCount;i++) {
			String cat = filter.getCategory(i);
			Log.e(LOG_TAG, " registerReceiver(1) addCategory: "+cat);
			newFilter.addCategory(cat);
		}

		// Registers the receiver with the rebuilt filter and returns whatever Intent the
		// superclass returns.
		return super.registerReceiver(receiver, newFilter);
	}

    /**
     * Performs the same copy-and-rewrite as the two-argument overload above, then also forwards
     * broadcastPermission and scheduler unchanged.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler)
    {
        Log.i(LOG_TAG, "  registerReceiver(2)");
        IntentFilter newFilter;
        int actCount = filter.countActions();
        int typeCount = filter.countDataTypes();
        int schemeCount = filter.countDataSchemes();
        int authCount = filter.countDataAuthorities();
        int pathCount = filter.countDataPaths();
        int catCount = filter.countCategories();

        newFilter = new IntentFilter();
        newFilter.setPriority(filter.getPriority());

        for (int i=0;i<actCount;i++) {
                String action = filter.getAction(i);
                newFilter.addAction(ReDexContentUtil.modifyAction(action));
        }

        for (int i=0;i<typeCount;i++) {
                String type = filter.getDataType(i);
                try {
                        newFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(type)));
                } catch (IntentFilter.MalformedMimeTypeException e) {
                        Log.e(LOG_TAG, "   registerReceiver(2)", e);
                }
        }

        for (int i=0;i<schemeCount;i++) {
                String scheme = filter.getDataScheme(i);
                Log.e(LOG_TAG, " registerReceiver(1) addDataScheme"+scheme);
                newFilter.addDataScheme(scheme);
        }

        for (int i=0;i<authCount;i++) {
                IntentFilter.AuthorityEntry entry = filter.getDataAuthority(i);
                String host = entry.getHost();
                Integer port = entry.getPort();
                Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: "+host+" port: "+port.toString());
                newFilter.addDataAuthority(host, port.toString());
        }

        for (int i=0;i<pathCount;i++) {
                PatternMatcher pm = filter.getDataPath(i);
                String path = pm.getPath();
                int type = pm.getType();

                Log.e(LOG_TAG, " registerReceiver(1) addDataPath: "+path);
                newFilter.addDataPath(path,type);
        }

        for (int i=0;i<catCount;i++) {
                String cat = filter.getCategory(i);
                Log.e(LOG_TAG, " registerReceiver(1) addCategory: "+cat);
                newFilter.addCategory(cat);
        }

        return super.registerReceiver(receiver, newFilter, broadcastPermission, scheduler);
    }

    @Override
    public void removeStickyBroadcast(Intent intent)
    {
        log("removeStickyBroadcast()");
        // Removes the sticky broadcast that matches the rewritten intent, the same form that
        // sendStickyBroadcast below stores.
        super.removeStickyBroadcast(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags)
    {
        log("revokeUriPermission()");
        super.revokeUriPermission(ReDexContentUtil.modifyUri(uri), modeFlags);
    }

    @Override
    public void sendBroadcast(Intent intent)
    {
        log("sendBroadcast(1)");
        // Every broadcast sender rewrites the intent before sending. Permission, ordering and
        // result arguments pass through untouched.
        super.sendBroadcast(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission)
    {
        log("sendBroadcast(2)");
        super.sendBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission)
    {
        log("sendOrderedBroadcast(2)");
        super.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission,
            BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
            String initialData, Bundle initialExtras)
    {
        log("sendOrderedBroadcast(7)");
        super.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission, resultReceiver, scheduler, initialCode, initialData,
                initialExtras);
    }

    @Override
    public void sendStickyBroadcast(Intent intent)
    {
        log("sendStickyBroadcast()");
        super.sendStickyBroadcast(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData, Bundle initialExtras)
    {
        log("sendStickyOrderedBroadcast()");
        super.sendStickyOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    /**
     * Rewrites the array in place, so the caller's array holds the modified intents afterwards; an
     * empty array skips the loop. Any exception from the launch is caught and shown as a long
     * Toast of FEATURE_IS_NOT_AVAILABLE_MESSAGE, so it never reaches the caller.
     */
    @Override
    public void startActivities(Intent[] intents)
    {
        log("startActivities(1)");
        for (int i = 0; i < intents.length; i++)
        {
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
        }

        try
        {
            super.startActivities(intents);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, "Cannot startActivities(1)");
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options)
    {
        log("startActivities(2)");
        for (int i = 0; i < intents.length; i++)
        {
            intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
        }

        try
        {
            super.startActivities(intents, options);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, "Cannot startActivities(2)");
        }
    }

    /**
     * Unlike the other start methods, this one reports failure through handleUIRequest, so the
     * Toast is shown from mUiThread. The log records the action of the rewritten intent that
     * failed.
     */
    @Override
    public void startActivity(Intent intent)
    {
        log("startActivity(1)");
        Intent newIntent = ReDexContentUtil.modifyIntent(intent);
        try
        {
            super.startActivity(newIntent);
        }
        catch (Exception e)
        {
            handleUIRequest(Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE);
            Log.i(LOG_TAG, "Cannot startActivity(1) for " + newIntent.getAction());
        }
    }

    /**
     * Shows the failure Toast directly on the calling thread, as startActivities does.
     */
    @Override
    public void startActivity(Intent intent, Bundle options)
    {
        log("startActivity(2)");
        Intent newIntent = ReDexContentUtil.modifyIntent(intent);
        try
        {
            super.startActivity(newIntent, options);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, "Cannot startActivity(2) for " + newIntent.getAction());
        }
    }

    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile,
            Bundle arguments)
    {
        log("startInstrumentation()");
        // Only the target component is rewritten, via modifyComponent. profileFile and arguments
        // pass through unchanged.
        return super.startInstrumentation(ReDexContentUtil.modifyComponent(className), profileFile, arguments);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException
    {
        log("startIntentSender(5)");
        // The IntentSender itself is left alone; only fillInIntent, which is merged into it when
        // it is sent, is rewritten. SendIntentException is not caught here and reaches the caller.
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException
    {
        log("startIntentSender(6)");
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public ComponentName startService(Intent service)
    {
        log("startService()");
        // Returns the component name the superclass reports for the rewritten intent.
        return super.startService(ReDexContentUtil.modifyIntent(service));
    }

    @Override
    public boolean stopService(Intent name)
    {
        log("stopService()");
        // Stops the service that matches the rewritten intent. The boolean result comes straight
        // from the superclass.
        return super.stopService(ReDexContentUtil.modifyIntent(name));
    }

    @Override
    public void unbindService(ServiceConnection conn)
    {
        log("unbindService() not implemented");
        // The binding is identified by the connection object, not by an intent, so conn is
        // forwarded as it is.
        super.unbindService(conn);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        log("unregisterReceiver() not implemented");
        // The registration is identified by the receiver object, so it is forwarded as it is.
        super.unregisterReceiver(receiver);
    }

    /**
     * Handler bound to whichever looper is passed in, here mUiThread's. As an inner class, it
     * builds the Toast with the enclosing application's getApplicationContext.
     */
    private final class UIHandler extends Handler
    {
        /**
         * The only message code handled; any other what value falls through the switch and is
         * ignored.
         */
        public static final int DISPLAY_UI_TOAST = 0;

        public UIHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DISPLAY_UI_TOAST:
                    Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }
}
