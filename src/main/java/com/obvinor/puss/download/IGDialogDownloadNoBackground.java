/*
 * Starts an upgrade prompt or a direct download as soon as it is constructed: both constructors
 * store their arguments and then call start(), which branches on acttype. TYPE_UPDATE shows
 * DownloadFragment with a file name built from the app_name string, while TYPE_TUIGUANG and
 * TYPE_DOWNJIEPAI run a DownloadTask at once on the concurrent executor with no prompt.
 */
package com.obvinor.puss.download;

import android.support.v4.app.FragmentActivity;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.AsyncTaskExecutor;

/**
 * 版本更新或者活动文件的下载
 */
public class IGDialogDownloadNoBackground {

	private DownloadTask downloadTask;// 下载
	private FragmentActivity activity;
	private int acttype;// 活动类型(更新系统,推广等)
	private String url = "";// 下载的url
	private Version version;
	private String filename;

	/**
	 * 文件下载
	 * @param activity
	 * @param acttype 活动类型
	 * @param url 下载的url
	 * @param version 版本信息
	 * @param filename 文件名称
	 */
	public IGDialogDownloadNoBackground(FragmentActivity activity, int acttype,
			String url, Version version,String filename){
		this.activity = activity;
		this.acttype = acttype;
		this.url = url;
		this.version = version;
		this.filename = filename;
		start();
	}
	
	/**
	 * 更新系统
	 */
	public IGDialogDownloadNoBackground(FragmentActivity activity,
			Version verson, int acttype) {
		// The download address comes from the Version itself.
		this.version = verson;
		this.acttype = acttype;
		this.activity = activity;
		this.url = verson.getUrl();
		start();
	}

	private void start() {
		// For updates the file name is always replaced and the url field isn't used here; the
		// fragment takes the URL from version.
		if (acttype == DownloadTask.TYPE_UPDATE) {
			filename = activity.getString(R.string.app_name) + ".apk";
			DownloadFragment df = DownloadFragment.newInstance(acttype,
					filename, version);
			// Non-cancelable, so back or an outside tap can't dismiss the prompt; the fragment is
			// tagged with this class name.
			df.setCancelable(false);
			df.show(this.activity.getSupportFragmentManager(), getClass()
					.getName());
		} else if (acttype == DownloadTask.TYPE_TUIGUANG) {
			// Keeps the file name the caller passed.
			downloadTask = new DownloadTask(activity, filename, acttype);
			AsyncTaskExecutor.executeConcurrently(downloadTask, url);
		} else if (acttype == DownloadTask.TYPE_DOWNJIEPAI) {
			// A fixed file name replaces whatever was passed; an acttype matching none of the
			// three branches starts nothing.
			filename = "背影美女.apk";
			downloadTask = new DownloadTask(activity, filename, acttype);
			AsyncTaskExecutor.executeConcurrently(downloadTask, url);
		}
	}
	
}
