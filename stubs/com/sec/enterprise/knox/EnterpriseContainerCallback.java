// Stand-in for the Knox SDK's container callback, which only a Samsung device has.
package com.sec.enterprise.knox;

import android.os.Bundle;

/**
 * What the container service reports through updateStatus(int, Bundle) reaches
 * updateStatus(int, String, Bundle); subclasses override the form they handle.
 */
public class EnterpriseContainerCallback extends IEnterpriseContainerCallback.Stub {
    public void updateStatus(int status, int errorCode) {
    }

    @Override
    public void updateStatus(int status, Bundle data) {
        updateStatus(status, null, data);
    }

    public void updateStatus(int status, String message, Bundle data) {
    }
}
