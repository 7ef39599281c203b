/*
 * Opens a personal home page for the id passed as the "qid" extra, hosting a MyHomeFragment in
 * R.id.content under a fixed title. startMyHomeActivity builds that intent and starts the
 * activity.
 */
package com.obvinor.puss.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.fragment.MyHomeFragment;

public class MyHomeActivity extends PussRootActivity {
    private long uid;

    // step into this activity
    public static void startMyHomeActivity(Activity from, long qid) {
        Intent intent = new Intent(from, MyHomeActivity.class);
        intent.putExtra("qid",qid);
        from.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        // initData runs first because initView passes uid to the fragment.
        initData();
        initBar();
        initView();
    }

    private void initData() {
        // A missing extra gives 0.
        uid = getIntent().getLongExtra("qid",0);
    }

    private void initView() {
        // The fragment is added only when none is present, so a restored instance keeps its
        // single copy.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    MyHomeFragment.newInstance(uid)).commit();
        }
    }

    @Override protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("个人主页");
    }
}
