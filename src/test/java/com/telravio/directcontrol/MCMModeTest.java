/*
 * Covers the container-management path of the app: offering the agent at login, asking to activate
 * it, then continuing to enrollment; the credential storage check; creating the container on first
 * contact; and taking over and ending a session from the MCM service. Each test starts a fresh
 * device through StandInDevice.start, which clears the app's singletons, then steers the app by
 * installing agent versions, switching service availability or writing preferences.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sec.knox.container.ContainerServiceStandIn;
import com.telravio.agent.samsung.SAFEAgentStandIn;
import com.telravio.directcontrol.samsung.mcm.ContainerManager;
import com.telravio.directcontrol.samsung.mcm.MCMAuthManager;
import com.telravio.mcm.MCMServiceStandIn;
import com.telravio.sso.samsung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MCMModeTest {

    /**
     * The manufacturer must be set before start, as installAgent requires for the agent path.
     */
    private static Application samsungDevice() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        return StandInDevice.start(false, null);
    }

    @Test
    public void loginOffersTheAgentThenAsksToActivateItThenContinuesToTheEnrollment() throws Exception {
        Application app = samsungDevice();
        // setup runs the activity through create, start and resume, so the login form is live.
        ActivityController<Telravio> screen = Robolectric.buildActivity(Telravio.class).setup();
        ((EditText) screen.get().findViewById(R.id.username_login)).setText("alice");
        ((EditText) screen.get().findViewById(R.id.password_login)).setText("secret");
        // With no agent installed, pressing login starts an install of the agent package rather
        // than the login.
        screen.get().findViewById(R.id.loginbutton).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        // endsWith accepts the action with a prefix added before it.
        assertTrue(install.getAction().endsWith(Intent.ACTION_VIEW));
        // The package is offered from the app's files directory as samsung_agent.apk.
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "samsung_agent.apk")), install.getData());

        // Agent installed but its admin inactive; pause and resume make the screen check again.
        StandInDevice.installAgent(2, true, false);
        screen.pause().resume();
        assertEquals("com.telravio.agent.samsung.ACTION_ACTIVATE_DA", shadowOf(app).getNextStartedActivity().getAction());

        // Reinstalled with its admin active, the next resume continues to the enrollment, whose
        // last started service is LoginService.
        StandInDevice.installAgent(2, true, true);
        screen.pause().resume();
        List<Intent> services = shadowOf(app).getAllStartedServices();
        assertEquals(LoginService.class.getName(), services.get(services.size() - 1).getComponent().getClassName());
    }

    @Test
    public void credentialStorageUninitializedOpensTheUnlockScreenUnlockedContinues() throws Exception {
        Application app = samsungDevice();
        SAFEAgentStandIn agent = StandInDevice.installAgent(2, true, true);
        // A one-element array lets the callback lambda record that it ran.
        boolean[] continued = {false};
        agent.setCredentialStorageStatus(SAFEConfigManager.KEYSTORE_UNINITIALIZED);
        // The check's answer is handed to the main looper by another thread, so idleUntil waits
        // for the started activity.
        SAFEConfigManager.getInstance(app).checkCredentialStorageStatus(() -> continued[0] = true);
        StandInDevice.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // An uninitialized keystore sends the user to the credential unlock screen.
        assertTrue(shadowOf(app).getNextStartedActivity().getAction().endsWith("com.android.credentials.UNLOCK"));

        // With no error the callback runs and no activity is started.
        agent.setCredentialStorageStatus(SAFEConfigManager.KEYSTORE_NO_ERROR);
        SAFEConfigManager.getInstance(app).checkCredentialStorageStatus(() -> continued[0] = true);
        StandInDevice.idleUntil(() -> continued[0]);
        assertTrue(continued[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstContactCreatesTheKnoxContainerAndStoresIt() throws Exception {
        Application app = StandInDevice.start(false, null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        System.gc();
        // With the container service unavailable, the first-contact write below cannot create the
        // container.
        ShadowServiceManager.setServiceAvailability("container_service", false);
        prefs.edit().putBoolean("MDMFIRSTCONTACT", true).commit(); // the create request fails
        ShadowServiceManager.setServiceAvailability("container_service", true);
        // Writing false between the two trues is needed: SharedPreferences only reports a key as
        // changed when its value differs, so a second true alone would trigger nothing.
        prefs.edit().putBoolean("MDMFIRSTCONTACT", false).commit();
        prefs.edit().putBoolean("MDMFIRSTCONTACT", true).commit(); // and is made again
        // The stored list is split on "|", and the container id is read from its second field.
        String[] stored = prefs.getString("KNOX_CONTAINER_LIST", "").split("\\|");
        int id = Integer.parseInt(stored[1]);
        // Both the container service and ContainerManager's cached container report it running.
        assertEquals(ContainerServiceStandIn.STATUS_RUNNING, StandInDevice.container.getStatus(id));
        assertEquals(ContainerServiceStandIn.STATUS_RUNNING, ContainerManager.getInstance().getContainer().getStatus());
    }

    @Test
    public void isAuthenticatedReRegistersANewSessionAndResetsWhenItEnds() throws Exception {
        Application app = StandInDevice.start(false, null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Path where the session's certificate bytes are expected.
        File cert = new File(app.getFilesDir(), "userCertificate.key");
        MCMServiceStandIn mcm = StandInDevice.mcmService();
        // A session with id 7, user alice, certificate bytes 1, 2, 3, a server URL and device UDID
        // device-7.
        mcm.setSession(7, "alice", new byte[] {1, 2, 3}, "http://localhost:1/", false, "device-7");
        // isAuthenticated takes over the session: user, status, server URL, UDID and certificate
        // are stored.
        assertTrue(MCMAuthManager.getInstance().isAuthenticated());
        assertEquals("alice", prefs.getString("LOGINUSER", null));
        assertEquals("LOGGED IN SETTINGS", prefs.getString("STATUS", null));
        assertEquals("http://localhost:1/", prefs.getString("POD_URL", null));
        assertEquals("device-7", ADevice.getInstance(app).deviceUDID);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(cert.toPath()));

        // Id -1 with null fields is an ended session.
        mcm.setSession(-1, null, null, null, false, null);
        // The app then clears the session id, deletes the certificate and changes the UDID.
        assertFalse(MCMAuthManager.getInstance().isAuthenticated());
        assertFalse(prefs.contains("MCM_ENROLLMENT_SESSION_ID"));
        assertFalse(cert.exists());
        assertNotEquals("device-7", ADevice.getInstance(app).deviceUDID);
    }
}
