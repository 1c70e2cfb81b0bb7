package com.telravio.directcontrol;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The stand-in device as Android presents itself to an app that targets SDK 20 (the manifest's
 * target): services may be started and bound by implicit intent.
 */
@Implements(className = "android.app.ContextImpl")
public class LegacyServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
