/*
 * Wraps a LauncherActivity so that every Intent it starts, navigates with or wraps into a pending
 * result goes through ReDexContentUtil.modifyIntent before the base Activity sees it. Lifecycle
 * callbacks and touch events are passed first to a ReDexActivityImpl built in the constructor,
 * then to the base method. System-service lookups go to ReDexContext first and reach the base
 * Activity only on a null result. A static log tag is filled lazily from the class name of the
 * first instance resumed.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.LauncherActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

public class ReDexLauncherActivity extends LauncherActivity implements ReDexAppConstants , IReDexActivity {
	/**
	 * Static and shared by every instance and subclass; it stays null until some instance's
	 * onResume fills it.
	 */
	public static String LOG_TAG;
	private static final boolean DEBUG = true;
	/**
	 * Helper bound to this activity; it receives onCreate, onResume, onPause, onDestroy and touch
	 * events, each ahead of the base method.
	 */
	private ReDexActivityImpl onResumeImpl;
	
	public ReDexLauncherActivity() {
		super();
		// Created in the constructor so the helper already exists when the first lifecycle
		// callback arrives.
		onResumeImpl = new ReDexActivityImpl(this);
	}
	
	@Override
	public Object getSystemServiceOnSuper(String name) {
		return super.getSystemService(name);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		// The helper runs before the base onCreate, so it acts before the activity's own setup.
		onResumeImpl.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()  {
		// Tag is the simple class name of the concrete activity
		if (LOG_TAG == null) {
			// Keeps the text after the last dot: "a.b.MainActivity" gives "MainActivity". A name
			// with no dot gives index -1 + 1 = 0, so the whole name is kept.
			LOG_TAG = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1, this.getClass().getName().length());			
		}	
		onResumeImpl.onResume();
		super.onResume();
	}

	@Override
	protected void onPause()  {
		onResumeImpl.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The helper is torn down before the base onDestroy runs.
		onResumeImpl.onDestroy();
		super.onDestroy();
	}


	@Override
	public Object getSystemService(String name) {
		// A non-null ReDexContext result is returned as is; otherwise the base Activity lookup
		// answers.
		Object serviceObj = ReDexContext.getSystemService(this, name);
		if (serviceObj == null)
			serviceObj = super.getSystemService(name);

		return serviceObj;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The helper sees every event first, but its result is ignored; only the base dispatch
		// decides the return value.
		onResumeImpl.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}	

	@Override
	public boolean startNextMatchingActivity(Intent intent) {
		if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
		// Each start and navigation override logs when DEBUG is set, then forwards the rewritten
		// Intent with the remaining arguments unchanged.
		return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
		return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
		return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(3)");
		return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode, options);
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, 
			int flagsMask,  int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(5)");
		// Only fillInIntent is rewritten; the IntentSender, flags and options pass through as
		// given.
		super.startIntentSender(intent,  ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
		
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, 
			int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(6)");
		super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent),
				flagsMask, flagsValues, extraFlags, options);
		
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, 
			Intent fillInIntent, int flagsMask,  int flagsValues, int extraFlags) 
	throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
		super.startIntentSenderForResult(intent, requestCode, 
				 ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
		
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, 
			Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) 
					throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
		super.startIntentSenderForResult(intent, requestCode, 
				ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, 
				flagsValues, extraFlags, options);
		
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, 
			Intent fillInIntent, int flagsMask,  int flagsValues, int extraFlags)
					throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
		// The child activity and request code are forwarded unchanged; only the fill-in Intent is
		// replaced.
		super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent),
				flagsMask, flagsValues, extraFlags);		
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, 
			Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
					throws IntentSender.SendIntentException {
		if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
		super.startIntentSenderFromChild(child, intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), 
				flagsMask, flagsValues, extraFlags, options);
	}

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

	@Override
	public void startActivities(Intent[] intents) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivities(1)");
		// Rewrites the caller's array in place, so after the call its elements are the rewritten
		// Intents.
		for (int i = 0; i < intents.length; i++) {
			intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
		}
		
		super.startActivities(intents);

	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivities(2)");
		for (int i = 0; i < intents.length; i++) {
			intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
		}
		
		super.startActivities(intents, options);
	}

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

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(3)");
		// The child and request code reach the base method unchanged, so results are routed as
		// they would be without the rewrite.
		super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(4)");
		super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode, options);
		
	}

	@Override
	public void startActivityFromFragment(Fragment child, Intent intent, int requestCode) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(3)");
		super.startActivityFromFragment(child, ReDexContentUtil.modifyIntent(intent), requestCode);	
	}

	@Override
	public void startActivityFromFragment(Fragment child, Intent intent, 
			int requestCode,  Bundle options) {
		if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(4)");
		super.startActivityFromFragment(child, ReDexContentUtil.modifyIntent(intent), requestCode, options);
		
	}

	@Override
	public boolean navigateUpTo(Intent upIntent) {
		if (DEBUG) Log.i(LOG_TAG, "  navigateUpTo()");
		// The up-navigation target is resolved from the rewritten Intent, and the base method's
		// boolean result is returned.
		return super.navigateUpTo(ReDexContentUtil.modifyIntent(upIntent));
		
	}

	@Override
	public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
		if (DEBUG) Log.i(LOG_TAG, "  navigateUpToFromChild()");
		return super.navigateUpToFromChild(child, ReDexContentUtil.modifyIntent(upIntent));
		
	}

	@Override
	public PendingIntent createPendingResult(int requestCode, 
			Intent data,  int flags) {
		if (DEBUG) Log.i(LOG_TAG, "  createPendingResult()");
		// The rewritten Intent, not the caller's, is what the base method wraps into the returned
		// PendingIntent.
		return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
	}

}
