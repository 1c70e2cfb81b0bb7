// Stand-in for the Samsung calendar app's class, which only a Samsung device has.
package com.android.calendar.event;

public class EditEventView {
}
