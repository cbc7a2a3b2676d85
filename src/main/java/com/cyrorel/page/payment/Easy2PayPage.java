/*
 * Declares an empty payment page class with no fields or methods.
 */
package com.cyrorel.page.payment;

public class Easy2PayPage {
}
