package com.telravio.directcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sec.knox.container.ContainerServiceStandIn;
import com.telravio.directcontrol.reporting.ReportingService;
import com.telravio.directcontrol.samsung.MDMUtils;
import com.telravio.server.ManagementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CheckInTest {
    private ManagementServer server;
    private Path queue;
    private Context app;

    /**
     * Enrolls (SSO: the app in container 1, where its policies apply) against a server with an
     * empty queue (enrollment checks in once); then MDM is enabled (nothing in the app enables
     * it: MDMUtils.setMDMEnabled has no caller).
     */
    private void enroll() throws Exception {
        queue = Files.createTempFile(Paths.get("stubs/com/telravio/server"), "queue", ".txt");
        server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"), queue);
        app = StandInDevice.start(true, "alice@example.com");
        StandInDevice.provision("acme");
        StandInDevice.activateAdmin();
        StandInDevice.logIn("http://localhost:" + server.port() + "/", "alice", "secret");
        MDMUtils.setMDMEnabled(true, app);
    }

    /** The server queues the commands; the device checks in. */
    private void checkInWith(String... lines) throws Exception {
        Files.write(queue, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        ReportingService.callhome(app);
        StandInDevice.runServices();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String udid() {
        return server.reports.get(0).split(" ")[0];
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Files.deleteIfExists(queue);
    }

    @Test
    public void commandsAndAPasswordPolicyReachTheDeviceAndAreAcknowledged() throws Exception {
        enroll();
        checkInWith("{\"operation\":\"DeviceLock\",\"cmdUid\":\"lock-1\"}",
                "{\"operation\":\"InstallProfile\",\"cmdUid\":\"pp-1\",\"content\":\"@passcode.plist\"}",
                "{\"operation\":\"InstallProfile\",\"cmdUid\":\"cam-1\",\"content\":\"@restrictions.plist\"}");
        ContainerServiceStandIn container = StandInDevice.container;
        assertEquals(ContainerServiceStandIn.STATUS_LOCKED, container.getStatus(1));
        ComponentName admin = new ComponentName(app, DAReceiver.class);
        assertEquals(6, container.getPasswordMinimumLength(1, admin));
        assertFalse(container.getAllowCamera(1, admin));
        assertTrue(prefs().getBoolean("MDMFIRSTCONTACT", false));

        checkInWith("{\"operation\":\"RemoveProfile\",\"cmdUid\":\"rm-1\",\"identifier\":\"com.telravio.mobile.passcode\"}");
        assertEquals(0, container.getPasswordMinimumLength(1, admin));
        assertTrue(server.reports.containsAll(java.util.Arrays.asList(udid() + " Authenticate",
                udid() + " lock-1 Acknowledged", udid() + " pp-1 Acknowledged", udid() + " cam-1 Acknowledged",
                udid() + " rm-1 Acknowledged")));
    }

    @Test
    public void anUnknownOperationEndsTheCheckInAndRemovingTheMdmProfileLogsOut() throws Exception {
        enroll();
        checkInWith("{\"operation\":\"Reboot\",\"cmdUid\":\"rb-1\"}",
                "{\"operation\":\"DeviceLock\",\"cmdUid\":\"lock-1\"}");
        assertEquals(ContainerServiceStandIn.STATUS_RUNNING, StandInDevice.container.getStatus(1));
        assertEquals("LOGGED IN SETTINGS", prefs().getString("STATUS", ""));

        checkInWith("{\"operation\":\"RemoveProfile\",\"cmdUid\":\"mdm-1\",\"identifier\":\"com.telravio.MDM\"}");
        assertEquals("", prefs().getString("STATUS", ""));
        assertTrue(server.reports.contains(udid() + " mdm-1 Acknowledged"));
    }
}
