/*
 * Tests VPN profiles delivered to an MCM-mode device with the SAFE agent. A ServerQueue enrolls
 * the device and sends InstallProfile and RemoveProfile commands at check-ins, and the TelravioVPN
 * list shows the stored profile. SAFEAgentStandIn records what the app hands to the agent, which
 * happens only after the user types the password in the row's dialog. The queue is created by
 * enrollWithVPN and stopped after every test, so each test calls enrollWithVPN first.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telravio.agent.samsung.SAFEAgentStandIn;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.vpn.samsung.MyVPNConfiguration;
import com.telravio.sso.samsung.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VPNTest {
    /**
     * These fields are set by enrollWithVPN and read by apply, the tests and stopServer.
     */
    private ServerQueue queue;
    private Context app;
    private SAFEAgentStandIn agent;

    /**
     * A SAFE device (MCM mode, the agent installed) enrolled, with the Office VPN sent at a check-in
     * (its file's texts replaced: pairs of old, new).
     */
    private TelravioVPN enrollWithVPN(String... replacements) throws Exception {
        queue = new ServerQueue();
        // The manufacturer is set before start and installAgent, so the app sees a samsung device
        // from its first step.
        ShadowBuild.setManufacturer("samsung");
        app = StandInDevice.start(false, null);
        agent = StandInDevice.installAgent(2, true, true);
        queue.enroll();
        // variant applies the replacements as old/new pairs: two arguments make one pair, four
        // make two.
        queue.checkInWith("{\"operation\":\"InstallProfile\",\"cmdUid\":\"vpn-1\",\"content\":\"@" + queue.variant("vpn-pptp.plist", replacements) + "\"}");
        return (TelravioVPN) StandInDevice.open(TelravioVPN.class, null);
    }

    /** The user opens the first row, types the password and presses OK; the agent then has it. */
    private void apply(TelravioVPN list, String password) throws Exception {
        ShadowDialog.reset();
        // The row view is built from the adapter at position 0 and its vpnrow is clicked, so only
        // the first listed profile can be applied this way.
        list.getListView().getAdapter().getView(0, null, list.getListView()).findViewById(R.id.vpnrow).performClick();
        // ShadowDialog was reset above, so this wait ends on the dialog opened by this click and
        // not on one from an earlier apply.
        StandInDevice.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.easpassword)).setText(password);
        assertEquals(app.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // On a second apply the agent already holds Office with the old password. Checking index 3
        // against the new password keeps the wait from ending too early.
        StandInDevice.idleUntil(() -> agent.getVPNProfile("Office") != null && password.equals(agent.getVPNProfile("Office")[3]));
        assertEquals(password, agent.getVPNProfile("Office")[3]);
    }

    private String row(TelravioVPN list, int id) {
        // Reads a text view, by id, from a freshly built view of row 0.
        return ((TextView) list.getListView().getAdapter().getView(0, null, list.getListView()).findViewById(id)).getText().toString();
    }

    @After
    public void stopServer() throws Exception {
        queue.stop();
    }

    @Test
    public void aProfileFromACheckInIsAppliedWithThePasswordTypedThenRemoved() throws Exception {
        TelravioVPN list = enrollWithVPN();
        assertEquals("Office", row(list, R.id.vpnrow_name));
        assertNull(agent.getVPNProfile("Office")); // the agent needs the password first

        apply(list, "first");
        // The agent's entry is server, VPN type ordinal, user, password, then a flag that is true
        // for this PPTP profile and false in the L2TP test.
        assertArrayEquals(new Object[] {"vpn.example.test", MyVPNConfiguration.VPNType.PPTP.ordinal(), "alice", "first", true},
                agent.getVPNProfile("Office"));
        apply(list, "second");
        // After the second apply the stored VPN is back in STATE_IDLE.
        assertEquals(MyVPNConfiguration.State.STATE_IDLE, DBAdapter.getDBInstance().getVPNs().get(0).mState);

        // RemoveProfile names the profile by its identifier and must clear both the agent's entry
        // and the database row.
        queue.checkInWith("{\"operation\":\"RemoveProfile\",\"cmdUid\":\"vpn-2\",\"identifier\":\"com.telravio.profile.vpn.Office\"}");
        assertNull(agent.getVPNProfile("Office"));
        assertTrue(DBAdapter.getDBInstance().getVPNs().isEmpty());
    }

    @Test
    public void anL2tpProfileReachesTheAgentWithItsServerAndUser() throws Exception {
        // Two pairs: the type PPTP becomes L2TP with an IPSec shared-secret dict, and the server
        // host vpn.example.test becomes l2tp.example.test.
        TelravioVPN list = enrollWithVPN("<string>PPTP</string>", "<string>L2TP</string><key>IPSec</key><dict>"
                + "<key>SharedSecret</key><string>shared</string></dict>", "vpn.example.test", "l2tp.example.test");
        assertEquals("Office", row(list, R.id.vpnrow_name));
        apply(list, "pw");
        assertArrayEquals(new Object[] {"l2tp.example.test", MyVPNConfiguration.VPNType.L2TP.ordinal(), "alice", "pw", false},
                agent.getVPNProfile("Office"));
    }

    @Test
    public void aProfileRemovedBeforeItsPasswordWasTypedLeavesTheDatabase() throws Exception {
        // The profile is removed before any password was typed, so nothing reached the agent and
        // only the database row has to go.
        enrollWithVPN();
        queue.checkInWith("{\"operation\":\"RemoveProfile\",\"cmdUid\":\"vpn-2\",\"identifier\":\"com.telravio.profile.vpn.Office\"}");
        assertTrue(DBAdapter.getDBInstance().getVPNs().isEmpty());
    }

    @Test
    public void anL2tpProfileWithoutIPSecIsListed() throws Exception {
        // One pair only: L2TP with no IPSec dict must still be stored and shown in the list.
        TelravioVPN list = enrollWithVPN("<string>PPTP</string>", "<string>L2TP</string>");
        assertEquals("Office", row(list, R.id.vpnrow_name));
    }

    @Test
    public void theListShowsTheConnectionStateBroadcast() throws Exception {
        TelravioVPN list = enrollWithVPN();
        // sent by the platform's VPN service, outside the container, which holds every permission
        org.robolectric.Shadows.shadowOf((android.app.Application) app).grantPermissions("com.telravio.directcontrol.permission.VPN_CONNECTIVITY");
        ((android.app.Application) app).getBaseContext().sendBroadcast(new Intent("vpn.connectivity")
                .putExtra("profile_name", "Office").putExtra("connection_state", "CONNECTED"));
        // The broadcast is delivered on the main looper, so it is idled before row builds the view
        // again from the adapter.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("CONNECTED", row(list, R.id.vpnrow_status));
    }
}
