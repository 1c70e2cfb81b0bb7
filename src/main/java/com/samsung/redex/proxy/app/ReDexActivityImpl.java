/*
 * Routes the container-specific package install and uninstall intents to the container service and
 * drives the container side of an activity's lifecycle: it checks the mount status, shows the
 * password popup, manages the inactivity timer and broadcasts pause and resume. The static
 * checkStartActivity path records the request code and calling activity, shows a progress dialog
 * and hands a callback to the service. The callback's updateStatus later dismisses that dialog and
 * delivers a result. This static state, and the cached containerService, are shared by every
 * instance, so only one install or uninstall can be tracked at a time.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.sec.android.touchwiz.appwidget.IWidgetObserver;
import com.sec.enterprise.knox.IEnterpriseContainerCallback;
import com.sec.knox.container.IEnterpriseContainerService;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Handles the container-related Activity work that ReDexActivity delegates to it.
 */

public class ReDexActivityImpl implements ReDexAppConstants {
	public static final boolean DEBUG = true;
	/**
	 * Created anew on each onResume and unregistered in onPause, so registrations stay paired with
	 * the lifecycle.
	 */
	private ReDexActivityBroadcastReceiver receiver;
	private ReDexActivityBroadcastReceiver mKnoxStatusChangeReceiver = null;
	private static final String version = "10.5";
	private static String LOG_TAG;

	private static final String CONTAINER_SERVICE_BIND_INTENT = "com.sec.knox.container.EnterpriseContainerService";

	/**
	 * Cached service shared by all instances; filled lazily by checkMountStatus or onResume, or
	 * replaced through setContainerService.
	 */
	static IEnterpriseContainerService containerService = null;
	
	private static final long CALLBACK_TIMEOUT_IN_MILLIS = 30000;
	// Request code of the security popup, used in checkSecurityPopup()
	private static int PASSWORD_RESULT = new SecureRandom().nextInt(1 << 15);
	static final  String packageSchema = "package:";
	static final  String fileSchema = "file://";
	/**
	 * Shown by the install or uninstall path and dismissed by the install callback's updateStatus,
	 * which is why it is static.
	 */
	static ProgressDialog mInstallingDialog;
	private static final int CALL_FROM_CONTAINERIZED_APP = -1;
	/**
	 * Set only when the caller asked for a result; the callback uses a non-null value as its
	 * signal to deliver one.
	 */
	static ReDexActivity mActivity = null;
	/**
	 * Integer.MAX_VALUE means no result was requested; any other value is passed back through
	 * nonOverrideOnActivityResult.
	 */
	static int mRequestCode  = Integer.MAX_VALUE;
	private Handler handler;
	int containerID = 0;
	boolean containerServiceFound = false;

	// Black dialog
	private Dialog mBlackDialog = null;
	//Handle to the calling activity
	IReDexActivity reDexActivity;

	public ReDexActivityImpl(IReDexActivity activity) {
		this.reDexActivity = activity;
		// Set the Log tag
		LOG_TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length());
		// Get the Container ID
		String pkgName = "_knox_1";
		// Parses only the last character of the literal, so the ID is 1 here; a literal ending in
		// a non-digit would make parseInt throw.
		containerID = Integer.parseInt(pkgName.substring(pkgName.length() - 1,pkgName.length()));
		if(DEBUG) Log.i(LOG_TAG, "containerID: " + containerID);

	}

	/**
	 * The intents that are left once checkStartActivity took some over (set to null), for a batch
	 * start; the platform refuses an array with a null element.
	 */
	public static Intent[] withoutNullIntents(Intent[] intents) {
		// An array such as [a, null, b] becomes [a, b], and an all-null or empty array becomes an
		// empty one; the array itself must not be null, or the loop throws.
		ArrayList<Intent> kept = new ArrayList<Intent>();
		for (Intent intent : intents) {
			if (intent != null) {
				kept.add(intent);
			}
		}
		return kept.toArray(new Intent[kept.size()]);
	}

	public static boolean checkStartActivity(Activity activity, Intent intent){
		// Integer.MAX_VALUE marks a plain start with no result expected.
		return checkStartActivity(activity,intent,Integer.MAX_VALUE);
	}
	
	/**
	 * Handles the intents that install or uninstall packages in the container.
	 * @param activity
	 * @param intent
	 * @param requestCode
	 * @return true if the intent was handled here
	 */
	public static boolean checkStartActivity(Activity activity, Intent intent, int requestCode) {
        // Clears the previous caller and records the request code before the uninstall check,
        // because checkUninstallActivity reads mRequestCode.
        mActivity = null;
        mRequestCode = requestCode;
        
        if(checkUninstallActivity(activity,intent)){
        	return true;
        }

		boolean retVal = false;
		if (intent != null && intent.getAction() != null
				&& intent.getType() != null && intent.getDataString() != null) {
			// Only an install or view action with the container's archive type and a file URI is
			// taken over; anything else returns false so the normal start proceeds.
			if ((intent.getAction().equals(
					"sec_container_1.android.intent.action.INSTALL_PACKAGE") || intent
					.getAction().equals(
							"sec_container_1.android.intent.action.VIEW"))
					&& intent
							.getType()
							.equals(
									"sec_container_1_application/vnd.android.package-archive")
					&& intent.getDataString().startsWith("file://")) {
				boolean result = installPackage(activity, intent
						.getDataString()
						.substring(fileSchema.length()));
                if (DEBUG) Log.i(LOG_TAG, "checkStartActivity()  retVal: " + result);
                if (result) {
					if (DEBUG)
						Log.d(LOG_TAG, "checkStartActivity()");
					// With no activity, the dialog is built on the current application context.
					ContextWrapper dialogContext = activity;
					if (activity == null)
						dialogContext = ReDexApplication
								.getCurrentReDexApplication();
					mInstallingDialog = new ProgressDialog(dialogContext);
					String packageLocation = intent.getDataString();
					if (packageLocation!= null){
						int tokenPosition = packageLocation.lastIndexOf('/');
						// Shows just the file name, for example "a.apk"; the check against 0
						// leaves a string whose only slash is at the start unchanged.
						if (tokenPosition > 0){
							packageLocation = packageLocation.substring(tokenPosition+1);
						}
						mInstallingDialog.setMessage(packageLocation);
					}
					if(DEBUG) Log.e(LOG_TAG, "The requestCode = " + requestCode);
					if(requestCode != Integer.MAX_VALUE){
						if(DEBUG) Log.e(LOG_TAG, "The requestCode not equal Integer.MAX_VALUE; we will call nonOverrideOnActivityResult();");
						mActivity = (ReDexActivity)activity;
					}
					mInstallingDialog.show();
				} else {
					Log.e(LOG_TAG, "ENTERPRISE_CONTAINER_SERVICE installPackage failed");
				}
				// The intent counts as handled even when the install fails, so the caller does not
				// also start it.
				retVal = true;
			}
		}
		return retVal;
	}
	
	/***
	 * Uninstalls the container package named by an uninstall or delete intent.
	 * @param activity
	 * @param intent
	 * @return true if the intent was handled here
	 */
	private static boolean checkUninstallActivity(Activity activity, Intent intent){
		boolean pkgIntent = false;
		if(intent != null && intent.getAction() != null && intent.getDataString() != null){
			Log.i(LOG_TAG, "from uninstall package datastring " + intent.getDataString());
			Log.i(LOG_TAG, "from uninstall package Action " + intent.getAction());
			// An uninstall action is accepted with any data string, while a delete action also
			// needs the "package:" prefix.
			if(intent.getAction().equals("sec_container_1.android.intent.action.UNINSTALL_PACKAGE"))
			        pkgIntent = true;
			if ((intent.getAction().equals(
					"sec_container_1.android.intent.action.DELETE"))
            		&& intent.getDataString().startsWith(packageSchema)) {
					pkgIntent = true;
			}		
		}
		else{
			Log.i(LOG_TAG,"checkUninstallActivity - return false");
			return false;
		}

        if(pkgIntent){
        	// Drops the first eight characters, the length of "package:", so "package:com.example"
        	// gives "com.example".
        	boolean result = uninstallPackage(activity, intent.getDataString().substring(packageSchema.length()));
        	if(result){
        		if(DEBUG)Log.d(LOG_TAG, "checkUninstallActivity");
				ContextWrapper dialogContext = activity;
				if(activity == null)
					dialogContext = ReDexApplication.getCurrentReDexApplication();
				Log.e(LOG_TAG, "The requestCode from uninstall= " + mRequestCode);
				if(mRequestCode != Integer.MAX_VALUE){
					Log.e(LOG_TAG, "The requestCode from uninstall not equal Integer.MAX_VALUE; we will call nonOverrideOnActivityResult();");
					mActivity = (ReDexActivity)activity;
				}
				mInstallingDialog = new ProgressDialog(dialogContext);
				mInstallingDialog.setMessage(intent.getDataString());
				mInstallingDialog.show();
			}
			else{
				Log.e(LOG_TAG, "ENTERPRISE_CONTAINER_SERVICE uninstallPackage failed");
			}
		}
        else{
        	return false;
        }
		// As with installs, true is returned even if the service rejected the request.
		return true;
	}
	
	/**
	 * Asks for the container password unless the container status is 91.
	 */
	synchronized void checkSecurityPopup() {

		Log.d(LOG_TAG,"Inside checkSecurityPopup");

		String pkgName = ((Activity)reDexActivity).getPackageName();

		if(pkgName != null && reDexActivity.getClass() != null){
			String className = reDexActivity.getClass().getName();
			// The calendar alert popup is the one activity exempt from the password prompt.
			if("sec_container_1.com.android.calendar".equals(pkgName) && "com.android.calendar.alerts.PopUpActivity".equals(className)){
				Log.d(LOG_TAG,"Inside checkSecurityPopup - Alarm Activity, So Ignoring Password Popup");
				return;
			}
		}

		// Stays 0 when the service is missing or the remote call fails, and 0 is not 91, so the
		// popup is then shown.
		int status = 0;
		try {
			if (containerService != null){
					status = containerService.getStatus(1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.d(LOG_TAG, "status:" + status);
		if (status != 91) {
			Intent passwordIntent = new Intent(
					"com.sec.knox.containeragent.show_security_popup");

			String packageName = ((Activity)reDexActivity).getPackageName();

			if(packageName != null)
				passwordIntent.putExtra("package_name", packageName);

			// Uses the random request code so the popup's result can be told apart from the
			// activity's own requests.
			passwordIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			((Activity)reDexActivity).startActivityForResult(passwordIntent, PASSWORD_RESULT);
		}
	}


	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Update timer in container
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(DEBUG) Log.i(LOG_TAG, "dispatchTouchEvent");
			try {
				if(containerService != null)
					containerService.onUserInteraction(1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Binder callback passed to installPackages and uninstallPackages; it reads the static dialog,
	 * activity and request code set by the start path.
	 */
	public static class EnterpriseContainerInstallCallbackImpl extends
			IEnterpriseContainerCallback.Stub {
		Object lock = new Object();
		ReDexActivityImpl reDexActivityImpl;

		EnterpriseContainerInstallCallbackImpl() {
		}

		public void updateStatus(int ret, Bundle bundle) throws RemoteException {
			Log.i(LOG_TAG, "updateStatus=" + ret + " Bundle=" + bundle + " mRequestCode=" + mRequestCode);
			if (mInstallingDialog != null)
				mInstallingDialog.dismiss();
			if(mActivity != null){
				if(DEBUG) Log.i(LOG_TAG, "from updateStatus(); mActivity != null; We are calling onActivityResult().");
				// The result code -1 is also the value of Activity.RESULT_OK.
				mActivity.nonOverrideOnActivityResult(mRequestCode, CALL_FROM_CONTAINERIZED_APP, new Intent()); 
			}
			// String.valueOf turns a null bundle into the text "null" instead of throwing.
			final String msg = String.valueOf(bundle);
			// updateStatus can run on a binder thread, so the toast is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ReDexApplication.getCurrentContext(), msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}


	private static boolean installPackage(Context context, String filePath) {
		boolean retVal = false;
		Log.d(LOG_TAG,"ContainerApplicationPolicy.installPackage:" + filePath);
		// Looks the service up from the given context on every call instead of using the cached
		// static field.
		IEnterpriseContainerService containerService = (IEnterpriseContainerService) context
				.getSystemService("container_service");
		if (containerService == null) {
			Log.d(LOG_TAG,"container Service is not yet ready!!!");
			retVal = false;
		} else {
			try {
				retVal = containerService.installPackages(
						1, filePath,
                        new EnterpriseContainerInstallCallbackImpl(), 503,
						1);
			} catch (RemoteException e) {
				Log.d(LOG_TAG,"Failed at ContainerApplicationPolicy API installPackages "+ e);
			}
			Log.d(LOG_TAG,"retVal=" + retVal);
			// A failure toast appears when the service returns false or throws, but not when the
			// service is unavailable.
			if (!retVal)
				Toast.makeText(context, Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
		}
		return retVal;
	}
	
	private static boolean uninstallPackage(Context context, String PackageName) {
		boolean retVal = false;
		Log.d(LOG_TAG,"ContainerApplicationPolicy.uninstallPackage:" + PackageName);
		IEnterpriseContainerService containerService = (IEnterpriseContainerService) context
				.getSystemService("container_service");
		if (containerService == null) {
			Log.d(LOG_TAG,"container Service is not yet ready!!!");
			retVal = false;
		} else {
			try {
				// Unlike installPackages, this call takes only the container number, the package
				// name and the callback.
				retVal = containerService.uninstallPackages(
						1, PackageName,
                        new EnterpriseContainerInstallCallbackImpl());
			} catch (RemoteException e) {
				Log.d(LOG_TAG,"Failed at ContainerApplicationPolicy API installPackages "+ e);
			}
			Log.d(LOG_TAG,"retVal=" + retVal);
			if (!retVal)
				Toast.makeText(context, Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();

		}
		return retVal;
	}
	
 	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}


	public void onCreate(Bundle savedInstanceState) {
		// FLAG_SECURE is set before anything is shown, so the window can't be captured; onResume
		// sets it again.
		if (Constants.KNOX_DISABLE_SCREENCAPTURE)
			((Activity)reDexActivity).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		Constants.init();
		
		if(DEBUG) Log.i(LOG_TAG, "************************");
		if(DEBUG) Log.i(LOG_TAG, "* onCreate() v" + version);
		if(DEBUG) Log.i(LOG_TAG, "************************");
		if(DEBUG) Log.i(LOG_TAG, reDexActivity.getClass().getName());
		if(DEBUG) Log.i(LOG_TAG, " ConstantsCheck: " + Constants.CONTAINER_NOT_ACTIVE_MESSAGE );
		// Handler
		handler = new Handler();
		checkMountStatus(true);
	}	
	
	private void checkMountStatus( boolean pokeUser ){
		boolean status = false;
		// Fetches and caches the service on first use, so a later onPause finds it.
		if(containerService == null)
			containerService = (IEnterpriseContainerService) ((Activity)reDexActivity).getSystemService("container_service");

		if (containerService != null) {
				try {
					status = containerService.getMountStatus(1);
					Log.i(LOG_TAG, "Mount status from ReDexActivity -- checkMountStatus is " + status);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
		// An unmounted file system, a missing service or a failed remote call all lead here: the
		// toast is queued, the popup may be requested, then the activity finishes and the process
		// exits.
		if(status == false){
			if(DEBUG) {Log.i(LOG_TAG, "Container file system not mounted.");}
			android.os.Process.myPid();
			handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	Log.i(LOG_TAG, Constants.CONTAINER_NOT_ACTIVE_MESSAGE);
                        Toast.makeText((Activity)reDexActivity, Constants.CONTAINER_NOT_ACTIVE_MESSAGE, Toast.LENGTH_LONG).show();
	        		}
	        });
			if(pokeUser){
				checkSecurityPopup();
			}
			((Activity)reDexActivity).finish();
			System.exit(0);
		}
		else{
			//...user might not have entered password, recheck
			if(pokeUser){
                checkSecurityPopup();
			}
		}
	}


	public void onDestroy() {
		if (DEBUG) { Log.i(LOG_TAG, "************************"); };
		if (DEBUG) { Log.i(LOG_TAG, "* onDestroy() v" + version); };
		if (DEBUG) { Log.i(LOG_TAG, "************************"); };
	}
	
	public void onPause() {
		if (DEBUG) { Log.i(LOG_TAG, "************************"); };
		if (DEBUG) { Log.i(LOG_TAG, "* onPause() v" + version); };
		if (DEBUG) { Log.i(LOG_TAG, "************************"); };
		if (DEBUG) { Log.i(LOG_TAG, reDexActivity.getClass().getName()); };
		if (DEBUG) { Log.i(LOG_TAG, "************************"); };

		// Widget observers never register the receiver in onResume, so they skip unregistering;
		// the catch covers a receiver that was never registered.
		if (!(reDexActivity instanceof IWidgetObserver)) {
			try {
				((Activity)reDexActivity).unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				if(DEBUG) { Log.i(LOG_TAG, " IllegalArgumentException for broadcast receiver: " + e); };
			}
		}		
		
		try {
				// Explicitly call container service to handle going in background
                Binder token = new Binder();
				// A fresh Binder token is sent with each call to start the timer.
				containerService.startTimer(1, token);
		} catch (RemoteException e) {
				e.printStackTrace();
		}
		
		if(DEBUG) Log.i(LOG_TAG, "Sending broadcast: com.sec.knox.containeragent.app_state.paused");
		Intent newIntent = new Intent();
		newIntent.setAction("com.sec.knox.containeragent.app_state.paused");
		((Activity)reDexActivity).sendBroadcast(newIntent,
				"com.sec.knox.containeragent.USE_KNOX_UI");
	}

	public void onResume() {
		// Before the dialer is resumed, let's make sure we know whether the dialing was initiated from the dialer or from somewhere else
		ComponentName cn = ReDexApplication.getCurrentComponentName();
		// Leaves fromDialer unchanged when the current component is neither of the two classes.
		if ( cn != null )
		{
			if ( cn.getClassName().equals( "com.sec.android.app.contacts.activities.ContactHistoryActivity" ) )
			{
				ReDexContentUtil.fromDialer = false; // we came from the Recent Dialing
			}
			else
			{
				if ( cn.getClassName().equals( "com.android.contacts.activities.DialtactsActivity" ) )
				{
					ReDexContentUtil.fromDialer = true; // we came from the dialer
				}
			}
		}
		
		if (Constants.KNOX_DISABLE_SCREENCAPTURE)
			((Activity)reDexActivity)
					.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_SECURE,
							WindowManager.LayoutParams.FLAG_SECURE);
		// The receiver takes show and close dialog requests and container state changes; onPause
		// removes it.
		receiver = new ReDexActivityBroadcastReceiver(this);
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.samsung.redex.proxy.activity.show_dialog");
		intent.addAction("com.samsung.redex.proxy.activity.close_dialog");
		intent.addAction("com.samsung.enterprise.container_state_changed");

		
        if(containerService == null)
                containerService = (IEnterpriseContainerService) ((Activity)reDexActivity).getSystemService("container_service");

		// Without a service, the activity is finished.
		if (containerService == null) {
			// Close Container App if Container Service is Not Available
			Log.i(LOG_TAG, "onCreate containerService is null.  Closing Activity.");
			((Activity)reDexActivity).finish();
		} else {
			// Marks that the service was found during a resume.
			containerServiceFound = true;
			try {
				// Notify the container
				containerService.containerizedAppStarting(1);
				
				// get the keep-screen-on flag
                boolean flagKeepScreenOn = ((((Activity)reDexActivity).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
				Log.i(LOG_TAG, "** flagKeepScreenOn " + flagKeepScreenOn + " **");
				if ( flagKeepScreenOn )
					Log.i(LOG_TAG, "** Calling stopTimer explicitly **");
				// A screen that stays on stops the container's timer, so the container is not
				// locked while the user watches it.
				if (flagKeepScreenOn) {
					Binder token = new Binder();
					containerService.stopTimer(1, token);
				}
			} catch (RemoteException e) {
				Log.i(LOG_TAG, "Error when calling containerizedAppStarting() on ContainerService");
				e.printStackTrace();
			}
		}

		if (!(reDexActivity instanceof IWidgetObserver)) {
			((Activity)reDexActivity).registerReceiver(receiver, intent);
		} else {
			if(DEBUG) Log.i(LOG_TAG, "* IWidgetObserver!! *");
		}
				
		if (DEBUG) { Log.i(LOG_TAG, "************************"); };
		if (DEBUG) { Log.i(LOG_TAG, "* onResume() v" + version); };
		if (DEBUG) { Log.i(LOG_TAG, "************************"); };
		if (DEBUG) { Log.i(LOG_TAG, reDexActivity.getClass().getName()); };
		if (DEBUG) { Log.i(LOG_TAG, "************************"); };
				
		// Check mount status and notify user if not available
		checkMountStatus(true);

		if(DEBUG) Log.i(LOG_TAG, "Sending broadcast: com.sec.knox.containeragent.app_state.resumed");
		Intent newIntent = new Intent();
		newIntent.setAction("com.sec.knox.containeragent.app_state.resumed");
		((Activity)reDexActivity).sendBroadcast(newIntent,
				"com.sec.knox.containeragent.USE_KNOX_UI");
	}
	
	void setContainerService(IEnterpriseContainerService service) {
		// Replaces the static reference for every instance, not just this one.
		ReDexActivityImpl.containerService = service;
	}
	
	private void showBlackDialog(){
	}
	
	private void dismissBlackDialog(){
	}
	
	int getContainerID(){
		return containerID;
	}
	
	public void showToast( final String msg )
	{
		// Requires onCreate to have run, since the handler is created there.
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				Toast.makeText( ReDexApplication.getCurrentContext(), msg, Toast.LENGTH_LONG ).show();
			}
		});
	}

	
	public void showWarningOutOfContainer(Intent intent) {
		Uri uri = intent.getData();
		String action = intent.getAction();

		if(action == null){
			Log.i(LOG_TAG,"From showWarningOutOfContainer():  action==null");
		}
		else if(uri != null && action.endsWith(Intent.ACTION_SENDTO) && uri.toString().toLowerCase().startsWith("sms")) {
			Log.i(LOG_TAG,"Show warning toast for SMS");
		}
		else if(action.endsWith("android.intent.action.CALL_PRIVILEGED")) {
			Log.i(LOG_TAG,"Show warning toast for CALL");
		}
	}
}
