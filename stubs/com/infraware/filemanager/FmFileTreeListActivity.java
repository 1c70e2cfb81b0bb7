// Stand-in for the Samsung office viewer app's class, which only a Samsung device has.
package com.infraware.filemanager;

public class FmFileTreeListActivity extends android.app.Activity {
}
