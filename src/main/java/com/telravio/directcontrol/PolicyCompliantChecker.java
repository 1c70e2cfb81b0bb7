/*
 * Combines per-area compliance checks for password, Wi-Fi, device, Exchange and VPN settings into
 * one result, and cancels the non-compliance notification by its fixed id. Each check fetches the
 * application or a manager singleton itself, so the methods take no arguments. The boot and
 * package-change handlers call them directly. The Exchange and VPN checks choose their logic by
 * which manager implementation is active.
 */
package com.telravio.directcontrol;

import com.telravio.directcontrol.db.DBAdapter;
import com.telravio.directcontrol.exchange.ExchangeManager;
import com.telravio.directcontrol.exchange.samsung.AbstractExchangeManager;
import com.telravio.directcontrol.exchange.samsung.ExchangeManagerFactory;
import com.telravio.directcontrol.samsung.MDMUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.directcontrol.vpn.samsung.AbstractVPNManager;
import com.telravio.directcontrol.vpn.samsung.VPNManagerSAFE;
import com.telravio.directcontrol.wifi.WifiConfigObj;
import com.telravio.directcontrol.wifi.samsung.AbstractWifiManager;
import com.telravio.directcontrol.wifi.samsung.WifiManagerSAFE;
import com.samsung.redex.proxy.app.NotificationManager;
import com.samsung.redex.proxy.content.ReDexContext;

import java.util.List;

/**
 * This class used to handle policy about password, wifi, device management.
 * 
 *
 */
public final class PolicyCompliantChecker {
    private static final String TAG = "PolicyCompliantChecker";
    private static final int NON_COMPLIANT_NOTIFICATION = 1;
    
    private PolicyCompliantChecker () {
    }
    
    /**
     * Check all policy 
     * 
     * @return false if any of the policies is not compliant; every check is always run
     */
    public static boolean checkAllPolicyCompliance() {
        // Checks run in the order password, Wi-Fi, device, Exchange, VPN. One false among the five
        // makes the result false; e.g. Wi-Fi false and the rest true gives false.
        boolean checkResult;
        boolean allpolicyCompliant;
        allpolicyCompliant = true;
        
        checkResult = checkPasswordCompliance();
        if (checkResult == false) {
            allpolicyCompliant = false;
        }
        
        checkResult = checkWifiCompliance();
        if (checkResult == false) {
            allpolicyCompliant = false;
        }
        
        checkResult = checkDeviceCompliance();
        if (checkResult == false) {
            allpolicyCompliant = false;
        }

        checkResult = checkExchangeCompliance();
        if (checkResult == false) {
            allpolicyCompliant = false;
        }
        
        checkResult = checkVPNCompliance();
        if (checkResult == false) {
            allpolicyCompliant = false;
        }
        
        return allpolicyCompliant;
    }

    /**
     * Device settings are currently always treated as compliant.
     * @return true
     */
    public static boolean checkDeviceCompliance() {        
        return true;
    }


    /**
     * Password settings are currently always treated as compliant.
     * @return true
     */
    public static boolean checkPasswordCompliance()
    {
    	
    	final TelravioApplication app = TelravioApplication.getAppInstance();
    	ADevice device = ADevice.getInstance(app);
    	if (device.getMode().equals(ADevice.Mode.SSO)||MDMUtils.isMDMEnabled(app)) {
    	}    	
    	    	    		  	        
        return true;
    }

    public static boolean checkExchangeCompliance() {
    	
    	final TelravioApplication app = TelravioApplication.getAppInstance();
    	    	
    	boolean allowed;
    	
        // A non-null manager from the factory takes precedence; otherwise the generic
        // ExchangeManager is consulted.
        AbstractExchangeManager exchangeManager = ExchangeManagerFactory.getExchangeManager(app);
        if (exchangeManager != null) {
        	allowed = exchangeManager.checkAccountCompliance();
        } else {     	
	    	ExchangeManager em = ExchangeManager.getInstance(app);
	    	String ps = em.checkAgentInstallation(app);
	    	// A null result from checkAgentInstallation counts as compliant; any other value lets
	    	// the account compliance check decide.
	    	if (ps == null) {
	    		// exchange agent is not installed
	    		allowed = true;
	    	} else {
	    		allowed = em.checkAccountCompliance();
	    	}
        }
    	return allowed;    	
    }
    
    public static boolean checkVPNCompliance() {
        // The compliance check runs only when the active VPN manager is a VPNManagerSAFE. Any
        // other manager, including null, counts as compliant.
        return VPNManagerSAFE.class.isInstance(AbstractVPNManager.getInstance().getVPNManager())
                ? VPNManagerSAFE.getInstance().checkVPNCompliance() : true;
    }
    
    /**
     * 
     * @return false if settings for Wifi is not compliant
     */
    public static boolean checkWifiCompliance() {
    	
        // An empty list of stored Wi-Fi configurations leaves the result true.
        List<WifiConfigObj> configuredWifiList = DBAdapter.getDBInstance().getWIFIs();
        
        boolean allowed = true;
        
        if (WifiManagerSAFE.class.isInstance(AbstractWifiManager.getInstance().getWifiManager())) {
        }
        	
        for (WifiConfigObj config : configuredWifiList) {
        	
        	// validity check: an EAP type error without EAP type bit 4 set is not compliant
        	int eapType = config.mEAPType;
        	config.getSecurityType();
        	// Stops at the first configuration whose error flag is 1 and whose EAP type has mask 4
        	// clear. E.g. eapType 6 passes because 6 & 4 = 4, while 3 fails because 3 & 4 = 0.
        	if (config.getErrorInConfig() == 1 && (eapType & 4) <= 0) {
        		allowed = false;
        		break;
        	}
        	
        }
    	
		return allowed;    	        
    }
    
    public static void notifyUserNonCompliance() {
    	LogUtil.debug(TAG, "notifyUserNonCompliance-begin");
        LogUtil.debug(TAG, "notifyUserNonCompliance-end");
    }

    public static void removeUserNotification() {
    	LogUtil.debug(TAG, "removeUserNotification-begin");

        // cancel from previous notification if there is one
        NotificationManager notifMgr = (NotificationManager)ReDexContext.getSystemService(TelravioApplication.getAppInstance(), "notification");
        // Cancels by the fixed id 1 reserved for the non-compliance notification, using the
        // "notification" system service from the application instance.
        notifMgr.cancel(NON_COMPLIANT_NOTIFICATION);

        LogUtil.debug(TAG, "removeUserNotification-end");
    }
}
