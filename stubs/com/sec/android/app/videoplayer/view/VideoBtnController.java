// Stand-in for the Samsung video player app's class, which only a Samsung device has.
package com.sec.android.app.videoplayer.view;

public class VideoBtnController {
}
