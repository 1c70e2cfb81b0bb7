/*
 * Replaces the video player's device-selection popup with a not-available toast, so no popup is
 * built.
 */
package com.samsung.redex.proxy.sec.android.app.videoplayer.popup;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.app.videoplayer.popup.VideoChangePlayerPopup;

@ProxyClass("Lcom/sec/android/app/videoplayer/popup/VideoChangePlayerPopup;")
public class ReDexVideoChangePlayerPopup {
    
    @ProxyMethod
    public static void createDevicePopUp(VideoChangePlayerPopup videoChangePlayerPopup) {
        // The toast uses the current application object from ReDexApplication as its context, not
        // the popup.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
    }
}
