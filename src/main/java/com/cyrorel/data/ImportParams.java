/*
 * Mutable bag of product fields, order, ad data, an extras Bundle and a BillingCallback; DataCache
 * keeps one instance for imports and another for the user center.
 */
package com.cyrorel.data;

import android.os.Bundle;

import com.cyrorel.BillingCallback;

public class ImportParams {
    public String productCurrency;
    public String productPrice;
    public String productPoint;
    public String productId;
    public String productName;
    public Bundle extra;
    public String order;
    public String adData;

    public BillingCallback billingCallback;

    {
        // The instance initializer makes adData an empty string rather than null for every new
        // object.
        adData = "";
    }
}
