/*
 * Registers pending upload tasks with the server and hands each file on to UploadService.
 * doInBackground walks the pending tasks from DbUploadTask and posts each file's metadata to
 * allinone.json. parse stores the server's reply on the file and starts the byte transfer through
 * updateSomething. A task is set to state 1 and saved only when none of its files hit an I/O
 * error.
 */
package com.obvinor.puss.upload;

import com.obvinor.puss.common.util.UrlUtils;
import android.content.Context;
import android.os.AsyncTask;

import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.db.DbUploadFile;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.model.PussUpload;
import com.obvinor.puss.model.UploadTask;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUploadTask extends AsyncTask<String, Integer, PussUpload> {
	private Context context;
	
	public StartUploadTask(Context context){
		this.context = context;
	}
	
	@Override
	protected PussUpload doInBackground(String... arg0) {
		List<UploadTask> task_List = DbUploadTask.getPendingTask();
		for (UploadTask task : task_List) {
			List<PussUpload> uploadList = DbUploadFile.getUploadList(task.getId());
			// Any file's IOException sets this flag. The task's remaining files are still sent,
			// but the task is then skipped without a state change.
			boolean failed = false;
			for (PussUpload upload : uploadList) {
				try {
					Response response = PussClient.getNC(UrlUtils.BASE_URL + "/apiv2/allinone.json",getParams(upload));
					parse(context, task, upload, response.body().string());
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
			}
			if (failed) {
				continue;
			}
			task.setTask_state(1);
			DbUploadTask.insertTask(task);
		}
		// The result is always null; the work shows only through database writes and started
		// services.
		return null;
	}

	private RequestParams getParams(PussUpload upload){
		RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(upload.getMuid()));
		params.put("sha1", upload.getSha1());
		params.put("filename", upload.getName());
		params.put("size", String.valueOf(upload.getSize()));
		params.put("suffix", upload.getSuffix());
		params.put("upchannel", upload.getUpchannel());
		params.put("mytm", String.valueOf(upload.getTimestamp()));
		return params;		
	}
	
	/**
	 * Statuses 3 and 4 carry an upload id and address, so the file gets server_ip and server_port
	 * before the service starts. Statuses 1 and 2 start the service directly, and the service then
	 * skips the transfer. Any other status only saves the file.
	 */
	private void parse(Context context, UploadTask task, PussUpload file, String info){
		try {
			JSONObject object = new JSONObject(info);
			object = object.getJSONObject("attachment");
			int status = object.optInt("status");
			file.setServer_state(status);
			file.setMid(object.optString("mid"));
			if (status == 3 || status == 4) {
				file.setUpid(object.optString("upid"));
				String ip = object.optString("uploadip");
				if (ip != null) {
					// "host:port", port defaults to 80
					String server_ip;
					String server_port;
					// For "host:8080" the index is 4, which gives ip "host" and port "8080".
					int index = ip.indexOf(':');
					if (index == -1) {
						server_ip = ip;
						server_port = "80";
					} else {
						server_ip = ip.substring(0, index);
						server_port = ip.substring(index + 1);
					}
					file.setServer_ip(server_ip);
					file.setServer_port(server_port);
					updateSomething(context, task, file);
				}
			}else if(status == 2 || status == 1){
				updateSomething(context, task, file);
			}
			// A JSONException thrown before this point skips the save, so the stored file keeps
			// its earlier state.
			DbUploadFile.insertOrReplaceFile(file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void updateSomething(Context context, UploadTask uploadTask, PussUpload file){
		UploadNotificationConfig config = new UploadNotificationConfig(
				android.R.drawable.ic_menu_upload, "上传照片", "正在上传中... ",
				"文件上传成功！", "文件上传失败。", false);
		try {
			// Any exception from starting the service is swallowed, so parse still saves the file.
			UploadService.startUpload(context, config, uploadTask, file);
		} catch (Exception e) {}
	}
}
