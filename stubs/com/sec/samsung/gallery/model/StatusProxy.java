// Stand-in for the Samsung gallery app's class, which only a Samsung device has.
package com.sec.samsung.gallery.model;

import com.sec.samsung.gallery.core.TabTagType;

public class StatusProxy {
    private TabTagType mCurrentTabTagType;

    public void setCurrentTabTagType(TabTagType type) {
        mCurrentTabTagType = type;
    }
}
