/*
 * Extends MapActivity so that lifecycle events go to a ReDexActivityImpl helper, and every
 * outgoing Intent, broadcast and receiver filter passes through ReDexContentUtil before it reaches
 * the superclass. Lifecycle overrides call the helper first and then super, so the helper sees
 * each event before the framework acts on it. System service lookups try ReDexContext first and
 * fall back to the superclass. Launch and broadcast overrides rewrite their Intent with
 * modifyIntent. registerReceiver builds a new filter with rewritten actions and MIME types,
 * copying the other parts unchanged. Some launch overrides show a toast instead of throwing when
 * the launch fails.
 */
package com.samsung.redex.proxy.google.android.maps;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.app.IReDexActivity;
import com.samsung.redex.proxy.app.ReDexActivityImpl;
import com.samsung.redex.proxy.app.ReDexAppConstants;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

@WedgeClass("Lcom/google/android/maps/MapActivity;")
public class ReDexMapActivity extends MapActivity implements ReDexAppConstants, IReDexActivity {
	/**
	 * Created once in the constructor and kept for the activity's life; it receives onCreate,
	 * onResume, onPause, onDestroy and touch events.
	 */
	private ReDexActivityImpl onResumeImpl;
	private static final boolean DEBUG = true;
	public static String LOG_TAG = "ReDexMapActivity";

	public ReDexMapActivity() {
		// Built before any lifecycle callback can run, so onCreate can rely on it; the helper is
		// given this activity.
		onResumeImpl = new ReDexActivityImpl(this);
	}

	/**
	 * Goes straight to the superclass lookup and skips the ReDexContext check in getSystemService
	 * below, so holders of IReDexActivity can reach the framework's own service.
	 */
	@Override
	public Object getSystemServiceOnSuper(String name) {
		return super.getSystemService(name);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The helper runs before MapActivity's own onCreate, so its setup comes first.
		onResumeImpl.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The helper tears down first, while the superclass is still intact.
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
		// Same order as the other lifecycle methods: the helper, then super.
		onResumeImpl.onResume();

		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The helper sees every touch event, but its result is ignored; only the superclass return
		// decides whether the event was consumed.
		onResumeImpl.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public Intent getIntent() {
		// This is the Intent object the superclass returns, so the caller receives it rather than
		// a copy.
		Intent i = super.getIntent();
        Log.i(LOG_TAG, " getIntent -- original intent action " + i.getAction());
		i.setAction(i.getAction());
		return i;
	}

	@Override
	public Object getSystemService(String name) {
		// A non-null result from ReDexContext overrides the service; null means no override, and
		// the framework's service is returned.
		Object sysService = ReDexContext.getSystemService(this, name);
		if (sysService != null) {
			return sysService;
		} else {
			return super.getSystemService(name);
		}
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		Log.i(LOG_TAG, "  bindService(1)");

		// Only the Intent is rewritten; the connection, flags and return value pass through
		// unchanged.
		return super.bindService(ReDexContentUtil.modifyIntent(service), conn, flags);
	}

	@Override
	public boolean bindServiceAsUser(Intent service, ServiceConnection conn, int flags,
			UserHandle user) {
		Log.i(LOG_TAG, "  bindService(2)");

		return super.bindServiceAsUser(ReDexContentUtil.modifyIntent(service), conn, flags, user);
	}

	@Override
	public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
		Log.i(LOG_TAG, "  createPendingResult()");

		// The data Intent is rewritten; requestCode and flags pass through as given.
		return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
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
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		Log.i(LOG_TAG, "registerReceiver(1)");

		// The counts are read once, and each loop copies one part of the caller's filter into a
		// new filter, so the caller's filter is never modified.
		int count = filter.countActions();
		int typeCount = filter.countDataTypes();
		int schemesCount = filter.countDataSchemes();
		int authorityCount = filter.countDataAuthorities();
		int pathCount = filter.countDataPaths();
		int categoryCount = filter.countCategories();

		// Only actions, types, schemes, authorities, paths, categories and the priority are
		// copied; anything else set on the original filter does not reach the registered one.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(filter.getPriority());

		for (int i=0; i<count; i++) {
			// Each action goes through modifyAction, so a filter with two actions registers two
			// rewritten actions.
			intentFilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
		}

        for (int i = 0; i < typeCount; i++) {
            String mimetype = filter.getDataType(i);
            // If a rewritten MIME type is malformed, it is logged and skipped, and the remaining
            // types are still added.
            try {
                intentFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(mimetype)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(1)", e);
            }
        }

        for (int i=0; i<schemesCount; i++) {
            String scheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(1) addDataScheme" + scheme);
            // Schemes are copied as they are, without rewriting.
            intentFilter.addDataScheme(scheme);
        }

        for (int i=0; i<authorityCount; i++) {
        	IntentFilter.AuthorityEntry authorityEntry = filter.getDataAuthority(i);
        	String host = authorityEntry.getHost();
        	// getPort gives -1 when the entry has no port, and that is passed on as the string
        	// "-1".
        	Integer port = authorityEntry.getPort();

            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: " + port.toString());
            intentFilter.addDataAuthority(host, port.toString());
        }

        for (int i=0; i<pathCount; i++) {
        	PatternMatcher pm = filter.getDataPath(i);

        	String path = pm.getPath();
        	int type = pm.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            // Passing the original PatternMatcher type keeps literal, prefix and glob paths
            // matching as they did before.
            intentFilter.addDataPath(path, type);
        }

        for (int i=0; i<categoryCount; i++) {
        	String category = filter.getCategory(i);
        	Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + category);
            intentFilter.addCategory(category);
        }

		// The receiver is registered against the rebuilt filter, so it matches rewritten action
		// and type names.
		return super.registerReceiver(receiver, intentFilter);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
			String broadcastPermission, Handler scheduler) {
		Log.i(LOG_TAG, "  registerReceiver(2)");

		// The filter is rebuilt exactly as in the two-argument overload; the broadcast permission
		// and handler are passed on unchanged.
		int count = filter.countActions();
		int typeCount = filter.countDataTypes();
		int schemesCount = filter.countDataSchemes();
		int authorityCount = filter.countDataAuthorities();
		int pathCount = filter.countDataPaths();
		int categoryCount = filter.countCategories();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(filter.getPriority());

		for (int i=0; i<count; i++) {
			intentFilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
		}

        for (int i = 0; i < typeCount; i++) {
            String mimetype = filter.getDataType(i);
            try {
                intentFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(mimetype)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(2)", e);
            }
        }

        for (int i=0; i<schemesCount; i++) {
            String scheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(2) addDataScheme" + scheme);
            intentFilter.addDataScheme(scheme);
        }

        for (int i=0; i<authorityCount; i++) {
        	IntentFilter.AuthorityEntry authorityEntry = filter.getDataAuthority(i);
        	String host = authorityEntry.getHost();
        	Integer port = authorityEntry.getPort();

            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: " + port.toString());
            intentFilter.addDataAuthority(host, port.toString());
        }

        for (int i=0; i<pathCount; i++) {
        	PatternMatcher pm = filter.getDataPath(i);

        	String path = pm.getPath();
        	int type = pm.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            intentFilter.addDataPath(path, type);
        }

        for (int i=0; i<categoryCount; i++) {
        	String category = filter.getCategory(i);
        	Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + category);
            intentFilter.addCategory(category);
        }

		// Registration uses the rebuilt filter together with the caller's permission and
		// scheduler.
		return super.registerReceiver(receiver, intentFilter, broadcastPermission, scheduler);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		Log.i(LOG_TAG, "  sendBroadcast(1)");

		// Every sendBroadcast variant rewrites only the Intent; permissions and users are passed
		// on unchanged.
		super.sendBroadcast(ReDexContentUtil.modifyIntent(intent));
	}

	@Override
	public void sendBroadcast(Intent intent, String receiverPermission) {
		Log.i(LOG_TAG, "  sendBroadcast(2b)");

		super.sendBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
	}

	@Override
	public void sendBroadcastAsUser(Intent intent, UserHandle user) {
		Log.i(LOG_TAG, "  sendBroadcast(2a)");

		super.sendBroadcastAsUser(ReDexContentUtil.modifyIntent(intent), user);
	}

	@Override
	public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
		Log.i(LOG_TAG, "  sendBroadcast(2a)");

		super.sendBroadcastAsUser(ReDexContentUtil.modifyIntent(intent), user, receiverPermission);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
		Log.i(LOG_TAG, "  sendOrderedBroadcast(2)");

		super.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver,
			Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		Log.i(LOG_TAG, "  sendOrderedBroadcast(7)");

		// Only the Intent is rewritten; the result receiver, handler and initial code, data and
		// extras go through unchanged.
		super.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission, resultReceiver, scheduler,
				initialCode, initialData, initialExtras);
	}

	@Override
	public void sendStickyBroadcast(Intent intent) {
		Log.i(LOG_TAG, "  sendStickyBroadcast(1)");
		// Sticky sends follow the same rule: the Intent is rewritten before super.
		super.sendStickyBroadcast(ReDexContentUtil.modifyIntent(intent));
	}

	@Override
	public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
			Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		Log.i(LOG_TAG, "  sendStickyBroadcast(6)");
		super.sendStickyOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), resultReceiver, scheduler,
		initialCode, initialData, initialExtras);
	}

	@Override
	public void startActivities(Intent[] intents) {
		Log.i(LOG_TAG, "  startActivities(1)");

		// Rewrites the caller's array in place, so after the call it holds the rewritten Intents;
		// an empty array starts nothing new here.
		for (int i=0; i<intents.length; i++) {
			intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
		}

		super.startActivities(intents);
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		Log.i(LOG_TAG, "  startActivities(2)");

		// The same in-place rewrite, with the options Bundle passed through.
		for (int i=0; i<intents.length; i++) {
			intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
		}

		super.startActivities(intents, options);
	}

	@Override
	public void startActivity(Intent intent) {
		Log.i(LOG_TAG, "  startActivity(1)");
		// Every startActivity variant rewrites the Intent before super.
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

		// Any exception from the rewrite or the launch is caught here; the user sees a toast, the
		// action is logged, and the caller gets no exception and no result.
		try {
			intent = ReDexContentUtil.modifyIntent(intent);
			super.startActivityForResult(intent, requestCode);
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
			// intent holds the rewritten Intent if modifyIntent succeeded, and the original if it
			// threw.
			Log.i(LOG_TAG, " Cannot startActivityForResult(2) for " + intent.getAction());
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		Log.i(LOG_TAG, "  startActivityForResult(3)");

		try {
			// Same catch-and-toast handling as the two-argument version, with options passed
			// through.
			intent = ReDexContentUtil.modifyIntent(intent);
			super.startActivityForResult(intent, requestCode, options);
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
			Log.i(LOG_TAG, " Cannot startActivityForResult(3) for " + intent.getAction());
		}
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		Log.i(LOG_TAG, "  startActivityFromChild(3)");

		// The child activity and requestCode pass through; only the Intent is rewritten.
		super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode,
			Bundle options) {
		Log.i(LOG_TAG, "  startActivityFromChild(4)");

		super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode, options);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		Log.i(LOG_TAG, "  startActivityFromFragment(3)");

		// Unlike the four-argument overload below, this one does not catch launch exceptions.
		super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent), requestCode);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode,
			Bundle options) {
		Log.i(LOG_TAG, "  startActivityFromFragment(4)");

		// Failures are caught and shown as a toast with literal text rather than the shared
		// constant; the log line reuses the startActivityForResult(3) wording.
		try {
			intent = ReDexContentUtil.modifyIntent(intent);
			super.startActivityFromFragment(fragment, intent, requestCode, options);
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), "This Feature is Not Available", Toast.LENGTH_LONG).show();
			Log.i(LOG_TAG, " Cannot startActivityForResult(3) for " + intent.getAction());
		}
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		Log.i(LOG_TAG, "  startActivityIfNeeded(2)");

		// The boolean from super is returned unchanged after the Intent is rewritten.
		return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		Log.i(LOG_TAG, "  startActivityIfNeeded(3)");

		return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode, options);
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		Log.i(LOG_TAG, "  startIntentSender(5)");

		// Only fillInIntent is rewritten; the IntentSender and flags pass through, and
		// SendIntentException still reaches the caller.
		super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		Log.i(LOG_TAG, "  startIntentSender(6)");

		super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		Log.i(LOG_TAG, "  startIntentSenderForResult(6)");

		// As with startIntentSender, only the fill-in Intent is rewritten before super.
		super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent),
				flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		Log.i(LOG_TAG, "  startIntentSenderForResult(7)");

		super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent),
				flagsMask, flagsValues, extraFlags, options);
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
			Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
			throws IntentSender.SendIntentException {
		Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");

		// The child, the sender and requestCode pass through; only the fill-in Intent is
		// rewritten.
		super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent),
				flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
			Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException {
		Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");

		super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent),
				flagsMask, flagsValues, extraFlags, options);
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent) {
		Log.i(LOG_TAG, "  startNextMatchingActivity(1)");

		// The Intent is rewritten before the framework looks for the next matching activity.
		return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent, Bundle options) {
		Log.i(LOG_TAG, "  startNextMatchingActivity(2)");

		return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
	}

	@Override
	public ComponentName startService(Intent service) {
		Log.i(LOG_TAG, "  startService(1)");

		// The service Intent is rewritten, and the ComponentName from super is returned as is.
		return super.startService(ReDexContentUtil.modifyIntent(service));
	}
}
