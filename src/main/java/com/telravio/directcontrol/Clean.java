/*
 * Tears down the device's enrolment: resetAllData removes Exchange and VPN accounts, database
 * rows, Wi-Fi profiles and stored flags; resetAllState blanks or drops the enrolment keys in the
 * default SharedPreferences; unregister4C2DM cancels push registration; removeDA drops the device
 * admin or unenrolls directly. resetEverything runs these four in that order. All of them share
 * the default SharedPreferences, which unenroll reads to pick the service that performs the
 * unenrolment. Because resetAllState blanks STATUS before removeDA runs, an unenroll reached
 * through resetEverything sees no known status and starts LoginService.
 */
package com.telravio.directcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.appstore.AppsNotificationManager;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.exchange.ExchangeManager;
import com.telravio.directcontrol.exchange.samsung.AbstractExchangeManager;
import com.telravio.directcontrol.exchange.samsung.ExchangeManagerFactory;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.vpn.samsung.AbstractVPNManager;
import com.telravio.directcontrol.wifi.WifiProfileManager;
import com.samsung.redex.proxy.app.ReDexPendingIntent;
import com.samsung.redex.proxy.app.admin.DevicePolicyManager;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;

/**
 * Clean handles all functionality pertaining to resetting the app state
 */
public final class Clean {
    private static final String TAG = "Clean";
    
    /**
     * Private so the class, which holds only static helpers, is never instantiated.
     */
    private Clean() {
    }
    
    static void removeDA(Context context) {
        LogUtil.debug(TAG, "Telravio::removeDA-Begin");
        ADevice adevice = ADevice.getInstance(context);
        // In SSO mode the device admin is left alone; unenroll runs at once and the method returns
        // before the end log line.
        if (adevice.getMode().equals(ADevice.Mode.SSO)) {
            LogUtil.debug(TAG, "SSO mode, unenroll directly.");
            unenroll(context);
            return;
        }
        // Removing the app's device admin makes Android call DAReceiver.onDisabled, which unenrolls.
        DevicePolicyManager dpm = (DevicePolicyManager) ReDexContext.getSystemService(context, Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DAReceiver.class);
        // When the admin is not active, removing it would raise no callback, so unenrolment has to
        // be started here instead.
        if (dpm.isAdminActive(admin)) {
            dpm.removeActiveAdmin(admin);
        } else {
            unenroll(context);
        }
        LogUtil.debug(TAG, "Telravio::removeDA-End");
    }
    
    /**
     * Clean all saved data
     * @param context
     */
    static void resetAllData(Context context) {
        LogUtil.debug(TAG, "resetAllData-Begin");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        PolicyCompliantChecker.removeUserNotification();
        // The factory may return null; in that case the generic ExchangeManager singleton removes
        // the accounts instead of the device-specific manager.
        AbstractExchangeManager manager = ExchangeManagerFactory.getExchangeManager(context);
        if (manager == null) {
            ExchangeManager.getInstance(context).removeAllAccount();
        } else {
            manager.removeAllAccount();
        }
        // VPN Profile
        AbstractVPNManager.getInstance().removeAllAccount();
        // DBAdapter removeAll
        DBAdapter dbAdapter = DBAdapter.getDBInstance();
        dbAdapter.clear("profile");
        dbAdapter.clear("vpn");
        dbAdapter.clear("exchangeaccount");
        dbAdapter.deleteProfilePoliciesInDB(3);
        // Remove wifi configs
        WifiProfileManager.removeWifiProfiles(context);
        
        // Clear setting data
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // ROOTED and C2DMID are overwritten with false and an empty string rather than removed,
        // while MDMFIRSTCONTACT is dropped; commit writes synchronously, so these values are
        // stored before the agent device admin is deactivated next.
        editor.putBoolean("ROOTED", false);
        editor.putString("C2DMID", "");
        editor.remove("MDMFIRSTCONTACT");
        editor.commit();
        
        SamsungAgentManager.getInstance().deactivateAgentDA();
        LogUtil.debug(TAG, "resetAllData-END");
    }
    
    /**
     * Clean all configuration States
     * @param context
     */
    static void resetAllState(Context context) {        
        LogUtil.debug(TAG, "resetAllState-Begin");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Edit SharedPreferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // STATUS and POD_URL are blanked rather than removed, and the matching STATUS entry is
        // also removed through Intermediate.
        editor.putString("STATUS", "");
        editor.putString("POD_URL", "");
        // Remove Intermediate Object
        Intermediate.removeIntermediateObject("STATUS");
        // MDM care
        editor.remove("IS_SAFE_LICENSED");
        editor.remove("MDMCHECKIN");
        editor.remove("MDMSERVER");
        editor.remove("MDMTOPIC");
        editor.remove("ENROLLED_MANUAL");
        //MCM care
        editor.remove("MCM_ENROLLMENT_SESSION_ID");
        editor.remove("LOGINUSER");
        // Nothing is written until this single commit, so all blanks and removals land together.
        editor.commit();
        LogUtil.debug(TAG, "resetAllState-End");
    }
    
    
    /**
     * Clean all resources
     * @param context
     */
    public static void resetEverything(Context context) {
        LogUtil.debug(TAG, "resetEverything-Begin");
        // Data and state are cleared before removeDA, so whatever unenroll path removeDA triggers
        // starts from emptied preferences and tables.
        resetAllData(context);
        resetAllState(context);
        unregister4C2DM(context);
        removeDA(context);
        LogUtil.debug(TAG, "resetEverything-End");
    }
    
    /**
     * Unenroll the device
     * @param context
     */
    public static void unenroll(Context context) {
        // The flag is a static field, so clearing it affects every reader of
        // AbstractWakefulIntentService.mContinueWithTask.
        if (AbstractWakefulIntentService.mContinueWithTask) {
            AbstractWakefulIntentService.mContinueWithTask = false;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The status must be read before the commit below blanks it, since it decides which
        // service handles the unenrolment.
        String status = sharedPreferences.getString("STATUS", "");
        LogUtil.debug(TAG, "status: " + status);
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("STATUS", "");
        editor.putString("POD_URL", "");
        editor.commit();
        
        Intent intent;        
        // Example: STATUS "LOGGED IN" starts EnrollmentService, "LOGGED IN SETTINGS" starts
        // MdmRetrieveService, and anything else, including an unset status, starts LoginService.
        if (status.equals("LOGGED IN")) {
            intent = new Intent(context, EnrollmentService.class);
        } else if (status.equals("LOGGED IN SETTINGS")) {
            intent = new Intent(context, MdmRetrieveService.class);
        } else {
            intent = new Intent(context, LoginService.class);
        }
        // Every target receives the same boolean extra unenrollment=true and is started as a
        // wakeful service.
        ReDexIntent.putExtra(intent, "unenrollment", true);
        AbstractWakefulIntentService.startWakefulService(context, intent);
        AppsNotificationManager.getInstance(context).clear();
    }
    
    private static final String UNREGISTERC2DM = "com.google.android.c2dm.intent.UNREGISTER";
    
    static void unregister4C2DM(Context context) {
        LogUtil.debug(TAG, "unregister4C2DM-Begin");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored registration id is blanked before the request is sent, so it is cleared
        // whether or not the unregister succeeds.
        editor.putString("C2DMID", "");
        editor.commit();
        // unregister device.
        Intent unregisterIntent = new Intent(UNREGISTERC2DM);
        // The C2DM unregister request carries an app extra; a broadcast PendingIntent over an
        // empty Intent identifies this application to the push service.
        ReDexIntent.putExtra(unregisterIntent, "app", ReDexPendingIntent.getBroadcast(
                context, 0, new Intent(), 0));
        ReDexContext.startService(context, unregisterIntent);
        LogUtil.debug(TAG, "unregister4C2DM-END");
    }
}
