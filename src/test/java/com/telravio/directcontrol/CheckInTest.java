/*
 * Drives check-ins for a device enrolled in SSO mode. Each queue.checkInWith call hands the listed
 * command JSON to the server and runs one check-in. The test then checks the effects on container
 * 1 and the server's "<udid> <cmdUid> Acknowledged" reports. The second test requires that an
 * unknown or reporting operation ends the check-in, that the next command waits for the following
 * check-in, and that removing the MDM profile clears STATUS.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sec.knox.container.ContainerServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;


@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CheckInTest {
    private ServerQueue queue;
    private Context app;

    /** Enrolls in SSO mode: the app in container 1, where its policies apply. */
    private void enroll() throws Exception {
        queue = ServerQueue.enrolledDevice(true);
        app = queue.app;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String udid() {
        // The first report starts with this device's UDID, so reports must already be non-empty
        // after enrollment.
        return queue.server.reports.get(0).split(" ")[0];
    }

    @After
    public void stopServer() throws Exception {
        // No null check is needed here, because every test in this class enrolls first.
        queue.stop();
    }

    @Test
    public void commandsAndAPasswordPolicyReachTheDeviceAndAreAcknowledged() throws Exception {
        enroll();
        // Three commands in one check-in: the lock puts container 1 in STATUS_LOCKED, the passcode
        // profile sets minimum length 6, and the restrictions profile turns the camera off.
        queue.checkInWith("{\"operation\":\"DeviceLock\",\"cmdUid\":\"lock-1\"}",
                "{\"operation\":\"InstallProfile\",\"cmdUid\":\"pp-1\",\"content\":\"@passcode.plist\"}",
                "{\"operation\":\"InstallProfile\",\"cmdUid\":\"cam-1\",\"content\":\"@restrictions.plist\"}");
        ContainerServiceStandIn container = StandInDevice.container;
        assertEquals(ContainerServiceStandIn.STATUS_LOCKED, container.getStatus(1));
        // Policies are checked under the app's DAReceiver component in container 1.
        ComponentName admin = new ComponentName(app, DAReceiver.class);
        assertEquals(6, container.getPasswordMinimumLength(1, admin));
        assertFalse(container.getAllowCamera(1, admin));
        assertTrue(prefs().getBoolean("MDMFIRSTCONTACT", false));

        // Removing the passcode profile resets the minimum length to 0.
        queue.checkInWith("{\"operation\":\"RemoveProfile\",\"cmdUid\":\"rm-1\",\"identifier\":\"com.telravio.mobile.passcode\"}");
        assertEquals(0, container.getPasswordMinimumLength(1, admin));
        assertTrue(queue.server.reports.containsAll(java.util.Arrays.asList(udid() + " Authenticate",
                udid() + " lock-1 Acknowledged", udid() + " pp-1 Acknowledged", udid() + " cam-1 Acknowledged",
                udid() + " rm-1 Acknowledged")));
    }

    @Test
    public void anUnknownOperationEndsTheCheckInAndRemovingTheMdmProfileLogsOut() throws Exception {
        enroll();
        // Reboot is not handled, so the check-in ends before the lock. The container stays running
        // and STATUS is unchanged.
        queue.checkInWith("{\"operation\":\"Reboot\",\"cmdUid\":\"rb-1\"}",
                "{\"operation\":\"DeviceLock\",\"cmdUid\":\"lock-1\"}");
        assertEquals(ContainerServiceStandIn.STATUS_RUNNING, StandInDevice.container.getStatus(1));
        assertEquals("LOGGED IN SETTINGS", prefs().getString("STATUS", ""));
        // a reporting command, which the app does not carry out, ends the check-in too; the next one goes on
        queue.checkInWith("{\"operation\":\"DeviceInformation\",\"cmdUid\":\"info-1\"}",
                "{\"operation\":\"DeviceLock\",\"cmdUid\":\"lock-2\"}");
        // lock-2 waits behind the reporting command. An empty check-in then delivers and
        // acknowledges it.
        assertFalse(queue.server.reports.contains(udid() + " lock-2 Acknowledged"));
        queue.checkInWith();
        assertTrue(queue.server.reports.contains(udid() + " lock-2 Acknowledged"));

        // Removing the com.telravio.MDM profile clears STATUS to "" and is still acknowledged.
        queue.checkInWith("{\"operation\":\"RemoveProfile\",\"cmdUid\":\"mdm-1\",\"identifier\":\"com.telravio.MDM\"}");
        assertEquals("", prefs().getString("STATUS", ""));
        assertTrue(queue.server.reports.contains(udid() + " mdm-1 Acknowledged"));
    }
}
