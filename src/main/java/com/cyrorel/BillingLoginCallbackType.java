/*
 * Three login callback modes; no behavior is attached to them here.
 */
package com.cyrorel;

public enum BillingLoginCallbackType {
    NORMAL,
    PWD_MD5,
    SSO,
}
