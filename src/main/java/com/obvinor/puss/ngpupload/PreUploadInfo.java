/*
 * A plain mutable holder for an upload id, mid, status and upload IP.
 */
package com.obvinor.puss.ngpupload;

public class PreUploadInfo {
	public long upid;
	public long mid;
	public int status;
	public String uploadip;
}
