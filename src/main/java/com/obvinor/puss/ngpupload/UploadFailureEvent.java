/*
 * Pairs a failed upload's id with its error message in public mutable fields.
 */
package com.obvinor.puss.ngpupload;

public class UploadFailureEvent {

	public long faliedUploadId;

	public String errorMsg;

	public UploadFailureEvent(long fId, String error) {
		faliedUploadId = fId;
		errorMsg = error;
	}

}
