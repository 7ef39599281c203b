/*
 * Dialog fragment that shows the upgrade prompt for a Version and, when the user confirms, runs a
 * DownloadTask on version.getUrl() through the concurrent executor. Arguments go into a Bundle in
 * newInstance and are read back in onCreate, which runs before onCreateDialog, so the fields are
 * set when the dialog is built. The Version status picks one of three dialogs: an upgrade offer
 * with OK and Cancel, an up-to-date notice, or an upgrade offer with only OK.
 */
package com.obvinor.puss.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.common.util.AsyncTaskExecutor;

public class DownloadFragment extends DialogFragment {

	private DownloadTask downloadTask;
	private int acttype;
	private String filename;
	private Version version;

	/**
	 * Arguments in a Bundle survive fragment re-creation, which constructor parameters would not;
	 * Version goes in as a Serializable.
	 */
	public static DownloadFragment newInstance(int acttype, String filename,
			Version version) {
		DownloadFragment fragment = new DownloadFragment();
		Bundle args = new Bundle();
		args.putInt("acttype", acttype);
		args.putString("filename", filename);
		args.putSerializable("version", version);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Defaults to 0 when absent, the same value as DownloadTask.TYPE_UPDATE.
		this.acttype = args.getInt("acttype", 0);// 活动类型
		this.filename = args.getString("filename");// 文件名
		this.version = (Version) args.getSerializable("version");
	}

	/**
	 * 创建升级提示的对话框
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built fresh from the stored Version each time the fragment creates it.
		return _do_Request();
	}

	private Dialog _do_Request() {
		Dialog dialog = null;
		// Status 1 or 2: the description, plus OK to download and Cancel to dismiss.
		if (version.getStatus() == 2
				|| version.getStatus() == 1) {
			AlertDialog.Builder dialogbulider = new AlertDialog.Builder(
					getActivity())
					.setTitle(getString(R.string.upVerson))
					.setMessage(version.getDesc())
					.setPositiveButton(getString(android.R.string.ok),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A new DownloadTask is made on each click because an
									// AsyncTask instance can be executed only once.
									downloadTask = new DownloadTask(
											getActivity(), filename, acttype);
									AsyncTaskExecutor.executeConcurrently(
											downloadTask, version.getUrl());
								}
							})
					.setNegativeButton(getString(android.R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismiss();

								}
							}).setCancelable(false);
			dialog = dialogbulider.create();

		} else if (version.getStatus() != 3) {
			// Any status other than 1, 2 or 3 is treated as already current: the message shows the
			// installed version number and the single button only dismisses.
			AlertDialog.Builder dialogbulider = new AlertDialog.Builder(
					getActivity())
					.setTitle(getString(R.string.upVerson))
					.setMessage(
							"目前已经是最新版本:"
									+ MessageUtils
											.getAppVersionNumber(getActivity()))
					.setPositiveButton(getString(android.R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismiss();

								}
							}).setCancelable(false);

			dialog = dialogbulider.create();

		} else {
			// Status 3 offers only OK, so closing the prompt with its button always starts the
			// download.
			AlertDialog.Builder dialogbulider = new AlertDialog.Builder(
					getActivity())
					.setTitle(getString(R.string.upVerson))
					.setMessage(version.getDesc())
					.setPositiveButton(getString(android.R.string.ok),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									downloadTask = new DownloadTask(
											getActivity(), filename, acttype);
									AsyncTaskExecutor.executeConcurrently(
											downloadTask, version.getUrl());
								}
							}).setCancelable(false);
			dialog = dialogbulider.create();
		}
		return dialog;
	}
}
