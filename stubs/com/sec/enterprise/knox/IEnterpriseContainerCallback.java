// Stand-in for the Knox framework's container callback interface, which only a Samsung device has.
package com.sec.enterprise.knox;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEnterpriseContainerCallback extends IInterface {
    void updateStatus(int status, Bundle data) throws RemoteException;

    public static abstract class Stub extends Binder implements IEnterpriseContainerCallback {
        public IBinder asBinder() {
            return this;
        }
    }
}
