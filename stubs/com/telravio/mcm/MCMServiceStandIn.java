// Stand-in for the MCM service (action com.telravio.directcontrol.knox.mcmservice), which holds the
// user's MCM session on the device.
package com.telravio.mcm;

import com.telravio.mcm.aidl.IMCMAuthService;

/**
 * Answers with the session it is given; session -1 is none.
 */
public class MCMServiceStandIn extends IMCMAuthService.Stub {
    private long mSessionId = -1;
    private String mUserName;
    private byte[] mUserCert;
    private String mDomainUrl;
    private boolean mTrustAllCerts;
    private String mDeviceId;

    public synchronized void setSession(long sessionId, String userName, byte[] userCert, String domainUrl,
            boolean trustAllCerts, String deviceId) {
        mSessionId = sessionId;
        mUserName = userName;
        mUserCert = userCert;
        mDomainUrl = domainUrl;
        mTrustAllCerts = trustAllCerts;
        mDeviceId = deviceId;
    }

    public synchronized long getSessionId() { return mSessionId; }

    public synchronized String getDomainUrl() { return mDomainUrl; }

    public synchronized boolean isTrustAllCerts() { return mTrustAllCerts; }

    public synchronized String getUserName() { return mUserName; }

    public synchronized byte[] getUserCert() { return mUserCert; }

    public synchronized String getDeviceId() { return mDeviceId; }
}
