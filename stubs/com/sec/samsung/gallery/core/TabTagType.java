// Stand-in for the Samsung gallery app's class, which only a Samsung device has.
package com.sec.samsung.gallery.core;

public enum TabTagType {
    TAB_TAG_ALBUM, TAB_TAG_TIMELINE, TAB_TAG_LOCATION
}
