/*
 * Swallows setCameraVoiceCommand calls: it only logs an info line and never forwards to
 * CameraSettings.
 */
package com.samsung.redex.proxy.sec.android.app.camera;

import android.util.Log;

import com.sec.android.app.camera.CameraSettings;

public class ReDexCameraSettings {
    private static final String LOG_TAG = "ReDexCameraSettings";

    public static void setCameraVoiceCommand(CameraSettings cameraSettings, int mContext){
        Log.i(LOG_TAG, "Blocking the setCameraVoiceCommand ");
    }
}
