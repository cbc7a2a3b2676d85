package com.snail.mobilesdk.upgrade;

/**
 * The result of a version check: the new version and where to get it, or a message.
 */
public class UpgradeInfo {
    private String appVersion;
    /**
     * The setter is setIsForce while the getter is isForce, so bean tools expecting setForce will
     * not pair them.
     */
    private boolean isForce;
    private String appInfo;
    /**
     * 1 until setUpdateType is called. The other fields stay null or false until set.
     */
    private int updateType = 1;
    private String appPath;
    private String message;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
