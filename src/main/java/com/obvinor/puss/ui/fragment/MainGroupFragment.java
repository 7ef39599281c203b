/*
 * Builds the group home screen as one pull-to-refresh list, stitched together from fixed section
 * views and several adapters inside a MergeAdapter. Server data comes back asynchronously.
 * HomeJob.jobMain is fired on view setup, refresh and load-more, and its reply arrives as a
 * HomeEvent on the main thread. That event fills the headline, joined plates, picked diaries, hot
 * groups and hot topics. The joined chat groups come from the local database through
 * LoadGroupTask, which runs on create, on every start, on PushEvent flag 9 and on HomeEvent start
 * 200. Events reach the fragment only between onStart and onStop, where it registers with and
 * unregisters from EventBus.
 */
package com.obvinor.puss.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.Tag2RegAdapter;
import com.obvinor.puss.adapter.TopicAdapter;
import com.obvinor.puss.chat.group.ChatGroupInfoActivity;
import com.obvinor.puss.chat.group.ChatGroupListActivity;
import com.obvinor.puss.chat.group.ChatGroupMessageActivity;
import com.obvinor.puss.chat.group.adapter.GroupListAdapter;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.model.MainList;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.AsyncTaskExecutor;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.events.HomeEvent;
import com.obvinor.puss.job.HomeJob;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussListMsg;
import com.obvinor.puss.push.PushEvent;
import com.obvinor.puss.ui.GroupDiaryActivity;
import com.obvinor.puss.ui.GroupInfoActivity;
import com.obvinor.puss.ui.GroupTopicInfoActivity;
import com.obvinor.puss.ui.MorePlateActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.view.LimitGridView;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout2;
import com.obvinor.puss.ui.view.layoutingroup.TopHeadLineLayout;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.obvinor.puss.zone.ZoneDatabase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing IXListViewListener lets the list call onRefresh when pulled down and onLoadMore
 * when pulled up or auto-loading.
 */
public class MainGroupFragment extends PussRootFragment implements XListView.IXListViewListener{
    private Tag2RegAdapter groupRegAdapter;
    private GroupListAdapter qunListAdapter;
    private GroupListAdapter qunHotListAdapter;
    private TopicAdapter diaryAdapter;
    private TopicAdapter postAdapter;
    private MergeAdapter groupMergeAdapter;
    private GroupLabelLayout pickedDiaryLayout;
    private GroupLabelLayout hotTopicLayout;
    private GroupLabelLayout2 zeroGroupLayout;
    private GroupLabelLayout myJoinedGroupLayout;
    private GroupLabelLayout myJoinedCatQunLayout;
    private GroupLabelLayout hotCatQunLayout;
    private TopHeadLineLayout topHeadLineLayout;
    private LimitGridView groupGridView;
    private GroupLabelLayout2 joinMoreGroupLayout;
    private XListView groupListView;
    /**
     * Opened in initData and closed in onDestroy.
     */
    private ZoneDatabase database;
    private View mContentView;
    private View groupHotView;

    public static MainGroupFragment newInstance() {
        MainGroupFragment fragment = new MainGroupFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // Passing 0 makes this first load also request the user's groups from the server. onStart
        // runs another load right after with 1, which reads only the local data.
        AsyncTaskExecutor.executeConcurrently(new LoadGroupTask(0));
    }

    private void initGroupView(){
        // The grid is inflated without a parent and added as one fixed row of the merge adapter.
        // It sits under the hot group header because setUpViews calls initGroupView at that point.
        groupHotView = getActivity().getLayoutInflater().inflate(R.layout.item_hot_group, null);
        groupGridView = (LimitGridView) groupHotView.findViewById(R.id.hot_grid);
        qunHotListAdapter = new GroupListAdapter(getActivity(), 3);
        groupGridView.setAdapter(qunHotListAdapter);
        groupMergeAdapter.addView(groupHotView);
        groupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every grid cell opens the same group list with 0L, whatever position was tapped.
                ChatGroupListActivity.startChatGroupListActivity(getActivity(), 0l);
            }
        });
    }

    /**
     * Runs from onCreate, before onCreateView, so the adapters exist when setUpViews adds them to
     * the merge adapter. The topic adapters start with empty lists, which HomeEvent later clears
     * or appends to.
     */
    private void initData(){
        database = new ZoneDatabase(getActivity());
        groupRegAdapter = new Tag2RegAdapter(getActivity(), 2);
        qunListAdapter = new GroupListAdapter(getActivity(), 1);
        List<Topic> diaryList = new ArrayList<Topic>();
        List<Topic> postList = new ArrayList<Topic>();
        diaryAdapter = new TopicAdapter(getActivity(), diaryList, 4);
        postAdapter = new TopicAdapter(getActivity(), postList, 4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in mContentView. onActivityCreated installs it
        // through setContentView, while this method returns the base class view.
        mContentView = inflater.inflate(R.layout.fragment_main_group, null);
        setUpViews(mContentView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setUpViews(View view){
        groupListView = (XListView) view.findViewById(R.id.group_list_view);
        groupListView.setPullRefreshEnable(true);
        groupListView.setPullLoadEnable(true);
        groupListView.setAutoLoadEnable(true);
        groupListView.setXListViewListener(this);
        groupListView.setRefreshTime(getRefreshTime());
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the list's own adapter, so its type, not the
                // position, decides which section was tapped. Rows that match none of the three
                // types do nothing.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof GroupModel) {
                    GroupModel groupModel = (GroupModel) item;
                    // Clears the badge count only in memory, then redraws the joined plates so the
                    // badge is gone when the user returns.
                    groupModel.newCount = 0;
                    startActivity(GroupInfoActivity.newIntent(getActivity(), groupModel.id));
                    groupRegAdapter.notifyDataSetChanged();
                } else if (item instanceof PussGroupInfo) {
                    PussGroupInfo groupInfo = (PussGroupInfo) item;
                    // A qrole of 0 opens the group info screen, and any other value opens the
                    // chat.
                    if (groupInfo.getQrole() == 0) {
                        ChatGroupInfoActivity.startChatGroupInfoActivity(getActivity(), groupInfo.getQid());
                    } else {
                        // The unread count is reset in memory and in DbListMsg for this user and
                        // group only when it is above zero. This avoids a database write for
                        // groups that are already read.
                        if (groupInfo.getReadNumber() > 0) {
                            groupInfo.setReadNumber(0);
                            DbListMsg.setRead2ZeroByQid(PussApplication.getInstance().getMuid(), groupInfo.getQid());
                            qunListAdapter.notifyDataSetChanged();
                        }
                        ChatGroupMessageActivity.startChatGroupMessageActivity(getActivity(), groupInfo.getQid());
                    }
                } else if (item instanceof Topic) {
                    Topic topic = (Topic) item;
                    // Type 1 opens the diary screen, types 0 and 2 open the topic screen, and any
                    // other type is ignored.
                    if (topic.type == 1) {
                        startActivity(GroupDiaryActivity.newIntent(getActivity(), topic));
                    } else if (topic.type == 2) {
                        GroupTopicInfoActivity.startTopicInfoActivity(getActivity(), topic.id);
                    } else if (topic.type == 0) {
                        GroupTopicInfoActivity.startTopicInfoActivity(getActivity(), topic.id);
                    }
                }
            }
        });
        // The order of the addView and addAdapter calls sets the section order from top to bottom:
        // headline, joined plates, join-more link, joined chat groups with their empty label, hot
        // groups, diaries, topics.
        groupMergeAdapter = new MergeAdapter();
        topHeadLineLayout = new TopHeadLineLayout(getActivity());
        groupMergeAdapter.addView(topHeadLineLayout);
        myJoinedGroupLayout = new GroupLabelLayout(getActivity());
        groupMergeAdapter.addView(myJoinedGroupLayout);
        groupMergeAdapter.addAdapter(groupRegAdapter);
        joinMoreGroupLayout = new GroupLabelLayout2(getActivity());
        groupMergeAdapter.addView(joinMoreGroupLayout);
        joinMoreGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MorePlateActivity.class));
            }
        });
        myJoinedCatQunLayout = new GroupLabelLayout(getActivity());
        // The empty-state label starts hidden. LoadGroupTask shows it when no joined chat group is
        // found.
        zeroGroupLayout = new GroupLabelLayout2(getActivity(), -1);
        zeroGroupLayout.setLabel("还没有加入任何猫群");
        zeroGroupLayout.setLabelGone();
        myJoinedCatQunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        groupMergeAdapter.addView(myJoinedCatQunLayout);
        groupMergeAdapter.addView(zeroGroupLayout);
        groupMergeAdapter.addAdapter(qunListAdapter);
        hotCatQunLayout = new GroupLabelLayout(getActivity(), 1);
        groupMergeAdapter.addView(hotCatQunLayout);
        initGroupView();
        pickedDiaryLayout = new GroupLabelLayout(getActivity(), 2);
        diaryAdapter.setIslastItemLong(false);
        groupMergeAdapter.addView(pickedDiaryLayout);
        groupMergeAdapter.addAdapter(diaryAdapter);
        hotTopicLayout = new GroupLabelLayout(getActivity(), 2);
        postAdapter.setIslastItemLong(false);
        groupMergeAdapter.addView(hotTopicLayout);
        groupMergeAdapter.addAdapter(postAdapter);

        joinMoreGroupLayout.setLabel("加入更多小组");
        myJoinedCatQunLayout.setLabel("我加入的猫群");
        hotCatQunLayout.setLabel("热门猫群");
        pickedDiaryLayout.setLabel("日记精选");
        hotTopicLayout.setLabel("热门话题");
        groupListView.setAdapter(groupMergeAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content stays hidden from obtainData until a HomeEvent with a body calls
        // setContentShown(true).
        setContentView(mContentView);
        setEmptyText(R.string.empty_view_string);
        obtainData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void obtainData() {
        setContentShown(false);
        // Offset 0 asks for the first page. The reply arrives later as a HomeEvent.
        HomeJob.getInstance().jobMain(PussApplication.getInstance().getMuid(), 0);
    }

    @Override
    public void onRefresh() {
        HomeJob.getInstance().jobMain(PussApplication.getInstance().getMuid(), 0);
        // Paging is turned back on here because onEventMainThread turns it off when a page returns
        // no hot topics.
        groupListView.setAutoLoadEnable(true);
        groupListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of topics already shown, so with 20 topics loaded the request
        // passes 20.
        HomeJob.getInstance().jobMain(PussApplication.getInstance().getMuid(), postAdapter.getCount());
    }

    /**
     * Runs at the end of every HomeEvent, even one without a body, so neither the refresh nor the
     * load-more spinner stays active.
     */
    private void onLoad() {
        groupListView.stopRefresh();
        groupListView.stopLoadMore();
        groupListView.setRefreshTime(getRefreshTime());
    }

    public void onEventMainThread(PushEvent event) {
        switch (event.flag) {
            // Flag 9 reloads the joined chat groups from the local database only. Other flags are
            // ignored.
            case 9:
                AsyncTaskExecutor.executeConcurrently(new LoadGroupTask(1));
                break;

        }
    }

    public void onEventMainThread(HomeEvent event) {
        // Start 200 also reloads the local joined chat groups, and the rest of the event is still
        // processed below.
        if (event.start == 200) {
            AsyncTaskExecutor.executeConcurrently(new LoadGroupTask(1));
        }
        if (event.main != null && event.main.attachment != null) {
            MainList list = event.main.attachment;
            // Each section is updated only when its list is not empty, so an empty page keeps the
            // headline, hot ads and hot groups already shown.
            if (!list.hamListTop.isEmpty()) {
                topHeadLineLayout.setData(list.hamListTop);
            }
            // The rid is copied on every event that has a body.
            topHeadLineLayout.rid = list.rid;
            if (!list.hamListHot.isEmpty()) {
                topHeadLineLayout.setHotAd(list.hamListHot);
            }
            if (!list.joinPlates.isEmpty()) {
                // The label count is read after insertion. When no plates arrive, the label keeps
                // its previous text.
                groupRegAdapter.insertData(list.joinPlates);
                myJoinedGroupLayout.setLabel("我加入的小组(" + groupRegAdapter.getCount() + ")");
            }
            if (groupRegAdapter.getCount() > 0)
                myJoinedGroupLayout.setLabelVisible();
            else
                myJoinedGroupLayout.setLabelGone();

            if (!list.hotdiary.isEmpty()) {
                // Start 0 replaces the diaries, and any other start appends, so a load-more page
                // is added below the existing ones.
                if(event.start == 0) {
                    diaryAdapter.getList().clear();
                    diaryAdapter.addData(list.hotdiary);
                }
                else diaryAdapter.addData(list.hotdiary);
            }
            if (diaryAdapter.getCount() > 0)
                pickedDiaryLayout.setLabelVisible();
            else
                pickedDiaryLayout.setLabelGone();

            if (!list.hotgroups.isEmpty()) {
                qunHotListAdapter.setData(list.hotgroups);
            }
            if (!list.hottopic.isEmpty()) {
                // The topics follow the same rule as the diaries: start 0 replaces the list, any
                // other start appends to it.
                if(event.start == 0) {
                    postAdapter.getList().clear();
                    postAdapter.addData(list.hottopic);
                }
                else postAdapter.addData(list.hottopic);
            } else {
                // An empty topic page is taken as the end of the data, and both load-more modes
                // are switched off until the next refresh.
                groupListView.setAutoLoadEnable(false);
                groupListView.setPullLoadEnable(false);
            }
            // The group count is shown only when it is positive, so a zero leaves the earlier
            // number in place.
            if(list.groupnum>0)
                hotCatQunLayout.setNumber(list.groupnum);

            setContentShown(true);
        }
        onLoad();
    }

    /**
     * Reads the joined chat groups in the background, attaches each group's unread count, and
     * shows the result on the UI thread.
     */
    class LoadGroupTask extends AsyncTask<String, Integer, List<PussGroupInfo>> {
        // 0 also requests the joined groups from the server after loading the local ones
        private int from;

        LoadGroupTask(int from) {
            this.from = from;
        }

        @Override
        protected List<PussGroupInfo> doInBackground(String... params) {
            List<PussGroupInfo> infos = DbQunInfo.getJoinGroup();
            long uid = PussApplication.getInstance().getMuid();
            if (infos != null) {
                for (PussGroupInfo info : infos) {
                    // Copies the unread count from the group's stored message record. A group
                    // without a record keeps the read number it already has.
                    PussListMsg msg = DbListMsg.getSingleMsgByQid(uid, info.getQid(), 100);
                    if (msg != null)
                        info.setReadNumber(msg.getNoread());
                }
            }
            return infos;
        }

        @Override
        protected void onPostExecute(List<PussGroupInfo> pussGroupInfos) {
            super.onPostExecute(pussGroupInfos);
            // The first task is started from onCreate and can finish before onCreateView creates
            // these views, so null views are skipped.
            if(myJoinedCatQunLayout != null && qunListAdapter != null) {
                if (qunListAdapter != null) {
                    // With a null or empty result, the adapter's current list is cleared before
                    // setData is called.
                    if ((pussGroupInfos == null || pussGroupInfos.isEmpty()) && qunListAdapter.getInfos() != null)
                        qunListAdapter.getInfos().clear();
                    qunListAdapter.setData(pussGroupInfos);
                    myJoinedCatQunLayout.setLabel("我加入的猫群(" + qunListAdapter.getCount() + ")");
                }
                // Only the first load, with from 0, asks GroupInfoJob for the user's groups,
                // passing 0L.
                if (from == 0) {
                    GroupParams params = new GroupParams(PussApplication.getInstance().getMuid(), 0L);
                    GroupInfoJob infoJob = new GroupInfoJob(params);
                    infoJob.jobMyGroups();
                }
                // A non-empty list shows the header and hides the empty label. An empty list shows
                // the empty label and leaves the header as it is.
                if (qunListAdapter.getCount() > 0) {
                    myJoinedCatQunLayout.setLabelVisible();
                    zeroGroupLayout.setLabelGone();
                } else
                    zeroGroupLayout.setLabelVisible();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart. Events posted while the fragment is stopped are
        // not delivered here, which is why onStart reloads the groups.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides closing the database, the headline countdown timer and pager auto-scroll are
        // stopped so they do not keep running after the fragment is destroyed.
        database.close();
        if(topHeadLineLayout != null && topHeadLineLayout.getDownTimer() != null){
            topHeadLineLayout.getDownTimer().cancel();
        }
        if(topHeadLineLayout != null && topHeadLineLayout.getViewPager() != null)
            topHeadLineLayout.getViewPager().stopAutoScroll();

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Each start reloads the joined groups from the database, picking up changes made while
        // the fragment was stopped.
        AsyncTaskExecutor.executeConcurrently(new LoadGroupTask(1));
    }
}
