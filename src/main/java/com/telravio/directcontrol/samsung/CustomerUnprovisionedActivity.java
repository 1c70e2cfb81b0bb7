/*
 * Screen that only shows the samsung_enterprise_not_provisioned layout; the static helper builds
 * an explicit intent for it and launches it through ReDexActivity.startActivity with the caller as
 * origin.
 */
package com.telravio.directcontrol.samsung;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.ReDexActivity;

public class CustomerUnprovisionedActivity extends ReDexActivity {

    public static void startActivity(Activity actv) {
        Intent intent = new Intent(actv, CustomerUnprovisionedActivity.class);
        ReDexActivity.startActivity(actv, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samsung_enterprise_not_provisioned);
    }
}
