/*
 * Holds one payment's platform id and name together with the raw order response text.
 */
package com.cyrorel.data;

public class PaymentParams {
    public String orderResponse;
    public String platformName;
    public int platformId;
}
