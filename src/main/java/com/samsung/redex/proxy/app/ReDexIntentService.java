/*
 * Wraps an IntentService so that system-service lookups go to ReDexContext first and fall back to
 * the platform only when it returns null. Every outgoing Intent, and every IntentFilter registered
 * here, passes through ReDexContentUtil before it reaches the base Context. Both onCreate and
 * onStartCommand fetch an IEnterpriseContainerService through that same lookup, store it in a
 * static field shared by all instances, and ask it for mount status. With no service the component
 * stops itself, and with status false the process exits. Control reaches the base lifecycle method
 * only after both checks pass.
 */
package com.samsung.redex.proxy.app;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.os.UserHandle;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;
import com.sec.knox.container.IEnterpriseContainerService;

@ProxyClass("Landroid/app/IntentService;")
@WedgeClass("Landroid/app/IntentService;")
public abstract class ReDexIntentService extends IntentService implements IReDexIntentService {

    /**
     * Tag for every log call in this class, both static and instance.
     */
    private static final String LOG_TAG = "ReDexIntentService";

    private static final boolean DEBUG = false;

    /**
     * Set true only after a lifecycle check finds the service and a mounted file system.
     */
    boolean containerServiceFound = false;

    /**
     * Static, so each instance's onCreate or onStartCommand overwrites the same reference seen by
     * all instances.
     */
    static IEnterpriseContainerService containerService = null;

    /**
     * Reaches the base IntentService lookup directly, skipping the ReDexContext step that the
     * getSystemService override adds.
     */
    @Override
    public Object getSystemServiceOnSuper(String name) {
        return super.getSystemService(name);
    }

 
    public ReDexIntentService(String name) {
		super(name);
	}

    /**
     * Gives the same lookup order for a service passed in as an argument: ReDexContext with serv
     * as context, then serv's own getSystemService. If serv is a ReDexIntentService, that second
     * call dispatches to the override below and consults ReDexContext once more.
     */
    @ProxyMethod
    public static Object getSystemService(IntentService serv, String name) 
    {
    	Log.i(LOG_TAG,"static getSystemService called from IntentService. service called is " + name);
    	Object serviceObj = null;
    	
        serviceObj = ReDexContext.getSystemService(serv, name);
        if(serviceObj==null)
        	serviceObj = serv.getSystemService(name);
   	
        return serviceObj;
    }

	@Override
    public Object getSystemService(String name) 
    {
    	Log.i(LOG_TAG,"wedge getSystemService called from IntentService. service called is " + name);
    	Object serviceObj = null;
    	
        // A non-null result from ReDexContext wins, so the base lookup is reached only when
        // ReDexContext has nothing for this name.
        serviceObj = ReDexContext.getSystemService(this, name);
        if(serviceObj==null)
        	serviceObj = super.getSystemService(name);
   	
        return serviceObj;
    }
    
    @Override
    public void onCreate()
    {
        // The lookup goes through this class's own override, so ReDexContext may supply the
        // service before the platform does.
        containerService =(IEnterpriseContainerService) this.getSystemService("container_service");
        if (containerService == null)
        {
        	// The base IntentService still sets up its worker thread, so its onDestroy can
        	// release it after stopSelf.
        	super.onCreate();
        	this.stopSelf();
        	return;
        }
        else
        {
        	 boolean isContainerFileSystemMounted=false;
        	 // A RemoteException leaves the flag false, so a failed query ends in the same exit as
        	 // an unmounted file system.
        	 try 
        	 {
				isContainerFileSystemMounted = containerService.getMountStatus(1);
				Log.i(LOG_TAG, "Mount status from ReDexService -- onCreate is " + isContainerFileSystemMounted);
			} 
        	 catch (RemoteException e) 
        	 {
				e.printStackTrace();
			}
        	 
        	 if (!isContainerFileSystemMounted) 
        	 {
				Log.i(LOG_TAG, "onCreate container file system not mounted.  Closing service.");
				// System.exit ends the whole process, so nothing below runs and neither the flag
				// nor super.onCreate is reached.
				System.exit(0);
        	 }
   	        containerServiceFound = true;
        	super.onCreate();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The check is repeated on every start command, refreshing the shared static reference
        // each time.
        containerService =(IEnterpriseContainerService) this.getSystemService("container_service");
        if (containerService == null)
        {
        	this.stopSelf();
        	// Returns START_NOT_STICKY without calling the base method, so this intent is never
        	// queued for handling.
        	return START_NOT_STICKY;
        }
        else
        {
        	boolean isContainerFileSystemMounted=false;	   	      
        	try 
        	 {
				isContainerFileSystemMounted = containerService.getMountStatus(1);
				Log.i(LOG_TAG, "Mount status from ReDexService---onStartCommand is " + isContainerFileSystemMounted);
			} 
        	 catch (RemoteException e) 
        	 {
				e.printStackTrace();
			}
        	
	           // Same outcome as in onCreate: a RemoteException or a false status both terminate
	           // the process.
	           if (!isContainerFileSystemMounted) 
	           {
					Log.i(LOG_TAG, "onStartCommand container file system not mounted.  Closing service.");
					System.exit(0);
	           }
	    	 
	    	 containerServiceFound = true;
	    	 // Only here does the intent reach the base IntentService, and its return value is
	    	 // passed back unchanged.
	    	 return super.onStartCommand(intent, flags, startId);
        }

    }
    
    // Registers a copy of the filter with actions and data types rewritten by ReDexContentUtil.
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        // All counts are read once, before the new filter is built.
        int numActions = filter.countActions();
        int numDataTypes = filter.countDataTypes();
        int numDataSchemes = filter.countDataSchemes();
        int numDataAuthorities = filter.countDataAuthorities();
        int numDataPaths = filter.countDataPaths();
        int numCategories = filter.countCategories();

        // Building a fresh filter leaves the caller's filter untouched, so the caller can reuse
        // it.
        IntentFilter modfFilter = new IntentFilter();
        modfFilter.setPriority(filter.getPriority());
        for (int i = 0; i < numActions; i++) {
            modfFilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
        }

        for (int i = 0; i < numDataTypes; i++) {
            String type = filter.getDataType(i);
            // If modifyType yields a malformed MIME type, the error is logged and only that type
            // is dropped; registration still goes ahead with the rest.
            try {
                modfFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(type)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(1)", e);
            }
        }

        // Schemes, authorities, paths and categories are copied without any rewriting.
        for (int i = 0; i < numDataSchemes; i++) {
            String scheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(1) addDataScheme" + scheme);
            modfFilter.addDataScheme(scheme);
        }

        for (int i = 0; i < numDataAuthorities; i++) {
            IntentFilter.AuthorityEntry authEnt = filter.getDataAuthority(i);
            String host = authEnt.getHost();
            // The port arrives as a number and is added back as text, so a port of 8080 is
            // re-added as "8080".
            Integer port = authEnt.getPort();
            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: "
                    + port.toString());
            modfFilter.addDataAuthority(host, port.toString());
        }

        for (int i = 0; i < numDataPaths; i++) {
            PatternMatcher pm = filter.getDataPath(i);
            String path = pm.getPath();
            // The matcher type is copied with the path, so literal, prefix or glob matching
            // behaves as in the original filter.
            int type = pm.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            modfFilter.addDataPath(path, type);
        }

        for (int i = 0; i < numCategories; i++) {
            String category = filter.getCategory(i);
            Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + category);
            modfFilter.addCategory(category);
        }

        return super.registerReceiver(receiver, modfFilter);
    }

	/**
	 * Rebuilds the filter exactly as the two-argument overload does, then forwards the caller's
	 * permission and handler unchanged.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
			String broadcastPermission, Handler scheduler) 
	{

        int numActions = filter.countActions();
        int numDataTypes = filter.countDataTypes();
        int numDataSchemes = filter.countDataSchemes();
        int numDataAuthorities = filter.countDataAuthorities();
        int numDataPaths = filter.countDataPaths();
        int numCategories = filter.countCategories();

        IntentFilter modfFilter = new IntentFilter();
        modfFilter.setPriority(filter.getPriority());
        for (int i = 0; i < numActions; i++) {
            modfFilter.addAction(ReDexContentUtil.modifyAction(filter.getAction(i)));
        }

        for (int i = 0; i < numDataTypes; i++) {
            String type = filter.getDataType(i);
            try {
                // A type that fails here is logged and skipped, as in the first overload.
                modfFilter.addDataType(ReDexContentUtil.modifyType(ReDexContentUtil.filterDataType(type)));
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Log.e(LOG_TAG, "   registerReceiver(2)", e);
            }
        }

        for (int i = 0; i < numDataSchemes; i++) {
            String scheme = filter.getDataScheme(i);
            Log.e(LOG_TAG, " registerReceiver(1) addDataScheme" + scheme);
            modfFilter.addDataScheme(scheme);
        }

        for (int i = 0; i < numDataAuthorities; i++) {
            IntentFilter.AuthorityEntry authEnt = filter.getDataAuthority(i);
            String host = authEnt.getHost();
            Integer port = authEnt.getPort();
            Log.e(LOG_TAG, " registerReceiver(1) addDataAuthority: host: " + host + " port: "
                    + port.toString());
            modfFilter.addDataAuthority(host, port.toString());
        }

        for (int i = 0; i < numDataPaths; i++) {
            PatternMatcher pm = filter.getDataPath(i);
            String path = pm.getPath();
            int type = pm.getType();
            Log.e(LOG_TAG, " registerReceiver(1) addDataPath: " + path);
            modfFilter.addDataPath(path, type);
        }

        for (int i = 0; i < numCategories; i++) {
            String category = filter.getCategory(i);
            Log.e(LOG_TAG, " registerReceiver(1) addCategory: " + category);
            modfFilter.addCategory(category);
        }

        return super.registerReceiver(receiver, modfFilter, broadcastPermission, scheduler);
	}

	/**
	 * Each broadcast variant forwards the Intent returned by modifyIntent and passes every other
	 * argument through unchanged.
	 */
	@Override
	public void sendBroadcast(Intent intent) 
	{
		super.sendBroadcast(ReDexContentUtil.modifyIntent(intent));		
	}

	@Override
	public void sendBroadcast(Intent intent, String receiverPermission) 
	{
		super.sendBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);

	}

	@Override
	public void sendBroadcastAsUser(Intent intent, UserHandle user) 
	{
		super.sendBroadcastAsUser(ReDexContentUtil.modifyIntent(intent), user);
	}

	@Override
	public void sendBroadcastAsUser(Intent intent, UserHandle user,
			String receiverPermission) 
	{
		super.sendBroadcastAsUser(ReDexContentUtil.modifyIntent(intent), user, receiverPermission);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission) 
	{
		super.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), receiverPermission);
	}
	
	/**
	 * Only the broadcast Intent is rewritten; the result receiver, handler and initial result
	 * values reach the base method as given.
	 */
	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission, 
			BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, 
			String initialData, Bundle initialExtras)
	{
		super.sendOrderedBroadcast(ReDexContentUtil.modifyIntent(intent),receiverPermission, resultReceiver, 
				scheduler, initialCode, initialData, initialExtras);
	}

	@Override
	public void sendStickyBroadcast(Intent intent) 
	{
		super.sendStickyBroadcast(ReDexContentUtil.modifyIntent(intent));
	}

	@Override
	public void sendStickyOrderedBroadcast(Intent intent,
			BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData,
			Bundle initialExtras) 
	{
		super.sendStickyOrderedBroadcast(ReDexContentUtil.modifyIntent(intent), resultReceiver,
				scheduler, initialCode, initialData, initialExtras);		
	}

	@Override
	public void startActivities(Intent[] intents) 
	{
		// The caller's array is changed in place: each element is replaced by its rewritten Intent
		// before the array is passed on.
		for (int i = 0; i < intents.length; i++) {
			intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
		}
		
		super.startActivities(intents);

	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) 
	{
		for (int i = 0; i < intents.length; i++) {
			intents[i] = ReDexContentUtil.modifyIntent(intents[i]);
		}
		
		super.startActivities(intents,options);		
	}

	@Override
	public void startActivity(Intent intent) 
	{
		super.startActivity(ReDexContentUtil.modifyIntent(intent));
		
	}

	@Override
	public void startActivity(Intent intent, Bundle options) 
	{
		super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
		
	}

	/**
	 * Only fillInIntent is rewritten; the IntentSender itself passes through unchanged.
	 */
	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags)
			throws IntentSender.SendIntentException 
	{
		super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
		
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException 
	{
		super.startIntentSender(intent, ReDexContentUtil.modifyIntent(fillInIntent),
				flagsMask, flagsValues, extraFlags, options);
		
	}

	/**
	 * The rewritten Intent decides which service the base method starts, and its ComponentName
	 * result is returned as is.
	 */
	@Override
	public ComponentName startService(Intent service) 
	{
		return super.startService(ReDexContentUtil.modifyIntent(service));
	}

	/**
	 * Passes the receiver straight through; the registration is found by receiver, so no filter
	 * rewriting is needed here.
	 */
	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) 
	{
		super.unregisterReceiver(receiver);
		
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
