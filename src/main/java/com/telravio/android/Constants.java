/*
 * Holds SDK-wide constants, chiefly the file names and passwords for the user and device
 * keystores: REST_API_CERT_PASSWORD opens keystores received from the server, and the LOCAL ones
 * protect the saved files.
 */
package com.telravio.android;

public final class Constants {
	public static final boolean DEBUG = false;
	public static final String OS = "A";
	public static final char[] REST_API_CERT_PASSWORD = "<REST_API_CERT_PASSWORD>".toCharArray();
	
	public static final String LOCAL_CERT_FILENAME = "userCertificate.key";
	public static final String LOCAL_DEVICE_CERT_FILENAME = "mdmServiceCertificate.key";
	
    public static final char[] LOCAL_CERT_PASSWORD = "<LOCAL_CERT_PASSWORD>".toCharArray();
    public static final char[] LOCAL_DEVICE_CERT_PASSWORD = "<LOCAL_DEVICE_CERT_PASSWORD>".toCharArray();
    
	private Constants() {
	}
}
