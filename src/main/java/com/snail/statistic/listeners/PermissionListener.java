package com.snail.statistic.listeners;

/**
 * Callback for a permission request; each method gets the name of the permission asked for.
 */
public interface PermissionListener {

    void onGranted(String permission);

    void onDenied(String permission);

}
