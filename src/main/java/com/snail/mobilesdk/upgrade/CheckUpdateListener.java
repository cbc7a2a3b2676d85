package com.snail.mobilesdk.upgrade;

/**
 * The listener interface for receiving checkUpdate events.
 */
public interface CheckUpdateListener {

    /**
     * On check update finish.
     *
     * @param message the message
     */
    void onCheckFinished(String message);
}
