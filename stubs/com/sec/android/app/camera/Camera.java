// Stand-in for the Samsung camera app's class, which only a Samsung device has.
package com.sec.android.app.camera;

public class Camera extends android.app.Activity {
}
