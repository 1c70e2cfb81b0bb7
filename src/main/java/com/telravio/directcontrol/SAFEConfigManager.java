/*
 * Manages the credential store and re-pushes Wi-Fi, VPN and Exchange profiles that failed to
 * install, using the agent service from SamsungAgentManager. checkCredentialStorageStatus runs an
 * AsyncTask that reads the agent's keystore status off the main thread. When the store is
 * uninitialized, it opens the system unlock screen; otherwise it runs the optional Callback on the
 * main thread. startCheckingSAFEConfiguration starts a worker thread that reconfigures failed
 * profiles, but only once the keystore reports KEYSTORE_NO_ERROR. The singleton keeps the Context
 * from its first creation.
 */
package com.telravio.directcontrol;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;

import com.telravio.agent.samsung.aidl.ISAFEAgentService;
import com.telravio.directcontrol.exchange.samsung.AbstractExchangeManager;
import com.telravio.directcontrol.exchange.samsung.ExchangeManagerFactory;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.vpn.samsung.AbstractVPNManager;
import com.telravio.directcontrol.wifi.WifiConfigObj;
import com.telravio.directcontrol.wifi.WifiProfileManager;
import com.telravio.directcontrol.wifi.samsung.WifiManagerFactory;
import com.samsung.redex.proxy.content.ReDexContext;

public final class SAFEConfigManager {
    /**
     * Status codes compared with the agent's getCredentialStorageStatus result; the task below
     * uses -1 for "no service or remote failure", which matches none of them.
     */
    public final static int KEYSTORE_NO_ERROR = 1;
    public final static int KEYSTORE_LOCKED = 2;
    public final static int KEYSTORE_UNINITIALIZED = 3;

    private static final String TAG = "SAFEConfigManager";
    private Context mContext;
    private static SAFEConfigManager sInstance = null;
    private SAFEConfigManager(Context context) {
        mContext = context;
    }

    /**
     * Lazy and unsynchronized: only the first caller's context is stored, and later contexts are
     * ignored.
     */
    public static SAFEConfigManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new SAFEConfigManager(context);
        }
        return sInstance;
    }

    /**
     * Inner rather than static so onPostExecute can call the enclosing instance's
     * unlockCredentialStorage.
     */
    class CheckCredentialStorageTask extends AsyncTask<Void, Void, Integer> {
        private Callback mCallback = null;

        public CheckCredentialStorageTask() {}

        public CheckCredentialStorageTask(Callback callback) {
            mCallback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // getAgentService may block for up to its bind timeout, which is why this runs in
            // doInBackground and not on the main thread.
            ISAFEAgentService agentService = SamsungAgentManager.getInstance().getAgentService();
            if (null != agentService) {
                try {
                    return agentService.getCredentialStorageStatus();
                } catch (RemoteException e) {
                    LogUtil.error(TAG, e.getMessage());
                }
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread. An uninitialized store opens the unlock screen and skips
            // the callback; LOCKED, NO_ERROR and -1 all reach the callback.
            if (KEYSTORE_UNINITIALIZED == result) {
                unlockCredentialStorage();
            } else if (mCallback != null){
                mCallback.callback();
            }
        }
    }

    /**
     * With no callback, the only visible effect is the unlock prompt for an uninitialized store.
     */
    public void checkCredentialStorageStatus() {
        CheckCredentialStorageTask task = new CheckCredentialStorageTask();
        task.execute();
    }

    public void checkCredentialStorageStatus(Callback callback) {
        CheckCredentialStorageTask task = new CheckCredentialStorageTask(callback);
        task.execute();
    }

    /**
     * Reconfigures the SAFE profiles that failed to be configured.
     * User Credential (key store) should already be unlocked in advance. Otherwise, nothing is done.
     * Please call SAFEConfigManager.getInstance(mContext).checkCredentialStorageStatus() before
     * call this function.
     */
    private void reconfigurationSAFEProfiles() throws RemoteException {
        // Runs on the worker thread from startCheckingSAFEConfiguration, because binding and
        // remote calls can block.
        ISAFEAgentService agentService = SamsungAgentManager.getInstance().getAgentService();
        if (null != agentService) {
            int statusCode = agentService.getCredentialStorageStatus();
            // A locked or uninitialized store skips all three reconfigurations; a RemoteException
            // here propagates and stops every one of them.
            if (KEYSTORE_NO_ERROR == statusCode) {
                // Wi-Fi reconfiguration runs only when the factory yields a manager, but the work
                // itself goes through the static WifiProfileManager for EAP-TLS profiles.
                if (null != WifiManagerFactory.getExchangeManager(mContext)) {
                    WifiProfileManager.reconfigeFailureWifiProfiles(WifiConfigObj.EAP_TLS, (WifiManager) ReDexContext.getSystemService(mContext, Context.WIFI_SERVICE));
                }
                // VPN and Exchange are independent; a null manager just skips that profile type.
                AbstractVPNManager vpnManager = AbstractVPNManager.getInstance();
                if (null != vpnManager) {
                    vpnManager.reconfigeFailureVPNProfiles();
                }
                AbstractExchangeManager exchangeManager = ExchangeManagerFactory.getExchangeManager(mContext);
                if (null != exchangeManager) {
                    exchangeManager.reconfigeFailureExchangeProfiles();
                }
            }
        }
    }

    public void startCheckingSAFEConfiguration() {
        Thread thread;
        // Unsupported devices start no thread at all.
        if (SamsungAgentManager.getInstance().isSupportedSAFEDevice()) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        reconfigurationSAFEProfiles();
                    } catch (RemoteException e) {
                        LogUtil.error(TAG, e.getMessage());
                    }
                }
            });
            thread.start();
        }
    }

    public void unlockCredentialStorage() {
        try {
            // API levels below 11 use the older unlock action. Both branches add NEW_TASK because
            // mContext need not be an Activity.
            if(Build.VERSION.SDK_INT < 11) {
                Intent intent = new Intent("android.credentials.UNLOCK");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ReDexContext.startActivity(mContext, intent);
            } else {
                Intent intent = new Intent("com.android.credentials.UNLOCK");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ReDexContext.startActivity(mContext, intent);
            }
        } catch (ActivityNotFoundException e) {

            // A missing unlock activity is only logged, so the store stays uninitialized.
            LogUtil.error(TAG, "No UNLOCK activity: " + e.getMessage());
        }
    }

    public interface Callback {
        void callback();
    }
}
