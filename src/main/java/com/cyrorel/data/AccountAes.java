package com.cyrorel.data;

import com.cyrorel.session.base.BindAccountAes;

/**
 * Encrypts the saved account list and current account (prefs and the sdcard copy): AES, Base64
 * text. decrypt gives "" for text it cannot read.
 */
class AccountAes {
    /**
     * Stored text decrypts only with these same key bytes. Any other key makes decrypt return ""
     * for every saved account.
     */
    private static final byte[] KEY = "cyrorel-accounts".getBytes();

    static String encrypt(String text) {
        return BindAccountAes.encrypt(KEY, text);
    }

    static String decrypt(String text) {
        return BindAccountAes.decrypt(KEY, text);
    }
}
