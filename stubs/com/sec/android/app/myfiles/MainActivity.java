// Stand-in for the Samsung My Files app's class, which only a Samsung device has.
package com.sec.android.app.myfiles;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    public void startBrowser(int type, Bundle data) {
    }
}
