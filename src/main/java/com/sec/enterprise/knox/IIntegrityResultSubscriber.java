package com.sec.enterprise.knox;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An IntegrityResultSubscriber can register and receive notifications of events using its methods
 * 
 * Register a IntegrityResultSubscriber @ EnterpriseISLPolicy.setIntegrityResultSubscriber
 * 
 */

public interface IIntegrityResultSubscriber {

    /**
     * The operation arguments in these callbacks use the OPERATION_ codes from
     * EnterpriseISLPolicy.
     */
    void onReady() throws RemoteException;
    
    /**
     * packageName arrives as a byte array here but as a String in onError. Implementations must
     * turn the bytes into a name themselves.
     */
    void onViolation(int postBaselineScan, int fileCount, String errorCode, byte[] rawReport, byte[] packageName, int scanMode) throws RemoteException;
    
    void onProgress(int operation, int progress) throws RemoteException;
    
    void onSuccess(int operation) throws RemoteException;
    
    /**
     * errorCode is an int here but a String in onViolation.
     */
    void onError(int operation, int postBaselineScan, String packageName, int errorCode) throws RemoteException;

    /**
     * Subscriber implementations extend this Binder so that the methods above can be called from
     * another process.
     */
    public static abstract class Stub extends Binder implements IIntegrityResultSubscriber {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() { throw new RuntimeException("Stub!"); }

        /**
         * Cast an IBinder object into an android.os.IRemoteInterface,
         * generating a proxy if needed.
         */
        public static IIntegrityResultSubscriber asInterface(IBinder obj) {
            // Turns an IBinder into this interface, building a proxy when needed.
            throw new RuntimeException("Stub!");
        }

        public IBinder asBinder() {
            throw new RuntimeException("Stub!");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // This always throws, so no incoming transaction gets dispatched to the callbacks.
            throw new RuntimeException("Stub!");
        }
    }
}
