package com.telravio.directcontrol;

import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseKnoxManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The stand-in device's Knox SDK in place of the first commit's "Stub!" EnterpriseKnoxManager,
 * as a device's framework replaces it: it hands out the managers of the containers that the
 * container service knows.
 */
@Implements(EnterpriseKnoxManager.class)
public class StandInKnoxManager {
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected static EnterpriseKnoxManager getInstance() {
        return Shadow.newInstanceOf(EnterpriseKnoxManager.class);
    }

    @Implementation
    protected EnterpriseContainerManager getEnterpriseContainerManager(int containerId) {
        EnterpriseContainerManager manager = new EnterpriseContainerManager(containerId);
        return manager.getStatus() == -1 ? null : manager;
    }
}
