package com.cyrorel.session.base;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the "data" field that the third-party session and bind requests exchange with the
 * server (AES with the key both sides share, Base64 text). decrypt gives "" for text it cannot
 * read.
 */
public class BindAccountAes {
	private static final byte[] KEY = "cyrorel-bindacct".getBytes();

	public static String encrypt(String text) {
		return encrypt(KEY, text);
	}

	public static String decrypt(String text) {
		return decrypt(KEY, text);
	}

	/** AES with the given key, Base64 text; also used for the stored accounts. */
	public static String encrypt(byte[] key, String text) {
		try {
			// The server and stored data use this exact transformation, key and Base64 flag;
			// changing any of them leaves existing data unreadable.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key must be 16, 24 or 32 bytes, or init throws and encrypt ends in
			// IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(byte[] key, String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			// NO_WRAP matches encrypt: the text carries no line breaks.
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// A wrong key, bad Base64 or bad padding all give "", the same as an empty plaintext.
			return "";
		}
	}
}
