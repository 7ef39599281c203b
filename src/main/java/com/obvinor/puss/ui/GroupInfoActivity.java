/*
 * Shows one group's topics in a single fragment, lets the user switch that list between newest and
 * best, and starts a new post. The group id arrives as the "pid" extra set by newIntent. onCreate
 * reads it and hands it to the fragment, the post composer and the diary screen. The header toggle
 * and the two buttons both go through switchType, which finds the fragment by its tag and sets its
 * type. That fragment is the one shared target, so it must already exist when a click or dialog
 * callback arrives.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.CapturePicUtils;
import com.obvinor.puss.ui.fragment.GroupNewestTopicFragment;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.util.ArrayList;

public class GroupInfoActivity extends PussRootActivity implements View.OnClickListener,IListDialogListener,ISimpleDialogListener{
	private Button newestTopicBtn;
	private Button bestTopicBtn;
	private LinearLayout addNewPostBtn;
	/**
	 * Group id from the intent; stays 0 when the extra is absent.
	 */
	private long pid;
	/**
	 * Only the two buttons in onClick set this; the header toggle switches the fragment without
	 * changing it.
	 */
	private  int currentType=TYPE_NEWEST;
	public static final int TYPE_NEWEST = 1;
	public static final int TYPE_BEST = 2;
    TextView newestTv,bestTv;
	
	public static Intent newIntent(Context context,long pid){
		Intent intent;
		intent = new Intent(context,GroupInfoActivity.class);
		intent.putExtra("pid", pid);
		return intent;
	}
	private CapturePicUtils capturePicUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		if(getIntent()!=null){
		pid = getIntent().getLongExtra("pid", 0);
		}
		setUpActionbar();
		setUpViews();
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy under the same tag.
		if(savedInstanceState==null){
			getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_container,GroupNewestTopicFragment.newInstance(pid),GroupNewestTopicFragment.TAG).commit();
		}
		
	}

	
	private void setUpActionbar() {
		initBar();
		actionBar.getTitle().setVisibility(View.GONE);
	
			LinearLayout llCompose = (LinearLayout) findViewById(R.id.compose_ll);
			llCompose.setVisibility(View.VISIBLE);
			newestTv = (TextView) findViewById(R.id.tv_compose_left);
			newestTv.setOnClickListener(this);
			bestTv = (TextView) findViewById(R.id.tv_compose_right);
			bestTv.setOnClickListener(this);
		
		// Starts the header in the newest state, matching the fragment added in onCreate; the
		// left-tab case in onClick repeats these four calls.
		newestTv.setTextColor(getResources().getColor(R.color.theme_primary));
		newestTv.setBackgroundResource(R.drawable.team_bar_left_pressed);
		bestTv.setTextColor(Color.WHITE);
		bestTv.setBackgroundResource(R.drawable.team_bar_right_normal);

	}
	
	private void setUpViews() {
		newestTopicBtn = (Button) findViewById(R.id.btn_newest_topic);
		newestTopicBtn.setOnClickListener(this);
		
		bestTopicBtn = (Button) findViewById(R.id.btn_best_topic);
		bestTopicBtn.setOnClickListener(this);
		
		addNewPostBtn = (LinearLayout) findViewById(R.id.btn_add_new_post);
		addNewPostBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_newest_topic:
			currentType = TYPE_NEWEST;
			switchType(currentType);
			break;
		case R.id.btn_best_topic:
			currentType = TYPE_BEST;
			switchType(currentType);
			break;
		case R.id.btn_add_new_post:
			startActivity(PrepareNewGroupTopicActivity.newIntent(this,pid,0));
			break;
		case R.id.tv_compose_left:
			newestTv.setTextColor(getResources().getColor(R.color.theme_primary));
			newestTv.setBackgroundResource(R.drawable.team_bar_left_pressed);
			bestTv.setTextColor(Color.WHITE);
			bestTv.setBackgroundResource(R.drawable.team_bar_right_normal);
			switchType(TYPE_NEWEST);
			break;
		// Mirror of the left case: it swaps text colours and backgrounds so the right half looks
		// pressed, then shows best topics.
		case R.id.tv_compose_right:
			newestTv.setTextColor(Color.WHITE);
			newestTv.setBackgroundResource(R.drawable.team_bar_left_normal);
			bestTv.setTextColor(getResources().getColor(R.color.theme_primary));
			bestTv.setBackgroundResource(R.drawable.team_bar_right_pressed);
			switchType(TYPE_BEST);
			break;
		
		default:
			break;
		}
		
	}
	private void doSelectType(){
		ListDialogFragment
				.createBuilder(this, getSupportFragmentManager())
				.setTitle("选择类型")
				.setItems(new String[] { "帖子", "日记" })
				.setCancelButtonText("取消")
				.show();
	}
	/**
	 * Looks up the fragment by the tag it was added under in onCreate and passes the type on; the
	 * parameter shadows the field, so calling this never changes currentType.
	 */
	private void switchType(int currentType) {
		GroupNewestTopicFragment bestTopicFragment = (GroupNewestTopicFragment) 
				getSupportFragmentManager().findFragmentByTag(GroupNewestTopicFragment.TAG);
		bestTopicFragment.setType(currentType);
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onListItemSelected(String value, int number) {
		// Values are compared with the exact item strings that doSelectType gives the dialog; any
		// other value does nothing.
		if("帖子".equals(value)){
			// Opens the composer with an empty picture list.
			doNewPost(new ArrayList<String>());
		}else if("日记".equals(value)){
			startActivity(MyDirayActivity.newInstance(this, pid));
		}
	}
	public void doNewPost(ArrayList<String> pics){
		startActivity(NewGroupTopicActivity.newIntent(this,pics, 0, 0, pid));
	}
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only dialogs shown with request code 42 reach the fragment's existGroup; other codes are
		// ignored, as are the negative and neutral buttons below.
		if(requestCode==42){
			GroupNewestTopicFragment bestTopicFragment = (GroupNewestTopicFragment) getSupportFragmentManager()
					.findFragmentByTag(GroupNewestTopicFragment.TAG);
			bestTopicFragment.existGroup();
		}
	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}
}
