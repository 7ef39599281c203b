/*
 * AsyncTask that downloads one URL to a file at the root of external storage, shows a horizontal
 * ProgressDialog meanwhile, and on success opens the file as an Android package. onPreExecute
 * builds the dialog, doInBackground streams the HTTP body to disk and publishes the running byte
 * count, onProgressUpdate moves the bar, and onPostExecute dismisses the dialog and either starts
 * the install intent or shows a failure toast. The acttype only changes the dialog's message and
 * whether it can be cancelled.
 */
package com.obvinor.puss.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.PussLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * 更新系统
	 */
	public static final int TYPE_UPDATE = 0;
	/**
	 * acttype values; onPreExecute picks the dialog message from them.
	 */
	public static final int TYPE_DOWNJIEPAI = 1;
	public static final int TYPE_TUIGUANG = 2;

	private Activity activity;
	private File file;
	/**
	 * Checked by the copy loop in doInBackground after each read; onCancelled sets it false.
	 */
	private boolean download = true;

	private ProgressDialog waiting;
	private int acttype;

	/**
	 * 
	 * @param filename
	 *            下载文件
	 * @param acttype
	 *            下载的类别(升级系统,下载文件等)
	 */
	public DownloadTask(Activity activity, String filename, int acttype) {
		this.activity = activity;
		// The target is external storage root plus the given name; FileOutputStream replaces any
		// existing file of that name.
		this.file = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), filename);
		this.acttype = acttype;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// 做更新UI的操作
		waiting.setProgress(values[0]);
		// Logs the byte total under this class name.
		PussLog.pLog(getClass().getName(), "" + values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		download = false;
		super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is the download URL; any further arguments are ignored.
		HttpGet httpRequest = new HttpGet(params[0]);
		PussLog.pLog(this.getClass().getName(), params[0]);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 returns false, which makes onPostExecute show the failure
			// toast.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			// 获得信息大小
			long length = httpEntity.getContentLength();
			// The bar's maximum is Content-Length in bytes cast to int, and publishProgress below
			// sends byte totals in the same unit: for a 3,000,000-byte body the max is 3000000 and
			// after three full 1024-byte reads the bar stands at 3072. HttpEntity reports a
			// negative length when the server sends none.
			waiting.setMax((int) length);
			InputStream response = httpEntity.getContent();
			byte[] bytes = new byte[1024];
			int len = 0;
			int total = 0;
			OutputStream outputStream = new FileOutputStream(file);
			// Reads up to 1024 bytes per pass; -1 marks end of stream, and a false download flag
			// also ends the loop.
			while ((len = response.read(bytes)) != -1 && download) {
				outputStream.write(bytes, 0, len);
				total += len;
				// 每次循环刷新进度
				publishProgress(total);
			}
			response.close();
			outputStream.close();
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Either exception is printed and the task reports false.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (waiting != null) {
			waiting.dismiss();
		}
		// true opens the downloaded file; false shows a short toast.
		if (true == result) {
			openFile(file);
		} else {
			Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		waiting = new ProgressDialog(activity);
		waiting.setTitle(activity.getString(R.string.waiting));

		waiting.setCancelable(false);
		// Only TYPE_TUIGUANG makes the dialog cancellable; an acttype matching none of the three
		// leaves no message set.
		if (acttype == TYPE_UPDATE) {
			waiting.setMessage(activity.getString(R.string.downloadVer));
		} else if (acttype == TYPE_TUIGUANG) {
			waiting.setMessage(activity.getString(R.string.downloadTuiguang));
			waiting.setCancelable(true);
		} else if (acttype == TYPE_DOWNJIEPAI) {
			// 接拍美女的下载文件
			waiting.setMessage(activity.getString(R.string.downloadJiepai));
		}
		waiting.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		waiting.setProgress(0);
		waiting.show();
	}

	/**
	 * 打开apk文件
	 */
	private void openFile(File f) {
		// ACTION_VIEW with a file Uri and the Android package MIME type asks the system to install
		// the APK; FLAG_ACTIVITY_NEW_TASK starts it as a new task.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
