package com.snail.mobilesdk.upgrade;

import com.snail.statistic.update.ActiveCheckUpdateListener;

/**
 * The listener interface for receiving checkUpdate events.
 */
public interface CheckUpdateListener extends ActiveCheckUpdateListener {

    /**
     * On check update finish.
     *
     * @param message the message
     */
    void onCheckFinished(String message);
}
