/*
 * Declares a save session type with no members beyond what BillingAbroadHttpSession provides.
 */
package com.cyrorel.session.payment;

import com.cyrorel.session.base.BillingAbroadHttpSession;

public class YandexSaveSession extends BillingAbroadHttpSession {
}
