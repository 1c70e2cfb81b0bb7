/*
 * Tests the settings screen by pressing its preferences as a user would: the server-address
 * dialog, sending the log, and logging out. Each test starts the device, opens TelravioSettings
 * and drives its dialogs directly, idling the main looper so work posted by a click runs before
 * the asserts. Logging out is checked against a local ManagementServer in both SSO and MCM modes
 * through one shared helper.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.samsung.redex.proxy.content.ReDexIntent;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.server.ManagementServer;
import com.telravio.sso.samsung.R;

import java.io.File;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TelravioSettingsTest {

    /**
     * Opens the LOGINURL edit dialog, types the text and presses OK. Idling the main looper
     * afterwards runs what the click posted, so the stored preference and any toast can be read by
     * the caller.
     */
    private static void typeServerAddress(TelravioSettings settings, String text) {
        EditTextPreference url = (EditTextPreference) settings.findPreference("LOGINURL");
        url.performClick(settings.getPreferenceScreen());
        url.getEditText().setText(text);
        ((AlertDialog) url.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverAddressIsNormalisedAndAnInvalidOneRefused() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StandInDevice.start(false, null));
        TelravioSettings settings = (TelravioSettings) StandInDevice.open(TelravioSettings.class, null);
        typeServerAddress(settings, "mdm.example.test");
        assertEquals("https://mdm.example.test/", prefs.getString("LOGINURL", null));
        // An address with a non-http scheme is refused: the stored value stays the previous one
        // and the invalid-format toast is shown.
        typeServerAddress(settings, "ftp://mdm/?http://x");
        assertEquals("https://mdm.example.test/", prefs.getString("LOGINURL", null));
        assertEquals(settings.getString(R.string.invalid_url_format), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendLogZipsTheLogsAndOpensTheMailChooser() throws Exception {
        StandInDevice.start(false, null);
        // Storage is reported as mounted before the activity opens, so the send-log action sees it
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TelravioSettings settings = (TelravioSettings) StandInDevice.open(TelravioSettings.class, null);
        settings.findPreference("SEND_LOG").performClick(settings.getPreferenceScreen());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK starts disabled and is only pressed after an address has been typed into the dialog's
        // field.
        assertFalse(ask.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) shadowOf(ask).getView()).setText("admin@example.test");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent chooser = null;
        // Polls up to 100 times at 50 ms each, about 5 seconds, idling the looper each round so
        // the chooser started after the zip is picked up.
        for (int i = 0; i < 100 && chooser == null; i++) { // the zip is made in the background
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(settings).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, ReDexIntent.getAction(chooser));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, ReDexIntent.getAction(send));
        assertEquals("admin@example.test", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The stream extra is a file Uri, and its path is opened as a zip to check the log entry
        // inside.
        File zip = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("TelravioLOG.zip", zip.getName());
        try (ZipFile entries = new ZipFile(zip)) {
            assertNotNull(entries.getEntry("log.txt")); // the app's own log
        }
    }

    /** An enrolled device: Log out confirmed in Settings, then the app opened again. */
    private static void logOut(boolean sso) throws Exception {
        // The log-in URL below is built from server.port(), and the reports the server receives
        // are read after it stops.
        ManagementServer server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StandInDevice.start(sso, "alice@example.test"));
        // SSO mode needs a provisioned customer id before logging in; without one the start shows
        // the unprovisioned screen, as TelravioStartTest checks.
        if (sso) {
            StandInDevice.provision("acme");
        }
        StandInDevice.logIn("http://localhost:" + server.port() + "/", "alice", "secret");
        // The UDID is read before logging out because the unenroll report is matched against it.
        String udid = prefs.getString("DEVICE_UDID", null);
        assertEquals("LOGGED IN SETTINGS", prefs.getString("STATUS", null));
        // A policy row is put into the profile table so the later empty-policy check has something
        // that logging out must clear.
        ContentValues policy = new ContentValues();
        policy.put("policykey", 1);
        policy.put("policyvalue", "6");
        policy.put("profiletype", 1);
        DBAdapter.getDBInstance().insert("profile", policy);

        TelravioSettings settings = (TelravioSettings) StandInDevice.open(TelravioSettings.class, null);
        settings.findPreference("Logout_key").performClick(settings.getPreferenceScreen());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The returned string names the services that ran, in order: logging out must start
        // MdmRetrieveService and then LoginService.
        assertEquals("MdmRetrieveService LoginService", StandInDevice.runServices());
        server.stop();
        assertTrue(server.reports.contains(udid + " AnnounceUnenroll"));
        // After logging out, STATUS is the empty string rather than absent, so the default null
        // would fail this check.
        assertEquals("", prefs.getString("STATUS", null));
        assertEquals(0, DBAdapter.getDBInstance().getProfilePolicies(3).size());
        assertNull(shadowOf(settings).getDialogById(1)); // the progress dialog
        assertNull(settings.findPreference(settings.getString(R.string.unenrollment)));
        // Reopening Telravio must show the login form again.
        View login = StandInDevice.open(Telravio.class, null).findViewById(R.id.block_login);
        assertEquals(View.VISIBLE, login.getVisibility());
    }

    @Test
    public void logOutInSsoMode() throws Exception {
        logOut(true);
    }

    @Test
    public void logOutInMcmMode() throws Exception {
        logOut(false);
    }
}
