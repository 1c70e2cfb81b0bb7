package com.sec.enterprise.knox;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseVpnConnection;
import android.app.enterprise.EnterpriseVpnPolicy;

import java.util.List;

/**
 * @hide
 */
public class EnterprisePremiumVpnPolicy extends EnterpriseVpnPolicy {

    /**
     * VPN Type for Key based VPN Profiles
     */
    public static final String VPN_TYPE_KEYVPN = "key_vpn";

    /*
     * @hide
     */
    EnterprisePremiumVpnPolicy() {
        // The constructor has no access modifier, so code outside com.sec.enterprise.knox can't
        // create this class directly.
        throw new RuntimeException("Stub!");
    }

    /**
     * API to enable/disable always-on VPN. This API is dependent upon
     * RequiresPolicy#--_EDM_PERMISSION_ALWAYS_ON_VPN--..
     *
     * This API can be invoked by profile owners and device owner. However, the
     * configuration change is pushed only to the calling user and no other
     * users.
     *
     * Requires --_EDM_PERMISSION_ALWAYS_ON_VPN_--
     *
     * @param enable
     *            - true to enable, false to disable.
     * @return true if the value is set successfully, false otherwise. This
     *         method can also return false when always-on vpn is disabled and an
     *         attempt is made to enable always-on vpn with Wifi on OR if Wifi
     *         is turned off and always-on vpn is turned off and an attempt to
     *         turn on Wifi is made.
     * @throws UnsupportedOperationException
     *             (when single app VPN is enabled for the user)
     *
     */
    public boolean setVpnModeOfOperation(boolean enable)
        throws UnsupportedOperationException {
        // UnsupportedOperationException is unchecked, so the throws clause doesn't make callers
        // catch it. Callers must handle both a false return and the exception, which is raised
        // when single app VPN is enabled for the user.
        throw new RuntimeException("Stub!");
    }

    /**
     * API to add single app VPN profile to the application. Returns false if
     * the application does not exist.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @throws UnsupportedOperationException
     *             (if an invalid VPN type is passed as argument)
     * @param profileName
     *            - VPN profile Name.
     * @param pkgName
     *            - The application's package name.
     *
     * @return true if the profile is added successfully, false otherwise.
     */
    public boolean
	addVpnProfileToApp(String profileName,
			   String pkgName) throws UnsupportedOperationException {
        // A profile is bound to a package here. The matching removal, removeVpnForApplication,
        // takes only the package name, so one package is expected to hold one profile.
        throw new RuntimeException("Stub!");
    }

    /**
     * API to remove VPN profile associated with an application previously
     * through addVpnProfileToApp. Returns false if the application does not
     * exist.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @throws UnsupportedOperationException
     *             (if an invalid VPN type is passed or if a VPN is attempted to
     *             be un-installed which is not installed earlier.)
     *
     *
     * @param pkgName
     *            - The application's package name.
     * @return true if the profile is removed successfully, false otherwise.
     */
    public boolean
	removeVpnForApplication(String pkgName) throws UnsupportedOperationException {
        // Removing a VPN that was never installed throws rather than returning false. Callers
        // can't treat a repeated removal as a no-op.
        throw new RuntimeException("Stub!");
    }

    /**
     * API to enable the default route that enables tunnelling of the Internet
     * traffic for the application to the profile.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - The Vpn profile.
     * @param pkgName
     *            - The application's package name.
     * @param enable
     *            - true to enable, false to disable
     * @return true if default route is enabled successfully, false otherwise.
     * @throws UnsupportedOperationException
     *             if the application is not installed.
     */
    public boolean
	enableDefaultRoute(String profileName, String pkgName, boolean enable)
        throws UnsupportedOperationException {
            // Passing false turns the default route off. The application's traffic then reaches
            // the profile only through the routes given to setForwardRoutes.
            throw new RuntimeException("Stub!");
    }

    /**
     * Returns the status indicating whether Internet traffic from the
     * application is tunnelled to the profile by default.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - The profile name.
     * @param pkgName
     *            - The application's package name.
     * @return true if Internet traffic from the application is tunnelled to the
     *         profile by default
     * @throws UnsupportedOperationException
     *             if the application is not installed.
     */
    public boolean isDefaultRouteEnabled(String profileName, String pkgName)
        throws UnsupportedOperationException {
            // The application must be installed. Otherwise this throws instead of returning false.
            throw new RuntimeException("Stub!");
    }

    /**
     * Sets the forward routes when the application uses a non-default route.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - A valid profile name.
     * @param pkgName
     *            - The application's package name.
     * @param forwardRoutes
     *            - List of routes in CIDR notation. An empty list of forward
     *            routes resets the currently set forward routes.
     * @return true if the forward routes are set successfully, false otherwise.
     * @throws UnsupportedOperationException
     *             if the application or the profile does not exist.
     *
     **/
    public boolean setForwardRoutes(String profileName, String pkgName,
        List<String> forwardRoutes) throws UnsupportedOperationException {
        throw new RuntimeException("Stub!");
    }

    /**
     * Gets the forward routes when the application uses a non-default route.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     *
     * @param profileName
     *            - The profile name.
     * @param pkgName
     *            - The application's package name.
     * @return forwardRoutes - List of forward routes in CIDR notation. An empty
     *         list would be returned if the routes are not set.
     * @throws UnsupportedOperationException
     *             if the application or the profile does not exist.
     **/
    public List<String> getForwardRoutes(String profileName, String pkgName)
        throws UnsupportedOperationException {
            // When no routes are set, this returns an empty list, not null. A missing application
            // or profile throws.
            throw new RuntimeException("Stub!");
    }

    /**
     * Deploys the profile CA certificate for an SSL vpn profile to the
     * application.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - The profile name.
     * @param pkgName
     *            - The application's package name.
     * @param caCertificate
     *            - The profile CA certificate byte array.
     * @param password
     *            - The password of the caCertificate byte array.
     * @return true if the setting the profile CA certificate succeeded, false
     *         otherwise.
     * @throws UnsupportedOperationException
     *             if the profile does not exist or if the application is not
     *             installed, or if any of the calls fail.
     */
    public boolean
	setCACertificate(String profileName, String pkgName, byte[] caCertificate,
			 String password) throws UnsupportedOperationException {
        // The password belongs to this certificate byte array and must match it. A missing
        // profile, an uninstalled package, or any failed inner call all throw.
        throw new RuntimeException("Stub!");
    }

    /**
     * Gets the profile CA certificate for an SSL vpn profile.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - The profile name.
     * @param pkgName
     *            - The application's package name.
     *
     * @return CertificateInfo from the output param.
     * @throws UnsupportedOperationException
     *             if the profile does not exist or if the application is not
     *             installed or if the operation fails.
     */
    public CertificateInfo
	getCACertificate(String profileName, String pkgName)
        throws UnsupportedOperationException {
        // Failure is signalled by the exception, not by a null return.
        throw new RuntimeException("Stub!");
    }

    /**
     * Deploys the user certificate for an application for an SSL vpn profile.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - The profile name.
     * @param pkgName
     *            - The application's package name.
     * @param userCertificate
     *            - The profile user certificate byte array.
     * @param password
     *            - The password associated with the userCertificate array.
     * @return true if the setting the profile user certificate succeeded, false
     *         otherwise.
     * @throws UnsupportedOperationException
     *             if the profile does not exist or if the application is not
     *             installed, or if any of the calls fail.
     */
    public boolean
	setUserCertificate(String profileName, String pkgName, byte[] userCertificate,
			   String password) throws UnsupportedOperationException {
        // This mirrors setCACertificate but for the user certificate. The password must match
        // userCertificate.
        throw new RuntimeException("Stub!");
    }

    /**
     * Gets the profile user certificate for an SSL vpn profile.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - The profile name.
     * @param pkgName
     *            - The application's package name.
     * @return CertificateInfo from the output param.
     * @throws UnsupportedOperationException
     *             if the profile does not exist or if the application is not
     *             installed or if the operation fails.
     */
    public CertificateInfo
	getUserCertificate(String profileName, String pkgName)
        throws UnsupportedOperationException {
        // Failure is signalled by the exception, not by a null return.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the list of packages associated with the given profile.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - A valid profile name
     * @return List of packages associated with this profile
     */
    public String[] getAllPackagesForProfile(String profileName) {
        // This returns an array, unlike the list-returning getters here, and declares no exception
        // for a missing profile.
        throw new RuntimeException("Stub!");
    }


    /**
     * Returns the list of Enterprise Vpn connections for the given profile.
     *
     * Requires --_EDM_PERMISSION_MANAGE_VPN_--
     *
     * @param profileName
     *            - A valid profile name.
     * @return List of all the connection names.
     * @throws UnsupportedOperationException
     *             if profile name is null
     */
    public List<EnterpriseVpnConnection>
	getAllEnterpriseVpnConnections(String profileName)
        throws UnsupportedOperationException {
        // A null profileName throws UnsupportedOperationException rather than
        // NullPointerException.
        throw new RuntimeException("Stub!");
    }
}
