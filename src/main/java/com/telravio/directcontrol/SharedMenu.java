package com.telravio.directcontrol;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.telravio.sso.samsung.R;

public final class SharedMenu {

	private SharedMenu() {
		// not used by design
	}

	/**
	 * Fill the options menu depending on the login state and the device mode.
	 * 
	 * activity Instance used for the menu inflater
	 * 
	 */
	public static void onPrepareOptionsMenu(Activity activity, Menu menu,
			Boolean loggedIn) {
		ADevice device = ADevice
				.getInstance(TelravioApplication.getAppInstance());

		// Cleared first so repeated calls do not stack duplicate items.
		menu.clear();
		MenuInflater inflater = (activity).getMenuInflater();
		// loggedIn is unboxed here, so a null value throws.
		if (loggedIn == true) {
			if (device.getMode().equals(ADevice.Mode.SSO)) {
				inflater.inflate(R.layout.menu_loggedin_sso, menu);
			} else {
				inflater.inflate(R.layout.menu_loggedin, menu);
			}
		} else {
			inflater.inflate(R.layout.menu_loggedout, menu);
		}
	}


	/**
	 * Launch whatever activity was selected
	 * 
	 * @param item
	 *            menu item selected
	 * @return the new activity selected
	 */
	public static Class<?> onOptionsItemSelected(MenuItem item) {
		Class<?> newActivity = null;

		switch (item.getItemId()) {
		case R.id.menu_home:
			newActivity = Telravio.class;
			break;
		case R.id.menu_profile:
		// Profile and settings both open the same screen.
		case R.id.menu_settings:
			newActivity = TelravioSettings.class;
			break;
		// Unhandled ids return null, so callers must check before starting an activity.
		default:
			break;
		}

		return newActivity;

	}
}
