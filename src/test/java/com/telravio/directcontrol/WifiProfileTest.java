/*
 * Checks that Wi-Fi profiles sent as InstallProfile commands through a ServerQueue become the
 * device's configured networks and rows in the DBAdapter database, and that they show up in
 * PolicyCompliantChecker.checkWifiCompliance. It also checks that RemoveProfile, or removing the
 * management profile, takes them away again. Each test calls enroll first, which fills the queue
 * and app fields that the helpers share, and stopServer stops that queue afterwards. A profile
 * that cannot be applied yet stays as a row with error flag 1.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.telravio.agent.samsung.SAFEAgentStandIn;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.wifi.WifiConfigObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Wi-Fi profiles that the server queues reach the device at a check-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WifiProfileTest {
    private ServerQueue queue;
    private Application app;

    private void enroll(boolean sso) throws Exception {
        queue = ServerQueue.enrolledDevice(sso);
        app = queue.app;
    }

    private static String install(String file) {
        return "{\"operation\":\"InstallProfile\",\"cmdUid\":\"" + file + "\",\"content\":\"@" + file + "\"}";
    }

    /** The SSIDs of the device's configured networks. */
    private List<String> networks() {
        // SSIDs keep the order getConfiguredNetworks lists them in and stay wrapped in double
        // quotes, which is why the tests expect "\"Office\"" and expect Office before Corp.
        List<String> ssids = new ArrayList<String>();
        for (WifiConfiguration c : app.getSystemService(WifiManager.class).getConfiguredNetworks()) {
            ssids.add(c.SSID);
        }
        return ssids;
    }

    @After
    public void stopServer() throws Exception {
        queue.stop();
    }

    @Test
    public void aWpaProfileIsConfiguredAndRemovedAnEapProfileWithoutPasswordIsNotCompliant() throws Exception {
        enroll(true);
        queue.checkInWith(install("wifi-wpa.plist"), install("wifi-peap.plist"));
        assertEquals(Arrays.asList("\"Office\""), networks());
        WifiConfiguration office = app.getSystemService(WifiManager.class).getConfiguredNetworks().get(0);
        assertEquals("\"office-passphrase\"", office.preSharedKey);
        assertEquals(1, DBAdapter.getDBInstance().getWifi("Guest").getErrorInConfig());
        // An EAP row with error flag 1 makes the Wi-Fi policy non-compliant here, unlike the
        // locked-key-store case in the SAFE test.
        assertFalse(PolicyCompliantChecker.checkWifiCompliance());

        queue.checkInWith("{\"operation\":\"RemoveProfile\",\"cmdUid\":\"rm-1\",\"identifier\":\"com.telravio.mobile.wifi.Office\"}",
                "{\"operation\":\"RemoveProfile\",\"cmdUid\":\"rm-2\",\"identifier\":\"com.telravio.mobile.wifi.Guest\"}");
        assertTrue(networks().isEmpty());
        assertTrue(DBAdapter.getDBInstance().getWIFIs().isEmpty());
        // With no network and no row left, the device counts as compliant again.
        assertTrue(PolicyCompliantChecker.checkWifiCompliance());
    }

    @Test
    public void aWifiProfileWithoutSsidIsDroppedAndTheCheckInsGoOn() throws Exception {
        enroll(true);
        queue.checkInWith(install(queue.variant("wifi-wpa.plist", "<key>SSID_STR</key><string>Office</string>", "")),
                "{\"operation\":\"DeviceLock\",\"cmdUid\":\"lock-1\"}");
        // The profile without an SSID configures nothing, yet the DeviceLock behind it in the same
        // check-in still completes.
        assertTrue(networks().isEmpty());
        List<android.content.Intent> sent = shadowOf(app).getBroadcastIntents(); // ends: completed, enrollment update
        assertTrue(sent.get(sent.size() - 2).getAction().endsWith(TelravioApplication.ACTION_MDM_COMPLETED));
        // A later check-in with the intact profile still configures Office, so the dropped profile
        // blocks nothing afterwards.
        queue.checkInWith(install("wifi-wpa.plist"));
        assertEquals(Arrays.asList("\"Office\""), networks());
    }

    /**
     * On a SAFE device an EAP-TLS profile's certificates go to the agent's key store; while it is
     * locked the profile waits (compliant), and the reconfiguration at the next start applies it.
     * Unenrolling removes the networks.
     */
    @Test
    public void anEapTlsProfileReachesTheSafeAgentWithItsCertificatesAndUnenrollingRemovesIt() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        SAFEAgentStandIn agent = StandInDevice.installAgent(2, true, true);
        enroll(false);
        // Locking the credential storage before the check-in keeps Corp's certificates out of the
        // agent, and the row carries error flag 1. Unlike Guest in the first test, the device
        // stays compliant while the profile waits.
        agent.setCredentialStorageStatus(SAFEConfigManager.KEYSTORE_LOCKED);
        queue.checkInWith(install("wifi-wpa.plist"), install("wifi-eap-tls.plist"));
        assertNull(agent.getNetworkCertificates("Corp"));
        assertEquals(1, DBAdapter.getDBInstance().getWifi("Corp").getErrorInConfig());
        assertTrue(PolicyCompliantChecker.checkWifiCompliance());

        agent.setCredentialStorageStatus(SAFEConfigManager.KEYSTORE_NO_ERROR);
        // No further check-in follows: restarting the SAFE configuration check is what applies the
        // waiting profile.
        SAFEConfigManager.getInstance(app).startCheckingSAFEConfiguration();
        StandInDevice.idleUntil(() -> { // the row is replaced in the background
            WifiConfigObj corp = DBAdapter.getDBInstance().getWifi("Corp");
            return corp != null && corp.getErrorInConfig() == 0;
        });
        assertEquals(2, DBAdapter.getDBInstance().getWIFIs().size()); // Office and Corp, once each
        assertEquals(Arrays.asList("\"Office\"", "\"Corp\""), networks());
        assertEquals(Arrays.asList("telravio_rootcert", "telravio_Corp"), agent.getNetworkCertificates("Corp"));
        X509Certificate root = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(agent.getCertificate("telravio_rootcert")));
        assertEquals("CN=Telravio Example Root", root.getSubjectX500Principal().getName());
        // The client certificate is kept as a PKCS12 store that opens with the password secret and
        // holds at least one alias.
        KeyStore client = KeyStore.getInstance("PKCS12");
        client.load(new ByteArrayInputStream(agent.getCertificate("telravio_Corp")), "secret".toCharArray());
        assertTrue(client.aliases().hasMoreElements());

        // Removing the com.telravio.MDM profile is the unenrollment; it clears Corp's certificates
        // from the agent along with both networks.
        queue.checkInWith("{\"operation\":\"RemoveProfile\",\"cmdUid\":\"mdm-1\",\"identifier\":\"com.telravio.MDM\"}");
        assertNull(agent.getNetworkCertificates("Corp"));
        assertTrue(networks().isEmpty());
    }
}
