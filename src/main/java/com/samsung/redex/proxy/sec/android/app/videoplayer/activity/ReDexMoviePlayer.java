/*
 * Replaces MoviePlayer's createSamsungAppsDialog so that no dialog is built. The call only shows a
 * long not-available toast in the current application's context.
 */
package com.samsung.redex.proxy.sec.android.app.videoplayer.activity;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.app.videoplayer.activity.MoviePlayer;

@SuppressWarnings("deprecation")
@ProxyClass("Lcom/sec/android/app/videoplayer/activity/MoviePlayer;")
public class ReDexMoviePlayer {
	
    @ProxyMethod
    public static void createSamsungAppsDialog(MoviePlayer moviePlayer){
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
    }
}
