/*
 * Names the tables and columns of the app's SQLite database, plus the stored flag values for SSO
 * apps. DBAdapter and its callers use these names so that queries, inserts and updates spell them
 * the same way.
 */
package com.telravio.directcontrol.db;

public interface DBConstants {
    /**
     * Column names used as ContentValues keys and in where clauses, given exactly as stored,
     * including the mixed-case displayName and removalDisallowed.
     */
    public static final String COL_ACCOUNTID = "accountid";
    public static final String COL_ACTIVE = "active";
    public static final String COL_AGENTPACKNAME = "agentpackname";
    public static final String COL_AGENTSERVICENAME = "agentservicename";
    public static final String COL_CA_CERT = "cacert";
    public static final String COL_CLIENT_CERT_PASSWORD = "clientcertpassword";
    public static final String COL_CLIENT_CERT_PATH = "clientcertpath";
    public static final String COL_CORRELATIONID = "correlationid";
    public static final String COL_DISPLAY_NAME = "displayName";
    public static final String COL_DOMAIN = "domain";
    public static final String COL_EAP_ERROR_IN_CONFIG = "erroroccuredinconfig";
    public static final String COL_EAP_PROTOCOL_TYPE = "protocoltype";
    public static final String COL_EAP_TYPE = "eaptype";
    public static final String COL_EMAIL = "email";
    public static final String COL_EXCHANGE_TYPE = "exchangetype";
    public static final String COL_HIDDEN = "hidden";
    /**
     * COL_ID is the column getVPN and updateWithID match on; COL_NAME is the one getWifi and
     * updateWithName match on and the VPN and Wi-Fi lists sort by.
     */
    public static final String COL_ID = "id";
    public static final String COL_IDENTIFIER = "identifier";
    public static final String COL_NAME = "name";
    public static final String COL_OUTER_IDENTITY = "outeridentity";
    public static final String COL_PASSEDSYNC = "passedsync";
    public static final String COL_PASSWORD = "password";
    public static final String COL_PASSWORD_CONFIGURED = "passwordconfigured";
    public static final String COL_PAYLOADDISPLAYNAME = "payloaddisplayname";
    /**
     * DBAdapter.getProfilePolicies reads these two columns to build its key-to-value map.
     */
    public static final String COL_POLICY_KEY = "policykey";
    public static final String COL_POLICY_VALUE = "policyvalue";
    public static final String COL_PRESHARED_KEY = "presharedkey";
    public static final String COL_PREVENTAPPSHEET = "preventappsheet";
    public static final String COL_PREVENTMOVE = "preventmove";
    /**
     * DBAdapter filters on this column with 1 or 2 and treats 3 as every profile row.
     */
    public static final String COL_PROFILE_TYPE = "profiletype";
    public static final String COL_REMOVALDISALLOWED = "removalDisallowed";
    public static final String COL_ROOT_CERT_NAME = "rootcertname";
    public static final String COL_ROOT_CERT_PATH = "rootcertpath";
    public static final String COL_SECRET = "secret";
    public static final String COL_SECUIRTY_TYPE = "securitytype";
    public static final String COL_SERVER = "server";
    public static final String COL_SSL = "ssl";
    public static final String COL_STATUS = "status";
    public static final String COL_TTLS_AUTHENTICATION = "ttlsinnerauthentication";
    public static final String COL_TYPE = "type";
    public static final String COL_USERID = "userid";
    public static final String COL_USERNAME = "username";
    public static final String COL_USER_CERT = "usercert";
    public static final String COL_VERSION = "version";
    public static final String COL_VPN_DOMAIN = "domains";
    public static final String COL_VPN_ENCRYPTION = "encryption";
    public static final String COL_VPN_STATUS = "vpnstatus";
    public static final String COL_VPN_TYPE = "vpntype";
    public static final String COL_WIPE = "wipe";
    /**
     * Table names; the profile table holds one policy key and value per row, tagged with its
     * profile type.
     */
    public static final String PROFILE_TABLE = "profile";
    /**
     * DBAdapter.getRegistration reads only the first row of this table.
     */
    public static final String TOUCHDOWN_REGISTRATION_TABLE = "registration";
    public static final String VPN_TABLE = "vpn";
    public static final String WIFI_TABLE = "wifi";
    public static final String EXCHANGE_ACCOUNT_TABLE = "exchangeaccount";
    /**
     * The SSO apps table has one row per package, with an allowed flag, a re-authentication period
     * in minutes and a last-updated value read as a long.
     */
    public static final String TABLE_SSO_APPS = "sso_apps";
    public static final String TABLE_SSO_APPS_COL_PACKAGE_NAME = "package_name";
    public static final String TABLE_SSO_APPS_COL_ALLOWED = "allowed";
    public static final String TABLE_SSO_APPS_COL_REAUTH_MINUTES = "reauth_minutes";
    public static final String TABLE_SSO_APPS_COL_LAST_UPDATED = "last_updated";
    /**
     * Allowed flag values; isSSOAppAllowed returns true only for 1, and loadAllowedSSOApps selects
     * rows whose flag is "1".
     */
    public static final int TABLE_SSO_APPS_VALUE_ALLOWED = 1;
    public static final int TABLE_SSO_APPS_VALUE_NOT_ALLOWED = 0;
    public static final String VCOL_SSO_LOGINURL = "login_url";
    public static final String VCOL_SSO_DEVICEID = "device_id";
}
