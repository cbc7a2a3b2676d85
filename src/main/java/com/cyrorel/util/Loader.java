/*
 * Static native methods whose library is loaded when the class initializes; if the load fails, the
 * class is unusable.
 */
package com.cyrorel.util;

public class Loader {
    static {
        System.loadLibrary("snail-billing");
    }

    public native static String account();
    public native static String access(int c);
    public native static String app(int c);
    public native static String bindAccount(int c);
}
