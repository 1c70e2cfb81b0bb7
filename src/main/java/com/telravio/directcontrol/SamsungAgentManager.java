/*
 * Manages a separate agent app. It decides whether the device qualifies, installs or upgrades the
 * agent from an APK bundled as a raw resource, gets the agent's device-admin receiver activated,
 * and binds to its AIDL service. checkAgent starts the flow. Install and activation happen in
 * system screens, so mInstalling and mActivating record the pending step, and checkAgentOnResume
 * resumes it when the host screen returns; the flow ends with the registered Callback.
 * getAgentService binds synchronously: it waits on mWaitingObject until onServiceConnected clears
 * mStop or the timeout ends. The singleton holds the application context.
 */
package com.telravio.directcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.telravio.agent.samsung.aidl.ISAFEAgentService;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.admin.DevicePolicyManager;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.samsung.redex.proxy.content.pm.ReDexPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SamsungAgentManager {
    private static final String TAG  = "SamsungAgentManager";
    private static final String ACTION_ACTIVIATE_AGENT = "com.telravio.agent.samsung.ACTION_ACTIVATE_DA";
    private static final String ACTION_DEACTIVIATE_AGENT = "com.telravio.agent.samsung.ACTION_DEACTIVATE_DA";
    private static final String AGENT_PACKAGE = "com.telravio.agent.samsung";
    private static final String AGENT_DARECEIVER = "com.telravio.agent.samsung.DAReceiver";
    private static final String AGENT_CACHED_FILE = "samsung_agent.apk";
    /**
     * Milliseconds getAgentService waits for onServiceConnected after a successful bindService.
     */
    private static final long TIMEOUT = 3000L;
    private static SamsungAgentManager sInstance = null;
    private Context mContext;
    private ADevice mDevice;
    private Callback mCallback;
    /**
     * Monitor shared by getAgentService's wait loop and onServiceConnected; mStop is true while a
     * bind is pending.
     */
    private Object mWaitingObject;
    private boolean mStop;
    private boolean mInstalling;
    private boolean mActivating;

    private ISAFEAgentService mAgentService;
    /**
     * Android delivers these callbacks on the main thread, so the wait in getAgentService can only
     * succeed when that method is called from another thread.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.debug(TAG, "onServiceConnected-Begin");
            mAgentService = ISAFEAgentService.Stub.asInterface(service);
            LogUtil.debug(TAG, "mStop: " + mStop);
            synchronized(mWaitingObject) {
                mStop = false;
                mWaitingObject.notify();
            }
            LogUtil.debug(TAG, "onServiceConnected-End");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.debug(TAG, "onServiceDisconnected-Begin");
            LogUtil.debug(TAG, "name: " + name.toString());
            LogUtil.debug(TAG, "mStop: " + mStop);
            // Clearing the reference makes the next getAgentService rebind instead of returning a
            // dead binder.
            mAgentService = null;
            LogUtil.debug(TAG, "onServiceDisconnected-End");
        }
    };

    private SamsungAgentManager() {
        // Application context, so the singleton never holds an Activity.
        mContext = TelravioApplication.getAppInstance();
        mDevice = ADevice.getInstance(mContext);
        mWaitingObject = new Object();
    }

    public static SamsungAgentManager getInstance() {
        if (null == sInstance) {
            sInstance = new SamsungAgentManager();
        }
        return sInstance;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Also true when the agent is not installed, since NameNotFoundException falls through. When
     * it is installed, the bundled APK is re-extracted and compared by versionCode: installed 5
     * against bundled 6 gives true, while 6 against 6 gives false. An unreadable archive yields
     * -1, so any installed version counts as current.
     */
    public boolean isAgentUpgradable() {
        try {
            PackageInfo packageInfo = ReDexPackageManager
                    .getPackageInfo(mContext.getPackageManager(), AGENT_PACKAGE, 0);
            if (null != packageInfo) {
                syncApkFile();
                if (packageInfo.versionCode >= getVersionCodeFromAgentApk()) {
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return true;
    }

    public boolean isAgentInstalled() {
        boolean isInstalled = false;
        try {
            ReDexPackageManager.getPackageInfo(mContext.getPackageManager(), AGENT_PACKAGE, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Compares the first signing certificate of the agent with that of the system settings app;
     * any lookup or index failure counts as not matching.
     */
    private boolean isAgentSignedWithSystemSignature() {
        boolean equal = false;
        try {
            String agentSignature = (ReDexPackageManager.getPackageInfo(
                    mContext.getPackageManager(), AGENT_PACKAGE, PackageManager.GET_SIGNATURES)
                    .signatures[0]).toCharsString();
            String settingSignature = (ReDexPackageManager.getPackageInfo(
                    mContext.getPackageManager(), "com.android.settings", PackageManager.GET_SIGNATURES)
                    .signatures[0]).toCharsString();
            equal = agentSignature.equals(settingSignature);
        } catch (PackageManager.NameNotFoundException e) {
            equal = false;
        } catch(Exception e) {
            equal = false;
        }
        return equal;
    }

    /**
     * SSO mode never qualifies, and an unset license flag counts as licensed. If the agent is
     * absent, only flavor and license decide, so it can still be offered for install. If it is
     * present, it must also share the settings app's signature.
     */
    public boolean isSupportedSAFEDevice() {
        if (mDevice.getMode().equals(ADevice.Mode.SSO)) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isLicensed = prefs.getBoolean("IS_SAFE_LICENSED", true);
        if (!isAgentInstalled()) {
            return mDevice.deviceFlavor.equals(ADevice.DeviceFlavor.SAMSUNG_SAFE_V3) && isLicensed;
        }
        if (!isAgentSignedWithSystemSignature()) {
            return false;
        }
        return mDevice.deviceFlavor.equals(ADevice.DeviceFlavor.SAMSUNG_SAFE_V3) && isLicensed;
    }

    /**
     * Returns -1 when the cached APK is missing or cannot be parsed as an archive.
     */
    private int getVersionCodeFromAgentApk() {
        File apkFile = new File(mContext.getFilesDir(), AGENT_CACHED_FILE);
        if (apkFile.exists()) {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            if (null != packageInfo) {
                return packageInfo.versionCode;
            }
        }
        return -1;
    }

    /**
     * Deletes any old copy, then streams the raw resource in 1024-byte chunks. An IOException is
     * only logged and may leave the file absent or partial.
     */
    private void syncApkFile() {
        File apkFile = new File(mContext.getFilesDir(), AGENT_CACHED_FILE);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        FileOutputStream fos;
        try {
            InputStream input = mContext.getResources().openRawResource(R.raw.samsung_agent);
            try {
                // If the output file cannot be opened, the input is closed before rethrowing so it
                // is not leaked.
                fos = mContext.openFileOutput(AGENT_CACHED_FILE, Context.MODE_WORLD_READABLE);
            } catch (IOException e) {
                input.close();
                throw e;
            }
            try {
                byte [] buffer = new byte[1024];
                int readLength = 0;
                while ((readLength = input.read(buffer)) != -1) {
                    fos.write(buffer, 0, readLength);
                }
                fos.flush();
            } finally {
                fos.close();
                input.close();
            }
        } catch (IOException e) {
            LogUtil.warning(TAG, e.getMessage());
        }
    }

    /**
     * Hands the extracted APK to the package installer via ACTION_VIEW. The outcome is not
     * reported back, which is why checkAgent sets mInstalling.
     */
    private void promptInstallAgent() {
        syncApkFile();
        File apkFile = new File(mContext.getFilesDir(), AGENT_CACHED_FILE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ReDexIntent.setDataAndType(intent, Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        ReDexContext.startActivity(mContext, intent);
    }

    private void callback() {
        if (null != mCallback) {
            mCallback.callback();
        }
    }

    /**
     * An inactive admin launches the agent's activation screen and defers the callback to
     * checkAgentOnResume through mActivating. An active admin calls back immediately.
     */
    private void checkDA() {
        ComponentName cn = new ComponentName(AGENT_PACKAGE, AGENT_DARECEIVER);
        DevicePolicyManager dpm = (DevicePolicyManager)ReDexContext.getSystemService(
                mContext, Context.DEVICE_POLICY_SERVICE);
        if (!dpm.isAdminActive(cn)) {
            mActivating = true;
            Intent intent = new Intent(ACTION_ACTIVIATE_AGENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ReDexContext.startActivity(mContext, intent);
        } else {
            callback();
        }
    }

    /**
     * Each call resets mInstalling. Unsupported devices call back at once. Because
     * isAgentUpgradable is also true when the agent is missing, either condition leads to the
     * install prompt.
     */
    public void checkAgent() {
        mInstalling = false;
        if (isSupportedSAFEDevice()) {
            if (!isAgentInstalled() || isAgentUpgradable()) {
                promptInstallAgent();
                mInstalling = true;
            } else {
                checkDA();
            }
        } else {
            callback();
        }
    }

    /**
     * After an install prompt, the flow continues to device-admin activation only if the agent is
     * now present. After an activation prompt, the callback fires only if the admin became active.
     * In all other cases, nothing happens and no callback runs.
     */
    public void checkAgentOnResume() {
        if (isSupportedSAFEDevice()) {
            if (mInstalling) {
                mInstalling = false;
                if (isAgentInstalled()) {
                    checkDA();
                }
            } else if (mActivating) {
                mActivating = false;
                ComponentName cn = new ComponentName(AGENT_PACKAGE, AGENT_DARECEIVER);
                DevicePolicyManager dpm = (DevicePolicyManager)ReDexContext.getSystemService(
                        mContext, Context.DEVICE_POLICY_SERVICE);
                if (dpm.isAdminActive(cn)) {
                    callback();
                }
            }
        }
    }

    /**
     * Asks the agent, by broadcast, to drop its own device-admin status; it is sent only while the
     * admin is active.
     */
    public void deactivateAgentDA() {
        if (isSupportedSAFEDevice()) {
            ComponentName cn = new ComponentName(AGENT_PACKAGE, AGENT_DARECEIVER);
            DevicePolicyManager dpm = (DevicePolicyManager)ReDexContext.getSystemService(
                    mContext, Context.DEVICE_POLICY_SERVICE);
            if (dpm.isAdminActive(cn)) {
                Intent intent = new Intent(ACTION_DEACTIVIATE_AGENT);
                ReDexContext.sendBroadcast(mContext, intent);
            }
        }
    }

    public void reinstallAgent() {
        promptInstallAgent();
    }

    /**
     * Unbind failures, such as when not bound, are logged, and the cached service is cleared
     * either way.
     */
    public void unBindAgent() {
        LogUtil.debug(TAG, "unbindAgent-Begin");
        try{
            ReDexContext.unbindService(mContext, mServiceConnection);
        }catch(Exception e)
        {
            LogUtil.error(TAG, "mContext.unbindService " + e);
        }
        mAgentService = null;
        LogUtil.debug(TAG, "unbindAgent-End");
    }

    /**
     * Returns null on unsupported devices, when bindService fails, or when the 3-second wait ends
     * without a connection.
     */
    public ISAFEAgentService getAgentService() {
        if (!isSupportedSAFEDevice()) {
            LogUtil.debug(TAG, "This is not a SAFE device");
            return null;
        }
        if (null != mAgentService) {
            LogUtil.debug(TAG, "mAgentService is not null, return");
            return mAgentService;
        }
        // Set before binding so that a connection arriving early clears it; the loop is then
        // skipped instead of waiting.
        mStop = true;
        Intent intent = new Intent();
        ReDexIntent.setClassName(intent, AGENT_PACKAGE,
                "com.telravio.agent.samsung.SAFEAgentService");
        boolean returnValue = ReDexContext.bindService(mContext, intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LogUtil.debug(TAG, "mContext.bindService: " + returnValue);
        if(returnValue)
        {
            synchronized(mWaitingObject){
                // remaining is recomputed after every wake-up or interrupt. The loop breaks at
                // zero because wait(0) would block indefinitely.
                long deadline = System.currentTimeMillis() + TIMEOUT;
                while(mStop){
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        break;
                    }
                    try {
                        mWaitingObject.wait(remaining);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mAgentService;
    }

    public interface Callback {
        void callback();
    }
}
