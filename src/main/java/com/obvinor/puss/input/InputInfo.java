package com.obvinor.puss.input;

/**
 * One item of the chat input's plugin grid: appId 0 is the album, 1 the camera, 2 the emoji
 * panel; appName is its label.
 */
public class InputInfo {
    /**
     * Any appId other than 0, 1 or 2 matches none of the built-in items.
     */
    private long appId;
    private String appName;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
