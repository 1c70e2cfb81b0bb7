/*
 * Builds a signed client identity from the first key entry of a key store. The current time in
 * milliseconds, as UTF-8 text, is signed with SHA256withRSA and wrapped with the signer's
 * certificate in a CMS SignedData, which is returned as single-line base64. The static block
 * registers the provider that the "SC" lookups need before any signing runs.
 */
package com.telravio.android.utils;

import android.util.Base64;
import android.util.Log;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * The client identity: a CMS SignedData over the current time (milliseconds,
 * UTF-8), signed with the user's key and carrying its certificate.
 */
public final class CMS {
	private static final String TAG = "CMS";

	static {
		// Registers the provider under the name "SC" used by the signer and digest builders below;
		// without it those lookups throw and getCMS returns null.
		Security.addProvider(new BouncyCastleProvider());
	}

	private CMS() {
	}

	/**
	 * @return the base64 (one line) SignedData, or null without a usable key store
	 */
	public static String getCMS(KeyStore store) {
		if (store == null) {
			return null;
		}
		try {
			Enumeration<String> aliases = store.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				// Entries holding only a certificate are skipped, and the loop returns on the
				// first key entry, so later keys are never used.
				if (!store.isKeyEntry(alias)) {
					continue;
				}
				// The key is read with a null password; if that fails, the catch below logs it and
				// null is returned.
				PrivateKey key = (PrivateKey) store.getKey(alias, null);
				X509Certificate cert = (X509Certificate) store.getCertificate(alias);
				ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider("SC")
						.build(key);
				CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
				gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
						new JcaDigestCalculatorProviderBuilder().setProvider("SC").build()).build(signer, cert));
				gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
				byte[] data = String.valueOf(System.currentTimeMillis()).getBytes("UTF-8");
				// The true flag encapsulates the timestamp inside the SignedData, so the signed
				// value itself travels with the signature.
				byte[] signed = gen.generate(new CMSProcessableByteArray(data), true).getEncoded();
				return Base64.encodeToString(signed, Base64.NO_WRAP);
			}
		} catch (Exception e) {
			Log.e(TAG, "Can't sign the client identity", e);
		}
		// Reached when no alias is a key entry, including an empty store, or when any step throws.
		return null;
	}
}
