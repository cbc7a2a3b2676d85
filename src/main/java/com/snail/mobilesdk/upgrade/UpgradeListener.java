package com.snail.mobilesdk.upgrade;

/**
 * The listener interface for receiving upgrade events.
 */
interface UpgradeListener {

    /**
     * callback when the version check completed.
     *
     * @param isNewVersion the is new version
     * @param upgradeInfo  the upgrade information
     */
    void onCheckFinish(boolean isNewVersion, UpgradeInfo upgradeInfo);

    /**
     * callback when the upgrade completed.
     *
     * @param message the message
     */
    void onUpgradeFinish(final String message);
}
