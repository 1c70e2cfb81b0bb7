// Stand-in for the TouchWiz widget observer interface, which only a Samsung device has.
package com.sec.android.touchwiz.appwidget;

public interface IWidgetObserver {
}
