/*
 * Holds upload outcome details as strings: ids that succeeded, paths left and all paths.
 */
package com.obvinor.puss.ngpupload;

public class UploadDetailInfo {
    public String successMids;
    public String leftFilePaths;
    public String leftAudioPath;
    public String allFilePaths;
    public String successAudioMid;

    /**
     * Prints only successMids and leftFilePaths; the other three fields are left out.
     */
    @Override
    public String toString() {
        return "successMids:" + this.successMids + ",leftFilePaths:"
                + this.leftFilePaths;
    }
}
