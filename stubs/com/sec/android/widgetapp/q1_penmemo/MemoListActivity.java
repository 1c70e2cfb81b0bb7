// Stand-in for the Samsung pen memo app's class, which only a Samsung device has.
package com.sec.android.widgetapp.q1_penmemo;

public class MemoListActivity extends android.app.Activity {
}
