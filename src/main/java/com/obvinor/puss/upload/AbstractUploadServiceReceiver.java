/*
 * Turns upload status broadcasts into typed callbacks. onReceive ignores any intent whose action
 * is not UploadService.BROADCAST_ACTION, reads the STATUS extra and calls one of the four abstract
 * hooks, passing the extras that belong to that status.
 */
package com.obvinor.puss.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvinor.puss.model.PussUpload;

public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent != null && UploadService.BROADCAST_ACTION.equals(intent.getAction())) {
    		// A missing status extra defaults to 0, which is STATUS_START, so a broadcast that
    		// carries only an XFILE extra reaches onStart.
    		int status = intent.getIntExtra(UploadService.STATUS, 0);
    		// Status values outside 0 to 3 match no case and are dropped without a callback.
    		switch (status) {
    		case UploadService.STATUS_START:
    			PussUpload xfile = (PussUpload) intent.getSerializableExtra(UploadService.XFILE);
    			onStart(xfile);
    			break;
    		case UploadService.STATUS_IN_PROGRESS:
    			int progress = intent.getIntExtra(UploadService.PROGRESS, 0);
    			// The "mid" extra defaults to -1 when absent; the completed and error cases use
    			// the same default.
    			long mid = intent.getLongExtra("mid", -1);
    			onProgress(progress,mid);
    			break;
    		case UploadService.STATUS_COMPLETED:
    			int serverResponseCode = intent.getIntExtra(UploadService.SERVER_RESPONSE_CODE, 0);
    			String serverResponseMessage = intent.getStringExtra(UploadService.SERVER_RESPONSE_MESSAGE);
    			long aMid = intent.getLongExtra("mid", -1);
    			onCompleted(serverResponseCode, serverResponseMessage,aMid);
    			break;
    		case UploadService.STATUS_ERROR:
    			Exception exception = (Exception) intent.getSerializableExtra(UploadService.ERROR_EXCEPTION);
    			long vid = intent.getLongExtra("mid", -1);
    			onError(exception,vid);
    			break;
    		}

    	}
    }

    public abstract void onStart(PussUpload xfile);

    public abstract void onProgress(int progress, long mid);

    public abstract void onError(Exception exception, long mid);

    public abstract void onCompleted(int serverResponseCode,
                                     String serverResponseMessage, long vid);

}
