// Stand-in for the Samsung browser app's class, which only a Samsung device has.
package com.sec.android.app.sbrowser.multiwindow;

public class MultiTabActivity extends android.app.Activity {
}
