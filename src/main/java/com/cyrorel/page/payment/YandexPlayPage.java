/*
 * Declares an empty class with no fields or methods.
 */
package com.cyrorel.page.payment;

public class YandexPlayPage {
}
