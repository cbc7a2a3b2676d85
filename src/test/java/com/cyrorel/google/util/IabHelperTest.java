package com.cyrorel.google.util;

import static org.junit.Assert.assertFalse;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;

/** With a game key set, the purchase signature check refuses what that key did not sign. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	// a well-formed RSA key whose private half is nowhere here: a CA key the JDK trusts
	private static PublicKey someoneElsesKey() throws Exception {
		KeyStore cas = KeyStore.getInstance(KeyStore.getDefaultType());
		// A null password loads the store without its integrity check, which is enough to read
		// public keys.
		try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
			cas.load(in, null);
		}
		for (String alias : Collections.list(cas.aliases())) {
			PublicKey key = cas.getCertificate(alias).getPublicKey();
			if (key instanceof RSAPublicKey) {
				return key;
			}
		}
		throw new AssertionError("no RSA key in the JDK's CA store");
	}

	@Test
	public void everyPurchaseWithoutTheGameKeysSignatureIsRefused() throws Exception {
		PublicKey other = someoneElsesKey();
		String key = Base64.encodeToString(other.getEncoded(), Base64.NO_WRAP);
		// a signature of the key's size that it does not verify
		byte[] raw = new byte[(((RSAPublicKey) other).getModulus().bitLength() + 7) / 8];
		// The integer 1 is below the modulus, so the check has to reject it on its content rather
		// than its length.
		raw[raw.length - 1] = 1;
		String signature = Base64.encodeToString(raw, Base64.NO_WRAP);
		String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\",\"purchaseToken\":\"t1\",\"developerPayload\":\"GP00000001\"}";

		assertFalse(IabHelper.verifyPurchase(key, json, signature));
		// a malformed signature (the shipped empty key is BillingPaymentTest's Google Play case)
		assertFalse(IabHelper.verifyPurchase(key, json, "%%%"));
	}
}
