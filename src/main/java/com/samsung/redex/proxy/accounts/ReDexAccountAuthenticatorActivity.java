/*
 * An account-authenticator activity that passes the Intent arguments of its start, navigate,
 * pending-result and service calls through ReDexContentUtil.modifyIntent before the superclass
 * sees them. It forwards onCreate, onResume, onPause, onDestroy and touch events to a
 * ReDexActivityImpl delegate before the superclass handles them. System-service lookups ask
 * ReDexContext first and fall back to the normal lookup when it returns null. The static LOG_TAG
 * is filled in on the first onResume, so log calls made earlier pass a null tag.
 */
package com.samsung.redex.proxy.accounts;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.app.IReDexActivity;
import com.samsung.redex.proxy.app.ReDexActivityImpl;
import com.samsung.redex.proxy.app.ReDexAppConstants;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

/**
 * The annotation's descriptor string names the same class this one extends,
 * AccountAuthenticatorActivity.
 */
@WedgeClass ("Landroid/accounts/AccountAuthenticatorActivity;")
public class ReDexAccountAuthenticatorActivity extends AccountAuthenticatorActivity implements ReDexAppConstants, IReDexActivity {
	// A compile-time true, so every if (DEBUG) guard passes. Whether anything is actually written
	// still depends on the build-type check inside Log.
	private static final boolean DEBUG = true;
	// Static, so one value is shared by all instances and subclasses. It is taken from the
	// getClass() of whichever instance resumes first, so a subclass's name can end up being used
	// for every instance.
	public static String LOG_TAG;

	// Created with this activity at construction, so the delegate already exists when onCreate
	// forwards to it.
	private ReDexActivityImpl onResumeImpl = new ReDexActivityImpl(this);

	@Override
	public PendingIntent createPendingResult(int requestCode, Intent data,
			int flags) {
		if (DEBUG) Log.i(LOG_TAG, "  createPendingResult()");
		// The request code and flags pass through unchanged. Only the result data intent is
		// rewritten.
		return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The delegate sees each event first, but its result is ignored. The superclass's dispatch
		// alone decides whether the event was consumed.
		this.onResumeImpl.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public Object getSystemService(String arg0) {
		// A null from ReDexContext is taken to mean it has no replacement for this name, and the
		// normal lookup runs instead.
		Object retValue = ReDexContext.getSystemService(this, arg0);
		if (retValue == null)
			retValue = super.getSystemService(arg0);
		return retValue;
	}

	@Override
	public Object getSystemServiceOnSuper(String arg0) {
		// Goes straight to the superclass and skips ReDexContext. It returns the plain lookup that
		// getSystemService falls back to.
		return super.getSystemService(arg0);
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
		// In each lifecycle hook here the delegate runs before the superclass. Swapping the order
		// would let the framework's step run first.
		this.onResumeImpl.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The delegate is torn down while the activity is still alive, before super.onDestroy.
		this.onResumeImpl.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		this.onResumeImpl.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Derived only once. For a class named a.b.MyActivity, lastIndexOf(".") finds the last dot
		// and the substring after it gives "MyActivity". For a name with no dot, lastIndexOf
		// returns -1 and the whole name is kept.
		if (LOG_TAG == null) {
			LOG_TAG = (this.getClass().getName().substring(
					this.getClass().getName().lastIndexOf(".") + 1,
					this.getClass().getName().length()));
		}
		// By this point LOG_TAG is set, so the delegate's resume work and everything after it log
		// under a real tag.
		this.onResumeImpl.onResume();
		super.onResume();
	}

	@Override
	public void startActivities(Intent[] intents) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivities(1)");
		// The array is rewritten in place, so after the call the caller's own array holds the
		// modified intents. A null array throws before super is reached.
		for (int i = 0; i < intents.length; i++) {
			intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
		}
		super.startActivities(intents);
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivities(2)");
		// Same in-place rewrite as the one-argument form. The options bundle is passed through
		// untouched.
		for (int i = 0; i < intents.length; i++) {
			intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
		}
		super.startActivities(intents, options);
	}

	@Override
	public void startActivity(Intent intent) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivity(1)");
		// Every single-intent start below follows this pattern: log, rewrite the intent, then
		// delegate with all other arguments unchanged.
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
		super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityForResult(3)");
		super.startActivityForResult(ReDexContentUtil.modifyIntent(intent), requestCode,
				options);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(3)");
		super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(4)");
		super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode,
				options);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(3)");
		super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
				requestCode);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(4)");
		super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
				requestCode, options);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
		return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode,
			Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(3)");
		return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode,
				options);
	}

	@Override
	public void startIntentSender(IntentSender intentSender,
			Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
			throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(5)");
		// Only the fill-in intent is rewritten. The IntentSender and the flag mask, values and
		// extra flags are passed through unchanged.
		super.startIntentSender(intentSender, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask,
				flagsValues, extraFlags);
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(6)");
		super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask,
				flagsValues, extraFlags, options);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
		// The request code is kept as given, so onActivityResult matching still works on the
		// caller's code.
		super.startIntentSenderForResult(intent, requestCode,
				ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
		super.startIntentSenderForResult(intent, requestCode,
				ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags,
				options);
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
		// The child and IntentSender pass through as given. As with the other sender variants,
		// only fillInIntent is modified.
		super.startIntentSenderFromChild(child, intent, requestCode,
				ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
		super.startIntentSenderFromChild(child, intent, requestCode,
				ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags,
				options);
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent) {
		if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
		// The intent is rewritten before the framework looks for the next matching activity, so
		// the search runs on the modified intent.
		return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
		return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
	}

	@Override
	public ComponentName startService(Intent service) {
		if (DEBUG) Log.i(LOG_TAG, "  startService in AAA");
		// Services go through the same rewriting as activities, so a start and a later stop built
		// from the same original intent are both modified the same way.
		return super.startService(ReDexContentUtil.modifyIntent(service));
	}

    @Override
    public boolean stopService(Intent name) {
            if (DEBUG) Log.i(LOG_TAG, "  stopService in AAA");
            // The boolean result from the superclass is returned as is.
            return super.stopService(ReDexContentUtil.modifyIntent(name));
    }	
}
