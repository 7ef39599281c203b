/*
 * Shows one group's activities, chosen by the qid extra, in a pull-to-refresh list split into two
 * labelled sections. onCreate builds both section adapters and a MergeAdapter that joins label,
 * adapter, label, adapter, then starts GroupExperienceJob. The result arrives as a GroupEvent on
 * the main thread; it fills the sections and ends the loading dialog and the refresh. The activity
 * is registered on the EventBus only between onStart and onStop, so events posted outside that
 * span are not received. Tapping an activity opens its detail screen.
 */
package com.obvinor.puss.chat.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.EventsAllInOneAdapter;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.common.model.EventsAllInOne;
import com.obvinor.puss.common.model.RecommendEvents;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupExperienceActivity extends PussRootActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private XListView xListView;

    private MergeAdapter mergeAdapter;

    private EventsAllInOneAdapter experienceAdapter;

    private EventsAllInOneAdapter otherAdapter;

    private GroupLabelLayout experienceLabel;

    private GroupLabelLayout otherLabel;

    private long qid;

    private GroupExperienceJob experienceJob;

    public static void startGroupExperienceActivity(Activity context, long qid) {
        Intent intent = new Intent(context, GroupExperienceActivity.class);
        intent.putExtra("qid", qid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_experience);

        // initData() must run first, because initView() adds its adapters to the MergeAdapter and
        // the last line uses experienceJob.
        initData();
        initBar();
        initView();

        // The loading dialog is dismissed when a GroupEvent arrives or when the activity stops.
        loading = MessageUtils.loadShow(this);

        experienceJob.jobGroupActs();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // A missing qid extra reads as 0, and that value is still sent as the group id.
        qid = getIntent().getLongExtra("qid", 0);
        mergeAdapter = new MergeAdapter();
        List<EventsAllInOne> experiences = new ArrayList<EventsAllInOne>();
        experienceAdapter = new EventsAllInOneAdapter(this, experiences);
        List<EventsAllInOne> others = new ArrayList<EventsAllInOne>();
        otherAdapter = new EventsAllInOneAdapter(this, others);
        experienceJob = new GroupExperienceJob(PussApplication.getInstance().getMuid(), qid);
    }

    private void initView() {
        experienceLabel = new GroupLabelLayout(this, 2);
        experienceLabel.setLabel("组团活动");
        otherLabel = new GroupLabelLayout(this, 2);
        otherLabel.setLabel("限时特惠");
        xListView = (XListView) findViewById(R.id.puss_list_view);
        initListView(xListView);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        // The order of these add calls sets the row order: first label, the team rows, second
        // label, then the time rows.
        mergeAdapter.addView(experienceLabel);
        mergeAdapter.addAdapter(experienceAdapter);
        mergeAdapter.addView(otherLabel);
        mergeAdapter.addAdapter(otherAdapter);
        xListView.setAdapter(mergeAdapter);
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("群活动");
    }

    public void onEventMainThread(GroupEvent event) {
        // Only flag 98 updates the lists, but every GroupEvent, whatever its flag or content,
        // still dismisses loading and ends the refresh below.
        if (event.flag == 98) {
            if (event.groupList != null) {
                GroupList list = event.groupList.attachment;
                if (list != null) {
                    // A null or empty activity list leaves both adapters with their previous rows,
                    // and the labels below then follow those rows.
                    if (list.getGroupact() != null && !list.getGroupact().isEmpty()) {
                        cookEventsData(list.getGroupact());
                    }

                    // Each label shows only while its section has rows; for example, one team
                    // entry and no time entries shows the first label and hides the second.
                    if (experienceAdapter.getCount() > 0) {
                        experienceLabel.setLabelVisible();
                    } else {
                        experienceLabel.setLabelGone();
                    }
                    if (otherAdapter.getCount() > 0) {
                        otherLabel.setLabelVisible();
                    } else {
                        otherLabel.setLabelGone();
                    }
                }
            }
        }

        MessageUtils.loadDismiss(loading);
        // Load-more is switched off after every response, since onLoadMore() does nothing.
        disableLoadMore(xListView);
        onLoad(xListView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageUtils.loadDismiss(loading);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh repeats the same request, and the resulting GroupEvent replaces the
        // section data.
        experienceJob.jobGroupActs();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Splits each RecommendEvents into its team part, for the first section, and its time part,
     * for the second. A null part is skipped, so one input can add to both sections, one or
     * neither.
     */
    private void cookEventsData(List<RecommendEvents> list) {
        if (list != null) {
            List<EventsAllInOne> team = new ArrayList<EventsAllInOne>();
            List<EventsAllInOne> time = new ArrayList<EventsAllInOne>();
            for (int i = 0; i < list.size(); i++) {
                RecommendEvents events = list.get(i);
                if (events.team != null) {
                    team.add(events.team);
                }
                if (events.time != null) {
                    time.add(events.time);
                }
            }
            experienceAdapter.setData(team);
            otherAdapter.setData(time);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Label rows and any other item that is not EventsAllInOne are ignored; the detail screen
        // opens with type 1 and the event's aid.
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof EventsAllInOne) {
            EventsAllInOne all = (EventsAllInOne) object;
            startActivity(EventsDetailActivity.newIntent(this, 1, all.aid));
        }
    }

}
