package com.sec.enterprise.knox;

import android.content.Context;

import com.sec.enterprise.knox.auditlog.AuditLog;

/**
 * This class hands out the policy objects. Every constructor and method here throws
 * RuntimeException.
 */
public class EnterpriseKnoxManager {

    /**
     * The name of the EnterpriseKnoxManager service
     * @hide
     */
    public static final String KNOX_ENTERPRISE_POLICY_SERVICE = "knox_enterprise_policy";

    /* Knox Enterprise SDK version */
    public enum EnterpriseKnoxSdkVersion {
        /* Legacy Continuous Integrity Monitor and Seandroid */
        KNOX_ENTERPRISE_SDK_VERSION_1_0
    }

    /**
     * The constructor has no access modifier, so only code in com.sec.enterprise.knox can call it.
     * Other callers go through getInstance.
     */
    EnterpriseKnoxManager() {
        throw new RuntimeException("Stub!");
    }

    /**
     * This method retrieves EnterpriseKnoxManager's singleton instance.
     * @return the EnterpriseKnoxManager instance, null if there was a problem fetching the instance.
     */
    public static EnterpriseKnoxManager getInstance() {
        // Per its contract this can return null, so callers must check the result before calling
        // any getter on it.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the current version of Enterprise Knox SDK API
     * @return The Enterprise Knox SDK version.
     */
    public EnterpriseKnoxSdkVersion getVersion() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the Enteprise Policy Manger for managing Container functionality
     * @return EnterpriseContainerManager Instance
     */
    public synchronized EnterpriseContainerManager getEnterpriseContainerManager(int containerId) {
        // This is the only synchronized method here. Concurrent calls to it lock on the manager
        // instance and run one at a time, but they don't block the other getters.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the Enteprise Policy Manger for premium VPN
     * @return EnterprisePremiumVpnPolicy Instance
     */
    public EnterprisePremiumVpnPolicy getEnterpriseVpnPolicy() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the Enteprise Policy Manger for audit log
     * @param context
     *            The Context in which the method is called, passed back to callbacks 
     * @return AuditLog Instance
     */
    public AuditLog getEnterpriseAuditLogPolicy(Context context) {
        // The context is passed on to callbacks, so it should stay valid for as long as the
        // returned AuditLog is in use.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the Enterprise Policy Manger for Integrity
     * @return EnterpriseISLPolicy Instance
     */
    public EnterpriseISLPolicy getEnterpriseISLPolicy() {
        // This is the accessor for EnterpriseISLPolicy, whose own constructor throws.
        throw new RuntimeException("Stub!");
    }
}
