package com.telravio.directcontrol;

/**
 * Trusts every server certificate, as the SDK's trust manager does. FakeSocketFactory uses it only
 * when all certificates are to be trusted (the TRUSTALLCERTS setting).
 */
public class FakeTrustManager extends com.telravio.android.http.FakeTrustManager {
}
