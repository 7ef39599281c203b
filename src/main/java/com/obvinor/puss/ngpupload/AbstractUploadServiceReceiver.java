/*
 * Turns upload-status broadcasts into typed callbacks: onReceive filters on the service's
 * broadcast action, reads the "status" extra and calls onProgress, onCompleted or onError with the
 * extras for that case. Subclasses supply the three callbacks. Call register with an Activity
 * before broadcasts can arrive, and unregister with the same Activity afterwards.
 */
package com.obvinor.puss.ngpupload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with another action are ignored, so one receiver can share a context without
		// reacting to unrelated broadcasts.
		if (intent != null && UploadService.getActionBroadcast().equals(intent.getAction())) {

			// A missing "status" extra yields 0, which falls to the default branch and fires no
			// callback.
			int status = intent.getIntExtra("status", 0);
			String uploadId = intent.getStringExtra("id");

			switch(status) {

			case 1:
				int progress = intent.getIntExtra("progress", 0);
				onProgress(uploadId, progress);
				break;

			case 2:
				int responseCode = intent.getIntExtra("serverResponseCode", 0);
				String responseMsg = intent.getStringExtra("serverResponseMessage");
				onCompleted(uploadId, responseCode, responseMsg);
				break;
			case 3:
				// If "errorException" is absent, onError receives null.
				Exception exception = (Exception) intent.getSerializableExtra("errorException");
				onError(uploadId, exception);
				break;
			default:
				break;
			}
		}
	}

	public void register(Activity context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UploadService.getActionBroadcast());
		// On API 33 and up the receiver is flagged not exported, so only broadcasts from within
		// the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	public void unregister(Activity context) {
		context.unregisterReceiver(this);
	}

	public abstract void onProgress(String uploadId, int progress);

	public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);

	public abstract void onError(String uploadId, Exception exception);

}
