package com.telravio.directcontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The stand-in device's contexts: services may be started and bound by implicit intent, as
 * Android allows an app that targets SDK 20 (the manifest's target), and the Knox framework's
 * "enterprise_policy" service is there.
 */
@Implements(className = "android.app.ContextImpl")
public class StandInContextImpl extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
    }

    @Override
    protected Object getSystemService(String name) {
        if ("enterprise_policy".equals(name)) {
            return new EnterpriseDeviceManager(RuntimeEnvironment.getApplication().getBaseContext());
        }
        return super.getSystemService(name);
    }
}
