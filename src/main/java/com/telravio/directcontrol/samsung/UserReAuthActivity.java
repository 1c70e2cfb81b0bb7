/*
 * Shows a password prompt so that the signed-in user can confirm their identity, and lets a
 * calling thread block until that screen goes away. startActivityForResult launches the activity
 * in a new task and then waits on the shared waitObj monitor; onStop calls done, which sets the
 * static finished flag and wakes the waiter. The OK button posts the password with the device's
 * system id and username to the server's security/Login endpoint on a background task. A true
 * success flag in the JSON reply records the current time with AppPolicyManager and finishes the
 * activity.
 */
package com.telravio.directcontrol.samsung;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telravio.android.http.TelravioHttpClient;
import com.telravio.directcontrol.ADevice;
import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.StringUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.ReDexActivity;
import com.samsung.redex.proxy.content.ReDexContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserReAuthActivity extends ReDexActivity {
    private static final String TAG = "UserReAuthActivity";
    /**
     * Shared by the waiting caller and the activity: waitForResult sets it false before waiting,
     * done sets it true, and the wait loop exits only once it is true.
     */
    private static boolean finished = false;
    private static boolean authenticated = false;
    private ProgressDialog progressDialog = null;
    private ADevice device;
    private TelravioApplication application;
    /**
     * Static so the calling thread, which holds no activity reference, and the activity instance
     * lock and signal the same monitor.
     */
    private static Object waitObj = new Object();

    /**
     * <p>
     * In onCreate(), we display one activity for the user to re-authenticate the currently
     * logged on user.
     * </p>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = ADevice.getInstance(getApplicationContext());
        application = (TelravioApplication) getApplication();
        // set the content view and pre-populate the username
        setContentView(R.layout.re_auth);
        EditText username = (EditText) findViewById(R.id.username_login);
        // ok reads only the password field, and the request always sends device.username, so edits
        // made to this field are not used.
        username.setText(device.username);
        displayCustomerInfo();
        EditText password = (EditText) findViewById(R.id.password_login);
        password.selectAll();
    }

    /**
     * <p>
     * onStop() is used here to notify the waiting thread the workflow is finished.
     * </p>
     */
    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs after finish and also when the screen is merely hidden, so the waiting
        // caller is released in either case.
        done();
    }

    /**
     * <p>
     * Start the activity from the provided context object and wait until it is done
     * </p>
     */
    public static void startActivityForResult(Context context) {
        Intent intent = new Intent(context, UserReAuthActivity.class);
        // Needed when the context is not an activity, such as a service or application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ReDexContext.startActivity(context, intent);
        // Must be called off the main thread: onStop, the only caller of done, runs on the main
        // thread and could not run while that thread is blocked here.
        waitForResult();
    }

    /**
     * <p>
     * Handles the OK and Cancel buttons
     * </p>
     */
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()) {
        case R.id.btn_ok:
            ok();
            break;
        case R.id.btn_cancel:
            cancel();
            break;
        }
    }

    private void cancel() {
        // finish leads to onStop, which releases the waiting caller.
        finish();
    }

    /**
     * <p>
     * Send request, if success, go back. otherwise display error
     * </p>
     */
    private void ok() {
        EditText passwdText = (EditText) findViewById(R.id.password_login);
        String password = passwdText.getText().toString();
        // An empty password is rejected with a toast and no request is sent.
        if (StringUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.password_required, Toast.LENGTH_LONG).show();
        } else {
            AsyncTask<String, Void, JSONObject> task = new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... password) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = sendReAuthRequest(password[0]);
                    } catch (Exception e) {
                        LogUtil.warning(TAG, "Failed to get application:" + e);
                    }
                    return jsonObject;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(UserReAuthActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.reauth_in_progress));
                    progressDialog.show();
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // The dialog is dismissed before the outcome is examined, so it closes on
                    // every path.
                    if (null != progressDialog) {
                        progressDialog.cancel();
                        progressDialog = null;
                    }

                    // result is null when the request or JSON parsing failed; the screen stays
                    // open so the user can retry.
                    if (null == result) {
                        Toast.makeText(UserReAuthActivity.this,
                                getString(R.string.failed_to_reauthenticate), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        try {
                            // A reply without a success field makes getBoolean throw; the catch
                            // below only logs it and the screen stays open.
                            if (result.getBoolean("success")) {
                                LogUtil.info(TAG, "Reauth succeeded.");
                                // Recorded before finish, so the time is in place before onStop
                                // releases the waiting caller.
                                AppPolicyManager.getInstance().recordLastAuthTime(
                                        System.currentTimeMillis());
                                finish();
                            } else {
                                LogUtil.info(TAG, "Failed to reauth");
                                Toast.makeText(UserReAuthActivity.this,
                                        getString(R.string.please_enter_correct_password),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            LogUtil.warning(TAG, "Failed to get application:" + e);
                        }
                    }
                }
            };

            task.execute(password);
        }
    }

    /**
     * Posts systemid, user, password and persist=false as a URL-encoded form, reads the whole body
     * line by line and parses it as one JSON object; a body that is not JSON throws to the caller.
     * device.url is joined directly to the path, so it must end with a slash.
     */
    private JSONObject sendReAuthRequest(String password) throws Exception {
        Resources res = getResources();

        TelravioHttpClient client = application.getTelravioSDK().getHttpClient();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("systemid", device.systemID));
        params.add(new BasicNameValuePair("user", device.username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("persist", "false"));

        HttpPost httpost = new HttpPost(device.url + "security/Login");
        httpost.setEntity(new UrlEncodedFormEntity(params));

        HttpResponse response = client.execute(httpost);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
                .getContent()));
        StringBuilder builder = new StringBuilder();

        String line = null;

        while ((line = reader.readLine()) != null) {
            builder.append(line + "\n");
        }

        LogUtil.debug(TAG, "Reauth response:" + builder.toString());
        return new JSONObject(builder.toString());
    }

    /**
     * <p>
     * Block until the re-authentication activity is done
     * </p>
     */
    protected static void waitForResult() {
        LogUtil.info(TAG, "Wait for user to reauth");
        // Reset before waiting so that a done from an earlier prompt does not end this wait at
        // once.
        finished = false;
        synchronized (waitObj) {
            // The loop rechecks the flag after each wakeup; an interrupt is only printed and the
            // wait resumes, so only done ends it.
            while (!finished) {
                try {
                    waitObj.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.info(TAG, "Reauth attempt ended");
        return;
    }

    /**
     * <p>
     * customer information in the login UI, e.g., customer name and logo
     * </p>
     */
    private void displayCustomerInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources res = getResources();

        // A missing or empty stored name falls back to the placeholder string resource.
        String customerName = prefs.getString("PREF_SSO_CUSTOMER_NAME", null);
        if (StringUtils.isEmpty(customerName)) {
            customerName = getString(R.string.loginpage_yourcompany);
        }
        // customize the intro message with company name
        TextView intro = (TextView) findViewById(R.id.intro_login);
        intro.setText(res.getString(R.string.re_auth_message, customerName));

        // display the logo
        ImageView logoImage = (ImageView) findViewById(R.id.logo_login);

        View companyNameView = findViewById(R.id.logo_text);

        Bitmap logoBitmap = LogoUtils.getCachedLogo(this);
        // With a cached logo the image replaces the company-name view; without one the name shows
        // instead. INVISIBLE keeps each hidden view's space in the layout.
        if (logoBitmap != null) {
            logoImage.setImageBitmap(logoBitmap);
            logoImage.setVisibility(View.VISIBLE);
            companyNameView.setVisibility(View.INVISIBLE);
        } else {
            logoImage.setVisibility(View.INVISIBLE);
            companyNameView.setVisibility(View.VISIBLE);
        }
    }

    private void done() {
        LogUtil.info(TAG, "Done");
        // Set before notifyAll so that a woken waiter sees true when it rechecks the loop
        // condition.
        finished = true;
        synchronized (waitObj) {
            waitObj.notifyAll();
        }
    }

}
