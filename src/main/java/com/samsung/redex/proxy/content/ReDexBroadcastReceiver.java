package com.samsung.redex.proxy.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.sec.knox.container.IEnterpriseContainerService;

/**
 * Like ReDexService, onReceive looks up "container_service" and asks it for mount status 1. With
 * no service the broadcast is dropped, with status false the process exits; only then does the
 * subclass get redexonReceive, with the application's preferences.
 */
@WedgeClass("Landroid/content/BroadcastReceiver;")
public abstract class ReDexBroadcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "ReDexBroadcastReceiver";

    public ReDexBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object service = ReDexContext.getSystemService(context, "container_service");
        if (!(service instanceof IEnterpriseContainerService)) {
            Log.i(LOG_TAG, "onReceive containerService is null.  Dropping broadcast.");
            return;
        }
        boolean mount_status = false;
        try {
            mount_status = ((IEnterpriseContainerService) service).getMountStatus(1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (!mount_status) {
            Log.i(LOG_TAG, "onReceive container file system not mounted.  Closing.");
            System.exit(0);
        }
        // Preferences come from the application, whose wedge names their files as the container does.
        redexonReceive(new ContextWrapper(context) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return getApplicationContext().getSharedPreferences(name, mode);
            }
        }, intent);
    }

    public abstract void redexonReceive(Context context, Intent intent);
}
