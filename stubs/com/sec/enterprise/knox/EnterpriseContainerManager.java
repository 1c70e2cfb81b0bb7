// Stand-in for the Knox SDK's container manager, which only a Samsung device has.
package com.sec.enterprise.knox;

import android.os.RemoteException;
import android.os.ServiceManager;

import com.sec.knox.container.IEnterpriseContainerService;

/**
 * Hands its calls to the device's "container_service".
 */
public class EnterpriseContainerManager {
    private final int mContainerId;

    public EnterpriseContainerManager(int containerId) {
        mContainerId = containerId;
    }

    private static IEnterpriseContainerService service() {
        return IEnterpriseContainerService.Stub.asInterface(ServiceManager.getService("container_service"));
    }

    public static boolean createContainer(EnterpriseContainerCallback callback) {
        try {
            IEnterpriseContainerService service = service();
            return service != null && service.createContainer(callback);
        } catch (RemoteException e) {
            return false;
        }
    }

    public int getStatus() {
        try {
            IEnterpriseContainerService service = service();
            return service == null ? -1 : service.getStatus(mContainerId);
        } catch (RemoteException e) {
            return -1;
        }
    }
}
