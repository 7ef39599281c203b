package com.obvinor.puss.download;

import java.io.Serializable;

/**
 * The update check's answer, parsed with fastjson. status: 1 or 2 offers the download of url with
 * desc as its text (the main tab shows 2 and 3 unasked), 3 makes it the only choice, anything else
 * means up to date. Serializable, as DownloadFragment gets it in its arguments.
 */
public class Version implements Serializable {
    /**
     * An answer without status leaves 0, which reads as up to date.
     */
    private int status;
    private String desc;
    private String url;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
