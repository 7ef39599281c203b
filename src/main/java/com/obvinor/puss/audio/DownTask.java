/*
 * Serializable download request handed to DownLoadAudioService as the "task" intent extra: the url
 * to fetch and a taskID choosing where the finished file goes.
 */
package com.obvinor.puss.audio;

import android.text.TextUtils;

import java.io.Serializable;

public class DownTask implements Serializable {
	private static final long serialVersionUID = -574056010210327037L;
	public static final int TS_DOWNLOAD_AUDIO = 5;
	public static final int TS_DOWNLOAD_LAUNCHER_IMAGE = 6;
	public String url;
	public int taskID;

	@Override
	public boolean equals(Object o) {
		if (o instanceof DownTask) {
			DownTask task = (DownTask) o;
			if (task.taskID == taskID && !TextUtils.isEmpty(task.url) && task.url.equals(this.url)) {
				return true;
			}
		}
		return super.equals(o);
	}
}
