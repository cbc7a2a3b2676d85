/*
 * Plain container for four host strings that callers set and read directly.
 */
package com.cyrorel.data;

public class HostParams {
    public String hostAbroad;
    public String hostAbroadLog;
    public String hostAbroadWeb;
    public String hostCashierAbroadWeb;
}
