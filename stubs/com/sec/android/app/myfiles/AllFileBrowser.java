// Stand-in for the Samsung My Files app's class, which only a Samsung device has.
package com.sec.android.app.myfiles;

public class AllFileBrowser {
    private String mCurrentFolder;

    private void fill(java.io.File[] files) {
    }
}
