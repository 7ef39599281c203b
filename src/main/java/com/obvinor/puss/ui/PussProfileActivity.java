package com.obvinor.puss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.events.HomeEvent;
import com.obvinor.puss.job.HomeJob;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.ui.fragment.EditDialogFragment;
import com.obvinor.puss.ui.wheel.ProvincesDialog;
import com.obvinor.puss.upload.StartUploadTask;
import com.obvinor.puss.zone.City;
import com.obvinor.puss.zone.Province;
import com.obvinor.puss.zone.ZoneDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.DatePickerDialogFragment;
import eu.inmite.android.lib.dialogs.IDateDialogListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PussProfileActivity extends PussRootActivity
		implements View.OnClickListener, IDateDialogListener {
	ImageView headView;
	private RelativeLayout headLayout;
	TextView nickView;
	private RelativeLayout nickLayout;
	TextView ageView;
	private RelativeLayout ageLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout levelLayout;
	TextView cityView;
	TextView levelView;
	PussAccount account;
	private String mid;
	private ZoneDatabase database;
	public static final int REQUEST_CODE_PROFILE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puss_profile);
		initBar();
		initView();
		database = new ZoneDatabase(this);
		// The profile is requested on every create; fields stay empty until the matching HomeEvent
		// arrives on the main thread.
		HomeJob.getInstance()
				.jobMyInfo(PussApplication.getInstance().getMuid());
	}

	protected void initBar() {
		super.initBar();
		actionBar.getTitle().setText("个人资料");
		actionBar.getBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}

	private void initView() {
		headLayout = (RelativeLayout) findViewById(R.id.headLayout);
		headLayout.setOnClickListener(this);
		headView = (ImageView) findViewById(R.id.head);
		nickLayout = (RelativeLayout) findViewById(R.id.nickLayout);
		nickLayout.setOnClickListener(this);
		nickView = (TextView) findViewById(R.id.nick);
		ageLayout = (RelativeLayout) findViewById(R.id.ageLayout);
		ageLayout.setOnClickListener(this);
		ageView = (TextView) findViewById(R.id.age);
		cityLayout = (RelativeLayout) findViewById(R.id.cityLayout);
		levelLayout = (RelativeLayout) findViewById(R.id.levelLayout);
		levelLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		cityView = (TextView) findViewById(R.id.city);
		levelView = (TextView) findViewById(R.id.level);
	}

	public void onEventMainThread(HomeEvent homeEvent) {
		// Events without a model, attachment or user are ignored, so the screen keeps its last
		// values and account may stay null.
		if (homeEvent.model != null && homeEvent.model.attachment != null
				&& homeEvent.model.attachment.user != null) {
			account = homeEvent.model.attachment.user;
			ImageLoader.getInstance().displayImage(account.head, headView,
					DisplayOptions.getCircleHeadOptions());
			nickView.setText(account.nick);
			ageView.setText(account.age + "");
			// City is stored as a numeric id; a blank or non-numeric value leaves the city text
			// unchanged rather than failing in parseInt.
			if (!TextUtils.isEmpty(account.city)
					&& MessageUtils.isNumeric(account.city)) {
				cityView.setText(
						database.currentCity(Integer.parseInt(account.city)));
			}
			levelView.setText("LV" + account.level);
		}
	}

	public void onEventMainThread(GroupEvent groupEvent) {
		// Flag 93 carries the uploaded head id, which is sent as the only non-empty field; flag 92
		// carries the new nick in erro.
		if (groupEvent.flag == 93) {
			mid = groupEvent.mid;
			PussLog.pLog(getLocalClassName(), mid);
			HomeJob.getInstance().jobEditInfo(
					PussApplication.getInstance().getMuid(), mid, "", "", "");
		} else if (groupEvent.flag == 92) {
			nickView.setText(groupEvent.erro);
			HomeJob.getInstance().jobEditInfo(
					PussApplication.getInstance().getMuid(), "", "",
					groupEvent.erro, "");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// This registers with the greenrobot bus from onStart to onStop only, so results arriving
		// while stopped are not shown; the root class registers separately with its own bus.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The zone database lives from onCreate to onDestroy; city lookups after this would use a
		// closed database.
		database.close();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void selectImage() {
		startActivityForResult(
				LocalAlbumActivity.newIntent(PussProfileActivity.this,
						2, new ArrayList<String>()),
						129);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the album request code 129 is handled, and a cancelled pick with null data is
		// skipped. A null selectList would throw in the loop.
		if (requestCode == 129 && data != null) {
			ArrayList<String> selectList = data
					.getStringArrayListExtra("selectList");
			for (String temp : selectList) {
				UploadTask task = new UploadTask(
						PussApplication.getInstance().getMuid(),
						4, 2, temp);
				// The task is stored first so its row id is set before media is attached and the
				// upload runner starts.
				task.setId(DbUploadTask.insertTask(task));
				task.addMediaTask(temp, "jpg");
				new StartUploadTask(PussProfileActivity.this).execute(new String[0]);
				// The local file is shown at once as a preview; the server head id comes later
				// through the flag 93 event.
				ImageLoader.getInstance().displayImage("file://" + temp,
						headView,
						DisplayOptions.getCircleHeadOptions());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headLayout:
			selectImage();
			break;
		case R.id.nickLayout:
			// This reads account.nick, so it needs a profile loaded first; before the HomeEvent
			// arrives account is null.
			if (account == null) {
				break;
			}
			EditDialogFragment.show(PussProfileActivity.this,
					account.nick);
			break;
		case R.id.ageLayout:
			DatePickerDialogFragment
					.createBuilder(PussProfileActivity.this, getSupportFragmentManager())
					.set24hour(true)
					.setPositiveButtonText(android.R.string.ok)
					.setNegativeButtonText(android.R.string.cancel)
					.setRequestCode(12)
					.setDate(new Date(91, 0, 0))
					.setTitle("选择生日").show();
			break;
		case R.id.cityLayout:
			DialogFragment df2 = ProvincesDialog.newInstance(
					R.string.app_name, new ProvincesDialog.OnSelectedListener() {

						@Override
						public void doPositiveClick(Province province,
								City city) {
							cityView.setText(city.getCityName());
							HomeJob.getInstance()
									.jobEditInfo(
											PussApplication.getInstance()
													.getMuid(),
											"", city.getCityId() + "", "",
											"");
						}

						@Override
						public void doNegativeClick() {

						}
					}, 0, 0);
			df2.show(getSupportFragmentManager(), "dialog");
			break;
		case R.id.levelLayout:
			startActivity(new Intent(PussProfileActivity.this, UserLevelActivity.class));
			break;
		}
	}
	private void handleBack(){
		Intent intent = new Intent();
		// The last loaded account, possibly null, is handed back to the caller with RESULT_OK.
		intent.putExtra("account", account);
		setResult(RESULT_OK, intent);
		finish();
		
	}
	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event) {
		// Back key finishes through handleBack and then still passes the key to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			handleBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPositiveButtonClicked(int requestCode, Date date) {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		HomeJob.getInstance().jobEditInfo(
				PussApplication.getInstance().getMuid(), "", "", "",
				sdf.format(date));
	}

	@Override
	public void onNegativeButtonClicked(int requestCode, Date date) {

	}
}
