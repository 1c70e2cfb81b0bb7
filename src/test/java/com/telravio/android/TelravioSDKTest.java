/*
 * Runs enrollment against a local ManagementServer whose users come from a CSV stub. An unknown
 * tenant is refused with the auth exception and leaves the SDK unregistered. A known tenant then
 * registers, and the pod URL the server names ends up stored in preferences.
 */
package com.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.StandInDevice;
import com.telravio.server.ManagementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TelravioSDKTest {

    @Test
    public void enrollmentRepliesUnknownTenantRefusedPodChangeRetriedAtThePod() throws Exception {
        // Port 0 lets the server pick a free port, which port() reports afterwards.
        ManagementServer server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"));
        try {
            Context app = StandInDevice.start(false, null);
            String url = "http://localhost:" + server.port() + "/";
            // LOGINURL and the constructor argument point at the same local server.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LOGINURL", url).commit();
            TelravioSDKImpl sdk = new TelravioSDKImpl(app, url, true);
            try {
                sdk.register("initech", "bob", "hunter2");
                fail("unknown tenant enrolled");
            } catch (TelravioAuthException e) {
                assertEquals(Res.unknownTenant(), e.getMessage());
            }
            assertFalse(sdk.isRegistered());
            sdk.register("globex", "bob", "hunter2");
            assertTrue(sdk.isRegistered());
            assertEquals("https://" + server.podFqdn() + "/",
                    PreferenceManager.getDefaultSharedPreferences(app).getString("POD_URL", ""));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port open.
            server.stop();
        }
    }
}
