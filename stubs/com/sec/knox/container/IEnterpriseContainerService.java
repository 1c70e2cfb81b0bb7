// Stand-in for the Knox framework's container service interface, which only a Samsung device has.
package com.sec.knox.container;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.sec.enterprise.knox.IEnterpriseContainerCallback;

/**
 * The "container_service" binder: container state, its timers and keyguard, package installs and
 * the container's device-policy settings. Calls made by the device-policy proxy for the platform
 * service (checkPassword ... setAdminPermissions) are carried here too.
 */
public interface IEnterpriseContainerService extends IInterface {
    boolean createContainer(IEnterpriseContainerCallback callback) throws RemoteException;
    boolean removeContainer(int id, IEnterpriseContainerCallback callback) throws RemoteException;
    int getStatus(int id) throws RemoteException;
    boolean getMountStatus(int id) throws RemoteException;
    int getContainerId(int uid) throws RemoteException;
    int getContainerType(int id) throws RemoteException;
    String getContainerEmailId() throws RemoteException;
    String getContainerEmailId(int id) throws RemoteException;
    void onUserInteraction(int id) throws RemoteException;
    void containerizedAppStarting(int id) throws RemoteException;
    void startTimer(int id, IBinder token) throws RemoteException;
    void stopTimer(int id, IBinder token) throws RemoteException;
    void stopTimerWithTimeOut(int id, IBinder token, long timeout) throws RemoteException;
    boolean installPackages(int id, String path, IEnterpriseContainerCallback callback, int flags, int mode) throws RemoteException;
    boolean uninstallPackages(int id, String packageName, IEnterpriseContainerCallback callback) throws RemoteException;
    boolean isKeyguardLocked(int id) throws RemoteException;
    boolean isKeyguardSecure(int id) throws RemoteException;
    void changeActiveContainerPasswordStatus(int id) throws RemoteException;
    boolean resetPassword(int id, String password, int flags) throws RemoteException;
    boolean isActivePasswordSufficient(int id) throws RemoteException;
    int getCurrentFailedPasswordAttempts(int id) throws RemoteException;
    int getPasswordMaximumLength(int id, int quality) throws RemoteException;
    long getPasswordExpiration(int id, ComponentName admin) throws RemoteException;
    boolean checkPassword(ComponentName admin, String password, int userId) throws RemoteException;
    String getPassword(ComponentName admin) throws RemoteException;
    void notifyChanges(ComponentName admin, boolean remove, int userId) throws RemoteException;
    boolean satisfyFIPSPassword(int userId) throws RemoteException;
    void setAdminPermissions(ComponentName admin, int userId) throws RemoteException;
    int getAllowBluetoothMode(int id, ComponentName admin) throws RemoteException;
    void setAllowBluetoothMode(int id, ComponentName admin, int mode) throws RemoteException;
    boolean getAllowBrowser(int id, ComponentName admin) throws RemoteException;
    void setAllowBrowser(int id, ComponentName admin, boolean allow) throws RemoteException;
    boolean getAllowCamera(int id, ComponentName admin) throws RemoteException;
    void setAllowCamera(int id, ComponentName admin, boolean allow) throws RemoteException;
    boolean getAllowDesktopSync(int id, ComponentName admin) throws RemoteException;
    void setAllowDesktopSync(int id, ComponentName admin, boolean allow) throws RemoteException;
    boolean getAllowInternetSharing(int id, ComponentName admin) throws RemoteException;
    void setAllowInternetSharing(int id, ComponentName admin, boolean allow) throws RemoteException;
    boolean getAllowIrDA(int id, ComponentName admin) throws RemoteException;
    void setAllowIrDA(int id, ComponentName admin, boolean allow) throws RemoteException;
    boolean getAllowPOPIMAPEmail(int id, ComponentName admin) throws RemoteException;
    void setAllowPOPIMAPEmail(int id, ComponentName admin, boolean allow) throws RemoteException;
    boolean getAllowStorageCard(int id, ComponentName admin) throws RemoteException;
    void setAllowStorageCard(int id, ComponentName admin, boolean allow) throws RemoteException;
    boolean getAllowTextMessaging(int id, ComponentName admin) throws RemoteException;
    void setAllowTextMessaging(int id, ComponentName admin, boolean allow) throws RemoteException;
    boolean getAllowWifi(int id, ComponentName admin) throws RemoteException;
    void setAllowWifi(int id, ComponentName admin, boolean allow) throws RemoteException;
    int getMaximumFailedPasswordsForWipe(int id, ComponentName admin) throws RemoteException;
    void setMaximumFailedPasswordsForWipe(int id, ComponentName admin, int value) throws RemoteException;
    int getMinPasswordComplexChars(int id, ComponentName admin) throws RemoteException;
    void setMinPasswordComplexChars(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordExpires(int id, ComponentName admin) throws RemoteException;
    void setPasswordExpires(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordHistoryLength(int id, ComponentName admin) throws RemoteException;
    void setPasswordHistoryLength(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordMinimumLength(int id, ComponentName admin) throws RemoteException;
    void setPasswordMinimumLength(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordMinimumLetters(int id, ComponentName admin) throws RemoteException;
    void setPasswordMinimumLetters(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordMinimumLowerCase(int id, ComponentName admin) throws RemoteException;
    void setPasswordMinimumLowerCase(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordMinimumNonLetter(int id, ComponentName admin) throws RemoteException;
    void setPasswordMinimumNonLetter(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordMinimumNumeric(int id, ComponentName admin) throws RemoteException;
    void setPasswordMinimumNumeric(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordMinimumSymbols(int id, ComponentName admin) throws RemoteException;
    void setPasswordMinimumSymbols(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordMinimumUpperCase(int id, ComponentName admin) throws RemoteException;
    void setPasswordMinimumUpperCase(int id, ComponentName admin, int value) throws RemoteException;
    int getPasswordQuality(int id, ComponentName admin) throws RemoteException;
    void setPasswordQuality(int id, ComponentName admin, int value) throws RemoteException;
    long getMaximumTimeToLock(int id, ComponentName admin) throws RemoteException;
    void setMaximumTimeToLock(int id, ComponentName admin, long value) throws RemoteException;
    long getPasswordExpirationTimeout(int id, ComponentName admin) throws RemoteException;
    void setPasswordExpirationTimeout(int id, ComponentName admin, long value) throws RemoteException;
    boolean getSimplePasswordEnabled(int id, ComponentName admin) throws RemoteException;
    void setSimplePasswordEnabled(int id, ComponentName admin, boolean enabled) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so a transaction that
     * arrives from another process gets Binder's default handling and never reaches these methods.
     */
    public static abstract class Stub extends Binder implements IEnterpriseContainerService {
        private static final String DESCRIPTOR = "com.sec.knox.container.IEnterpriseContainerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Returns the local implementation; a service in another process can't be reached here. */
        public static IEnterpriseContainerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder whose implementation is in another process gives null here, whereas an
            // AIDL-generated Stub would wrap it in a Proxy that forwards each call across
            // processes.
            return iin instanceof IEnterpriseContainerService ? (IEnterpriseContainerService) iin : null;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
