/*
 * Gets one location fix and saves it to the default shared preferences. When the GPS provider is
 * enabled, doWakefulWork registers a listener on the best matching provider and a receiver for a
 * private timeout action, then arms a wake-up alarm one update interval later. Whichever comes
 * first ends the attempt. The first fix is stored and removes the listener, receiver and alarm;
 * the alarm broadcast removes the listener and receiver. Both paths then stop the service. The
 * listener, receiver, alarm and intent are fields because the setup method and these callbacks
 * share them.
 */
package com.telravio.directcontrol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.app.ReDexPendingIntent;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;

/**
 * This is a Service to find out the device location.
 * 
 *
 */
public class LocationService extends AbstractWakefulIntentService {
	public static final String TAG = "LocationService";
	private static final String ACTION_LOCATION_TIMEOUT = "com.telravio.directcontrol.ACTION_LOCATION_TIMEOUT";
	/**
	 * 60000 ms is both the minimum time between updates and the timeout delay, so a fix must
	 * arrive within one minute.
	 */
	private static final long UPDATE_INTERVAL_MS = 60000L;

	private IntentFilter filter;
	private LocationManager locationManager;
	private MyLocationListener locationListener;
	private LocationTimeoutReceiver receiver;
	private AlarmManager alarms;
	private PendingIntent timeoutIntent;

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			storeLocation(loc);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	public LocationService() {
		super(TAG);
	}

	/**
	 * Teardown errors are logged and ignored, so stopSelf is still reached even if the receiver
	 * was already unregistered.
	 */
	private void locationTimeout() {
		try {
			locationManager.removeUpdates(locationListener);
			unregisterReceiver(receiver);			
		} catch (Exception ex) {
			LogUtil.error(TAG, ex.toString());
		}
		
		stopSelf();
	}

	// Once location is found, store it to sharedpreferences
	// and remove the listener.
	private void storeLocation(Location loc) {
		Context context = getApplicationContext();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		// All values are saved as strings, and repeated fixes overwrite the same keys.
		editor.putString("LOCATION_LAT", String.valueOf(loc.getLatitude()));
		editor.putString("LOCATION_LONG", String.valueOf(loc.getLongitude()));
		editor.putString("LOCATION_SPEED", String.valueOf(loc.getSpeed()));
		editor.putString("LOCATION_HEADING", String.valueOf(loc.getBearing()));
		// Save time in whole seconds, not the fix time: e.g. 90500 ms gives "90".
		editor.putString("LOCATION_TIME",
				String.valueOf(System.currentTimeMillis() / 1000));
		editor.putString("LOCATION_ACCURACY",
				String.valueOf(loc.getAccuracy()));		
		// commit() writes synchronously, so the values are stored before teardown starts.
		editor.commit();

		try {
			locationManager.removeUpdates(locationListener);
			unregisterReceiver(receiver);
			// Unlike the timeout path, a fix also cancels the pending alarm.
			alarms.cancel(timeoutIntent);
		} catch (Exception ex) {
			LogUtil.error(TAG, ex.toString());
		}
		this.stopSelf();
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		crit.setAltitudeRequired(false);
		// Bearing is required because storeLocation saves it as LOCATION_HEADING.
		crit.setBearingRequired(true);
		crit.setCostAllowed(false);
		crit.setPowerRequirement(Criteria.POWER_LOW);

		// get a location
		locationManager = 
				(LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// With GPS disabled nothing is registered, so there is no listener, receiver or alarm to
		// clean up later.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Do nothing when GPS is not enabled
		} else {
			// request location updates from the best provider
			locationListener = new MyLocationListener();
			String best = locationManager.getBestProvider(crit, true);
			// Updates need at least 60 s and 10 m between them, but only the first is used because
			// storing removes the listener.
			locationManager.requestLocationUpdates(best, UPDATE_INTERVAL_MS,
					10.0F, locationListener);

			// prepare receiver for timeout alarm
			filter = new IntentFilter(ACTION_LOCATION_TIMEOUT);			
			receiver = new LocationTimeoutReceiver();
			registerReceiver(receiver, filter);
			// without a fix within one update interval, the timeout stops listening
			alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with no flags; the receiver registered above listens for this action.
			timeoutIntent = ReDexPendingIntent.getBroadcast(this, 0,
					new Intent(ACTION_LOCATION_TIMEOUT), 0);
			// RTC_WAKEUP fires at wall-clock now plus 60000 ms even if the device is asleep.
			alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + UPDATE_INTERVAL_MS, timeoutIntent);
		}
	}

	/**
	 * An inner class, so the callback can reach locationTimeout on the running service instance.
	 */
	private class LocationTimeoutReceiver extends ReDexBroadcastReceiver {
		public LocationTimeoutReceiver() {
		}


		@Override
		public void redexonReceive(Context context, Intent intent) {
			locationTimeout();
		}

	}

}
