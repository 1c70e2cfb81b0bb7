// Stand-in for the Samsung S Note app's class, which only a Samsung device has.
package com.samsung.android.snote.control.ui.filemanager;

public class MainHomeRecentFragment extends android.app.Fragment {
}
