/*
 * Runs queued downloads on a background service, resuming a partial temp file by asking the server
 * only for the missing byte range, then copies the finished file to a place chosen by the task's
 * taskID. onStartCommand queues each new DownTask from the intent and starts a worker thread if
 * none is alive. The worker calls doTask for each queued task, removes it, and stops the service
 * once the queue is empty. isrun, cleared in onDestroy, lets the worker quit between tasks.
 */
package com.obvinor.puss.audio;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class DownLoadAudioService extends Service implements Runnable {
	/**
	 * Set in onCreate and cleared in onDestroy; the worker checks it only before each task, so a
	 * download already in doTask still runs to its end.
	 */
	private boolean isrun;
	/**
	 * Replaced only when null or finished, so at most one worker started here is alive at a time.
	 */
	private Thread worker;
	/**
	 * Holds at most 20 tasks; offer() drops a 21st that arrives before the worker has drained
	 * any.
	 */
	private LinkedBlockingQueue<DownTask> queue = new LinkedBlockingQueue<DownTask>(20);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isrun = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // A null intent or a missing "task" extra queues nothing, but the worker check below still
	    // runs.
	    DownTask task = intent != null ? (DownTask) intent.getSerializableExtra("task") : null;
		// contains uses DownTask.equals, so a waiting task with the same taskID and the same
		// non-empty url is not queued again.
		if (task != null && !queue.contains(task)) {
			queue.offer(task);
		}
		// the worker starts once a task is queued: one started in onCreate found the queue empty
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(this);
			worker.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		isrun = false;
		super.onDestroy();
	}

	@Override
	public void run() {
		// A task leaves the queue only after doTask returns or throws, so contains() in
		// onStartCommand still sees the task being downloaded.
		Iterator<DownTask> iterator = queue.iterator();
		while (isrun && iterator.hasNext()) {
			DownTask task = iterator.next();
			try {
				doTask(task);
			} catch (Exception e) {
				// A failing task is logged and skipped; the loop goes on to the next one.
				e.printStackTrace();
			}

			iterator.remove();
		}
		// If isrun went false with tasks left, they stay queued and the service is not stopped
		// here.
		if (queue.isEmpty()) {
			stopSelf();
		}
	}

	/**
	 * Puts the value 2 under LP_NEW_STATUS in the LAUNCHER_SPLASH preferences; commit writes
	 * synchronously on the worker thread.
	 */
	private void updateNewSplashState() {
        SharedPreferences sharedPreferences = getSharedPreferences(AudioUtil.LAUNCHER_SPLASH, MODE_PRIVATE);
        sharedPreferences.edit().putInt(AudioUtil.LP_NEW_STATUS, 2).commit();
    }
	
	/**
	 * Returns false for an empty url, a zero length, or a file on disk longer than the full
	 * length, which is deleted; otherwise returns true whether or not the bytes all arrived.
	 */
	private boolean doTask(DownTask task) throws IOException {

		if (TextUtils.isEmpty(task.url)) {
		    return false;
		}

        FileOutputStream fos = null;
        FileInputStream fis = null;
        InputStream is = null;
        boolean result = false;
        int total_read = 0;
        int video_lenth = 0;

        // The temp name comes from the url, so a later task for the same url finds and continues
        // the same file.
        File download_file = new File(AudioUtil.getPictempPath(this), AudioUtil.getFileNameFromUrl(task.url));

        try {
            URL url = new URL(task.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Append mode, so newly read bytes follow those already saved.
            fos = new FileOutputStream(download_file, true);

            // resume from the size already on disk
            if (download_file.exists() && !download_file.isDirectory()) {
                fis = new FileInputStream(download_file);
                total_read = fis.available();
            } else {
                total_read = 0;
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Example: 4096 bytes on disk gives "bytes=4096-", asking for byte 4096 onward.
            String sProperty = "bytes=" + total_read + "-";
            conn.setRequestProperty("RANGE", sProperty);
            is = conn.getInputStream();
            // With a range response the reported length covers only the remaining part, so the
            // bytes already on disk are added to get the full length; -1 means unknown.
            video_lenth = conn.getContentLength();
            // Example: 4096 bytes on disk and a 206 reply of length 6000 give video_lenth 10096.
            if (video_lenth > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                video_lenth += total_read;
            }
            // A zero length ends the task as a failure; finally still closes the streams.
            if (video_lenth == 0) {
                return false;
            } else {// read
                // More bytes on disk than the full length: the file is deleted, so a later task
                // for the url starts again from byte 0.
                if (total_read > video_lenth && download_file.exists()) {
                    download_file.delete();
                    return false;
                } else {
                    byte[] buf = new byte[2048];
                    int readLength = 0;
                    // read returns -1 at end of stream; each chunk is flushed and counted, so
                    // total_read ends as saved plus downloaded bytes.
                    while (readLength != -1) {
                        readLength = is.read(buf);
                        if (readLength > 0) {
                            fos.write(buf, 0, readLength);
                            fos.flush();
                            total_read += readLength;

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }

            if (is != null) {
                is.close();
            }
        }

        // The copy runs only when the counts match, e.g. 10096 == 10096 above; a short read leaves
        // the temp file in place for a later resume.
        if (total_read == video_lenth) {
            int taskID = task.taskID;
            boolean copyResult = false;
            switch (taskID) {
                case DownTask.TS_DOWNLOAD_LAUNCHER_IMAGE:
                    // The image is stored under the url's hashCode with an ".ish" ending, and the
                    // splash state changes only when that copy succeeds.
                    File file = new File(AudioUtil.getLauncherPath(this), String.valueOf(task.url.hashCode()) + ".ish");
                    copyResult = AudioUtil.copyFile(download_file, file);
                    if (copyResult) {
                        updateNewSplashState();
                    }
                    break;
                case DownTask.TS_DOWNLOAD_AUDIO:
                    // getMediaCachePath may return null; then no copy is made and the temp file is
                    // kept.
                    File mediaFile = AudioUtil.getMediaCachePath(this, task.url);
                    if (mediaFile != null) {
                        copyResult = AudioUtil.copyFile(download_file, mediaFile);
                    }
                    break;
                default:
                    break;
            }
            // The temp file is deleted only after a successful copy, so a failed copy keeps it.
            if (copyResult) {
                download_file.delete();
            }
        }
        result = true;
        return result;
	}
}
