/*
 * Tests the mail account profile flow under Robolectric: a ServerQueue hands the enrolled device
 * InstallProfile and RemoveProfile commands at each check-in, the user confirms the stored account
 * through its details dialog, and the test checks both the app's exchangeaccount rows and what the
 * agent or mail client received. Each enrolling test starts the device, installs the agent or mail
 * client, then enrolls, since enroll creates the queue that checkInWith appends to. stopServer
 * stops that server and deletes its queue files after any test that enrolled. The last test binds
 * ExchangeService alone and calls it directly.
 */
package com.telravio.directcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mdm.android.aidl.IMDMClientService;
import com.mdm.android.aidl.RegisterRequest;
import com.nitrodesk.droid20.nitroid.TouchDownStandIn;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.telravio.agent.samsung.SAFEAgentStandIn;
import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.exchange.ExchangeAccount;
import com.telravio.directcontrol.exchange.ExchangeService;
import com.telravio.directcontrol.exchange.ExchangeViewClickLsntr;
import com.telravio.sso.samsung.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ExchangeTest {
    /**
     * The profile content is given as eas.plist after an @, the same form
     * aProfileWithoutTheOptionalFlagsIsStored builds from a variant's file name; the two commands
     * carry different cmdUid values.
     */
    private static final String INSTALL = "{\"operation\":\"InstallProfile\",\"cmdUid\":\"eas-1\",\"content\":\"@eas.plist\"}";
    /**
     * Removal names the profile by its identifier; both flows expect it to drop the account from
     * the database and from the agent or mail client.
     */
    private static final String REMOVE = "{\"operation\":\"RemoveProfile\",\"cmdUid\":\"eas-2\",\"identifier\":\"com.telravio.mobile.exchange.eas.CorpMail\"}";
    /**
     * Set by enroll and by each test's start call; queue stays null in a test that never enrolls.
     */
    private ServerQueue queue;
    private Application app;
    private Activity screen;

    /** Enrolls against the server stand-in (SSO: inside the container; else MCM) with MDM enabled. */
    private void enroll(boolean sso) throws Exception {
        // ServerQueue starts a server on a free port over a new temporary queue file, so each
        // enrolling test has its own empty command queue.
        queue = new ServerQueue();
        if (sso) {
            // In SSO mode the customer must be provisioned and the app's admin active before
            // login, as ServerQueue.enrolledDevice also does.
            StandInDevice.provision("acme");
            StandInDevice.activateAdmin();
        }
        screen = queue.enroll();
    }

    private static List<ExchangeAccount> accounts() {
        // Each test installs one profile, so callers read index 0 as that profile's account.
        return DBAdapter.getDBInstance().getAccounts("exchangeaccount", null, null, null);
    }

    /** The user opens the account's details, types a password if asked, and presses OK. */
    private void applyFromDialog(String password) throws Exception {
        // The listener is built directly with the first account and clicked with a null view,
        // which opens the account's details dialog without a list row.
        new ExchangeViewClickLsntr(accounts().get(0), screen, null).onClick(null);
        // The latest dialog is the one this click just showed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ((EditText) dialog.findViewById(R.id.easpassword)).setText(password);
        // Checked before the click, so the press below is a press on a shown OK button.
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(app.getString(R.string.ok), ok.getText().toString());
        ok.performClick();
    }

    @After
    public void stopServer() throws Exception {
        // exchangeServiceAnswersTouchDownsCalls never enrolls, leaving queue null.
        if (queue != null) {
            queue.stop();
        }
    }

    @Test
    public void safeAgentGetsTheAccountWithTheTypedPasswordAndDeletesItOnRemoveProfile() throws Exception {
        // The manufacturer is set before start, as installAgent requires for the agent path to be
        // taken.
        ShadowBuild.setManufacturer("samsung");
        app = StandInDevice.start(false, null);
        // versionCode 2, platform-signed, admin active: an agent the app can use without asking to
        // activate it.
        SAFEAgentStandIn agent = StandInDevice.installAgent(2, true, true);
        enroll(false);
        queue.checkInWith(INSTALL);
        // Installing the profile alone puts nothing on the agent: its lookup still returns -1
        // until the user confirms.
        assertEquals(-1, agent.getExchangeAccount("ACME", "ACME\\alice", "mail.example.com"));

        applyFromDialog("pw");
        // The account is applied off the main thread; idleUntil pumps the main looper until the
        // row is STATUS_COMPLETE or 10 s pass.
        StandInDevice.idleUntil(() -> accounts().get(0).mStatus == ExchangeAccount.STATUS_COMPLETE);
        long id = agent.getExchangeAccount("ACME", "ACME\\alice", "mail.example.com");
        // The row keeps the id the agent handed out for the same domain, user and host.
        assertEquals(id, accounts().get(0).mAccountID);
        assertTrue(agent.checkExchangeAccountExistence(id));

        // After RemoveProfile the agent's lookup is back to -1 and the table is empty.
        queue.checkInWith(REMOVE);
        assertEquals(-1, agent.getExchangeAccount("ACME", "ACME\\alice", "mail.example.com"));
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void aProfileWithoutTheOptionalFlagsIsStored() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        app = StandInDevice.start(false, null);
        StandInDevice.installAgent(2, true, true);
        enroll(false);
        // variant copies eas.plist with each (old, new) pair applied, here replacing the SSL,
        // PreventMove, PreventAppSheet and MailNumberOfPastDaysToSync entries by empty strings, so
        // the copy lacks those keys; its generated file name follows the @.
        queue.checkInWith("{\"operation\":\"InstallProfile\",\"cmdUid\":\"eas-1\",\"content\":\"@" + queue.variant("eas.plist",
                "<key>SSL</key><true/>", "", "<key>PreventMove</key><false/>", "", "<key>PreventAppSheet</key><false/>", "",
                "<key>MailNumberOfPastDaysToSync</key><integer>14</integer>", "") + "\"}");
        // The account is stored with its e-mail even without those keys.
        assertEquals("alice@example.com", accounts().get(0).mEmail);
    }

    @Test
    public void touchDownRegistersIsConfiguredReportsCompletionAndIsWipedOnRemoveProfile() throws Exception {
        app = StandInDevice.start(true, "alice@example.com");
        // Installed before enroll so the mail client's service is served when the app binds it.
        TouchDownStandIn touchDown = StandInDevice.installTouchDown();
        enroll(true);
        queue.checkInWith(INSTALL);
        // The client's registration arrives asynchronously; waiting for it keeps the status and
        // configuration checks from racing it.
        StandInDevice.idleUntil(() -> DBAdapter.getDBInstance().getRegistration() != null);
        // Until the user confirms, the account stays STATUS_UNKNOWN and the client holds no
        // configuration.
        assertEquals(ExchangeAccount.STATUS_UNKNOWN, accounts().get(0).mStatus);
        assertTrue(touchDown.configuration.isEmpty());

        // An empty password is typed here; the client still reaches completion.
        applyFromDialog("");
        StandInDevice.idleUntil(() -> accounts().get(0).mStatus == ExchangeAccount.STATUS_COMPLETE);
        // The client receives user and domain as separate values; the 14 sync days match the
        // MailNumberOfPastDaysToSync entry that the other test strips from eas.plist.
        assertEquals("alice", touchDown.configuration.get("userid"));
        assertEquals("ACME", touchDown.configuration.get("domain"));
        assertEquals("alice@example.com", touchDown.configuration.get("email"));
        assertEquals("14", touchDown.policies.get("EmailSyncHistory"));

        // RemoveProfile wipes the client's configuration as well as the row.
        queue.checkInWith(REMOVE);
        assertTrue(touchDown.configuration.isEmpty());
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void exchangeServiceAnswersTouchDownsCalls() throws Exception {
        app = StandInDevice.start(true, "alice@example.com");
        // onBind's binder is wrapped through the AIDL stub, the interface the mail client calls
        // back on.
        IMDMClientService client = IMDMClientService.Stub.asInterface(
                Robolectric.buildService(ExchangeService.class).create().get().onBind(new Intent()));
        // The raw response codes are pinned: a config id gets 0, a null id gets 3.
        assertEquals(0, client.configComplete("c-1").getResponseCode());
        assertEquals(3, client.configComplete(null).getResponseCode());
        // An empty JSON command gets a null response.
        assertNull(client.doCommand("{}"));
        RegisterRequest request = new RegisterRequest();
        // The same request is sent twice, differing only in isResponse: 1 gets code 0, 0 gets code
        // 1.
        request.isResponse = 1;
        assertEquals(0, client.doRegister(request).getResponseCode());
        request.isResponse = 0;
        assertEquals(1, client.doRegister(request).getResponseCode());
        assertEquals(0, client.requestConfig().getResponseCode());
        StringBuilder sent = new StringBuilder();
        // Every broadcast the application sent is collected, each action cut to its text after the
        // last dot, e.g. a prefixed action ending in .REQUEST_CONFIG becomes REQUEST_CONFIG.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.append(ReDexIntent.getAction(intent).replaceAll(".*\\.", "")).append(' ');
        }
        // endsWith allows broadcasts sent before these calls; the tail lists five actions in call
        // order.
        assertTrue(sent.toString().endsWith("ACCOUNT_CREATED ACCOUNT_CREATED TOUCHDOWN_REGISTRATION TOUCHDOWN_REGISTRATION REQUEST_CONFIG "));
    }
}
