/*
 * Result of an update check: a flag for whether an update is needed, false by default, and the
 * app's download address, null until set.
 */
package com.syviria.iyike.model;

public class VersionInfo {

    /**
     * 是否需要更新
     */
    private boolean isNeedUpdate = false;

    /**
     * APP下载地址
     */
    private String  appUrl       = null;

    public String getAppUrl() {
        return appUrl;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }
}
