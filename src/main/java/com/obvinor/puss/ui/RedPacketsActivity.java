package com.obvinor.puss.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.fragment.PacketsNewFragment;
import com.obvinor.puss.ui.fragment.PacketsRecordFragment;

public class RedPacketsActivity extends PussRootActivity {
	private int total;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_my_home);
		// The count is passed under the "qid" extra; a missing extra gives 0.
		total=getIntent().getIntExtra("qid", 0);
		initBar();
		if(savedInstanceState==null){
			initView();
		}
	}
	public static void startRedPacketsActivity(Activity activity,int total){
		Intent inIntent=new Intent(activity,RedPacketsActivity.class);
		inIntent.putExtra("qid", total);
		activity.startActivity(inIntent);
	}
	protected void initBar() {
		super.initBar();
		actionBar.getTitle().setText("我的红包");
	}
	
	private void initView(){
		// A positive count shows the new packets list; zero or less shows the record list.
		if(total>0){
			getSupportFragmentManager().beginTransaction().add(R.id.content, PacketsNewFragment.newInstance("", "")).commit();
		}else{
			getSupportFragmentManager().beginTransaction().add(R.id.content, PacketsRecordFragment.newInstance(total, "")).commit();
		}
	}

}
