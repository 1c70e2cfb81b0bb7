/*
 * Sends the app the system broadcasts and alarms its receivers handle and checks which of the
 * app's services then run, using StandInDevice.runServices, which returns their simple names in
 * run order. It also covers a location run timing out and the policy compliance check over the
 * wifi table. Enrolled state is seeded by writing STATUS and LOGINURL directly.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReceiversTest {

    @Test
    public void bootOfAnEnrolledDeviceChecksInAndSchedulesTheNext() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.test");
        // These two values make the app treat the device as enrolled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("STATUS", "LOGGED IN SETTINGS")
                .putString("LOGINURL", "http://localhost:1/").commit();
        app.getBaseContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // as the system sends it
        // Draining the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the scheduled alarm's PendingIntent starts the services it holds.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // The boot service runs first, then the check-in service.
        assertEquals("OnBootService MdmRetrieveService", StandInDevice.runServices());
        // The next alarm repeats every hour.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().interval);
    }

    @Test
    public void packageChangeChecksInAndDisabledDeviceAdminUnenrolls() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.test");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("STATUS", "LOGGED IN SETTINGS").putString("LOGINURL", "http://localhost:1/").commit();
        // without its package: data, which the stand-in device's manifest filter does not hold
        app.getBaseContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        // Only the check-in runs for the package change.
        assertEquals("MdmRetrieveService", StandInDevice.runServices());
        app.getBaseContext().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(new ComponentName(app, DAReceiver.class)));
        // runServices reports just this call's services, so both ran after the admin was disabled,
        // ending with LoginService.
        assertEquals("MdmRetrieveService LoginService", StandInDevice.runServices());
        // Unenrolling leaves STATUS empty.
        assertEquals("", prefs.getString("STATUS", null));
    }

    @Test
    public void aLocationRunWithoutAFixStopsListeningAtItsTimeout() throws Exception {
        Application app = StandInDevice.start(true, "alice@example.test");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the run to register a listener.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.startService(new Intent(app, LocationService.class));
        assertEquals("LocationService", StandInDevice.runServices());
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm the run scheduled is its timeout; firing it and draining the looper stops
        // listening without any fix.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void complianceFailsForAFailedWifiRowAndPassesWithout() throws Exception {
        StandInDevice.start(false, null);
        // With no wifi rows the device is compliant.
        assertTrue(PolicyCompliantChecker.checkAllPolicyCompliance());
        ContentValues wifi = new ContentValues();
        wifi.put("name", "corp");
        wifi.put("securitytype", "WPA");
        wifi.put("displayName", "corp");
        wifi.put("username", "");
        wifi.put("identifier", "com.example.wifi");
        // A row flagged with a configuration error makes the check fail.
        wifi.put("erroroccuredinconfig", 1);
        wifi.put("eaptype", 0);
        DBAdapter.getDBInstance().insert("wifi", wifi);
        assertFalse(PolicyCompliantChecker.checkAllPolicyCompliance());
    }
}
