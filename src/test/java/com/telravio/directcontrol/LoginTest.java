/*
 * Drives the login screen against a ManagementServer on a free local port with the users in
 * users.csv, and checks the STATUS preference and which screen block shows. login creates the
 * server and starts the device only when no server exists yet; tests that must set the device up
 * before logging in create the server themselves, so login then only logs in. stopServer stops
 * whatever server the test left, and every test here sets one.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.telravio.directcontrol.samsung.MDMUtils;
import com.telravio.server.ManagementServer;
import com.telravio.sso.samsung.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoginTest {
    private ManagementServer server;

    /**
     * Each call opens a new login screen through StandInDevice.logIn, which also runs the services
     * the login starts and returns the screen in front.
     */
    private Activity login(boolean sso, String user, String password) throws Exception {
        if (server == null) {
            // Port 0 lets the server pick a free port, read back through server.port().
            server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"));
            // Start comes after the server here; a test that made its own server must also have
            // started the device.
            StandInDevice.start(sso, "alice@example.com");
        }
        // The URL is written to LOGINURL before the screen opens, so the app talks to this server.
        return StandInDevice.logIn("http://localhost:" + server.port() + "/", user, password);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mcmLoginEnrollsAndShowsTheLoggedInBlock() throws Exception {
        // The app writes "LOGGED IN SETTINGS" to STATUS once enrollment succeeds; the other tests
        // compare against the same value.
        Activity screen = login(false, "alice", "secret");
        assertEquals("LOGGED IN SETTINGS", prefs().getString("STATUS", ""));
        assertTrue(screen.findViewById(R.id.block_loggedin).isShown());
    }

    @Test
    public void mcmLoginWithMdmEnabledAcquiresTheDeviceAdminFirst() throws Exception {
        // Creating the server first makes login skip start, which would clear the app's singletons
        // again after MDM is enabled below.
        server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"));
        Application app = StandInDevice.start(false, null);
        // With MDM enabled the app asks for its device admin; StandInDevice.foreground accepts
        // that screen by activating the requested admin and returning RESULT_OK.
        MDMUtils.setMDMEnabled(true, app);
        login(false, "alice", "secret");
        DevicePolicyManager admins = app.getBaseContext().getSystemService(DevicePolicyManager.class);
        assertTrue(admins.isAdminActive(new ComponentName(app, DAReceiver.class)));
        assertEquals("LOGGED IN SETTINGS", prefs().getString("STATUS", ""));
    }

    @Test
    public void ssoLoginOfAProvisionedCustomerEnrolls() throws Exception {
        server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"));
        StandInDevice.start(true, "alice@example.com");
        // The customer is provisioned before login, since the SSO login here is for a provisioned
        // customer.
        StandInDevice.provision("acme");
        Activity screen = login(true, "alice", "secret");
        assertEquals("LOGGED IN SETTINGS", prefs().getString("STATUS", ""));
        assertTrue(screen.findViewById(R.id.block_loggedin).isShown());
    }

    @Test
    public void noNetworkAWrongPasswordOrNoServerFailTheLoginAndLeaveStatusEmpty() throws Exception {
        server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"));
        Context app = StandInDevice.start(false, null);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the first attempt.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity screen = login(false, "alice", "secret");
        // With no active network the generic error message shows and STATUS stays empty.
        assertEquals(app.getString(R.string.defaulterrormessage), errorShown());
        assertEquals("", prefs().getString("STATUS", ""));
        // Dismissing the dialog and draining the main looper clear it before the next attempt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(network).setActiveNetworkInfo(connected);
        // Robolectric prepares a managed dialog only once: the next try on a new screen
        screen = login(false, "alice", "wrong");
        // This text comes from the server's rejection of the wrong password.
        assertEquals("Invalid username or password", errorShown());
        assertEquals("", prefs().getString("STATUS", ""));
        assertTrue(screen.findViewById(R.id.block_login).isShown());

        server.stop(); // no server: the login fails without a message, the login block stays
        // login sees the stopped server as set, so it only logs in, against a port that no longer
        // answers.
        screen = login(false, "alice", "secret");
        assertEquals("", prefs().getString("STATUS", ""));
        assertTrue(screen.findViewById(R.id.block_login).isShown());
    }

    private static String errorShown() {
        // Fails the test unless the latest alert is still showing, then returns its message text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
