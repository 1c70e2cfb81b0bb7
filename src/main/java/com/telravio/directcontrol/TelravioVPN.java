/*
 * Lists the VPN profiles stored in the database, one row per profile showing its display name and
 * status, and keeps that status current. A VPNConnectivityReceiver registered in onCreate and
 * removed in onDestroy handles vpn.connectivity broadcasts by writing the new state into the vpn
 * table and rebuilding the list from the database, so the shown status comes from stored rows.
 * Tapping a row hands the profile to VPNViewClickLsntr, and the options menu is delegated to
 * SharedMenu for navigation. vpnConnect and vpnDisconnect each create a fresh VPNConnection and
 * store it in vpnConnection.
 */
package com.telravio.directcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.vpn.samsung.MyVPNConfiguration;
import com.telravio.directcontrol.vpn.samsung.VPNViewClickLsntr;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.ReDexListActivity;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.os.ReDexBundle;

import java.util.ArrayList;
import java.util.List;

/*
 * TelravioVPN is a sub activity handles vpn UI actions
 */
public class TelravioVPN extends ReDexListActivity {
    
    private static final String TAG = "TelravioVPN";
    /**
     * Backing list of the adapter; replaced wholesale on every reload rather than edited in place.
     */
    private ArrayList<MyVPNConfiguration> vpns;
    private DBAdapter dbAdapter;
    private VPNItemAdapter vAdapter;
    private VPNConnectivityReceiver vpnReceiver;
    private IntentFilter vpnFilter;
    private Resources res;
    /**
     * Overwritten with a new instance by each vpnConnect and vpnDisconnect call.
     */
    private VPNConnection vpnConnection;
    /*
     * wrapped with adapter for visualization
     */
    private class VPNItemAdapter extends ArrayAdapter<MyVPNConfiguration> {
        public VPNItemAdapter(Context context, List<MyVPNConfiguration> objects) {
            super(context, R.layout.vpn_item, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            // Get the inflater
            if (convertView == null) {
                row = new LinearLayout(getContext());
                LayoutInflater inflater = (LayoutInflater) ReDexContext.getSystemService(
                        getContext(), Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.vpn_item, row, true);
            } else {
                row = (LinearLayout) convertView;
            }
            
            // The item is final so the click listener below captures this position's profile; the
            // listener is replaced each time a recycled row is rebound, so a tap acts on the
            // profile now shown.
            final MyVPNConfiguration item = getItem(position);
            TextView name = (TextView) row.findViewById(R.id.vpnrow_name);
            name.setText(item.mDisplayName);
            ((TextView) row.findViewById(R.id.vpnrow_status)).setText(item.mStatus);
            
            // The listener is attached to the inner vpnrow layout from vpn_item, not to the outer
            // wrapper.
            LinearLayout vpnLayout = (LinearLayout) row.findViewById(R.id.vpnrow);
            vpnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpnAction(item);
                }
            });
            return row;
        }
    }
    
    /*
     * Initialises all required components of the VPN UI
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn);
        res = getResources();
        dbAdapter = DBAdapter.getDBInstance();
        
        // dbAdapter must be set before this call and before the receiver can fire, since both
        // reload paths read from it.
        reloadVPNList();
        
        vpnReceiver = new VPNConnectivityReceiver();
        vpnFilter = new IntentFilter("vpn.connectivity");
        // only the platform (which holds every permission) and this app's signer may send it
        registerReceiver(vpnReceiver, vpnFilter, "com.telravio.directcontrol.permission.VPN_CONNECTIVITY", null);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(vpnReceiver);
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        
        // SharedMenu maps the item to an activity class; null or this activity's own class leaves
        // the screen as it is, and the method still returns true.
        Class<?> targetActivity = SharedMenu.onOptionsItemSelected(item);        
        if(targetActivity != null
                && !targetActivity.equals(this.getClass())) {
            Intent intent = new Intent(this, targetActivity);
            // CLEAR_TOP closes the activities above an existing instance of the target rather than
            // stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }
    /*
     * This builds the menu for the post enrollment activity
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String status = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString("STATUS", "");
        // The third argument tells SharedMenu whether STATUS is exactly "LOGGED IN SETTINGS"; an
        // unset STATUS reads as empty and gives false.
        SharedMenu.onPrepareOptionsMenu(this, menu, status.equals("LOGGED IN SETTINGS"));
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * Reloads the VPN connection list
     */
    private void reloadVPNList() {
        // The getVPNs result is cast to ArrayList; a new adapter is built and set each time, so
        // the list view shows the rows just read.
        vpns = (ArrayList<MyVPNConfiguration>) dbAdapter
                .getVPNs();
        vAdapter = new VPNItemAdapter(this, vpns);
        setListAdapter(vAdapter);
        vAdapter.notifyDataSetChanged();
    }

    /*
     * Handles the VPN connectivity updates and feeds them back to VPN UI 
     */
    private class VPNConnectivityReceiver extends
            ReDexBroadcastReceiver {

        public VPNConnectivityReceiver() {
        }

        @Override
        public void redexonReceive(Context context, Intent intent) {
            // A broadcast with no extras is ignored.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    String vpnname = extras.getString("profile_name");
                    Object obj = ReDexBundle.get(extras, "connection_state");
                    // A missing profile_name makes getString return null, so toString throws; the
                    // catch prints the trace and leaves the database and list unchanged.
                    updateVPNStatus(vpnname.toString(), obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /*
     * Updates the Database with vpn connctivity status
     */
    private void updateVPNStatus(String vpnname, String connected) {
        LogUtil.debug(TAG, "Updating " + vpnname
                + " to " + connected);
        ContentValues initialValues = new ContentValues();
        String whereClause = "status";
        // The state text goes into the status column of the vpn row matched by profile name, and
        // the rebuilt list then shows it as that row's status.
        initialValues.put(whereClause, connected);
        dbAdapter.updateWithName(
                vpnname, "vpn", initialValues);
        // now, need to refresh the display
        reloadVPNList();
    }    
    /*
     * Handles a click on a VPN row: opens its detail dialog
     */
    private void vpnAction(
            MyVPNConfiguration item) {                
        // Builds a listener for the tapped profile and calls its onClick straight away with a null
        // View, so nothing is attached to a view here.
        new VPNViewClickLsntr(item, this, null).onClick(null);
    }

    /*
     * Sets up and initiates a VPN connection
     */
    private void vpnConnect(MyVPNConfiguration vpn, String username, String password) {        
        // The application context keeps the connection from holding on to this activity.
        vpnConnection = new VPNConnection(getApplicationContext());
        ContentValues initialValues = new ContentValues();
        String whereClause = "username";
        initialValues.put(whereClause, username);
        whereClause = "password";
        initialValues.put(whereClause, password);
        // connect is given an empty string as its second argument; a true result is only logged,
        // and a false one produces no log.
        boolean isconnect = vpnConnection.connect(vpn, "");
        if (isconnect) {
            LogUtil.warning(TAG, "VPN servicebinder connected" );                
        }
    }
    
    private void vpnDisconnect() {
        // Replaces vpnConnection with a new instance before disconnecting, so disconnect runs on
        // that new object.
        vpnConnection = new VPNConnection(getApplicationContext());
        vpnConnection.disconnect();
    }
}
