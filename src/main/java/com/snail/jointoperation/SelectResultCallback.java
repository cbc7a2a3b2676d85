/*
 * Receives the confirmed language code, or "" when no language list could be loaded.
 */
package com.snail.jointoperation;

public interface SelectResultCallback {

    void dealSelectLanguage(String gameValue);

}
