/*
 * Sits in place of the framework Activity and routes each launch, broadcast, service,
 * pending-result and navigate-up call that hands an Intent to the framework through
 * ReDexContentUtil.modifyIntent first. Activity launches also consult
 * ReDexActivityImpl.checkStartActivity, and a true result means the launch is silently skipped.
 * Static predicates match fixed package and class names on explicit intents; a match shows a
 * "feature not available" toast instead of launching. Lifecycle callbacks and touch events go to a
 * ReDexActivityImpl before the superclass runs. Receiver filters are rebuilt with modified actions
 * and types, and shared-preference names and system-service lookups are redirected too.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

import java.util.Arrays;

/**
 * Both annotations name the framework Activity type descriptor. The static startActivity and
 * startActivityForResult wrappers below take an explicit Activity, so they can apply the same
 * checks for an activity that is not an instance of this class.
 */
@ProxyClass("Landroid/app/Activity;")
@WedgeClass("Landroid/app/Activity;")
public class ReDexActivity extends Activity implements ReDexAppConstants, IReDexActivity {
    
    private static final boolean DEBUG = true;
    /**
     * Despite its name, this helper receives onCreate, onResume, onPause, onDestroy, every
     * dispatched touch event and toast requests from startActivityFromFragment. It is set once in
     * the constructor and never reassigned.
     */
    private ReDexActivityImpl onResumeImpl;
    
    /**
     * Shared by every log call in the class, including the static wrappers and predicates that
     * have no instance.
     */
    public static String LOG_TAG = "ReDexActivity";

    /**
     * The helper is built here rather than in onCreate because onCreate forwards to it before
     * calling super, so it must already exist at that point.
     */
    public ReDexActivity() {
        super();
        onResumeImpl = new ReDexActivityImpl(this);
    }
    /**
     * Returns true only for an explicit intent whose component package and class both equal the
     * fixed pair below. A null intent, or an implicit intent with no component, returns false. For
     * example, a component with the right class under an unprefixed package name does not match,
     * because the package is compared with equals, not startsWith.
     */
    private static boolean blockGoogleDrive(Intent intent){
    	if (intent !=null){
    		ComponentName componentName=intent.getComponent();
    		Log.i(LOG_TAG, " componentName = "+componentName);
    		if (componentName != null) {
    			String packageName = componentName.getPackageName();
    			String className = componentName.getClassName();
    			Log.i(LOG_TAG, " packageName = "+packageName + "; className= "+className);
    			if(packageName != null && className != null &&
    					packageName.equals("sec_container_1.com.samsung.android.snote") &&
    					className.equals("com.samsung.android.snote.control.ui.async.GoogleDriveSyncFragment")){
    				return true;
    			}
    		}
    	}
    	return false;
    }
    /**
     * Same shape as the other block checks: an exact, case-sensitive match on one fixed package
     * and class, and false for null or implicit intents. Only startActivity(Intent) calls it,
     * paired with blockSMemoAccountsSettings.
     */
    private static boolean blockSMemo2AccountsSettings(Intent intent){
        if (intent !=null){
            ComponentName componentName=intent.getComponent();
            Log.i(LOG_TAG, "blockSMemo2AccountsSettings: componentName = "+componentName);
            if (componentName != null) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                Log.i(LOG_TAG, "blockSMemo2AccountsSettings: packageName = "+packageName + "; className= "+className);
                if(packageName != null && className != null &&
                   packageName.equals("sec_container_1.com.sec.android.widgetapp.diotek.smemo") &&
                    className.equals("com.sec.android.widgetapp.q1_penmemo.UiSettingsAccountActivity")){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Matches one fixed settings activity inside the prefixed package. startActivity(Intent) tests
     * this and blockSMemo2AccountsSettings with ||, so either match blocks the launch with a
     * toast.
     */
    private static boolean blockSMemoAccountsSettings(Intent intent){
        if (intent !=null){
            ComponentName componentName=intent.getComponent();
            Log.i(LOG_TAG, "blockSMemoAccountsSettings: componentName = "+componentName);
            if (componentName != null) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                Log.i(LOG_TAG, "blockSMemoAccountsSettings: packageName = "+packageName + "; className= "+className);
                if(packageName != null && className != null &&
                   packageName.equals("sec_container_1.com.samsung.android.snote") &&
                    className.equals("com.samsung.android.snote.control.ui.settings.sync.SettingSyncAccountActivity")){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Unlike the fixed-pair checks, the package and class are looked up independently in two
     * Constants lists. Any listed package paired with any listed class therefore counts as a
     * match, even if that exact pair never appears together in either list.
     */
    private static boolean blockSMemoMaps(Intent intent){
    	if (intent !=null){
    		ComponentName componentName=intent.getComponent();
    		Log.i(LOG_TAG, " componentName = "+componentName);
    		if (componentName != null) {
    			String packageName = componentName.getPackageName();
    			String className = componentName.getClassName();
    			Log.i(LOG_TAG, " packageName = "+packageName + "; className= "+className);
    			// The package is null-checked before the lookup, but the class name goes straight
    			// into contains; whether a null entry can match depends on the list contents.
    			if(packageName != null && Constants.MAP_BLOCK_PKG_LIST.contains(packageName) && Constants.MAP_BLOCK_CLASS_LIST.contains(className)){
    				return true;
    			}
    		}
    	}
    	return false;
    }
    /**
     * Exact-pair match like blockGoogleDrive. Only the four-argument startActivityFromFragment
     * consults it.
     */
    private static boolean blockSMemoYouTube(Intent intent){
    	if (intent !=null){
    		ComponentName componentName=intent.getComponent();
    		Log.i(LOG_TAG, " componentName = "+componentName);
    		if (componentName != null) {
    			String packageName = componentName.getPackageName();
    			String className = componentName.getClassName();
    			Log.i(LOG_TAG, " packageName = "+packageName + "; className= "+className);
    			if(packageName != null && className != null &&
    					packageName.equals("sec_container_1.com.samsung.android.snote") &&
    					className.equals("com.samsung.android.snote.control.ui.object.youtubelist.YoutubeList")){
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Needs four things at once: the component package is "android", the class is the framework
     * account chooser, the "allowableAccountTypes" string-array extra is present, and that array
     * holds the fixed account type. A chooser intent without that extra, or with other account
     * types only, returns false. This check logs nothing, unlike the others.
     */
    private static boolean blockSamsungAccountAddActivity(Intent intent){
        if (intent !=null){
            ComponentName componentName=intent.getComponent();
            if (componentName != null) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                if(packageName != null && className != null &&
                   packageName.equals("android") &&
                   className.equals("android.accounts.ChooseTypeAndAccountActivity") &&
                   intent.getStringArrayExtra("allowableAccountTypes") !=null && Arrays.asList(intent.getStringArrayExtra("allowableAccountTypes")).contains("com.osp.app.signin") )
                    
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Called only from catch blocks. It either returns normally, so the caller goes on to show its
     * toast, or throws a fresh ActivityNotFoundException that leaves the caller's catch block and
     * skips the toast and any later steps.
     */
    private void checkForUnsupportedFileType(Intent intent, Exception exception) {
        Log.i(LOG_TAG, "checkForUnsupportedFileType()");
        // Any exception type other than ActivityNotFoundException, or a null intent, makes the
        // method return without checking anything.
        if (intent != null && exception instanceof ActivityNotFoundException) {
            Uri data = intent.getData();
            String type = intent.getType();
            String action = intent.getAction();
            Log.i(LOG_TAG, "ActivityNotFoundException in checkForUnsupportedFileType()" + ":\n" +
                    "    data=" + data + "\n" +
                    "    type=" + type + "\n" +
                    "    action=" + action);
            // The action is tested with contains, not equals, so a prefixed action still matches.
            // For example, "sec_container_1.android.intent.action.VIEW" contains
            // Intent.ACTION_VIEW. The data must be a file URI starting with exactly three slashes.
            if (data != null && action != null && action.contains(Intent.ACTION_VIEW) && data.toString().startsWith("file:///")) {
                // The stack of the current thread includes every frame that led to the failed
                // launch, so this matches when one of the listed caller methods sits anywhere up
                // the chain, not only as the direct caller.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    // && binds tighter than ||, so each class name is checked together with its
                    // own method name. The three pairs are alternatives.
                    if ("com.android.email.activity.MessageViewFragmentBase".equals(e.getClassName()) && "onViewAttachment".equals(e.getMethodName()) ||
                            "com.sec.android.app.myfiles.FileUtils".equals(e.getClassName()) && "openFile".equals(e.getMethodName()) ||
                            "com.sec.android.app.myfiles.utils.FileUtils".equals(e.getClassName()) && "openFile".equals(e.getMethodName())) {
                        Log.i(LOG_TAG, "checkForUnsupportedFileType(): Unsupported file type found.");
                        throw new ActivityNotFoundException("Unsupported file type from ReDexActivity.checkForUnsupportedFileType()");
                    }
                }
            }
        }
    }
    // Wrapper method
    @ProxyMethod
    public static void startActivity(Activity activity, Intent intent) {
        // When isFeatureAllowed returns false, the intent is dropped with no toast and no
        // exception. Otherwise only the intent returned by modifyIntent is launched, and only if
        // checkStartActivity returns false.
        Log.i(LOG_TAG, "  startActivity(11)");
        // Check if intent is of a kind blocked from ReDex apps.
        if(ReDexContentUtil.isFeatureAllowed(intent))
        {
            Intent reDexModifiedIntent = ReDexContentUtil.modifyIntent(intent);
            if(!ReDexActivityImpl.checkStartActivity(activity, reDexModifiedIntent)){
                activity.startActivity(reDexModifiedIntent);
            }
        }
    }

    // Wrapper method
    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        // This overload goes straight to modifyIntent and checkStartActivity. It does not call
        // isFeatureAllowed, so an intent that the one-argument wrapper would drop can still launch
        // here.
        Log.i(LOG_TAG, "  startActivity(22)");
        Intent reDexModifiedIntent = ReDexContentUtil.modifyIntent(intent);
        if(!ReDexActivityImpl.checkStartActivity(activity, reDexModifiedIntent)){
            activity.startActivity(reDexModifiedIntent, options);
        }
    }

    // Wrapper method
    @ProxyMethod
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        // Being static, it has no own context, so its toasts use the current ReDexApplication. A
        // match from blockSMemoMaps shows the toast and launches nothing.
        Log.i(LOG_TAG, "  startActivityForResult(2)");
        try {
       		if(blockSMemoMaps(intent)){
       			Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
   			Log.i(LOG_TAG, " No Exception, blocking a potential MapActivity for " + intent.getAction());
       		}else{
       			// intent is reassigned, so if the launch below throws, the catch block logs the
       			// action of the modified intent, not the caller's.
       			intent = ReDexContentUtil.modifyIntent(intent);
       			if (!ReDexActivityImpl.checkStartActivity(activity, intent)) {
       				activity.startActivityForResult(intent, requestCode);
       			} else {
       				Log.i(LOG_TAG, "  startActivityForResult(2): checkStartActivity() returns true; ignored for proxy.");
       			}
       		}
        } catch(Exception exception) {
        	 // Any exception from the predicate, modifyIntent or the launch is swallowed here.
        	 // Unlike the instance overrides, checkForUnsupportedFileType is not called, so no
        	 // ActivityNotFoundException is ever rethrown from this wrapper.
        	 Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
        	Log.i(LOG_TAG, " Cannot startActivityForResult(2) for " + intent.getAction());
        }
    }

    // Wrapper method
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        // Same flow as the three-argument wrapper, with options passed through to the launch.
        Log.i(LOG_TAG, "  startActivityForResult(3)");
        try {
        	if(blockSMemoMaps(intent)){
       			Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
   			Log.i(LOG_TAG, " No Exception, blocking a potential MapActivity for " + intent.getAction());
       		}else{
       			intent = ReDexContentUtil.modifyIntent(intent);
	       		if (!ReDexActivityImpl.checkStartActivity(activity, intent)) {
	                activity.startActivityForResult(intent, requestCode, options);
	            } else {
	                Log.i(LOG_TAG, "  startActivityForResult(2): checkStartActivity() returns true; ignored for proxy.");
	            }
       		}
        } catch(Exception exception) {
       	 Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
       	Log.i(LOG_TAG, " Cannot startActivityForResult(3) for " + intent.getAction());
       }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Log.i(LOG_TAG, "  bindService(1)");
        // Only the intent is passed through modifyIntent. The connection, flags and return value
        // pass straight through.
        return super.bindService(ReDexContentUtil.modifyIntent(service), conn, flags);
    }

    @Override
    public boolean bindServiceAsUser(Intent service, ServiceConnection conn, int flags, UserHandle user) {
        Log.i(LOG_TAG, "  bindService(2)");
        // Same as bindService, but for an explicit user handle.
        return super.bindServiceAsUser(ReDexContentUtil.modifyIntent(service), conn, flags, user);
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        Log.i(LOG_TAG, "  createPendingResult()");
        // The data intent is what the framework later returns through onActivityResult, so it goes
        // through modifyIntent as well.
        return super.createPendingResult(requestCode, ReDexContentUtil.modifyIntent(data), flags);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The helper sees each event before the view hierarchy does. Its result is ignored, so the
        // helper cannot consume the event; the return value always comes from super.
        onResumeImpl.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public Intent getIntent() {
        // The incoming intent is returned unchanged. Only its action is logged.
        Intent intent = super.getIntent();
        if (intent != null) {
            Log.i(LOG_TAG, " getIntent -- original intent action " + intent.getAction());
        }
        return intent;
    }

    @Override
    public String getPackageName() {
        // The name comes from the application context, not from super.getPackageName().
        // startActivity(Intent) compares this result with a name carrying the container prefix, so
        // changes to reverseProxyPackageName affect that comparison.
        String packageName = getApplicationContext().getPackageName();
        Log.e(LOG_TAG,"getPackageName() in ReDexActivity "+packageName);
        return ReDexContentUtil.reverseProxyPackageName(packageName);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        Log.i(LOG_TAG, "  getSharedPreferences() Old Shared Pref Name: " + name);
        // Every name gets the prefix exactly once. For example, "settings" becomes
        // "sec_container_1.settings", while "sec_container_1.settings" stays unchanged. A null
        // name throws NullPointerException at startsWith, before super is reached.
        if (!name.startsWith("sec_container_1.")) {
            name = "sec_container_1." + name;
        }
        Log.i(LOG_TAG, "  getSharedPreferences() New Shared Pref Name: " + name);
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public Object getSystemService(String name) {
       // ReDexContext gets the first say for every service name. The framework service is used
       // only when it returns null.
       Object serviceObject = ReDexContext.getSystemService(this, name);
       if (serviceObject == null) {
            serviceObject = super.getSystemService(name);
       }
       return serviceObject;
    }

    @Override
     public Object getSystemServiceOnSuper(String name) {
        // Returns the framework service directly, without going back through the override above,
        // which would consult ReDexContext again.
        return super.getSystemService(name);
  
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

    // Lets callers outside the activity deliver onActivityResult for ReDex apps
    public void nonOverrideOnActivityResult(int requestCode, int resultCode, Intent data) {
    	// onActivityResult is protected, so this public method lets other code trigger it. Any
    	// override in a subclass runs as usual.
    	onActivityResult(requestCode,resultCode,data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper runs before super.onCreate, so it acts before the framework's own creation
        // steps.
        onResumeImpl.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The helper is told first, while the superclass state is still intact.
        onResumeImpl.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Same order as the other lifecycle hooks: helper first, then the framework.
        onResumeImpl.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(LOG_TAG, "onResume before super.onResume");
        // The helper runs before super.onResume.
        onResumeImpl.onResume();
        super.onResume();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Log.i(LOG_TAG, "registerReceiver(1)");
        // All six counts are read once from the caller's filter before the copy loops start.
        int actionCount = 0;
        int typeCount = 0;
        int schemesCount = 0;
        int authoritiesCount = 0;
        int pathsCount = 0;
        int categoryCount = 0;
        // Registers a new filter and leaves the caller's filter untouched. Only actions, data
        // types, schemes, authorities, paths, categories and the priority are copied onto it.
        IntentFilter reDexModifiedfilter = new IntentFilter();
        // Priority is copied first, so it ranks the new filter the same way as the caller's.
        reDexModifiedfilter.setPriority(filter.getPriority());
        actionCount = filter.countActions();
        typeCount = filter.countDataTypes();
        schemesCount = filter.countDataSchemes();
        authoritiesCount = filter.countDataAuthorities();
        pathsCount = filter.countDataPaths();
        categoryCount = filter.countCategories();
        for(int i=0; i<actionCount; i++)
        {
            // Each action is replaced by the result of modifyAction, so the receiver matches the
            // modified action names, not the ones the caller registered.
            reDexModifiedfilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
        }
        for(int i=0; i< typeCount; i++)
        {
            String mimeType = filter.getDataType(i);
            try {
                // Each type goes through filterDataType and then modifyType. If the result is
                // malformed, only that type is logged and dropped; the other types and the
                // registration still go ahead.
                reDexModifiedfilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(mimeType)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(1)", e);
            }
        }

                 for(int i=0; i< schemesCount; i++)
                  {
                         String schemes = filter.getDataScheme(i);
                         Log.e(LOG_TAG," registerReceiver(1) addDataScheme" + schemes);
                         // Schemes are copied unchanged.
                         reDexModifiedfilter.addDataScheme(schemes);
                 }
         for(int i=0; i< authoritiesCount; i++)
         {
             IntentFilter.AuthorityEntry authority = filter.getDataAuthority(i);
             String host = authority.getHost();
             // getPort returns an int, which is boxed here. An authority without a port reports
             // -1, and "-1" parses back to -1 in addDataAuthority. For example, host "h" with no
             // port is re-added as ("h", "-1"), which again means no port.
             Integer port = authority.getPort();
             Log.e(LOG_TAG," registerReceiver(1) addDataAuthority: host: " + host + " port: " + port.toString());
             reDexModifiedfilter.addDataAuthority(host, port.toString());
         }

         for(int i=0; i< pathsCount; i++)
         {
        	 PatternMatcher path = filter.getDataPath(i);
        	 String pathString = path.getPath();
        	 int type = path.getType();
        	 Log.e(LOG_TAG," registerReceiver(1) addDataPath: " + pathString);
        	 // The pattern type is copied along with the path, so literal, prefix and glob paths
        	 // keep their meaning.
        	 reDexModifiedfilter.addDataPath(pathString, type);
         }
         for(int i=0; i<categoryCount; i++)
         {
        	 String category = filter.getCategory(i);
        	 Log.e(LOG_TAG," registerReceiver(1) addCategory: " + category);
        	 // Categories are copied unchanged.
        	 reDexModifiedfilter.addCategory(category);
         }
        // Only the new filter is registered. Later changes the caller makes to its own filter
        // object do not reach this registration.
        return super.registerReceiver(receiver, reDexModifiedfilter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, 
            String broadcastPermission, Handler scheduler) {
        Log.i(LOG_TAG, "  registerReceiver(2)");
        int actionCount = 0;
        int typeCount = 0;
        int schemesCount = 0;
        int authoritiesCount = 0;
        int pathsCount = 0;
        int categoryCount = 0;
        // Builds the filter copy the same way as the two-argument overload, then registers it with
        // the caller's permission and handler.
        IntentFilter reDexModifiedfilter = new IntentFilter();
        reDexModifiedfilter.setPriority(filter.getPriority());
        actionCount = filter.countActions();
        typeCount = filter.countDataTypes();
        schemesCount = filter.countDataSchemes();
        authoritiesCount = filter.countDataAuthorities();
        pathsCount = filter.countDataPaths();
        categoryCount = filter.countCategories();
        for(int i=0; i<actionCount; i++)
        {
            reDexModifiedfilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
        }
        for(int i=0; i< typeCount; i++)
        {
            String mimeType = filter.getDataType(i);
            try {
                // As in the other overload, a malformed modified type is logged and skipped
                // without aborting the registration.
                reDexModifiedfilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(mimeType)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(2)", e);
            }
        }
        
                 for(int i=0; i< schemesCount; i++)
                  {
                         String schemes = filter.getDataScheme(i);
                         Log.e(LOG_TAG," registerReceiver(2) addDataScheme" + schemes);
                         reDexModifiedfilter.addDataScheme(schemes);
                 }
         for(int i=0; i< authoritiesCount; i++)
         {
             IntentFilter.AuthorityEntry authority = filter.getDataAuthority(i);
             String host = authority.getHost();
             Integer port = authority.getPort();
             Log.e(LOG_TAG," registerReceiver(1) addDataAuthority: host: " + host + " port: " + port.toString());
             // The port is converted the same way: no port (-1) round-trips as "-1".
             reDexModifiedfilter.addDataAuthority(host, port.toString());
         }

         for(int i=0; i< pathsCount; i++)
         {
        	 PatternMatcher path = filter.getDataPath(i);
        	 String pathString = path.getPath();
        	 int type = path.getType();
        	 Log.e(LOG_TAG," registerReceiver(1) addDataPath: " + pathString);
        	 reDexModifiedfilter.addDataPath(pathString, type);
         }
         for(int i=0; i<categoryCount; i++)
         {
        	 String category = filter.getCategory(i);
        	 Log.e(LOG_TAG," registerReceiver(1) addCategory: " + category);
        	 reDexModifiedfilter.addCategory(category);
         }


        // The permission and scheduler are passed through untouched.
        return super.registerReceiver(receiver, reDexModifiedfilter, broadcastPermission, scheduler);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        Log.i(LOG_TAG, "  sendBroadcast(1)");
        // The wallpaper check below looks at the action after modifyIntent, so it compares against
        // the prefixed action string.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);
        
        // Map the wallpaper image path to the container's storage path
        if("sec_container_1.com.android.knoxlauncher.intent.action.SET_HOMESCREEN_WALLPAPER".equalsIgnoreCase(modifiedIntent.getAction())){
        		String filePath = modifiedIntent.getStringExtra("path");
        		Log.i(LOG_TAG, "  Intent is setWallpaper , Path = "+ filePath);
        		if (filePath != null) {
        			// String.replace swaps every occurrence. For example,
        			// "/storage/emulated/0/Pictures/a.jpg" becomes
        			// "/mnt_1/sdcard_1/Pictures/a.jpg". A path without that segment is left as is,
        			// and a missing "path" extra skips the rewrite entirely.
        			String newFilePath = filePath.replace("/storage/emulated/0", "/mnt_1/sdcard_1");
        			modifiedIntent.putExtra("path", newFilePath);
        			Log.i(LOG_TAG, "  Intent is setWallpaper , new Path = "+ newFilePath);
        		}

        }
        super.sendBroadcast(modifiedIntent);
    }
    // Overload taking a user id; not part of the public SDK
    public void sendBroadcast(Intent intent, int id) {
        Log.i(LOG_TAG, "  sendBroadcast(2a)");
        // The intent goes through modifyIntent and is handed, with the id, to the static
        // sendBroadcast in the d2_4j_temp_migration Activity class rather than to super.
        com.samsung.redex.proxy.d2_4j_temp_migration.Activity.sendBroadcast(ReDexContentUtil.modifyIntent(intent), id);
        Log.d(LOG_TAG, "MIGRATION2J: Dummy call for  super.sendBroadcast(intent, userId); should be replaced with sendBroadcastAsUser()");
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        Log.i(LOG_TAG, "  sendBroadcast(2b)");
        // Only the intent goes through modifyIntent; the receiver permission is passed through
        // unchanged.
        super.sendBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        Log.i(LOG_TAG, "  sendOrderedBroadcast(2)");
        // Same intent handling as sendBroadcast, but sent as an ordered broadcast.
        super.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission,
            BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
            String initialData, Bundle initialExtras) {
        Log.i(LOG_TAG, "  sendOrderedBroadcast(7)");
        // Only the intent goes through modifyIntent; the result receiver, scheduler and initial
        // values reach super unchanged.
        super.sendOrderedBroadcast(
                ReDexContentUtil.modifyIntent(intent), receiverPermission, resultReceiver,
                scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        Log.i(LOG_TAG, "  sendStickyBroadcast(1)");
        // Sticky broadcasts go through the same modifyIntent step.
        super.sendStickyBroadcast(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent,
            BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
            String initialData, Bundle initialExtras) {
        Log.i(LOG_TAG, "  sendStickyBroadcast(6)");
        // The result receiver, scheduler and initial values reach super unchanged.
        super.sendStickyOrderedBroadcast(
                ReDexContentUtil.modifyIntent(intent), resultReceiver, scheduler,
                initialCode, initialData, initialExtras);
    }

    @Override
    public void startActivities(Intent[] intents) {
        Log.i(LOG_TAG, "  startActivities(1)");
        // The caller's array is changed in place. Each slot holds the modified intent afterwards,
        // and any intent that checkStartActivity blocks is set to null, so the caller sees both
        // effects.
        for (int index = 0; index < intents.length; index++) {
            intents[index] = ReDexContentUtil.modifyIntent(intents[index]);
            if(ReDexActivityImpl.checkStartActivity(this, intents[index])){
                intents[index]=null;
            }
        }
        Intent[] startIntents = ReDexActivityImpl.withoutNullIntents(intents);
        // If every intent was blocked, super is not called at all, and the call has no effect.
        if (startIntents.length > 0) {
            super.startActivities(startIntents);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        Log.i(LOG_TAG, "  startActivities(2)");
        // Same in-place rewrite and null-marking as startActivities(Intent[]), with options passed
        // to super.
        for (int index = 0; index < intents.length; index++) {
            intents[index] = ReDexContentUtil.modifyIntent(intents[index]);
            if(ReDexActivityImpl.checkStartActivity(this, intents[index])){
                intents[index]=null;
            }
        }
        Intent[] startIntents = ReDexActivityImpl.withoutNullIntents(intents);
        if (startIntents.length > 0) {
            super.startActivities(startIntents, options);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Log.i(LOG_TAG, "  startActivity(1)");
        // Check if intent is of a kind blocked from ReDex apps.
        if(ReDexContentUtil.isFeatureAllowed(intent))
        {
        	if (blockSMemoAccountsSettings(intent) || blockSMemo2AccountsSettings(intent)) {
                // This toast uses the application context, and the blocked intent is not launched
                // or modified.
                Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
                Log.i(LOG_TAG, " No Exception, blocking SMemo UiSettingsAccountActivity ");
            } else {
                // Workaround so S Note's insert action opens the SBrowser bookmarks page
		String currentRedexPackageName = this.getPackageName();

		// Both the current package and the action are compared with their container prefix, so
		// this branch only fires for that one prefixed package issuing the prefixed INSERT action.
		if(("sec_container_1.com.samsung.android.snote").equals(currentRedexPackageName)
			&& intent!=null
			&& "sec_container_1.android.intent.action.INSERT".equals(intent.getAction())){
			Log.i(LOG_TAG, " setDataAndType of SBrowser to open SBrowser Bookmark");
			// setDataAndType changes the caller's own intent object before modifyIntent, and it
			// replaces any data and type the caller had set.
			intent.setDataAndType(Uri.parse("content://com.sec.android.app.sbrowser.ChromeBrowserProvider/bookmarks"), "vnd.android.cursor.dir/bookmark");
                }
                Intent reDexModifiedIntent = ReDexContentUtil.modifyIntent(intent);
                if(!ReDexActivityImpl.checkStartActivity(this, reDexModifiedIntent)){
                    super.startActivity(reDexModifiedIntent);
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        Log.i(LOG_TAG, "  startActivity(2)");
        // This overload runs no isFeatureAllowed or block checks; only modifyIntent and
        // checkStartActivity apply.
        Intent reDexModifiedIntent = ReDexContentUtil.modifyIntent(intent);
        if(!ReDexActivityImpl.checkStartActivity(this, reDexModifiedIntent)){
            super.startActivity(reDexModifiedIntent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityForResult(21)");
        try {
       		// The three checks run left to right and stop at the first match; a match only shows
       		// the toast.
       		if(blockSMemoMaps(intent) || blockGoogleDrive(intent) || blockSamsungAccountAddActivity(intent) ){
       			Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
       			Log.i(LOG_TAG, " No Exception, blocking a potential MapActivity for " + intent.getAction());
       		}else{
       			intent = ReDexContentUtil.modifyIntent(intent);
       			// This call passes requestCode to checkStartActivity, unlike the wrappers without
       			// a request code.
       			if (!ReDexActivityImpl.checkStartActivity(this, intent, requestCode)) {
       				super.startActivityForResult(intent, requestCode);
       			} else {
       				Log.i(LOG_TAG, "  startActivityForResult(21): checkStartActivity() returns true.");
       			}
       		}
        } catch(Exception exception) {
        	// If checkForUnsupportedFileType throws, the toast, log and finish below are skipped,
        	// and the caller receives the exception.
        	checkForUnsupportedFileType(intent, exception);
            // runOnUiThread runs the toast at once when already on the UI thread, and otherwise
            // posts it there.
            super.runOnUiThread(new Runnable() {
                @Override
                public void run() {
       	        Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
                }
            });
            Log.i(LOG_TAG, " Cannot startActivityForResult(2) for " + intent.getAction());
            // intent may still be the caller's original if the exception came from a predicate, or
            // the modified one if it came after modifyIntent. The comparison uses the prefixed
            // action, and on a match this activity finishes.
            if ("sec_container_1.intent.seven.action.ADD_ACCOUNT".equals(intent.getAction())) {
                Log.i(LOG_TAG, " startActivityForResult : Add Account Failed, So finish ReDex Settings");
                this.finish();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        Log.i(LOG_TAG, "  startActivityForResult(31)");
        try {
            // Only blockSMemoMaps is checked here, not the drive or account checks of the
            // two-argument overload.
            if(blockSMemoMaps(intent)){
                Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
                Log.i(LOG_TAG, " No Exception, blocking a potential MapActivity for " + intent.getAction());
            }else{
                intent = ReDexContentUtil.modifyIntent(intent);
                if (!ReDexActivityImpl.checkStartActivity(this, intent, requestCode)) {
                    super.startActivityForResult(intent, requestCode, options);
                } else {
                    Log.i(LOG_TAG, "  startActivityForResult(31): checkStartActivity() returns true.");
                }
            }
        } catch(Exception exception) {
            // As in the two-argument overload, an unsupported file type rethrows before the toast.
            // Here the toast is shown directly, not posted through runOnUiThread.
            checkForUnsupportedFileType(intent, exception);
            Toast.makeText(getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, " Cannot startActivityForResult(3) for " + intent.getAction());
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityFromChild(3)");
        Intent reDexModifiedIntent = ReDexContentUtil.modifyIntent(intent);
        // The child, not this activity, is given to checkStartActivity.
        if(!ReDexActivityImpl.checkStartActivity(child, reDexModifiedIntent)){
            super.startActivityFromChild(child, reDexModifiedIntent, requestCode);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
            int requestCode, Bundle options) {
        Log.i(LOG_TAG, "  startActivityFromChild(4)");
        Intent reDexModifiedIntent = ReDexContentUtil.modifyIntent(intent);
        // Same as the three-argument overload, with options passed through to super.
        if(!ReDexActivityImpl.checkStartActivity(child, reDexModifiedIntent)){
            super.startActivityFromChild(child, reDexModifiedIntent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityFromFragment(3)");
        Intent reDexModifiedIntent = ReDexContentUtil.modifyIntent(intent);
        // This overload runs no block predicates and no try/catch, so a launch failure reaches the
        // caller.
        if(!ReDexActivityImpl.checkStartActivity(this, reDexModifiedIntent)){
            super.startActivityFromFragment(fragment, reDexModifiedIntent, requestCode);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent,
            int requestCode, Bundle options) {
        Log.i(LOG_TAG, "  startActivityFromFragment(4)");
        try {
        	// This overload adds blockSMemoYouTube to the maps check. A match shows a toast
        	// through the current ReDexApplication.
        	if(blockSMemoMaps(intent) || blockSMemoYouTube(intent)){
       			Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
   			Log.i(LOG_TAG, " No Exception, blocking a potential MapActivity for " + intent.getAction());
       		}else{
       			intent = ReDexContentUtil.modifyIntent(intent);
	       		if (!ReDexActivityImpl.checkStartActivity(this, intent)) {
	                super.startActivityFromFragment(fragment, intent, requestCode, options);
	            }
       		}
        } catch(Exception exception) {
            checkForUnsupportedFileType(intent, exception);
            // The failure toast goes through the helper rather than Toast directly.
            onResumeImpl.showToast(Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE);
       	Log.i(LOG_TAG, " Cannot startActivityForResult(3) for " + intent.getAction());
       }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        Log.i(LOG_TAG, "  startActivityIfNeeded(2)");
        // No block predicates or checkStartActivity here. The intent goes through modifyIntent,
        // and the framework's result is returned.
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
        // Only the fill-in intent goes through modifyIntent; the IntentSender itself and the flags
        // are passed through untouched.
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, 
                flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, 
            int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSender(6)");
        // Same handling as the five-argument overload, with options passed through.
        super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, 
                flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, 
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSenderForResult(6)");
        // The request code and flags pass through unchanged; only the fill-in intent is modified.
        super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), 
                flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, 
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, 
            Bundle options) throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSenderForResult(7)");
        // Same as the six-argument overload, with options passed through.
        super.startIntentSenderForResult(intent, requestCode, ReDexContentUtil.modifyIntent(fillInIntent), 
                flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");
        // The child activity and flags pass through; only the fill-in intent is modified.
        super.startIntentSenderFromChild(child, intent, requestCode, 
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {
        Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");
        // Same as the seven-argument overload, with options passed through.
        super.startIntentSenderFromChild(child, intent, requestCode, 
                ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        Log.i(LOG_TAG, "  startNextMatchingActivity(1)");
        // The intent goes through modifyIntent before the framework looks for the next matching
        // activity, and its result is returned.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
        // Same as the one-argument overload, with options passed through.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    @Override
    public ComponentName startService(Intent service) {
        Log.i(LOG_TAG, "  startService(1)");
        // The service intent goes through modifyIntent, and the returned component name comes
        // straight from super.
        return super.startService(ReDexContentUtil.modifyIntent(service));
    }

    @Override
    public boolean stopService(Intent name) {
        Log.i(LOG_TAG, "  stopService()");
        // Uses the same modifyIntent step as startService and bindService before asking the
        // framework to stop the service.
        return super.stopService(ReDexContentUtil.modifyIntent(name));
    }
}
