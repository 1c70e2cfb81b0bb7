// Stand-in for the Samsung gallery app's class, which only a Samsung device has.
package com.sec.samsung.gallery.model;

import android.os.Bundle;

import com.sec.samsung.gallery.view.ViewState;

public interface IViewStateProxy {
    void switchState(Class<? extends ViewState> to, Bundle data);
}
