// Stand-in for the Samsung pen memo app's class, which only a Samsung device has.
package com.sec.android.widgetapp.q1_penmemo;

public class EditActivity extends android.app.Activity {
    public static final int TEXT_MODE = 2001;

    private EditMode previousMode;
    private boolean mSettingPopupShowing;

    public static class EditMode {
        public int value;
    }

    public boolean isPenSettingTopWindowShowing() {
        return mSettingPopupShowing;
    }

    public boolean hideSettingPopup() {
        boolean wasShowing = mSettingPopupShowing;
        mSettingPopupShowing = false;
        return wasShowing;
    }
}
