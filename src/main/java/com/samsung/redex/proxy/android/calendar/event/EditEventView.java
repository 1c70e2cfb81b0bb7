/*
 * Binds to the calendar EditEventView type by its descriptor and offers a static
 * displayNewEventPopup whose body is empty.
 */
package com.samsung.redex.proxy.android.calendar.event;

import android.app.Activity;

import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

@ProxyClass("Lcom/android/calendar/event/EditEventView;")
public class EditEventView {

	/**
	 * All four arguments are ignored, so a call returns at once without any effect.
	 */
	@ProxyMethod
	public static void displayNewEventPopup(com.android.calendar.event.EditEventView view, Activity activity, boolean fromNewEvent, boolean shouldAnimate) {
		// DO NOTHING.
	}
}
