/*
 * Static methods stand in for android.content.Context calls, as the ProxyClass annotation's type
 * descriptor shows, and each receives the real Context as its first argument. Most of them rewrite
 * the intent, URI, component, action, MIME type or package name through ReDexContentUtil and then
 * forward to the Context method of the same name. A few calls get their own handling.
 * getSystemService hands out wrapper managers or services reached through ReDexApplication or
 * IReDexContext, and the contact managers are built by reflection and cached in static fields.
 * Shared-preference names gain a "sec_container_1." prefix, a master-clear broadcast becomes a
 * container-removal call, and setWallpaper writes a PNG and broadcasts its path.
 */
package com.samsung.redex.proxy.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.DownloadManager;
import com.samsung.redex.proxy.app.IReDexContext;
import com.samsung.redex.proxy.app.NotificationManager;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.samsung.redex.proxy.app.admin.DevicePolicyManager;
import com.sec.android.app.CscFeature;
import com.sec.knox.container.IEnterpriseContainerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@ProxyClass("Landroid/content/Context;")
public class ReDexContext {
    /**
     * Tag for log() and for the direct Log calls in the receiver, contact and broadcast paths.
     */
    static String  LOG_TAG = "ReDexContext";
    /**
     * A compile-time true constant, so every log() call and the debug line in the contact-photo
     * path always write to the log.
     */
    static final boolean DEBUG                               = true;
    private static final String ENTERPRISE_CONTAINER_POLICY_SERVICE = "com.sec.knox.container.EnterpriseContainerService";
    /**
     * Set only by sendBroadcast when it handles a master-clear intent, so it holds the most recent
     * container-service lookup, which may be null.
     */
    static IEnterpriseContainerService mEnterpriseContainerService = null;
    /**
     * Overwritten with the caller's Context on every getSystemService call, before any branch
     * runs, so it always refers to the most recent caller.
     */
    public static Context mcontext = null;
    /**
     * Caches the first non-null account-type manager built by reflection; once set, every later
     * request returns it whichever Context asks.
     */
    private static Object mAccountTypeManager = null;
    /**
     * Caches the contact-photo manager. It is stored before its preload call runs, so it stays
     * cached even if the preload fails.
     */
    private static Object mContactPhotoManager = null;

    /**
     * The intent is rewritten while the connection and flags pass through unchanged, and the
     * platform's boolean result is returned as-is.
     */
    @ProxyMethod
    public static boolean bindService(Context context, Intent intent,
            ServiceConnection conn, int flags) {
        log("bindService()");
        return context.bindService(ReDexContentUtil.modifyIntent(intent),
                conn, flags);
    }
    
    /**
     * The check runs against the rewritten URI, so the result reports permission on that URI
     * rather than on the one the caller passed.
     */
    @ProxyMethod
    public static int checkCallingOrSelfUriPermission (Context context, Uri uri, int modeFlags){
        log("checkCallingOrSelfUriPermission()");
        return context.checkCallingOrSelfUriPermission (ReDexContentUtil.modifyUri(uri), modeFlags);
    }
    
    /**
     * Same as the calling-or-self check, but only the calling process is considered; only the URI
     * is rewritten.
     */
    @ProxyMethod
    public static int checkCallingUriPermission (Context context, Uri uri, int modeFlags){
        log("checkCallingUriPermission()");
        return context.checkCallingUriPermission (ReDexContentUtil.modifyUri(uri), modeFlags);
    }
    
    /**
     * The pid and uid are passed through untouched; only the URI changes before the check.
     */
    @ProxyMethod
    public static int checkUriPermission  (Context context, Uri uri, int pid, int uid, int modeFlags){
        log("checkUriPermission(4)");
        return context.checkUriPermission  (ReDexContentUtil.modifyUri(uri), pid, uid , modeFlags);
    }
    
    /**
     * The read and write permission names are forwarded unchanged alongside the rewritten URI.
     */
    @ProxyMethod
    public static int checkUriPermission  (Context context, Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags){
        log("checkUriPermission(6)");
        return context.checkUriPermission  (ReDexContentUtil.modifyUri(uri), readPermission , writePermission, pid, uid, modeFlags);
    }
    
    /**
     * The package name is rewritten before the lookup. NameNotFoundException is caught, so callers
     * receive null rather than the exception; any other exception still propagates.
     */
    @ProxyMethod
    public static Context createPackageContext (Context context, String packageName, int flags){

        log("ReDexContext createPackageContext packageName " + packageName);
        packageName = ReDexContentUtil.modifyPackage(packageName);
        log("ReDexContext createPackageContext modified packageName " + packageName);
        Context tempContext = null;
        try {
            tempContext = context.createPackageContext(packageName, flags);
        } catch (PackageManager.NameNotFoundException nnfe) {
            log("ReDexContext createPackageContext NameNotFoundException for packageName " + packageName);
        }
        return tempContext;
    }
    
    /**
     * Enforcement applies to the rewritten URI; a failed check throws SecurityException from the
     * platform straight to the caller.
     */
    @ProxyMethod
    public static void enforceCallingOrSelfUriPermission (Context context, Uri uri, int modeFlags, String message){
        log("enforceCallingOrSelfUriPermission(3)");
        context.enforceCallingOrSelfUriPermission (ReDexContentUtil.modifyUri(uri), modeFlags, message);
    }
    
    /**
     * Like the calling-or-self variant but limited to the calling process; the message is
     * forwarded unchanged.
     */
    @ProxyMethod
    public static void enforceCallingUriPermission (Context context, Uri uri, int modeFlags, String message){
        log("enforceCallingUriPermission(3)");
        context.enforceCallingUriPermission (ReDexContentUtil.modifyUri(uri), modeFlags, message);
    }
    
    /**
     * The pid, uid, flags and message are forwarded as given; only the URI is rewritten.
     */
    @ProxyMethod
    public static void enforceUriPermission  (Context context, Uri uri, int pid, int uid, int modeFlags, String message){
        log("enforceUriPermission(5)");
        context.enforceUriPermission  (ReDexContentUtil.modifyUri(uri), pid, uid, modeFlags, message);
    }
    
    /**
     * The permission names are forwarded unchanged; the URI is rewritten before enforcement.
     */
    @ProxyMethod
    public static void enforceUriPermission  (Context context, Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message){
        log("enforceUriPermission(7)");
        context.enforceUriPermission  (ReDexContentUtil.modifyUri(uri), readPermission, writePermission, pid, uid,  modeFlags, message);
    }
 
    
    /**
     * No rewriting happens here; the Context's own package name is returned. getPackageName is
     * called once for the log and again for the result.
     */
    @ProxyMethod
    public static String  getPackageName(Context context) {
       log("getPackageName() in ReDexContext.java " + context.getPackageName());
       return (context.getPackageName());
    }

    /**
     * For a name such as "settings", the unprefixed file is opened first and kept only if it holds
     * a key literally named "settings"; otherwise "sec_container_1.settings" is opened. A name
     * that already carries the prefix skips straight to the final lookup, and a null name throws
     * NullPointerException at startsWith.
     */
    @ProxyMethod  
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        // add the "sec_container_1." prefix to the SharedPreference file name if not already added
        log("Old SharedPreference File name:  " + name);
        SharedPreferences prefs;
        if(!name.startsWith("sec_container_1.")) {
               prefs = context.getSharedPreferences(name, mode);
           // The test is for a key equal to the file's own name, not for whether the file exists
           // or has any content.
           if (null != prefs && prefs.contains(name)) {
              return prefs;
           }
            name = "sec_container_1." + name;
            log("New SharedPreference File name:  " + name);
           }
       // Reached both by names that already carried the prefix and by names that were just
       // prefixed.
       prefs = context.getSharedPreferences(name, mode);
       return prefs;
    }

    /**
     * Checks run in a fixed order and the first match returns. The download and notification
     * services get a new wrapper on each call, keyguard always goes through the current
     * ReDexApplication, and device policy gets a new wrapper with a null second argument. Audio is
     * special only for a ReDexApplication context; otherwise it falls through to the general path.
     * A null name throws NullPointerException at the first equals.
     */
    @ProxyMethod
    public static Object getSystemService(Context context, String name) {
        mcontext = context;
        ContentResolver cr = context.getContentResolver();
        String pName = context.getPackageName();
        Object service = null;
        if (name.equals(Context.DOWNLOAD_SERVICE)) {
            return new DownloadManager(cr, pName);
        }
        if (name.equals(Context.KEYGUARD_SERVICE)) {
            // Uses the current application rather than the passed context; the cast throws
            // ClassCastException if getCurrentReDexApplication returns another type.
            return (((ReDexApplication) ReDexApplication.getCurrentReDexApplication()).getSystemServiceOnSuper(Context.KEYGUARD_SERVICE));
        }
        if(name.equals(Context.DEVICE_POLICY_SERVICE)){
        	return new DevicePolicyManager(context,null);	    		
        }
        if (name.equals(Context.AUDIO_SERVICE)) {
            // Any other context type continues down to the IReDexContext or plain getSystemService
            // branches.
            if (context instanceof ReDexApplication) {
                   return (((ReDexApplication) context).getSystemServiceOnSuper(Context.AUDIO_SERVICE));
            }
        }
        if (name.equals(Context.NOTIFICATION_SERVICE)) {
            return new NotificationManager(context);
        }
        // The binder is looked up directly from ServiceManager. If that yields null, the name
        // continues to the general path below instead of returning null here.
        if(name.equals("container_service")) {
            IEnterpriseContainerService container_service
            = IEnterpriseContainerService.Stub.asInterface(
                            ServiceManager.getService("container_service"));
            if(container_service != null){
            	log("Returning EnterpriseContainerService");
            	return container_service;	
            } 
        }
 
        // Both contact names are served by reflection and caching instead of the platform lookup.
        if ((name.equals("contactAccountTypes"))||(name.equals("contactPhotos"))){
            service = getSystemServiceForContacts((Context) context, name);
            
        }else{
            // A ReDexApplication is tested before IReDexContext, so a context that is both always
            // takes the first branch.
            if (context instanceof ReDexApplication) {
                service = ((ReDexApplication) context).getSystemServiceOnSuper(name);
                return service;
            }
            
            if(context instanceof IReDexContext){
                service = ((IReDexContext)context).getSystemServiceOnSuper(name);
                return service;
            }
            // Reached only for contexts that are neither ReDexApplication nor IReDexContext.
            service = context.getSystemService(name);
        }
        return service;

    }
    /**
     * Builds or returns the cached account-type or contact-photo manager. The class is loaded from
     * one of two contact packages, chosen by a CscFeature value, through the caller's class
     * loader. Its static factory is then invoked with the Context. Caught reflection failures
     * print a stack trace and yield null, and any name other than the two returns null.
     */
    public static Object getSystemServiceForContacts(Context context, String name){
        Object service = null;
        try{
            
            if (name.equals("contactAccountTypes")) {
                log("mAccountTypeManager=" + mAccountTypeManager);
                // The cache is not keyed on Context, so the first caller's context fixes the
                // manager that all later callers share.
                if(mAccountTypeManager != null) return mAccountTypeManager;
                
                Class<?> jAccountTypeManager;
                // equals is called on the returned value, so a null here throws
                // NullPointerException, which none of the catch blocks below handles.
                String newPackage = CscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs");
                if(newPackage.equals("com.android.jcontacts")){
                    jAccountTypeManager = (Class<?>) context.getClassLoader().loadClass("com.android.jcontacts.model.AccountTypeManager");
                }else{
                    jAccountTypeManager = (Class<?>) context.getClassLoader().loadClass("com.android.contacts.model.AccountTypeManager");
                }
                Class[] paramAccountTypeManager = new Class[1];
                paramAccountTypeManager[0] = Context.class;
                // getDeclaredMethod finds only methods declared on that class itself, and invoking
                // with a null receiver requires the factory to be static.
                Method method = jAccountTypeManager.getDeclaredMethod("createAccountTypeManager",paramAccountTypeManager);
                service = method.invoke(null, context);
                mAccountTypeManager = service;
                return service;
            }else if(name.equals("contactPhotos")){
                Class<?> jContactPhotoManager;
                log("mContactPhotoManager=" + mContactPhotoManager);
                // Returns early, so the preload below runs only on the call that first creates the
                // manager.
                if(mContactPhotoManager != null) return mContactPhotoManager;
                
                String newPackage = CscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs");
                if(newPackage.equals("com.android.jcontacts")){
                    jContactPhotoManager = (Class<?>) context.getClassLoader().loadClass("com.android.jcontacts.ContactPhotoManager");
                }else{
                    jContactPhotoManager = (Class<?>) context.getClassLoader().loadClass("com.android.contacts.ContactPhotoManager");
                }
                Class[] paramContactPhotoManager = new Class[1];
                paramContactPhotoManager[0] = Context.class;
                
                // Same lookup rule as the account-type factory: a static method declared on the
                // loaded class that takes a single Context.
                Method method0 = jContactPhotoManager.getDeclaredMethod("createContactPhotoManager",paramContactPhotoManager);
                service = method0.invoke(null, context);

                mContactPhotoManager = service;
                if (DEBUG) Log.i(LOG_TAG, "mContactPhotoManager null? " + (mContactPhotoManager == null));
                Class[] paramsPreloadPhotosInBackground = new Class[0];
                // A factory that returned null leaves the cache null, so the next request tries
                // the whole reflection path again.
                if(mContactPhotoManager == null) return null;
                // The preload method must be declared on the manager's own runtime class; if it is
                // only inherited, NoSuchMethodException is caught and null is returned even though
                // the manager is already cached.
                Method method1 = mContactPhotoManager.getClass().getDeclaredMethod("preloadPhotosInBackground",paramsPreloadPhotosInBackground);
                method1.invoke(mContactPhotoManager, new Object[0]);
                return mContactPhotoManager;
            }
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(IllegalAccessException e){
            e.printStackTrace();
        }catch(InvocationTargetException e){
            e.printStackTrace();
        }catch(NoSuchMethodException e){
            e.printStackTrace();
        }
        // Reached after any caught failure and for names other than the two contact services.
        return null;

    }

    
    /**
     * The target package is passed unchanged; only the URI is rewritten before the grant.
     */
    @ProxyMethod
    public static void grantUriPermission (Context context, String toPackage, Uri uri, int modeFlags){
        log("grantUriPermission()");
        context.grantUriPermission (toPackage, ReDexContentUtil.modifyUri(uri), modeFlags);
    }
        
    /**
     * All output goes through the DEBUG gate, which is always true.
     */
    private static void log(String msg) {
        if (DEBUG) Log.i(LOG_TAG, msg);
    }
    
    /**
     * Registers a new filter instead of the caller's, leaving the caller's filter untouched.
     * Actions and data types are rewritten through ReDexContentUtil, while schemes, authorities,
     * paths and categories are copied verbatim. A type that fails as a MIME type is logged and
     * dropped while the remaining types are still added.
     */
    @ProxyMethod
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,IntentFilter filter) {
        
        Log.i(LOG_TAG, "registerReceiver(1)");
    
        int countActions =  filter.countActions();
        int countDataType = filter.countDataTypes();
        int countDataScheme = filter.countDataSchemes();
        int countDataAuthorities = filter.countDataAuthorities();
        int countDataPaths = filter.countDataPaths();
        int countCategory = filter.countCategories();
   
        IntentFilter newFilter = new IntentFilter();
        newFilter.setPriority(filter.getPriority());
        for (int i = 0; i < countActions; i++) {
             newFilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
        }
        for (int i = 0; i < countDataType; i++) {
             String tempFilter = filter.getDataType(i);
             try {
                     newFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(tempFilter)));
            } catch (IntentFilter.MalformedMimeTypeException ex) {
                 Log.e(LOG_TAG, "registerReceiver(1)", ex);
            }
    
        }
        for (int i = 0; i < countDataScheme; i++) {
             String tempFilter = filter.getDataScheme(i);
             Log.i(LOG_TAG, " registerReceiver(1) addDataScheme" + tempFilter);
             newFilter.addDataScheme(tempFilter);
        }
        // Each authority's int port is boxed and passed back as text. A missing port, stored as
        // -1, becomes "-1" and is parsed back to -1.
        for (int i = 0; i < countDataAuthorities; i++) {
             IntentFilter.AuthorityEntry ae = filter.getDataAuthority(i);
             String host = ae.getHost();
             Integer port = ae.getPort();
            Log.i(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: " + port.toString());
            newFilter.addDataAuthority(host, port.toString());
        }
        // The PatternMatcher type is carried over with each path, so literal, prefix and glob
        // paths keep their matching mode.
        for (int i = 0; i < countDataPaths; i++) {
             PatternMatcher pm = filter.getDataPath(i);
             String pattern = pm.getPath();
            int type = pm.getType();
            Log.i(LOG_TAG, " registerReceiver(1) addDataPath: " + pattern);
            newFilter.addDataPath(pattern, type);
        }
        for (int i = 0; i < countCategory; i++) {
             String tempFilter = filter.getCategory(i);
            Log.i(LOG_TAG, " registerReceiver(1) addCategory: " + tempFilter);
            newFilter.addCategory(tempFilter);
        }
    
         // The receiver is registered only with the rebuilt filter, and the returned sticky
         // intent, or null, comes from the platform.
         Intent tempIntent = context.registerReceiver(receiver, newFilter);
    
         return tempIntent;
    
    }
    
    /**
     * Rebuilds the filter the same way as the two-argument overload, then also forwards the
     * broadcast permission and handler. Its per-item log lines reuse the "(1)" label.
     */
    @ProxyMethod
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
    
        Log.i(LOG_TAG, "registerReceiver(2)");
    
        int countActions = filter.countActions();
        int countDataType = filter.countDataTypes();
        int countDataScheme = filter.countDataSchemes();
        int countDataAuthorities = filter.countDataAuthorities();
        int countDataPaths = filter.countDataPaths();
        int countCategory = filter.countCategories();
       
        IntentFilter newFilter = new IntentFilter();
        newFilter.setPriority(filter.getPriority());
        for (int i = 0; i < countActions; i++) {
                 newFilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
        }
    
        for (int i = 0; i < countDataType; i++) {
                 String tempFilter = filter.getDataType(i);
                 try {
                         newFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(tempFilter)));
                } catch (IntentFilter.MalformedMimeTypeException ex) {
                        Log.e(LOG_TAG, "registerReceiver(2)", ex);
                 }
        }
        for (int i = 0; i < countDataScheme; i++) {
                 String tempFilter = filter.getDataScheme(i);
                 Log.i(LOG_TAG, " registerReceiver(1) addDataScheme" + tempFilter);
                 newFilter.addDataScheme(tempFilter);
        }
        for (int i = 0; i < countDataAuthorities; i++) {
                 IntentFilter.AuthorityEntry ae = filter.getDataAuthority(i);
                 String host = ae.getHost();
                 Integer port = ae.getPort();
                Log.i(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: " + port.toString());
                newFilter.addDataAuthority(host, port.toString());
        }
        for (int i = 0; i < countDataPaths; i++) {
                 PatternMatcher pm = filter.getDataPath(i);
                 String pattern = pm.getPath();
                int type = pm.getType();
                Log.i(LOG_TAG, " registerReceiver(1) addDataPath: " + pattern);
                newFilter.addDataPath(pattern, type);
        }
        for (int i = 0; i < countCategory; i++) {
                 String tempFilter = filter.getCategory(i);
                Log.i(LOG_TAG, " registerReceiver(1) addCategory: " + tempFilter);
                newFilter.addCategory(tempFilter);
        }
   
         // The permission and scheduler reach the platform unchanged; only the filter is replaced.
         Intent tempIntent = context.registerReceiver(receiver, newFilter, broadcastPermission, scheduler);
    
         return tempIntent;
    }
        
    /**
     * The intent is rewritten before removal, so it matches a sticky broadcast that was also sent
     * through the rewrite.
     */
    @ProxyMethod
    public static void removeStickyBroadcast (Context context, Intent intent){
        log("removeStickyBroadcast()");
        context.removeStickyBroadcast(ReDexContentUtil.modifyIntent(intent));
    }
        
    /**
     * Revokes on the rewritten URI, as grantUriPermission grants on it.
     */
    @ProxyMethod
        public static void revokeUriPermission (Context context, Uri uri, int modeFlags){
        log("revokeUriPermission()");
        context.revokeUriPermission (ReDexContentUtil.modifyUri(uri), modeFlags);
    }
        
    /**
     * Takes one of three paths. The listed widget update from that package on a matching product
     * is dropped, a master-clear action removes container 1 instead of broadcasting, and every
     * other intent is rewritten and sent. Every exception is caught and logged, so callers never
     * see a failure.
     */
    @ProxyMethod
    public static void sendBroadcast(Context context, Intent intent) {
        try{
            log("sendBroadcast(1) context=" + context);
            // All three conditions must hold, and they are evaluated left to right; the package
            // name is compared before the action is read.
            if( (context.getPackageName().equals("sec_container_1.com.sec.android.provider.snote")) &&
                "android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction()) && Build.PRODUCT.contains("t0") ) {
                // snote provider widget updates are dropped on t0 devices
                log("Blocking repeated broadcast of APP_WIDGETUPDATE from snoteprovider for t0 device");
            } else {
                log("intent=" + intent);
                log("intent.getDataStr=" + intent.getDataString());
                // A master-clear intent never reaches context.sendBroadcast. The removal's outcome
                // is only logged on RemoteException and is otherwise ignored.
                if(Intent.ACTION_MASTER_CLEAR.equals(intent.getAction())) {
                    // Going through getSystemService also updates mcontext. If the container
                    // lookup falls through to the general path and returns a non-null object of
                    // another type, the cast throws and the outer catch logs it.
                    mEnterpriseContainerService = (IEnterpriseContainerService)getSystemService(context,"container_service");
                    log("mEnterpriseContainerService=" + mEnterpriseContainerService);
                    if(mEnterpriseContainerService != null){
                        try {
                            // The arguments 1 and null are fixed, so the same container id is
                            // always targeted.
                            mEnterpriseContainerService.removeContainer(1, null);
                        } catch (RemoteException e1) {
                            log("mEnterpriseContainerService connection error");
                            e1.printStackTrace();
                        }
                    } else {
                        log("Error with MASTER_CLEAR, Container Service is null.");
                    }
                } else {
                    context.sendBroadcast(ReDexContentUtil.modifyIntent(intent));
                }
            }
        }catch(Exception e){
            log("sendBroadcast error");e.printStackTrace();
        }

    }
        
    /**
     * Only the intent is rewritten; the receiver permission is forwarded unchanged, and exceptions
     * propagate, unlike the one-argument overload.
     */
    @ProxyMethod
    public static void sendBroadcast(Context context, Intent intent, String receiverPermission) {
        log("sendBroadcast(2)");
        context.sendBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
    }
    
    /**
     * An ordered broadcast without a result receiver; only the intent is rewritten.
     */
    @ProxyMethod
    public static void sendOrderedBroadcast(Context context, Intent intent, String receiverPermission) {
        log("sendOrderedBroadcast(2)");
        context.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
    }
        
    /**
     * The result receiver, handler and initial code, data and extras are forwarded unchanged.
     */
    @ProxyMethod
    public static void sendOrderedBroadcast(Context context, Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler,             int initialCode, String initialData, Bundle initialExtras){
        log("sendOrderedBroadcast(7)");
        context.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }
        
    /**
     * Sticky broadcasts are rewritten the same way as removeStickyBroadcast's intent.
     */
    @ProxyMethod
    public static void sendStickyBroadcast (Context context, Intent intent){
        log("sendStickyBroadcast()");
        context.sendStickyBroadcast (ReDexContentUtil.modifyIntent(intent));
    }

    /**
     * Only the intent is rewritten; the result callbacks and initial values pass through.
     */
    @ProxyMethod
    public static void sendStickyOrderedBroadcast  (Context context, Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras){
        log("sendStickyOrderedBroadcast()");
        context.sendStickyOrderedBroadcast (ReDexContentUtil.modifyIntent(intent), resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    /**
     * Compresses the bitmap as PNG, where the quality 100 has no effect, into
     * ContainerWallpaper.PNG at the external storage root, replacing any earlier file. It then
     * broadcasts a launcher action with the file path. For example,
     * "/storage/emulated/0/ContainerWallpaper.PNG" is sent as
     * "/mnt_1/sdcard_1/ContainerWallpaper.PNG", while paths under any other root are sent
     * unchanged.
     */
    @ProxyMethod
    public static void setWallpaper(Context context , Bitmap bitmap) {
        
        log("set wallpaper to knox launcher " );
        Intent intent = new Intent();
        intent.setAction("sec_container_1.com.android.knoxlauncher.intent.action.SET_HOMESCREEN_WALLPAPER");
        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOutputStream = null;
        File file = new File(path, "ContainerWallpaper.PNG"); 
        String filePath = (file.getAbsolutePath());

        try {
             fOutputStream = new FileOutputStream(file);
             bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
             fOutputStream.close();
          } catch (Exception e) {
              log("wallpaper file write error " + e);
              return;
          } finally {
              if (fOutputStream != null) {
                  try {
                      fOutputStream.close();
                  } catch (Exception e) {}
              }
          }
        // A write failure ends the call above, so no broadcast is sent for a file that was not
        // written.
        intent.putExtra("path",filePath.replace("/storage/emulated/0","/mnt_1/sdcard_1"));
        // Sent straight through the Context, so this intent skips the ReDexContentUtil rewrite.
        context.sendBroadcast(intent);
        log("wallpaper sent to knox launcher " );

    }
    
    /**
     * Rewrites the caller's array in place, so the caller sees the rewritten intents afterwards; a
     * null array throws at intent.length.
     */
    @ProxyMethod
    public static void startActivities(Context context, Intent[] intent){
        log("startActivities(1)");
        for (int i = 0; i < intent.length; i++) {
                intent[i] = ReDexContentUtil.modifyIntent(intent[i]);
        }
        context.startActivities(intent);
    }
        
    /**
     * Same in-place rewrite as the single-argument overload, and the options bundle is forwarded
     * unchanged.
     */
    @ProxyMethod
    public static void startActivities(Context context, Intent[] intent, Bundle cTx){
        log("startActivities(2)");
        for (int i = 0; i < intent.length; i++) {
                intent[i] = ReDexContentUtil.modifyIntent(intent[i]);
        }
        context.startActivities(intent, cTx);
    }
        
    /**
     * Only the intent is rewritten before the activity starts.
     */
    @ProxyMethod
    public static void startActivity(Context context, Intent intent) {
        log("startActivity(1)");
        context.startActivity(ReDexContentUtil.modifyIntent(intent));
    }
        
    /**
     * The options bundle is passed through; only the intent changes.
     */
    @ProxyMethod
    public static void startActivity(Context context, Intent intent, Bundle cTx) {
        log("startActivity(2)");
        context.startActivity(ReDexContentUtil.modifyIntent(intent), cTx);
    }
        
    /**
     * The instrumentation component is rewritten while the profile file and arguments are
     * forwarded unchanged.
     */
    @ProxyMethod
    public static boolean startInstrumentation (Context context, ComponentName className, String profileFile, Bundle arguments){
        log("startInstrumentation()");
        return context.startInstrumentation (ReDexContentUtil.modifyComponent(className), profileFile, arguments);
    }
        
    /**
     * The IntentSender itself is not altered; only the fill-in intent is rewritten, and
     * SendIntentException propagates to the caller.
     */
    @ProxyMethod
    public static void startIntentSender  (Context context, IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        log("startIntentSender(5)");
        context.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }
    
    /**
     * Same as the five-argument variant, with the options bundle forwarded.
     */
    @ProxyMethod
    public static void startIntentSender  (Context context, IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        log("startIntentSender(6)");
        context.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }
        
    /**
     * The returned ComponentName comes from the platform for the rewritten intent.
     */
    @ProxyMethod
    public static ComponentName startService(Context context, Intent service) {
        log("startService()");
        return context.startService(ReDexContentUtil.modifyIntent(service));
    }
        
    /**
     * The intent is rewritten before the stop request, and the platform's boolean result is
     * returned.
     */
    @ProxyMethod
    public static boolean stopService(Context context, Intent service) {
        log("stopService()");
        return context.stopService(ReDexContentUtil.modifyIntent(service));
    }
        
    /**
     * Nothing is rewritten because unbinding is identified by the connection object alone; the
     * call is forwarded as given.
     */
    @ProxyMethod
    public static void unbindService(Context context, ServiceConnection conn) {
        log("unbindService() not implemented");
        context.unbindService(conn);
    }
        
    /**
     * Forwarded unchanged, because registration is tracked per receiver, which also removes the
     * rebuilt filter that registerReceiver used.
     */
    @ProxyMethod
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        log("unregisterReceiver() not implemented");
        context.unregisterReceiver(receiver);
    }
}
