/*
 * Lists groups in one pull-to-refresh list with two sections: groups not joined, then groups
 * joined, each headed by a label row. A MergeAdapter stitches the label views and the two
 * Tag2RegAdapters into one adapter in the order they are added. Requests go through
 * HomeJob.jobMorePlate with the user id and a start offset. Replies arrive as HomeEvents on the
 * main thread through EventBus while the activity is started. A loading dialog shown in onCreate
 * is closed when a reply arrives or when the activity stops.
 */
package com.obvinor.puss.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.Tag2RegAdapter;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.events.HomeEvent;
import com.obvinor.puss.job.HomeJob;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 小组加入
 */
public class MorePlateActivity extends PussRootActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

    GroupLabelLayout regLabelLayout;
    GroupLabelLayout otherLabelLayout;
    Tag2RegAdapter regAdapter;
    Tag2RegAdapter otherAdapter;
    /**
     * Rows appear in insertion order: the not-joined label, its groups, the joined label, then its
     * groups.
     */
    MergeAdapter mergeAdapter;
    XListView listView;
    HomeJob homeJob;
    DialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_2_reg);
        initData();
        initBar();
        initView();
        // The dialog returned here is dismissed in onEventMainThread or onStop, whichever comes
        // first.
        dialogFragment = MessageUtils.loadShow(this);
        // The first request asks from offset 0, which is the only start value onEventMainThread
        // applies to the adapters.
        homeJob.jobMorePlate(PussApplication.getInstance().getMuid(),0);
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("更多小组");
    }

    private void initData() {
        mergeAdapter = new MergeAdapter();
        otherAdapter = new Tag2RegAdapter(this,2);
        regAdapter = new Tag2RegAdapter(this,2);
        homeJob = HomeJob.getInstance();
    }

    private void initView() {
        regLabelLayout = new GroupLabelLayout(this,
                2);
        otherLabelLayout = new GroupLabelLayout(this,
                2);
        listView = (XListView) findViewById(R.id.group_list_view);
        initListView(listView);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // view
        mergeAdapter.addView(otherLabelLayout);
        otherLabelLayout.setLabel("未加入的小组");
        // adapter
        mergeAdapter.addAdapter(otherAdapter);
        // view
        mergeAdapter.addView(regLabelLayout);
        regLabelLayout.setLabel("已加入的小组");
        // adapter
        mergeAdapter.addAdapter(regAdapter);
        listView.setAdapter(mergeAdapter);
    }

    public void onEventMainThread(HomeEvent event) {
        // If main or attachment is null, the adapters stay unchanged, but the list state and the
        // dialog are still reset below.
        if (event.main != null && event.main.attachment != null) {
        	List<GroupModel> otherList = event.main.attachment.otherList;
        	List<GroupModel> joinList = event.main.attachment.joinList;
            enableLoadMore(listView);
            // Only a reply for start 0 updates the adapters. A reply for any other start changes
            // nothing except the list state.
            if (event.start == 0) {
            	regAdapter.insertData(joinList);
                otherAdapter.insertData(otherList);
                // Counts are read after insertion. For example, 3 joined groups give the label
                // "已加入的小组(3)".
                regLabelLayout.setLabel("已加入的小组(" + regAdapter.getCount()
                        + ")");
                otherLabelLayout.setLabel("未加入的小组(" + otherAdapter.getCount()
                        + ")");
            }
        }

        // This runs for every HomeEvent, with or without data, so the loading indicators and
        // dialog are always cleared.
        disableLoadMore(listView);
        MessageUtils.loadDismiss(dialogFragment);
        onLoad(listView);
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
        // This also closes a dialog still waiting for a reply, since no HomeEvent reaches this
        // activity after unregistering.
        MessageUtils.loadDismiss(dialogFragment);
    }

    @Override
    public void onRefresh() {
        // A refresh asks again from offset 0.
        homeJob.jobMorePlate(PussApplication.getInstance().getMuid(), 0);
        enableLoadMore(listView);
    }

    @Override
    public void onLoadMore() {
        // The offset for the next page is the number of joined groups currently held.
        homeJob.jobMorePlate(PussApplication.getInstance().getMuid(),
                regAdapter.getCount());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Object object = parent.getAdapter().getItem(position);
        // Label rows are not GroupModel objects, so tapping them does nothing.
        if (object instanceof GroupModel) {
            GroupModel groupModel = (GroupModel)object;
            startActivity(GroupInfoActivity.newIntent(this,groupModel.id));
        }
    }

}
