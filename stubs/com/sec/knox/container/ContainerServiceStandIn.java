// Stand-in for the Knox framework's container service, which only a Samsung device has.
package com.sec.knox.container;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.sec.enterprise.knox.IEnterpriseContainerCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps what the calls set, per container id, and answers from it. Container 1, the one the ReDex
 * library runs in, exists from the start. A host registers it as "container_service" and sets
 * the container e-mail, the container of a uid and the mount status through the public setters.
 */
public class ContainerServiceStandIn extends IEnterpriseContainerService.Stub {
    /** 91 is the status the callers read as a running, unlocked container; -1 as none. */
    public static final int STATUS_RUNNING = 91;
    public static final int STATUS_LOCKED = 92;
    public static final int STATUS_NONE = -1;
    /** Codes of IEnterpriseContainerCallback.updateStatus, as KnoxContainerCallback reads them. */
    static final int CREATED = 1001, REMOVED = 1003, INSTALLED = 1006, UNINSTALLED = 1008;

    private static class Container {
        int status = STATUS_RUNNING;
        boolean mounted = true;
        int type;
        String email;
        String password;
        long passwordSetAt;
        int failedAttempts;
        /** Uptime from which the inactivity lock timer runs; -1 while it is stopped. */
        long timerFrom = -1;
        final Map<String, Object> policies = new HashMap<String, Object>();
    }

    private final Map<Integer, Container> mContainers = new HashMap<Integer, Container>();
    private final Map<Integer, Integer> mContainerOfUid = new HashMap<Integer, Integer>();
    private final Set<ComponentName> mAdmins = new HashSet<ComponentName>();

    public ContainerServiceStandIn() {
        reset();
    }

    /** The device as new: only container 1, running and mounted, with no policies. */
    public synchronized void reset() {
        mContainers.clear();
        mContainerOfUid.clear();
        mAdmins.clear();
        mContainers.put(1, new Container());
    }

    private Container make(int id) {
        if (!mContainers.containsKey(id)) {
            mContainers.put(id, new Container());
        }
        return mContainers.get(id);
    }

    public synchronized void setContainerEmailId(int id, String email) { make(id).email = email; }
    public synchronized void setContainerType(int id, int type) { make(id).type = type; }
    public synchronized void setMountStatus(int id, boolean mounted) { make(id).mounted = mounted; }
    /** Puts a uid into a container; an id below 1 takes it out of any. */
    public synchronized void setContainerId(int uid, int id) {
        if (id > 0) { make(id); mContainerOfUid.put(uid, id); } else { mContainerOfUid.remove(uid); }
    }

    private Container callers() {
        return mContainers.get(getContainerId(Binder.getCallingUid()));
    }

    private Object get(int id, String key, Object def) {
        Container c = mContainers.get(id);
        Object value = c == null ? null : c.policies.get(key);
        return value == null ? def : value;
    }

    private void set(int id, String key, Object value) {
        Container c = mContainers.get(id);
        if (c != null) {
            c.policies.put(key, value);
        }
    }

    private static void report(IEnterpriseContainerCallback callback, int code, int id) throws RemoteException {
        if (callback != null) {
            Bundle data = new Bundle();
            data.putInt("containerid", id);
            callback.updateStatus(code, data);
        }
    }

    /** An install or uninstall ends after the call has returned, as the package manager's work does. */
    private static void later(IEnterpriseContainerCallback callback, int code, int id) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                report(callback, code, id);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public synchronized boolean createContainer(IEnterpriseContainerCallback callback) throws RemoteException {
        int id = 1;
        while (mContainers.containsKey(id)) {
            id++;
        }
        mContainers.put(id, new Container());
        report(callback, CREATED, id);
        return true;
    }

    public synchronized boolean removeContainer(int id, IEnterpriseContainerCallback callback) throws RemoteException {
        if (mContainers.remove(id) == null) {
            return false;
        }
        mContainerOfUid.values().removeIf(v -> v == id);
        report(callback, REMOVED, id);
        return true;
    }

    /** The container locks once its timer has run for the maximum time to lock. */
    public synchronized int getStatus(int id) {
        Container c = mContainers.get(id);
        if (c == null) {
            return STATUS_NONE;
        }
        long max = (Long) get(id, "MaximumTimeToLock", 0L);
        if (c.timerFrom >= 0 && max > 0 && SystemClock.uptimeMillis() - c.timerFrom >= max) {
            c.status = STATUS_LOCKED;
        }
        return c.status;
    }

    public synchronized boolean getMountStatus(int id) { Container c = mContainers.get(id); return c != null && c.mounted; }
    public synchronized int getContainerId(int uid) { Integer id = mContainerOfUid.get(uid); return id == null ? STATUS_NONE : id; }
    public synchronized int getContainerType(int id) { Container c = mContainers.get(id); return c == null ? STATUS_NONE : c.type; }
    public synchronized String getContainerEmailId() { return getContainerEmailId(getContainerId(Binder.getCallingUid())); }
    public synchronized String getContainerEmailId(int id) { Container c = mContainers.get(id); return c == null ? null : c.email; }

    private void timer(int id, long from, boolean onlyIfRunning) {
        Container c = mContainers.get(id);
        if (c != null && (!onlyIfRunning || c.timerFrom >= 0)) {
            c.timerFrom = from;
        }
    }

    public synchronized void onUserInteraction(int id) { timer(id, SystemClock.uptimeMillis(), true); }
    public synchronized void containerizedAppStarting(int id) { timer(id, SystemClock.uptimeMillis(), true); }
    public synchronized void startTimer(int id, IBinder token) { timer(id, SystemClock.uptimeMillis(), false); }
    public synchronized void stopTimer(int id, IBinder token) { timer(id, -1, false); }
    public synchronized void stopTimerWithTimeOut(int id, IBinder token, long timeout) { timer(id, SystemClock.uptimeMillis() + timeout, false); }

    /**
     * The path, flags and mode are ignored and nothing is installed: this stub only posts
     * INSTALLED for a mounted container. The Knox service installs the package found at that path
     * into the container before it reports.
     */
    public synchronized boolean installPackages(int id, String path, IEnterpriseContainerCallback callback, int flags, int mode) throws RemoteException {
        if (!getMountStatus(id)) {
            return false;
        }
        later(callback, INSTALLED, id);
        return true;
    }

    /**
     * The package name is ignored and nothing is removed: this stub only posts UNINSTALLED for a
     * mounted container. The Knox service uninstalls that package from the container before it
     * reports.
     */
    public synchronized boolean uninstallPackages(int id, String packageName, IEnterpriseContainerCallback callback) throws RemoteException {
        if (!getMountStatus(id)) {
            return false;
        }
        later(callback, UNINSTALLED, id);
        return true;
    }

    public synchronized boolean isKeyguardLocked(int id) { return getStatus(id) == STATUS_LOCKED; }
    public synchronized boolean isKeyguardSecure(int id) { Container c = mContainers.get(id); return c != null && c.password != null && c.password.length() > 0; }
    public synchronized void changeActiveContainerPasswordStatus(int id) { Container c = mContainers.get(id); if (c != null) c.status = STATUS_LOCKED; }

    public synchronized boolean resetPassword(int id, String password, int flags) {
        Container c = mContainers.get(id);
        if (c == null) {
            return false;
        }
        c.password = password;
        c.passwordSetAt = System.currentTimeMillis();
        return true;
    }

    public synchronized boolean isActivePasswordSufficient(int id) {
        Container c = mContainers.get(id);
        int length = c == null || c.password == null ? 0 : c.password.length();
        return c != null && length >= (Integer) get(id, "PasswordMinimumLength", 0)
                && (length > 0 || (Integer) get(id, "PasswordQuality", 0) == 0);
    }

    public synchronized int getCurrentFailedPasswordAttempts(int id) { Container c = mContainers.get(id); return c == null ? -1 : c.failedAttempts; }
    /** The platform's limit, the same for every quality. */
    public int getPasswordMaximumLength(int id, int quality) { return 16; }

    public synchronized long getPasswordExpiration(int id, ComponentName admin) {
        Container c = mContainers.get(id);
        long timeout = (Long) get(id, "PasswordExpirationTimeout", 0L);
        return c == null || c.password == null || timeout <= 0 ? 0 : c.passwordSetAt + timeout;
    }

    /** The device-policy calls below act on the calling uid's container. */
    public synchronized boolean checkPassword(ComponentName admin, String password, int userId) {
        Container c = callers();
        if (c == null) {
            return false;
        }
        boolean match = c.password != null && c.password.equals(password);
        // A failed check only raises the count, even past MaximumFailedPasswordsForWipe, and this
        // stub never wipes anything. Knox wipes the container once that many failed attempts are
        // reached.
        c.failedAttempts = match ? 0 : c.failedAttempts + 1;
        return match;
    }

    public synchronized String getPassword(ComponentName admin) { Container c = callers(); return c == null ? null : c.password; }
    public synchronized boolean satisfyFIPSPassword(int userId) { return isActivePasswordSufficient(getContainerId(Binder.getCallingUid())); }
    public synchronized void notifyChanges(ComponentName admin, boolean remove, int userId) { if (remove) mAdmins.remove(admin); else mAdmins.add(admin); }
    public synchronized void setAdminPermissions(ComponentName admin, int userId) { mAdmins.add(admin); }

    /**
     * These policies are only stored per container id and read back. Only PasswordMinimumLength,
     * PasswordQuality, MaximumTimeToLock and PasswordExpirationTimeout change anything else here.
     * For example, setAllowCamera(1, admin, false) only makes getAllowCamera answer false for
     * container 1. Knox applies each policy to the container, so that call would also turn the
     * camera off inside it.
     */
    public synchronized int getAllowBluetoothMode(int id, ComponentName admin) { return (Integer) get(id, "AllowBluetoothMode", 2); }
    public synchronized void setAllowBluetoothMode(int id, ComponentName admin, int mode) { set(id, "AllowBluetoothMode", mode); }
    public synchronized boolean getAllowBrowser(int id, ComponentName admin) { return (Boolean) get(id, "AllowBrowser", true); }
    public synchronized void setAllowBrowser(int id, ComponentName admin, boolean allow) { set(id, "AllowBrowser", allow); }
    public synchronized boolean getAllowCamera(int id, ComponentName admin) { return (Boolean) get(id, "AllowCamera", true); }
    public synchronized void setAllowCamera(int id, ComponentName admin, boolean allow) { set(id, "AllowCamera", allow); }
    public synchronized boolean getAllowDesktopSync(int id, ComponentName admin) { return (Boolean) get(id, "AllowDesktopSync", true); }
    public synchronized void setAllowDesktopSync(int id, ComponentName admin, boolean allow) { set(id, "AllowDesktopSync", allow); }
    public synchronized boolean getAllowInternetSharing(int id, ComponentName admin) { return (Boolean) get(id, "AllowInternetSharing", true); }
    public synchronized void setAllowInternetSharing(int id, ComponentName admin, boolean allow) { set(id, "AllowInternetSharing", allow); }
    public synchronized boolean getAllowIrDA(int id, ComponentName admin) { return (Boolean) get(id, "AllowIrDA", true); }
    public synchronized void setAllowIrDA(int id, ComponentName admin, boolean allow) { set(id, "AllowIrDA", allow); }
    public synchronized boolean getAllowPOPIMAPEmail(int id, ComponentName admin) { return (Boolean) get(id, "AllowPOPIMAPEmail", true); }
    public synchronized void setAllowPOPIMAPEmail(int id, ComponentName admin, boolean allow) { set(id, "AllowPOPIMAPEmail", allow); }
    public synchronized boolean getAllowStorageCard(int id, ComponentName admin) { return (Boolean) get(id, "AllowStorageCard", true); }
    public synchronized void setAllowStorageCard(int id, ComponentName admin, boolean allow) { set(id, "AllowStorageCard", allow); }
    public synchronized boolean getAllowTextMessaging(int id, ComponentName admin) { return (Boolean) get(id, "AllowTextMessaging", true); }
    public synchronized void setAllowTextMessaging(int id, ComponentName admin, boolean allow) { set(id, "AllowTextMessaging", allow); }
    public synchronized boolean getAllowWifi(int id, ComponentName admin) { return (Boolean) get(id, "AllowWifi", true); }
    public synchronized void setAllowWifi(int id, ComponentName admin, boolean allow) { set(id, "AllowWifi", allow); }
    public synchronized int getMaximumFailedPasswordsForWipe(int id, ComponentName admin) { return (Integer) get(id, "MaximumFailedPasswordsForWipe", 0); }
    public synchronized void setMaximumFailedPasswordsForWipe(int id, ComponentName admin, int value) { set(id, "MaximumFailedPasswordsForWipe", value); }
    public synchronized int getMinPasswordComplexChars(int id, ComponentName admin) { return (Integer) get(id, "MinPasswordComplexChars", 0); }
    public synchronized void setMinPasswordComplexChars(int id, ComponentName admin, int value) { set(id, "MinPasswordComplexChars", value); }
    public synchronized int getPasswordExpires(int id, ComponentName admin) { return (Integer) get(id, "PasswordExpires", 0); }
    public synchronized void setPasswordExpires(int id, ComponentName admin, int value) { set(id, "PasswordExpires", value); }
    public synchronized int getPasswordHistoryLength(int id, ComponentName admin) { return (Integer) get(id, "PasswordHistoryLength", 0); }
    public synchronized void setPasswordHistoryLength(int id, ComponentName admin, int value) { set(id, "PasswordHistoryLength", value); }
    public synchronized int getPasswordMinimumLength(int id, ComponentName admin) { return (Integer) get(id, "PasswordMinimumLength", 0); }
    public synchronized void setPasswordMinimumLength(int id, ComponentName admin, int value) { set(id, "PasswordMinimumLength", value); }
    public synchronized int getPasswordMinimumLetters(int id, ComponentName admin) { return (Integer) get(id, "PasswordMinimumLetters", 0); }
    public synchronized void setPasswordMinimumLetters(int id, ComponentName admin, int value) { set(id, "PasswordMinimumLetters", value); }
    public synchronized int getPasswordMinimumLowerCase(int id, ComponentName admin) { return (Integer) get(id, "PasswordMinimumLowerCase", 0); }
    public synchronized void setPasswordMinimumLowerCase(int id, ComponentName admin, int value) { set(id, "PasswordMinimumLowerCase", value); }
    public synchronized int getPasswordMinimumNonLetter(int id, ComponentName admin) { return (Integer) get(id, "PasswordMinimumNonLetter", 0); }
    public synchronized void setPasswordMinimumNonLetter(int id, ComponentName admin, int value) { set(id, "PasswordMinimumNonLetter", value); }
    public synchronized int getPasswordMinimumNumeric(int id, ComponentName admin) { return (Integer) get(id, "PasswordMinimumNumeric", 0); }
    public synchronized void setPasswordMinimumNumeric(int id, ComponentName admin, int value) { set(id, "PasswordMinimumNumeric", value); }
    public synchronized int getPasswordMinimumSymbols(int id, ComponentName admin) { return (Integer) get(id, "PasswordMinimumSymbols", 0); }
    public synchronized void setPasswordMinimumSymbols(int id, ComponentName admin, int value) { set(id, "PasswordMinimumSymbols", value); }
    public synchronized int getPasswordMinimumUpperCase(int id, ComponentName admin) { return (Integer) get(id, "PasswordMinimumUpperCase", 0); }
    public synchronized void setPasswordMinimumUpperCase(int id, ComponentName admin, int value) { set(id, "PasswordMinimumUpperCase", value); }
    public synchronized int getPasswordQuality(int id, ComponentName admin) { return (Integer) get(id, "PasswordQuality", 0); }
    public synchronized void setPasswordQuality(int id, ComponentName admin, int value) { set(id, "PasswordQuality", value); }
    public synchronized long getMaximumTimeToLock(int id, ComponentName admin) { return (Long) get(id, "MaximumTimeToLock", 0L); }
    public synchronized void setMaximumTimeToLock(int id, ComponentName admin, long value) { set(id, "MaximumTimeToLock", value); }
    public synchronized long getPasswordExpirationTimeout(int id, ComponentName admin) { return (Long) get(id, "PasswordExpirationTimeout", 0L); }
    public synchronized void setPasswordExpirationTimeout(int id, ComponentName admin, long value) { set(id, "PasswordExpirationTimeout", value); }
    public synchronized boolean getSimplePasswordEnabled(int id, ComponentName admin) { return (Boolean) get(id, "SimplePasswordEnabled", false); }
    public synchronized void setSimplePasswordEnabled(int id, ComponentName admin, boolean enabled) { set(id, "SimplePasswordEnabled", enabled); }
}
