/*
 * Routes a Service's context calls through rewriting helpers before they reach the Android
 * framework. On create or bind it looks up "container_service" and asks it for mount status 1. A
 * false answer or a failed call ends the process, and only after that check do subclasses get
 * redexonCreate or redexonBind. Outgoing broadcast, activity and service intents pass through
 * ReDexContentUtil.modifyIntent. Receiver filters are rebuilt with modified actions and types, and
 * system service lookups ask ReDexContext first, falling back to the framework on null. The static
 * containerService is shared by every instance and reassigned on each create or bind.
 */
package com.samsung.redex.proxy.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PatternMatcher;
import android.os.RemoteException;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;
import com.sec.knox.container.IEnterpriseContainerService;

@ProxyClass("Landroid/app/Service;")
@WedgeClass("Landroid/app/Service;")
public abstract class ReDexService extends Service implements IReDexService {

    private static final String LOG_TAG = "ReDexService";    
    /**
     * Gates only the getSystemService logging; the other methods here log unconditionally.
     */
    private static final boolean DEBUG = true;
    
    
    /**
     * Static, so one value serves all ReDexService instances; each onCreate or onBind overwrites
     * it, and a later null lookup clears it for every instance.
     */
    static IEnterpriseContainerService containerService = null;
    /**
     * Becomes true only once the lookup returned non-null and System.exit was not reached; nothing
     * in this class reads it back.
     */
    boolean containerServiceFound=false;    

    public void dummySuperCall(){
        // Only logs; it has no other effect.
        Log.i(LOG_TAG,"  Call to super dummied..");
    }
    
    public ReDexService(){
        super();
    }
        
    /**
     * Takes the Service as an explicit argument. A non-null ReDexContext answer wins; on null,
     * o.getSystemService is called, which for a ReDexService subclass runs the override below and
     * asks ReDexContext a second time.
     */
    @ProxyMethod
    public static Object getSystemService( Service o, String service) {

        if (DEBUG) Log.i(LOG_TAG, "static getSystemService called from Service. service called is " + service);

        Object ret = null;
        // The assignment inside the condition both stores the ReDexContext result and tests it, so
        // a non-null value is returned without touching the framework.
        if ( (ret = ReDexContext.getSystemService(o, service)) == null){
            ret =o.getSystemService(service);
        }
        return ret;
    }

    
    /**
     * Because onCreate and onBind call getSystemService on this, their "container_service" lookup
     * also goes through ReDexContext before the framework.
     */
    @Override
    public Object getSystemService(final String service) {
        
        if (DEBUG) Log.i(LOG_TAG, "wedge getSystemService called from Service. service called is " + service);
        
        
        Object ret = null;
        if ( (ret = ReDexContext.getSystemService(this, service)) == null){
            ret =super.getSystemService(service);
        }
        return ret;
        
    }
    /**
     * Gives the framework's answer directly, skipping the ReDexContext step of the override above.
     */
    public Object getSystemServiceOnSuper(String service){    
        return super.getSystemService(service);
    }
    
    /**
     * Repeats the onCreate container check on every bind. Like onCreate, it reaches redexonBind
     * only when the check passes; a null lookup requests stopSelf and returns null. super.onBind
     * is never called.
     */
    @SuppressWarnings("static-access")
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(LOG_TAG, "  oncreate()");
        // The cast throws ClassCastException if a non-null result of another type comes back; only
        // null takes the stopSelf branch.
        containerService = (IEnterpriseContainerService)getSystemService("container_service");
        if (containerService == null) {
            Log.i(LOG_TAG, "onCreate containerService is null.  Closing service.");
            stopSelf();
            return null;
        } 
        else {

            // Defaults to false, so a RemoteException from getMountStatus leads to the exit branch
            // exactly as a false reply would.
            boolean mount_status = false;

            try {
                mount_status = containerService.getMountStatus(1);
                Log.i(LOG_TAG, "Mount status from ReDexService -- onCreate is "+mount_status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (!mount_status) {
                Log.i(LOG_TAG, "onCreate container file system not mounted.  Closing service.");
                // System.exit ends the whole process, not just this service, so redexonBind is
                // never reached on this path.
                System.exit(0);
            }
            this.containerServiceFound = true;
        }
        return redexonBind(intent);        
       
    }

    @Override
    public void onCreate() {
        Log.i(LOG_TAG, "  oncreate()");
        containerService = (IEnterpriseContainerService)getSystemService("container_service");
        if (containerService == null) {
            Log.i(LOG_TAG, "onCreate containerService is null.  Closing service.");
            stopSelf();
        } 
        else {

            boolean mount_status = false;

            try {
                mount_status = containerService.getMountStatus(1);
                Log.i(LOG_TAG, "Mount status from ReDexService -- onCreate is "+mount_status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (!mount_status) {
                Log.i(LOG_TAG, "onCreate container file system not mounted.  Closing service.");
                System.exit(0);
            }
            this.containerServiceFound = true;
            super.onCreate();
          redexonCreate();
        }        
    }

    /**
     * Subclass hooks that stand in for onBind and onCreate; redexonCreate runs only after the
     * container lookup and mount check pass.
     */
    public abstract IBinder redexonBind(Intent intent);
    public abstract void redexonCreate();
    
       
    @Override
    public Intent registerReceiver(BroadcastReceiver r, IntentFilter filter) {

        Log.i(LOG_TAG, "  registerReceiver(1)");

        // iterate through and modify this:
        int n = filter.countActions();
        int dataTypes = filter.countDataTypes();
        int dataSchemes = filter.countDataSchemes();
        int dataAuthorities = filter.countDataAuthorities();
        int dataPaths = filter.countDataPaths();
        int categories = filter.countCategories();

        IntentFilter newFilter = new IntentFilter();
        String s;
               

        for ( int i =0; i < n; i++) {
            s = filter.getAction(i);
            newFilter.addAction(ReDexContentUtil.modifyAction(s));
        }

        for ( int i =0; i < dataTypes; i++) {
            s = filter.getDataType(i);
            try {
                // If the helper returns a string that is not a valid MIME type, the exception is
                // logged and that type is dropped, so the new filter can hold fewer types than the
                // original.
                newFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(s)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG,"   registerReceiver(1)" ,e);   
                }
        }
        
        for ( int i =0; i < dataSchemes; i++) {
            s = filter.getDataScheme(i);
            Log.e(LOG_TAG," registerReceiver(1) addDataScheme" + s);
            newFilter.addDataScheme(s);
        }

        for ( int i =0; i < dataAuthorities; i++) {

            IntentFilter.AuthorityEntry ae = filter.getDataAuthority(i);
            String host = ae.getHost();
            Integer port = ae.getPort();
            Log.e(LOG_TAG," registerReceiver(1) addDataAuthority: host: "+ host + " port: " + port.toString());
            // addDataAuthority takes the port as a string, so the int is boxed and turned back
            // with toString; a port of 8080 round-trips as "8080".
            newFilter.addDataAuthority(host, port.toString());
        }
        
        for ( int i =0; i < dataPaths; i++) {
            PatternMatcher pm = filter.getDataPath(i);
            s = pm.getPath();
            // The PatternMatcher type (literal, prefix or simple glob) is carried over with the
            // path, so each path keeps matching the way it did in the original filter.
            int pat = pm.getType();
            Log.e(LOG_TAG," registerReceiver(1) addDataPath: " + s);
            newFilter.addDataPath(s,pat);
        }

        for ( int i =0; i < categories; i++) {
            s = filter.getCategory(i);
            Log.e(LOG_TAG," registerReceiver(1) addCategory: " + s);
            newFilter.addCategory(s);
        }
        newFilter.setPriority(filter.getPriority());
        return super.registerReceiver(r, newFilter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
        String broadcastPermission, Handler scheduler) {

        Log.i(LOG_TAG, "  registerReceiver(2)");

     // iterate through and modify this:
        int n = filter.countActions();
        int dataTypes = filter.countDataTypes();
        int dataSchemes = filter.countDataSchemes();
        int dataAuthorities = filter.countDataAuthorities();
        int dataPaths = filter.countDataPaths();
        int categories = filter.countCategories();

        IntentFilter newFilter = new IntentFilter();
        String s;
               

        for ( int i =0; i < n; i++) {
            s = filter.getAction(i);
            newFilter.addAction(ReDexContentUtil.modifyAction(s));
        }

        for ( int i =0; i < dataTypes; i++) {
            s = filter.getDataType(i);
            try {
                newFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(s)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG,"   registerReceiver(2)" ,e);    
                }
        }
        
        for ( int i =0; i < dataSchemes; i++) {
            s = filter.getDataScheme(i);
            Log.e(LOG_TAG," registerReceiver(1) addDataScheme" + s);
            newFilter.addDataScheme(s);
        }

        for ( int i =0; i < dataAuthorities; i++) {

            IntentFilter.AuthorityEntry ae = filter.getDataAuthority(i);
            String host = ae.getHost();
            Integer port = ae.getPort();
            Log.e(LOG_TAG," registerReceiver(1) addDataAuthority: host: "+ host + " port: " + port.toString());
            newFilter.addDataAuthority(host, port.toString());
        }
        
        for ( int i =0; i < dataPaths; i++) {
            PatternMatcher pm = filter.getDataPath(i);
            s = pm.getPath();
            int pat = pm.getType();
            Log.e(LOG_TAG," registerReceiver(1) addDataPath: " + s);
            newFilter.addDataPath(s,pat);
        }

        for ( int i =0; i < categories; i++) {
            s = filter.getCategory(i);
            Log.e(LOG_TAG," registerReceiver(1) addCategory: " + s);
            newFilter.addCategory(s);
        }

        
        
        newFilter.setPriority(filter.getPriority());
        return super.registerReceiver(receiver, newFilter, broadcastPermission, scheduler);
        
    }

    @Override
    public void sendBroadcast(Intent intent) {

        Log.i(LOG_TAG, "  sendBroadcast(1)");

        // The framework only ever receives the rewritten intent, never the caller's original.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);

        super.sendBroadcast(modifiedIntent);
    }

    /**
     * Not an override: the intent goes unmodified to the static sendBroadcast of the
     * d2_4j_temp_migration Service class, and super is never called.
     */
    public void sendBroadcast(Intent intent, int i) {
        Log.i(LOG_TAG, "  sendBroadcast(2a)");

        com.samsung.redex.proxy.d2_4j_temp_migration.Service.sendBroadcast(intent, i);
        
        Log.d(LOG_TAG,"MIGRATION2J: Dummy call for  super.sendBroadcast(intent, userId); should be replaced with sendBroadcastAsUser()");
    }

    @Override
    public void sendBroadcast(Intent intent, String permission) {
        Log.i(LOG_TAG, "  registerReceiver(2b)");

        // Only the intent is rewritten; the permission string passes through as given.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);

        super.sendBroadcast(modifiedIntent, permission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {

        Log.i(LOG_TAG, "  sendOrderedBroadcast(2)");

        // Only the intent is rewritten; receiverPermission is passed on as given.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);

        super.sendOrderedBroadcast(modifiedIntent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission,
            BroadcastReceiver resultReceiver, Handler scheduler, int initialCode,
            String initialData, Bundle initialExtras) {

        Log.i(LOG_TAG, "  sendOrderedBroadcast(7)");

        // Only the intent is rewritten; the result receiver, scheduler, initial code, data and
        // extras reach the framework untouched.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);

        super.sendOrderedBroadcast(modifiedIntent, receiverPermission, resultReceiver, scheduler,
                initialCode, initialData, initialExtras);
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {

        Log.i(LOG_TAG, "  sendStickyBroadcast()");

        // Only the intent is rewritten before the sticky broadcast is sent.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);

        super.sendStickyBroadcast(modifiedIntent);
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {

        Log.i(LOG_TAG, "  sendStickyOrderedBroadcast()");

        // Only the intent is rewritten; the result receiver and initial values pass through
        // unchanged.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);

        super.sendStickyOrderedBroadcast(modifiedIntent, resultReceiver, scheduler, initialCode,
                initialData, initialExtras);
    }

    @Override
    public void startActivities(Intent[] intents) {

        Log.i(LOG_TAG, "  startActivities(1)");

        Intent modifiedIntent =null;        
        // Rewrites the caller's array in place, so after the call the caller's array holds the
        // modified intents. An empty array skips the loop and is passed on empty.
        for (int i = 0; i < intents.length; i++) {
            modifiedIntent = ReDexContentUtil.modifyIntent(intents[i]);
            intents[i] = modifiedIntent;  
        }
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        Log.i(LOG_TAG, "  startActivities(2)");

        Intent modifiedIntent =null;        
        // Same in-place rewrite as the single-argument overload; options are passed through as
        // given.
        for (int i = 0; i < intents.length; i++) {
            modifiedIntent = ReDexContentUtil.modifyIntent(intents[i]);
            intents[i] = modifiedIntent;  
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {

        Log.i(LOG_TAG, "  startActivity(1)");

        // The framework starts whatever modifyIntent returns.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);

        super.startActivity(modifiedIntent);
    }
    
    @Override
    public void startActivity(Intent intent, Bundle options) {

        Log.i(LOG_TAG, "  startActivity(2)");

        Intent modifiedIntent = ReDexContentUtil.modifyIntent(intent);

        super.startActivity(modifiedIntent, options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {

        Log.i(LOG_TAG, "  startIntentSender(5)");
        // Only the fill-in intent is rewritten; the IntentSender and the flag values are passed as
        // given.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(fillInIntent);

        super.startIntentSender(intent,modifiedIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {

        Log.i(LOG_TAG, "  startIntentSender(6)");

        // Same as the five-argument form, with options passed through unchanged.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(fillInIntent);

        super.startIntentSender(intent,modifiedIntent, flagsMask, flagsValues, extraFlags, options);

    }

    @Override
    public ComponentName startService(Intent service) {

        Log.i(LOG_TAG, "  startService()");

        // The returned ComponentName is whatever the framework reports for the rewritten intent.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(service);

        return super.startService(modifiedIntent);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver r) {
        Log.i(LOG_TAG, "   unregisterReceiver() not implemented");
        // Unregistering takes only the receiver object, so the filter rebuilt in registerReceiver
        // needs no matching step here.
        super.unregisterReceiver(r);
    }


    /**
     * Places preferences files under the sec_container_1. prefix, as ReDexApplication and
     * ReDexActivity do, so that a service reads and writes the same files as the app.
     */
    @Override
    public android.content.SharedPreferences getSharedPreferences(String name, int mode) {
        if (!name.startsWith("sec_container_1.")) {
            name = "sec_container_1." + name;
        }
        return super.getSharedPreferences(name, mode);
    }
}
