package com.snail.statistic.listeners;

/**
 * Callback for a permission request; the request code is passed as a String, not an int.
 */
public interface PermissionListener {

    void onGranted(String requestCode);

    void onDenied(String requestCode);

}
