/*
 * Event carrying media ids and the server's success message for a post.
 */
package com.obvinor.puss.ngpupload;

public class UploadSuccessEvent {
    public String mids;

    public String successServerMsg;

    public UploadSuccessEvent(String mids) {
        this.mids = mids;
    }

}
