/*
 * Declares a billing session subclass with no constructor or members of its own.
 */
package com.cyrorel.session.payment;

import com.cyrorel.session.base.BillingAbroadHttpSession;

public class JCardOrderSession extends BillingAbroadHttpSession {
}
