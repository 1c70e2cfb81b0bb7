// Stand-in for the Samsung gallery app's class, which only a Samsung device has.
package com.sec.samsung.gallery.controller;

import android.app.Activity;
import android.net.Uri;

public class AndroidBeamCmd {
    private Activity mActivity;

    public interface OnGetFilePathListener {
        Uri[] onGetFilePath();
    }
}
