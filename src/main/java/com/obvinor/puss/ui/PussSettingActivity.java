package com.obvinor.puss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.common.model.ShareContent;
import com.obvinor.puss.download.IGDialogDownloadNoBackground;
import com.obvinor.puss.download.UpdateJob;
import com.obvinor.puss.download.Version;

import de.greenrobot.event.EventBus;

public class PussSettingActivity extends PussRootActivity
		implements View.OnClickListener {
	Button signUp;
	RelativeLayout msgLayout;
	TextView versionName;
	private AccountManager accountManager;
	RelativeLayout updateLayout;
	RelativeLayout contact;
	RelativeLayout feedback;
	RelativeLayout policyLayout;
	RelativeLayout shareLayout;
	private UniversalShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puss_setting);
		accountManager = PussApplication.getInstance().getAccountManager();
		initBar();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageUtils.loadDismiss(loading);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void startIGialog(FragmentActivity activity,
			Version mDownloadMgr) {
		// The dialog object is created for its side effects; no reference is kept.
		new IGDialogDownloadNoBackground(activity, mDownloadMgr, 0);
	}

	public void onEventMainThread(LetterEvent event) {
		// Any LetterEvent ends the loading spinner; only flag 13, which carries a Version, opens
		// the download dialog.
		MessageUtils.loadDismiss(loading);
		if (event.getFlag() == 13) {
			Version mDownloadMgr = event.getVersion();
			startIGialog(PussSettingActivity.this, mDownloadMgr);
		}
	}

	protected void initBar() {
		super.initBar();
		actionBar.getTitle().setText("设置");
	}

	private void initView() {
		signUp = (Button) findViewById(R.id.signUp);
		signUp.setOnClickListener(this);
		msgLayout = (RelativeLayout) findViewById(R.id.msgLayout);
		msgLayout.setOnClickListener(this);
		updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
		updateLayout.setOnClickListener(this);
		contact = (RelativeLayout) findViewById(R.id.contact);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		contact.setOnClickListener(this);
		policyLayout = (RelativeLayout) findViewById(R.id.policyLayout);
		policyLayout.setOnClickListener(this);
		shareLayout = (RelativeLayout) findViewById(R.id.shareFriends);
		shareLayout.setOnClickListener(this);
		versionName = (TextView) findViewById(R.id.versionName);
		versionName.setText(MessageUtils.getAppVersionNumber(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.signUp) {
			accountManager.logOutAccount();
			Intent intent = new Intent(
					PussApplication.getInstance().getApplicationContext(),
					GuideActivity.class);
			// CLEAR_TASK with NEW_TASK drops the whole back stack after logout so the guide screen
			// becomes the only task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v.getId() == R.id.msgLayout) {
			Intent intent = new Intent(PussSettingActivity.this,
					ChatGroupSettingActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.updateLayout) {
			// The spinner stays until a LetterEvent arrives or the activity is destroyed.
			loading = MessageUtils.loadShow(PussSettingActivity.this);
			UpdateJob updateJob = new UpdateJob();
			updateJob.update();
		} else if (v.getId() == R.id.feedback) {
			FeedBackActivity
			.startFeedBackActivity(PussSettingActivity.this, 2);
		} else if (v.getId() == R.id.policyLayout) {
			startActivity(
					new Intent(PussSettingActivity.this, PolicyActivity.class));
		} else if (v.getId() == R.id.shareFriends) {
			ShareContent content = new ShareContent();
			// The share link carries the current user id as the uid query parameter.
			content.title = "送你100元美颜现金红包，打开猫爪APP就能使用啦~";
			content.url = "http://share.example/scripts/usershare.php?uid="
					+ PussApplication.getInstance().getMuid();
			// 25 is passed to the share dialog as given.
			shareDialog = new UniversalShareDialog(PussSettingActivity.this, content,
					25);
			shareDialog.show();
		} else if (v.getId() == R.id.contact) {
			FeedBackActivity
			.startFeedBackActivity(PussSettingActivity.this, 3);
		}

	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareDialog != null) {
			// Results are forwarded to the share dialog so its share flow can receive its
			// callback.
			shareDialog.onActivityResult(requestCode, resultCode, data);
		}
	}
}
