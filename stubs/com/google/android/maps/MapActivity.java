// Stand-in for the Google Maps add-on's MapActivity, which only a device with Google's maps library has.
package com.google.android.maps;

public abstract class MapActivity extends android.app.Activity {
}
