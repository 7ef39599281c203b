/*
 * Runs each upload request on the IntentService worker thread, one intent at a time. startUpload
 * packs the notification config, task and file into an intent, and onHandleIntent unpacks them.
 * handleFileUpload either skips the transfer or streams the file over a socket, and then endUpload
 * finishes the task. endUpload marks the task ended, sometimes after confirming with the upload
 * server, saves it through DbUploadTask and posts an EventBus event chosen by the task's origin
 * and type. The notification fields are instance state shared by the helper methods, and
 * notificationConfig must be set by onHandleIntent before any of those helpers run.
 */
package com.obvinor.puss.upload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.model.PussUpload;
import com.obvinor.puss.model.UploadTask;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Socket;

/**
 * Background intent service that streams a file to the upload server over a socket
 * and reports the result of the upload task.
 */
public class UploadService extends IntentService {
	/**
	 * Name of the service worker thread.
	 */
	private static final String SERVICE_NAME = UploadService.class.getName();

	/**
	 * Unique action name for the upload.
	 */
	protected static final String ACTION_UPLOAD = "com.obvinor.puss.uploadservice.action.upload";

	/**
	 * Name of the intent extra containing the notification configuration.
	 * 
	 * @see UploadNotificationConfig
	 */
	protected static final String PARAM_NOTIFICATION_CONFIG = "notificationConfig";

	/**
	 * Name of the intent extra containing the upload task.
	 */
	protected static final String PARAM_UPLOAD_TASK = "uploadTask";

	/**
	 * Extra name for the PussUpload file, which the service reads back as a Serializable.
	 */
	protected static final String PARAM_UPLOAD_FILE = "uploadFile";
	
	/**
	 * Start an upload of the given file.
	 * 
	 * @param context
	 *            application context.
	 * @param notificationConfig
	 *            config for Android notifications
	 * @param uploadTask
	 *            upload task
	 * @param xfile
	 *            file to upload
	 */
	public static void startUpload(final Context context,
			final UploadNotificationConfig notificationConfig,
			final UploadTask uploadTask, final PussUpload xfile)
					throws IllegalArgumentException, MalformedURLException {
		final Intent intent = new Intent(context, UploadService.class);
		intent.setAction(ACTION_UPLOAD);
		intent.putExtra(PARAM_NOTIFICATION_CONFIG, notificationConfig);
		intent.putExtra(PARAM_UPLOAD_TASK, uploadTask);
		intent.putExtra(PARAM_UPLOAD_FILE, xfile);
		// The intent is only queued here; the upload itself runs later in onHandleIntent on the
		// service's worker thread.
		context.startService(intent);
	}

	/**
	 * Intent extra field name for broadcast action.
	 */
	public static final String STATUS = "status";

	/**
	 * Intent extra field name for broadcast action.
	 */
	public static final String PROGRESS = "progress";
	
	/**
	 * Intent extra field name for broadcast action.
	 */
	public static final String XFILE = "xfile";

	/**
	 * Intent extra field name for broadcast action.
	 */
	public static final String SERVER_RESPONSE_CODE = "serverResponseCode";

	/**
	 * Intent extra field name for broadcast action.
	 */
	public static final String SERVER_RESPONSE_MESSAGE = "serverResponseMessage";

	/**
	 * Intent extra field name for broadcast action.
	 */
	public static final String ERROR_EXCEPTION = "errorException";

	/**
	 * Status representing upload start.
	 */
	public static final int STATUS_START = 0;

	/**
	 * Status representing uploading state.
	 */
	public static final int STATUS_IN_PROGRESS = 1;

	/**
	 * Status representing completed state.
	 */
	public static final int STATUS_COMPLETED = 2;

	/**
	 * Status representing error state.
	 */
	public static final int STATUS_ERROR = 3;

	/**
	 * Broadcast action name for update the application UI with upload status
	 * and progress information. Holds the following extras: STATUS int
	 * ([0-3]) PROGRESS int ([0-100]) SERVER_RESPONSE_CODE int
	 * SERVER_RESPONSE_MESSAGE String ERROR_EXCEPTION Exception.
	 */
	public static final String BROADCAST_ACTION = "com.obvinor.puss.uploadservice.broadcast.status";

	/**
	 * Chunk size in bytes for each read from the file and each write to the socket.
	 */
	private static final int BUFFER_SIZE = 4096;

	private NotificationManager notificationManager;

	/**
	 * One builder is reused for every notification update, so each update overwrites the title,
	 * text and progress of the same notification.
	 */
	private NotificationCompat.Builder notification;

	/**
	 * Highest percentage already published. It is reset to 0 for each intent, so progress from an
	 * earlier file does not hold back the next one.
	 */
	private int lastPublishedProgress;

	/**
	 * Replaced on every intent and read by every notification helper. onHandleIntent broadcasts an
	 * error only when it is non-null.
	 */
	private UploadNotificationConfig notificationConfig;

	/**
	 * Default constructor
	 */
	public UploadService() {
		super(SERVICE_NAME);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance and reused for every intent the service handles.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new NotificationCompat.Builder(this);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_UPLOAD.equals(action)) {
				notificationConfig = intent
						.getParcelableExtra(PARAM_NOTIFICATION_CONFIG);
				final UploadTask uploadTask = (UploadTask) intent
						.getSerializableExtra(PARAM_UPLOAD_TASK);

				PussUpload xfile = (PussUpload) intent
						.getSerializableExtra(PARAM_UPLOAD_FILE);
				lastPublishedProgress = 0;
				try {
					handleFileUpload(uploadTask,xfile);
				} catch (Exception exc) {
					exc.printStackTrace();
					uploadTask.setTask_state(UploadTask.UPLOAD_TASK_ERR);
					DbUploadTask.insertTask(uploadTask);
					// The error broadcast also updates the notification, which reads
					// notificationConfig; that is why the null check is needed.
					if (notificationConfig != null) {
						broadcastError(exc, 0);
					}
				}
			}
		}
	}

	private void handleFileUpload(UploadTask uploadTask,PussUpload xfile) throws IOException {
		// server states 1 and 2 need no data transfer
		int status = xfile.getServer_state();
		if (status == 1 || status == 2) {
			endUpload(uploadTask, xfile);
			return;
		}
		// The socket and output stream come from UploadUtils, which is given the file and its
		// stored progress.
		Socket socket = UploadUtils.createSocket(xfile);
		OutputStream stream = UploadUtils.initOutputStream(socket, xfile, xfile.getProgress());
		boolean isEnd = uploadFiles(stream, xfile, Long.parseLong(xfile.getMid()));
		if (isEnd) {
			try {
				InputStream sockinput = socket.getInputStream();
				byte[] result = new byte[256];
				// After the last chunk the code blocks on one read of up to 256 bytes from the
				// server before closing. An IOException here is only logged, and endUpload still
				// runs.
				sockinput.read(result, 0, 256);
				stream.close();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			endUpload(uploadTask, xfile);
		} else {
			socket.close();
			// Throwing here makes onHandleIntent mark the task as errored.
			throw new IOException("file upload not completed");
		}
	}

	/**
	 * 上传文件
	 * @return 文件是否读取成功
	 */
	private boolean uploadFiles(OutputStream stream, 
			final PussUpload upload, final long vid) {
		// Copies the whole file at getUri to the stream in BUFFER_SIZE chunks and counts the sent
		// bytes in msize. For a 10000-byte file the chunks are 4096, 4096 and 1808; diff is then 0
		// and the loop ends. An empty file writes nothing and still returns true.
		RandomAccessFile raf = null;
		long msize = 0L;
		try {
			raf = new RandomAccessFile(upload.getUri(), "r");
			long size = raf.length();
			final byte[] buffer = new byte[BUFFER_SIZE];
			while (true) {
				int count;
				long diff = size - msize;
				if (diff > BUFFER_SIZE) {
					count = BUFFER_SIZE;
				} else {
					count = (int) diff;
				}
				if (count <= 0) {
					break;
				}
				try {
					raf.read(buffer, 0, count);
					msize += count;
					stream.write(buffer, 0, count);
				} catch (IOException e) {
					e.printStackTrace();
					// A read or write failure ends the copy at once with false, and the finally
					// block still closes the file.
					return false;
				}
			}
			return true;
		} catch (final IOException exc) {
			exc.printStackTrace();
			// Reached when the file cannot be opened or its length cannot be read.
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void endUpload(UploadTask uploadTask, PussUpload xfile) {
		// Dispatch is on the task's origin (from) and then on its type. For origins 1 and 2, type
		// 1 ends only after uploadOver confirms with a 200, while type 2 is marked UPLOAD_TASK_END
		// directly, as are origins 3 to 5. A from value outside 1 to 5 leaves the task state
		// unchanged and posts nothing.
		if (uploadTask.getFrom() == 1) {
			if (uploadTask.getType() == 1) {
				// uploadOver itself saves the task as ended or errored, so no insertTask is needed
				// here; the group event is posted only on success.
				if (uploadOver(uploadTask, xfile) == 200) {
					EventBus.getDefault().post(new GroupEvent(7,uploadTask.getId(),xfile.getMid()));
				}
			} else if (uploadTask.getType() == 2) {
				uploadTask.setTask_state(UploadTask.UPLOAD_TASK_END);
				DbUploadTask.insertTask(uploadTask);
				EventBus.getDefault().post(new GroupEvent(8,uploadTask.getId(),xfile.getMid()));
			}
		} else if (uploadTask.getFrom() == 2) {
			LetterEvent letterEvent = new LetterEvent();
			letterEvent.setMid(xfile.getMid());
			letterEvent.setTaskId(uploadTask.getId());
			if (uploadTask.getType() == 1) {
				if (uploadOver(uploadTask, xfile) == 200) {
					letterEvent.setFlag(3);
					EventBus.getDefault().post(letterEvent);
				}
			} else if (uploadTask.getType() == 2) {
				uploadTask.setTask_state(UploadTask.UPLOAD_TASK_END);
				DbUploadTask.insertTask(uploadTask);
				letterEvent.setFlag(4);
				EventBus.getDefault().post(letterEvent);
			}
		} else if (uploadTask.getFrom() == 3) {
			uploadTask.setTask_state(UploadTask.UPLOAD_TASK_END);
			DbUploadTask.insertTask(uploadTask);
			EventBus.getDefault().post(new GroupEvent(99, uploadTask.getId(),xfile.getMid()));
		} else if (uploadTask.getFrom() == 4) {
			uploadTask.setTask_state(UploadTask.UPLOAD_TASK_END);
			DbUploadTask.insertTask(uploadTask);
			EventBus.getDefault().post(new GroupEvent(93, uploadTask.getId(),xfile.getMid()));
		} else if (uploadTask.getFrom() == 5) {
			uploadTask.setTask_state(UploadTask.UPLOAD_TASK_END);
			DbUploadTask.insertTask(uploadTask);
			EventBus.getDefault().post(new GroupEvent(101, uploadTask.getId(),xfile.getMid()));
		}
	}
	
	private void broadcastProgress(final long uploadedBytes,
			final long totalBytes, long vid) {
		// For 2048 of 8192 bytes this gives 25. totalBytes must be nonzero, or the long division
		// throws.
		int progress = (int) ((uploadedBytes * 100) / totalBytes);
		// Only a strictly higher percentage is published, so notification and broadcast updates
		// happen at most once per percentage point gained.
		if (progress > lastPublishedProgress) {
			lastPublishedProgress = progress;
			updateNotificationProgress(progress);
			final Intent intent = new Intent(BROADCAST_ACTION);
			intent.putExtra(STATUS, STATUS_IN_PROGRESS);
			intent.putExtra(PROGRESS, progress);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}
	}

	private void broadcastCompleted(final int responseCode, final String response, long vid) {
		// A null response is sent as an empty string, so the message extra is never null.
		final String newResponse = response == null ? "" : response;
		updateNotificationCompleted();
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra(STATUS, STATUS_COMPLETED);
		intent.putExtra(SERVER_RESPONSE_CODE, responseCode);
		intent.putExtra(SERVER_RESPONSE_MESSAGE, newResponse);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	private void broadcastError(Exception exception, long vid) {
		updateNotificationError();
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.setAction(BROADCAST_ACTION);
		intent.putExtra(STATUS, STATUS_ERROR);
		intent.putExtra(ERROR_EXCEPTION, exception);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	private void createNotification(PussUpload xfile) {
		// This broadcast carries XFILE but no STATUS, so AbstractUploadServiceReceiver reads
		// status 0 and routes it to onStart.
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra(XFILE, xfile);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		// An indeterminate bar is shown until the first progress update. The content intent uses
		// the current time as its request code with FLAG_CANCEL_CURRENT.
		notification
				.setContentTitle(notificationConfig.getTitle())
				.setContentText(notificationConfig.getMessage())
				.setSmallIcon(notificationConfig.getIconResourceID())
				.setProgress(100, 0, true)
				.setContentIntent(
						PendingIntent.getActivity(getApplicationContext(),
								(int) System.currentTimeMillis(),
								new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
		// Every notification uses id 0, so each start, progress, completion or error update
		// replaces the previous one.
		notificationManager.notify(0, notification.build());
	}

	private void updateNotificationProgress(final int progress) {
		// The bar becomes determinate at the given percentage out of 100.
		notification
				.setContentTitle(notificationConfig.getTitle())
				.setContentText(notificationConfig.getMessage())
				.setSmallIcon(notificationConfig.getIconResourceID())
				.setProgress(100, progress, false)
				.setContentIntent(
						PendingIntent.getActivity(getApplicationContext(),
								(int) System.currentTimeMillis(), new Intent(),
								PendingIntent.FLAG_CANCEL_CURRENT));
		notificationManager.notify(0, notification.build());
	}

	private void updateNotificationCompleted() {
		// With auto-clear the notification is removed. Otherwise the completed text is shown and
		// setProgress(0, 0, false) hides the bar.
		if (notificationConfig.isAutoClearOnSuccess()) {
			notificationManager.cancel(0);
		} else {
			notification
					.setContentTitle(notificationConfig.getTitle())
					.setContentText(notificationConfig.getCompleted())
					.setSmallIcon(notificationConfig.getIconResourceID())
					.setContentIntent(
							PendingIntent.getActivity(getApplicationContext(),
									(int) System.currentTimeMillis(),
									new Intent(),
									PendingIntent.FLAG_CANCEL_CURRENT))
									.setProgress(0, 0, false);
			notificationManager.notify(0, notification.build());
		}
	}

	private void updateNotificationError() {
		// The error text replaces the message, and the progress bar is removed.
		notification
				.setContentTitle(notificationConfig.getTitle())
				.setContentText(notificationConfig.getError())
				.setSmallIcon(notificationConfig.getIconResourceID())
				.setProgress(0, 0, false)
				.setContentIntent(
						PendingIntent.getActivity(getApplicationContext(),
								(int) System.currentTimeMillis(), new Intent(),
								PendingIntent.FLAG_CANCEL_CURRENT));
		notificationManager.notify(0, notification.build());
	}
	
	/**
	 * Returns 200 only when the server's reply parses to status 200, after saving the task as
	 * UPLOAD_TASK_END. Any other reply saves UPLOAD_TASK_ERR and returns -1.
	 */
	private int uploadOver(UploadTask uploadTask, PussUpload xfile){
		int retcode = -1;
		// The host and port are the values that parse stored on the file in StartUploadTask.
		String url = "http://" + xfile.getServer_ip() + ":"
				+ xfile.getServer_port() + "/catpawupload/v2/uploadover.json";
		RequestParams param = new RequestParams();
		param.put("upchannel", xfile.getUpchannel());
		param.put("uid", String.valueOf(xfile.getMuid()));
		param.put("mid", xfile.getMid());
		param.put("upid", xfile.getUpid());
		param.put("suffix", xfile.getSuffix());
		param.put("sha1", xfile.getSha1());
		param.put("size", String.valueOf(xfile.getSize()));
		try {
			Response response = PussClient.postAsync(url, param);
			PussModel model = PussModel.getMessage(response.body().string());
			if (model != null && model.status == 200) {
				uploadTask.setTask_state(UploadTask.UPLOAD_TASK_END);
				DbUploadTask.insertTask(uploadTask);
				retcode = model.status;
			}else{
				uploadTask.setTask_state(UploadTask.UPLOAD_TASK_ERR);
				DbUploadTask.insertTask(uploadTask);
			}
		} catch (IOException e) {
			// On an IOException no task state is saved and -1 is returned, so endUpload posts no
			// event.
			e.printStackTrace();
		}
		return retcode;
	}
}
