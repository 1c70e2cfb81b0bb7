// Stand-in for the Samsung gallery app's class, which only a Samsung device has.
package com.sec.android.gallery3d.nearby;

public class ChangePlayerListDialog {
}
