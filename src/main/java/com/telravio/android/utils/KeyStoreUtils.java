package com.telravio.android.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * PKCS#12 key stores of the SDK, kept as private files of the app.
 */
public final class KeyStoreUtils {
	private static final String TAG = "KeyStoreUtils";

	static {
		// the "SC" PKCS#12 store re-protects the keys with the password it is saved with
		Security.addProvider(new BouncyCastleProvider());
	}

	private KeyStoreUtils() {
	}

	public static void delCertFile(Context context, String fileName) {
		context.deleteFile(fileName);
	}

	/**
	 * Reads the PKCS#12 that the server sends base64-encoded.
	 */
	public static KeyStore generateKeyStore(String base64, char[] password)
			throws GeneralSecurityException, IOException {
		KeyStore ks = KeyStore.getInstance("PKCS12", "SC");
		ks.load(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)), password);
		return ks;
	}

	/**
	 * @return the stored key store, or null when there is none or it can't be read
	 */
	public static KeyStore loadCertFromFile(Context context, String fileName, char[] password) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			KeyStore ks = KeyStore.getInstance("PKCS12", "SC");
			ks.load(in, password);
			return ks;
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			Log.e(TAG, "Can't load " + fileName, e);
			return null;
		} finally {
			IOUtils.closeSilently(in);
		}
	}

	public static void saveCertToFile(Context context, KeyStore ks, String fileName, char[] password) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ks.store(out, password);
		} catch (Exception e) {
			Log.e(TAG, "Can't save " + fileName, e);
		} finally {
			IOUtils.closeSilently(out);
		}
	}
}
