/*
 * Forwards VideoTitleController.showAllshareBtn to the instance with false, whatever value the
 * caller passes in show.
 */
package com.samsung.redex.proxy.sec.android.app.videoplayer.view;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.sec.android.app.videoplayer.view.VideoTitleController;

@ProxyClass("Lcom/sec/android/app/videoplayer/view/VideoTitleController;")
public class ReDexVideoTitleController {

    @ProxyMethod
    public static void showAllshareBtn(VideoTitleController __this, boolean show){
        __this.showAllshareBtn(false);
    }

}
