package com.sec.enterprise.knox;

import java.util.List;

/**
 * Methods here report results in two ways. The asynchronous ones return a request id and deliver
 * the outcome by callback. The synchronous ones return -1 on success and an error code otherwise.
 */
public class EnterpriseSSOPolicy {

    /* To indicate if the user is from telravio */
    public static final String SSO_TYPE_TELRAVIO = "telravio";

    /*
     * @hide
     */
    EnterpriseSSOPolicy() {
        // The constructor has no access modifier, so only code in com.sec.enterprise.knox can call
        // it.
        throw new RuntimeException("Stub!");
    }

    /**
     * This API will be used to register a customer in CES (Cloud Entitlement Server.
     * Its an asynchronous API, whose result will be intimated through
     * "onRegisterCustomerComplete" callback.
     * 
     * Requires --_EDM_PERMISSION_MANAGE_SSO--
     * 
     * @param ssoType
     *            application type like Telravio, okta etc..
     * @param customerId
     *            id issued by CES.
     * @return The id of the request corresponding to this call.
     * @throws UnsupportedOperationException
     *             This method will throw exception if container doesn't support
     *             SSO application type or if any of the parameters are null.
     */
    public int setSSOCustomerId(String ssoType, String customerId)
        throws UnsupportedOperationException {
        // The returned int is a request id, not a result. Match it with the id delivered to
        // onRegisterCustomerComplete. Null arguments throw.
        throw new RuntimeException("Stub!");
    }

    /**
     * This API will be used to get the customer id set for the given SSO type.
     * 
     * Requires --_EDM_PERMISSION_MANAGE_SSO--
     * 
     * @param ssoType
     *            application type like Telravio, okta etc..
     * @return The customer id.
     * @throws UnsupportedOperationException
     *             This method will throw exception if container doesn't support
     *             SSO application type or if any of the parameters are null.
     */
    public String getSSOCustomerId(String ssoType)
        throws UnsupportedOperationException {
        // An unsupported SSO type or a null argument throws UnsupportedOperationException.
        throw new RuntimeException("Stub!");
    }

    /**
     * This API is used to set the list of application packages which will be
     * allowed for SSO based credentials. Its an asynchronous API, whose result
     * will be intimated through "onSetSSOWhiteListComplete" callback.
     * 
     * Requires --_EDM_PERMISSION_MANAGE_SSO--
     * 
     * @param ssoType
     *            application type like Telravio, okta etc..
     * @param customerId
     *            id issued by CES.
     * @param pkgList
     *            list of packages which will be allowed SSO credentials.
     * @return The id of the request corresponding to this call.
     * @throws UnsupportedOperationException
     *             This method will throw exception if container doesn't support
     *             SSO application type or if list of packages is empty.
     */
    public int setSSOWhiteList(String ssoType, String customerId, List<String> pkgList)
        throws UnsupportedOperationException {
        // Set and delete both report through onSetSSOWhiteListComplete, so the returned request id
        // is what tells the two apart. An empty pkgList throws.
        throw new RuntimeException("Stub!");
    }

    /**
     * This API is used to delete the list of application packages which will be
     * allowed for SSO based credentials. Its an asynchronous API, whose result
     * will be intimated through "onSetSSOWhiteListComplete" callback.
     * 
     * Requires --_EDM_PERMISSION_MANAGE_SSO--
     * 
     * @param ssoType
     *            application type like Telravio, okta etc..
     * @param customerId
     *            id issued by CES.
     * @param pkgList
     *            list of packages which will be allowed SSO credentials.
     * @return The id of the request corresponding to this call.
     * @throws UnsupportedOperationException
     *             This method will throw exception if container doesn't support
     *             SSO application type or if list of packages is empty.
     */
    public int deleteSSOWhiteList(String ssoType, String customerId,
        List<String> pkgList) throws UnsupportedOperationException {
        // The result arrives on the same callback as setSSOWhiteList. Keep the returned id to know
        // which request finished.
        throw new RuntimeException("Stub!");
    }

    /**
     * This API will be used to get whether the particular application is
     * allowed to use SSO credentials.
     * 
     * Requires --_EDM_PERMISSION_MANAGE_SSO--
     * 
     * @param ssoType
     *            application type like Telravio, okta etc..
     * @param packageName
     *            The packageName of the application.
     * @return true or false.
     * @throws UnsupportedOperationException
     *             This method will throw exception if container doesn't support
     *             SSO application type or package name is invalid.
     */
    public boolean getAppAllowedState(String ssoType, String packageName)
        throws UnsupportedOperationException {
        // An invalid package name throws instead of returning false. A false return means only
        // that the package is not allowed.
        throw new RuntimeException("Stub!");
    }

    /**
     * This API is used to force re-authentication between the device and server
     * hosting the SSO service settings. This will be helpful in a scenario
     * where a particular user wants to select different SSO service for a
     * click.
     * 
     * Requires --_EDM_PERMISSION_MANAGE_SSO--
     * 
     * @param ssoType
     *            application type like Telravio, okta etc..
     * @return -1 if the operation was a success else one of error code
     *         constants.
     * @throws UnsupportedOperationException
     *             This method will throw exception if container doesn't support
     *             SSO application type.
     */
    public int forceReauthenticate(String ssoType)
        throws UnsupportedOperationException {
        // Success is -1, not 0. Any other value is one of the error codes.
        throw new RuntimeException("Stub!");
    }

    /**
     * This API is used to unenroll the device from the Enterprise.It clears all
     * the SSO credentials.
     * 
     * Requires --_EDM_PERMISSION_MANAGE_SSO--
     * 
     * @param ssoType
     *            application type like Telravio, okta etc..
     * @return -1 if the operation was a success else one of error code
     *         constants.
     * @throws UnsupportedOperationException
     *             This method will throw exception if container doesn't support
     *             SSO application type.
     */
    public int unenroll(String ssoType) throws UnsupportedOperationException {
        // This clears all SSO credentials for the given type. Success is -1, and any other value
        // is an error code.
        throw new RuntimeException("Stub!");
    }

    /**
     * This API is used to set the custom info, this info is used for vendor
     * specific settings or actions. There is no particular contract for custom
     * info between vendor and enterprise, Its purely a way out to do vendor
     * specific settings or actions.
     * 
     * Requires --_EDM_PERMISSION_MANAGE_SSO--
     * 
     * @param ssoType
     *            application type like Telravio, okta etc..
     * @param action
     *            The custom action specified by vendor
     * @param actionInfo
     *            The custom information specified by vendor.
     * @return -1 if the operation was a success else one of error code
     *         constants.
     * @throws UnsupportedOperationException
     *             This method will throw exception if container doesn't support
     *             SSO application type or value is invalid.
     */
    public int setCustomerInfo(String ssoType, String action, String actionInfo)
        throws UnsupportedOperationException {
        // Success is -1. action and actionInfo are passed through with no fixed format, and an
        // invalid value throws.
        throw new RuntimeException("Stub!");
    }
}
