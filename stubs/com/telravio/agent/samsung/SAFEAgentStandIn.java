// Stand-in for the SAFE agent app's service (com.telravio.agent.samsung.SAFEAgentService), which
// applies settings through Samsung's SAFE API on a Samsung device.
package com.telravio.agent.samsung;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.telravio.agent.samsung.aidl.ISAFEAgentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the app hands it (certificates, Wi-Fi networks with their certificates, VPN profiles, Exchange
 * accounts) and answers from it. The credential storage status is the device's: a host sets it
 * (1 unlocked, 2 locked, 3 uninitialized). An Exchange account it adds or deletes shows in the
 * device's accounts as the mail app's (type com.android.exchange, named by its e-mail address).
 */
public class SAFEAgentStandIn extends ISAFEAgentService.Stub {
    private int mCredentialStorageStatus = 1;
    private final Map<String, byte[]> mCertificates = new HashMap<String, byte[]>();
    /** network name -> aliases of its certificates */
    private final Map<String, List<String>> mNetworks = new HashMap<String, List<String>>();
    private final Map<String, Object[]> mVpnProfiles = new HashMap<String, Object[]>();
    /** id -> {email, user, domain, server, password, name, past days, client certificate} */
    private final Map<Long, Object[]> mExchangeAccounts = new HashMap<Long, Object[]>();
    private long mLastAccountId;
    private final Context mDevice;

    public SAFEAgentStandIn(Context device) { mDevice = device; }

    public synchronized void setCredentialStorageStatus(int status) { mCredentialStorageStatus = status; }

    public synchronized int getCredentialStorageStatus() { return mCredentialStorageStatus; }

    public synchronized boolean installCertificate(int type, byte[] certificate, String alias, String password) {
        mCertificates.put(alias, certificate);
        return certificate != null;
    }

    /** A network's certificates go into the key store, which takes them only while it is unlocked. */
    public synchronized boolean setNetworkCertificate(String networkName, byte[] certificate, int type, String alias, String password) {
        if (mCredentialStorageStatus != 1 || certificate == null) {
            return false;
        }
        if (!mNetworks.containsKey(networkName)) {
            mNetworks.put(networkName, new ArrayList<String>());
        }
        mNetworks.get(networkName).add(alias);
        return installCertificate(type, certificate, alias, password);
    }

    /** Forgets the network and removes it from the device's configured Wi-Fi networks. */
    public synchronized boolean removeNetworkConfiguration(String networkName) {
        WifiManager wifi = (WifiManager) mDevice.getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + networkName + "\"")) {
                wifi.removeNetwork(c.networkId);
            }
        }
        return mNetworks.remove(networkName) != null;
    }

    /** The aliases of the certificates set for a network (null for a network it doesn't know). */
    public synchronized List<String> getNetworkCertificates(String networkName) { return mNetworks.get(networkName); }

    public synchronized byte[] getCertificate(String alias) { return mCertificates.get(alias); }

    public synchronized boolean removeCertificate(String alias, int type) { return mCertificates.remove(alias) != null; }

    public synchronized boolean checkVPNProfileExistence(String profileName, String server, int vpnType, String userName) {
        Object[] p = mVpnProfiles.get(profileName);
        return p != null && server.equals(p[0]) && vpnType == (Integer) p[1] && userName.equals(p[2]);
    }

    public synchronized boolean addVPNProfile(String profileName, String server, int vpnType, String userName, String password, boolean encryption) {
        mVpnProfiles.put(profileName, new Object[] {server, vpnType, userName, password, encryption});
        return true;
    }

    public synchronized boolean updateVPNProfile(String profileName, String server, String userName, String password, boolean encryption) {
        Object[] p = mVpnProfiles.get(profileName);
        return p != null && addVPNProfile(profileName, server, (Integer) p[1], userName, password, encryption);
    }

    public synchronized boolean deleteVPNProfile(String profileName) { return mVpnProfiles.remove(profileName) != null; }

    /** The VPN profile kept under this name, {server, type, user, password, encryption}; null if none. */
    public synchronized Object[] getVPNProfile(String profileName) { return mVpnProfiles.get(profileName); }

    /** The id of the account with this domain, user and server; -1 if there is none. */
    public synchronized long getExchangeAccount(String domain, String userName, String server) {
        for (Map.Entry<Long, Object[]> e : mExchangeAccounts.entrySet()) {
            Object[] a = e.getValue();
            if (userName.equals(a[1]) && String.valueOf(domain).equals(String.valueOf(a[2])) && server.equals(a[3])) {
                return e.getKey();
            }
        }
        return -1;
    }

    public synchronized boolean checkExchangeAccountExistence(long accountId) { return mExchangeAccounts.containsKey(accountId); }

    public synchronized long addNewExchangeAccount(String email, String userName, String domain, String server, String password) {
        mExchangeAccounts.put(++mLastAccountId, new Object[] {email, userName, domain, server, password, null, 0, null});
        AccountManager.get(mDevice).addAccountExplicitly(new Account(email, "com.android.exchange"), password, null);
        return mLastAccountId;
    }

    public synchronized long updateExchangeAccount(String userName, String domain, String email, String server, long accountId) {
        Object[] a = mExchangeAccounts.get(accountId);
        if (a == null) {
            return -1;
        }
        a[0] = email;
        a[1] = userName;
        a[2] = domain;
        a[3] = server;
        return accountId;
    }

    public synchronized long deleteExchangeAccount(long accountId) {
        Object[] a = mExchangeAccounts.remove(accountId);
        if (a == null) {
            return -1;
        }
        AccountManager.get(mDevice).removeAccountExplicitly(new Account((String) a[0], "com.android.exchange"));
        return accountId;
    }

    private boolean setAccount(long accountId, int field, Object value) {
        Object[] a = mExchangeAccounts.get(accountId);
        if (a != null) {
            a[field] = value;
        }
        return a != null;
    }

    public synchronized boolean setExchangeAccountName(String name, long accountId) { return setAccount(accountId, 5, name); }

    public synchronized boolean setPastDaysToSync(int days, long accountId) { return setAccount(accountId, 6, days); }

    public synchronized boolean setClientAuthCert(byte[] certificate, String password, long accountId) { return setAccount(accountId, 7, certificate); }
}
