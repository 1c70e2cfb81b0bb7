/*
 * Reacts to package-change broadcasts and to three actions broadcast by ExchangeService, handing
 * each to an exchange manager on a new thread. Nothing happens unless the default shared
 * preferences hold a logged-in STATUS. Two managers are involved. The factory's
 * AbstractExchangeManager is used only when the EMAIL_PACK_INFO package has its data cleared.
 * ExchangeManager handles the rest and is obtained only when the factory returns null.
 */
package com.telravio.directcontrol.exchange;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.TelravioApplication;
import com.telravio.directcontrol.exchange.samsung.AbstractExchangeManager;
import com.telravio.directcontrol.exchange.samsung.ExchangeManagerFactory;
import com.telravio.directcontrol.utilities.LogUtil;
import com.mdm.android.aidl.RegisterRequest;
import com.samsung.redex.proxy.content.ReDexBroadcastReceiver;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.samsung.redex.proxy.os.ReDexBundle;

public final class ExchangeReceiver extends ReDexBroadcastReceiver
{
    private static final String TAG = "ExchangeReceiver";
    
    /**
     * Assigned in redexonReceive only when the factory returns no manager. Every handler checks it
     * for null, so when it was never set, those actions are skipped.
     */
    ExchangeManager mExchangeManager;
    
    private static final String TOUCHDOWN_PACK_INFO = "com.nitrodesk";
    private static final String EMAIL_PACK_INFO = "com.android.email";
    
    //Sent when the agent reports configuration complete
    public final static String ACCOUNT_CREATED = "com.telravio.directcontrol.exchange.ACCOUNT_CREATED";
    public final static String MGMT_COMMAND = "MGMT_COMMAND";
    public final static String MGMT_QCONFIG_STATUS = "MGMT_QCONFIG_STATUS";
    //Touchdown Agent Registration
    public final static String REGISTRATION = "com.telravio.directcontrol.exchange.TOUCHDOWN_REGISTRATION";
    //Touchdown Agent Request config
    public final static String REQUEST_CONFIG = "com.telravio.directcontrol.exchange.REQUEST_CONFIG";
    /**
     * Extra key under which ExchangeService puts either the registration request or the
     * configuration category.
     */
    public final static String RESULT =  "result";
    
    
    public ExchangeReceiver()
    {
        LogUtil.debug(TAG, "ExchangeReceiver-Begin");
        LogUtil.debug(TAG, "ExchangeReceiver-End");
    }
    
    /**
     * Only the login check and the manager lookup run here. The action handling runs on a new
     * thread, and this method returns without waiting for it.
     */
    @Override
    public void redexonReceive(Context context, final Intent intent)
    {
        LogUtil.debug(TAG, "onReceive-Begin");
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        context.getResources();
        String prefKey = "STATUS";
        String prefOldKey = "LOGGED IN";
        String prefNewKey = "LOGGED IN SETTINGS";
        String status = preferences.getString(prefKey, "");
        LogUtil.debug(TAG, "status: " + status);
        
        // Both the old and the new logged-in strings are accepted. A missing STATUS reads as the
        // empty string, so the broadcast is dropped.
        if (!status.equals(prefNewKey) && !status.equals(prefOldKey)) {
        	LogUtil.debug(TAG, "we are not logged in, return");
        	return;
        }
        final AbstractExchangeManager exchangeManager = ExchangeManagerFactory.getExchangeManager(TelravioApplication.getAppInstance());
        if (null == exchangeManager) {
            mExchangeManager = ExchangeManager.getInstance(context);
        }
        // Held in a final local so the anonymous thread can read it.
        final String action = ReDexIntent.getAction(intent);
        LogUtil.debug(TAG, "intent.getAction(): " + action);
        
        new Thread(){
            public void run()
            {
                // Gives the worker thread a Looper, which Android requires before a Handler can be
                // created on that thread.
                Looper.prepare();
                try
                {
                    if(Intent.ACTION_PACKAGE_ADDED.equals(action))
                    {
                        // The data is the package URI, "package:" followed by the package name,
                        // and contains matches any name that includes the constant.
                        String packName = intent.getData().toString();
                        LogUtil.debug(TAG, "packName: " + packName);
                        if(packName.contains(TOUCHDOWN_PACK_INFO) && (null != mExchangeManager))
                        {
                            mExchangeManager.agentInstalled();
                        }
                    }
                    else if(Intent.ACTION_PACKAGE_REMOVED.equals(action))
                    {
                        String packName = intent.getData().toString();
                        LogUtil.debug(TAG, "packName: " + packName);
                        if(packName.contains(TOUCHDOWN_PACK_INFO) && (null != mExchangeManager))
                        {
                            mExchangeManager.agentUninstalled();
                        }
                    }
                    else if(Intent.ACTION_PACKAGE_REPLACED.equals(action))
                    {
                        LogUtil.debug(TAG, "action is:" + action);
                    }
                    else if(Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action))
                    {
                        String packName = intent.getData().toString();
                        LogUtil.debug(TAG, "packName: " + packName);
                        // Routed by package: the TOUCHDOWN_PACK_INFO package goes to
                        // ExchangeManager and the EMAIL_PACK_INFO package goes to the factory
                        // manager.
                        if(packName.contains(TOUCHDOWN_PACK_INFO))
                        {
                            if(null != mExchangeManager)
                            {
                                mExchangeManager.onExchangeClearData();    
                            }
                        }
                        else if(packName.contains(EMAIL_PACK_INFO))
                        {
                            if(null != exchangeManager)
                            {
                                exchangeManager.onExchangeClearData();    
                            }
                        }
                    }
                    else if(action.equals(REGISTRATION))
                    {
                        // ExchangeService.doRegister put this RegisterRequest under RESULT.
                        RegisterRequest request = (RegisterRequest)ReDexBundle.get(intent.getExtras(), RESULT);
                        if(null != mExchangeManager)
                        {
                            mExchangeManager.handleRegistrationResult(request);
                        }
                    }
                    else if(action.equals(ACCOUNT_CREATED))
                    {
                        if(null != mExchangeManager)
                        {
                            // Sent by ExchangeService.configComplete; the whole intent, including
                            // its RESULT category extra, is passed on.
                            mExchangeManager.accountCreated(intent);
                        }
                    }
                    else if(action.equals(REQUEST_CONFIG))
                    {
                        if(null != mExchangeManager)
                        {
                            mExchangeManager.startConfigureAgent();
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Any failure, such as an intent without a data URI, is logged and ends the
                    // thread.
                    LogUtil.error(TAG, ex + "");
                }
            }
        }.start();
        
        LogUtil.debug(TAG, "onReceive-End");
    
    }
}
