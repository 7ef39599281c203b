/*
 * Shows the screen after signing up for an event, where the user can share the event to stored
 * chat groups. onCreate reads the event id, builds the grid adapter, sets the title and then binds
 * the grid to the locally stored groups. A click on the share button joins the qid of every group
 * held by the adapter into a comma-separated string and passes it, with the user id and event id,
 * to a GroupShareJob.
 */
package com.obvinor.puss.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.group.adapter.GroupShareAdapter;
import com.obvinor.puss.chat.group.job.GroupShareJob;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.view.LimitGridView;

/**
 * 报名活动完成页
 */
public class EventsSignUpCompleteActivity extends PussRootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Overwritten in initData by the "aid" extra, which defaults to 0 when missing, so this
     * initial value applies only before onCreate runs.
     */
    private long aid = 1418438073636L;
    private Button button;
    private LimitGridView gridView;

    private GroupShareAdapter shareAdapter;

    /**
     * Starts the screen with the event id under the key that initData reads.
     */
    public static void startEventsSignUpCompleteActivity(Activity activity, long aid) {
        Intent intent = new Intent(activity, EventsSignUpCompleteActivity.class);
        intent.putExtra("aid", aid);
        activity.startActivity(intent);
    }

    /**
     * Carries no aid extra, so a screen opened this way gets aid 0.
     */
    public static Intent newInstance(Context context) {
        Intent intent = new Intent(context, EventsSignUpCompleteActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events_sign_up_complete);

        // initData must run before initView, because initView attaches shareAdapter to the grid
        // and fills it.
        initData();
        initBar();

        initView();
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("报名成功");
    }

    private void initData() {
        aid = getIntent().getLongExtra("aid", 0);
        shareAdapter = new GroupShareAdapter(this);
    }

    private void initView() {
        button = (Button) findViewById(R.id.btn_share_to_cat_group);
        button.setOnClickListener(this);
        gridView = (LimitGridView) findViewById(R.id.group_grid);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(shareAdapter);
        // Takes groups straight from local storage.
        shareAdapter.setData(DbQunInfo.getGroupInfos());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_share_to_cat_group:
                GroupShareJob shareJob = new GroupShareJob(PussApplication.getInstance().getMuid(), aid);
                // The tags string joins every group the adapter holds, not only tapped ones; for
                // qids 3 and 7 the loop builds "3,7", with no comma after the last item.
                if (shareAdapter.getInfos() != null) {
                    int size = shareAdapter.getInfos().size();
                    String tags = "";
                    for (int i = 0; i < size; i++) {
                        if (i == size - 1) {
                            tags += shareAdapter.getInfos().get(i).getQid();
                        } else {
                            tags += shareAdapter.getInfos().get(i).getQid() + ",";
                        }
                    }
                    // With an empty adapter list the loop never runs and an empty tags string is
                    // passed to the job; with a null list the job is created but never called.
                    shareJob.shareJob(tags);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PussGroupInfo groupInfo = (PussGroupInfo) parent.getAdapter().getItem(position);
    }


}
