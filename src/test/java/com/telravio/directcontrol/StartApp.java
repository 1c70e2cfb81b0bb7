/*
 * Runs the app once from system properties. It prepares the device first: manufacturer, mode,
 * server address, agent, customer provisioning and MDM. Then it opens the Telravio activity and
 * prints what the screen shows. When a user name is given it types the credentials, then prints
 * the container's state, the configured Wi-Fi networks and the VPN screen. The screen and texts
 * helpers turn an activity and its latest dialog into plain text by walking the view tree. All
 * device setup comes before the first open, so each setting is already in place when the activity
 * starts.
 */
package com.telravio.directcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telravio.sso.samsung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the app on the stand-in device, opened from the launcher as a user does (see the
 * README). System properties: mode (sso or mcm), url (the server address, LOGINURL), email (the
 * container's e-mail in SSO mode), customer (the Knox SSO framework provisions this customer id),
 * mdm=on (the device's MDM enabled), agent=on (a Samsung SAFE device with the SAFE agent
 * installed and its admin active), user and password (typed, then the login button).
 * Prints what the screen shows and, after a login, what the device holds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The manufacturer is set before StandInDevice.start and before the agent is installed, so
        // every later step already sees samsung.
        boolean safe = "on".equals(System.getProperty("agent"));
        if (safe) {
            org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
        }
        // Mode defaults to sso, and any value other than exactly mcm starts in SSO mode. For
        // example, mode=MCM is still SSO because equals is case-sensitive.
        StandInDevice.start(!"mcm".equals(System.getProperty("mode", "sso")),
                System.getProperty("email", "user@example.com"));
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        String url = System.getProperty("url");
        if (url != null) {
            // commit() writes synchronously, so the address is stored before the activity is
            // opened below.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LOGINURL", url).commit();
        }
        // The agent stays null on a run without agent=on, and the Wi-Fi printout checks for that
        // before asking for certificates.
        com.telravio.agent.samsung.SAFEAgentStandIn agent = safe ? StandInDevice.installAgent(2, true, true) : null;
        if (System.getProperty("customer") != null) {
            StandInDevice.provision(System.getProperty("customer"));
        }
        // Only the exact value on enables MDM: the device admin is activated first, then the app's
        // MDM flag is set.
        if ("on".equals(System.getProperty("mdm"))) {
            StandInDevice.activateAdmin();
            com.telravio.directcontrol.samsung.MDMUtils.setMDMEnabled(true, app);
        }
        // open returns whichever activity ends up shown, which need not be Telravio. For example,
        // an unprovisioned SSO start shows CustomerUnprovisionedActivity, hence the instanceof
        // check below.
        Activity shown = StandInDevice.open(Telravio.class, null);
        System.out.println(screen(shown));
        String user = System.getProperty("user");
        // Credentials are typed only on the Telravio screen, and a missing password property is
        // typed as an empty string.
        if (user != null && shown instanceof Telravio) {
            System.out.println(screen(StandInDevice.type(shown, user, System.getProperty("password", ""))));
            // Policies are read for the DAReceiver admin component.
            android.content.ComponentName admin = new android.content.ComponentName(app, DAReceiver.class);
            // Container 1 is printed as locked only when its status is 92; any other status prints
            // unlocked.
            System.out.println("device: container 1 " + (StandInDevice.container.getStatus(1) == 92 ? "locked" : "unlocked")
                    + ", password minimum length " + StandInDevice.container.getPasswordMinimumLength(1, admin)
                    + ", camera " + (StandInDevice.container.getAllowCamera(1, admin) ? "allowed" : "disallowed"));
            for (android.net.wifi.WifiConfiguration network
                    : app.getSystemService(android.net.wifi.WifiManager.class).getConfiguredNetworks()) {
                // WifiConfiguration keeps the SSID in double quotes, and they are stripped for the
                // agent lookup, so "\"Office\"" is looked up as Office.
                System.out.println("device: Wi-Fi network " + network.SSID + (agent == null ? ""
                        : ", agent certificates " + agent.getNetworkCertificates(network.SSID.replace("\"", ""))));
            }
            System.out.println(screen(StandInDevice.open(TelravioVPN.class, null)));
        }
    }

    /** What the screen shows: its visible texts, the two blocks of the login screen, the dialog. */
    static String screen(Activity activity) {
        // The header is one line, e.g. "=== Telravio (finishing)" for an activity that has called
        // finish.
        StringBuilder out = new StringBuilder("=== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        View login = activity.findViewById(R.id.block_login);
        View loggedIn = activity.findViewById(R.id.block_loggedin);
        // Only the login screen has these blocks; elsewhere findViewById returns null and the line
        // is skipped. loggedIn is read without a null check, so it must exist wherever block_login
        // does.
        if (login != null) {
            out.append("block_login: ").append(login.isShown() ? "visible" : "hidden")
                    .append(", block_loggedin: ").append(loggedIn.isShown() ? "visible" : "hidden").append('\n');
        }
        texts(activity.getWindow().getDecorView(), out);
        // getLatestDialog can return a dialog that was already dismissed, so isShowing keeps
        // closed ones out of the output.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ");
            if (dialog instanceof AlertDialog) {
                out.append(shadowOf((AlertDialog) dialog).getTitle()).append(" / ")
                        .append(shadowOf((AlertDialog) dialog).getMessage());
            }
            texts(dialog.getWindow().getDecorView(), out);
            out.append('\n');
        }
        return out.toString();
    }

    /**
     * Walks the tree depth first and appends one line per visible leaf. Buttons print in brackets
     * with "(disabled)" when off, edit fields print as <text> followed by the hint, and other text
     * views print only when non-empty. A view that is not shown cuts off its whole subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof Button) {
            out.append("[").append(((Button) view).getText()).append(view.isEnabled() ? "]" : " (disabled)]").append('\n');
        } else if (view instanceof EditText) {
            out.append("<").append(((EditText) view).getText()).append("> ").append(((EditText) view).getHint()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
    }
}
