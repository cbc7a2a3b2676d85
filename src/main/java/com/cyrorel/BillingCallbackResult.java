/*
 * Receives the result code, action key and argument array for each delivered callback.
 */
package com.cyrorel;

public interface BillingCallbackResult {
    void onResult(int resultCode, String action, String[] args);
}
