/*
 * Builds and fills a user's home page as one pull-to-refresh XListView fed by a single
 * MergeAdapter. A profile header comes first, then the joined groups, joined qun, diaries, events,
 * posts and replies, and each section is a label view followed by its content. onCreate reads the
 * uid and creates the MergeAdapter, and onCreateView adds the sections in that fixed order.
 * onActivityCreated requests the first page through HomeJob, and the answer arrives as a HomeEvent
 * while the fragment is registered with EventBus between onStart and onStop. Refresh asks again
 * from offset 0, load-more asks from the current reply count, and the block/report button leads to
 * either HomeJob.jobBlack or a ReportTopicJob.
 */
package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.DiaryQAAdapter;
import com.obvinor.puss.adapter.EventsGroupingPlasticAdapter;
import com.obvinor.puss.adapter.Tag2RegAdapter;
import com.obvinor.puss.adapter.TopicAdapter;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.experience.ExperienceUserAdapter;
import com.obvinor.puss.chat.group.ChatGroupInfoActivity;
import com.obvinor.puss.chat.group.ChatGroupMessageActivity;
import com.obvinor.puss.chat.group.adapter.GroupListAdapter;
import com.obvinor.puss.chat.whisper.ChatPrivateLetterActivity;
import com.obvinor.puss.common.model.DiaryQA;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.model.GroupingPlastic;
import com.obvinor.puss.common.model.HomeList;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.events.HomeEvent;
import com.obvinor.puss.job.HomeJob;
import com.obvinor.puss.job.ReportTopicJob;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.GroupDiaryActivity;
import com.obvinor.puss.ui.GroupInfoActivity;
import com.obvinor.puss.ui.GroupTopicInfoActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.TopicReportReasonDialog;
import com.obvinor.puss.ui.view.LimitGridView;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.widget.SmartHorizontalListView;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.obvinor.puss.zone.ZoneDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页：资料、小组、群、日记、活动、帖子和回帖，可拉黑举报
 */
public class MyHomeFragment extends PussRootFragment implements
        XListView.IXListViewListener, IListDialogListener, TopicReportReasonDialog.IReportReasonOK {
    /**
     * Bundle key written by newInstance and read back in initData.
     */
    private static final String ARG_PARAM1 = "uid";
    /**
     * User being shown, or 0 when the fragment has no arguments; it is passed to every HomeJob
     * call, the private chat and the report, and is compared with the logged-in uid.
     */
    private long uid;
    /**
     * Root layout inflated in initView; it is handed to setContentView in onActivityCreated rather
     * than returned from onCreateView.
     */
    private View mContentView;
    private XListView xListView;

    /**
     * Opened in initData and closed in onDestroy; setProfileView uses it to turn a numeric city
     * code into a city name.
     */
    private ZoneDatabase database;
    /**
     * profile
     */
    private MergeAdapter mergeAdapter;
    /**
     * Header row, added to mergeAdapter before every other section so it sits at the top of the
     * list.
     */
    private View profileView;
    private LinearLayout godLayout;
    private ImageView godBg;
    private CircleImageView godIcon;
    private TextView godName;
    private TextView godLevel;
    private ImageView godSex;
    private TextView godAge;
    private ImageView godLocation;
    private TextView godCity;
    private LimitGridView limitGridView;
    /**
     * Looked up in mContentView inside initView, not in profileView, so it stays outside the
     * scrolling list.
     */
    private LinearLayout blackLayout;

    /**
     * 加入的小组
     */
    private GroupLabelLayout groupLabel;
    private View groupView;
    private LinearLayout groupLayout;
    private SmartHorizontalListView groupListView;
    /**
     * Items are added through insertData in setGroupView, and the strip's row is switched on or
     * off by its count.
     */
    private Tag2RegAdapter regAdapter;

    /**
     * 加入的群List
     */
    private GroupLabelLayout myJoinedCatQunLayout;
    /**
     * Added as an adapter, not a view, so each PussGroupInfo is its own list row and is handled by
     * the list-wide click listener.
     */
    private GroupListAdapter qunListAdapter;

    /**
     * 日记List
     */
    private GroupLabelLayout diaryLabel;
    private TopicAdapter diaryAdapter;

    /**
     * 活动List
     */
    private GroupLabelLayout eventLabel;
    private EventsGroupingPlasticAdapter plasticAdapter;

    /**
     * 帖子List
     */
    GroupLabelLayout postLabel;
    private TopicAdapter postAdapter;


    /**
     * 回过的帖子 List
     */
    private GroupLabelLayout replyLabel;
    private DiaryQAAdapter replyTopicAdpater;

    /**
     * Hidden in initView when the page belongs to the logged-in user.
     */
    private LinearLayout setLayout;

    private LinearLayout chatLayout;


    /**
     * 头部 资料
     *
     * @param inflater
     */
    private void initProfileView(LayoutInflater inflater) {
        // Inflated without a parent because the MergeAdapter hands it to the list as a row.
        profileView = inflater.inflate(R.layout.home_merge_god_profile, null);
        godLayout = (LinearLayout) profileView
                .findViewById(R.id.godLayout);
        godBg = (ImageView) profileView
                .findViewById(R.id.godBg);
        godIcon = (CircleImageView) profileView
                .findViewById(R.id.godIcon);
        godName = (TextView) profileView
                .findViewById(R.id.godName);
        /**
         * 等级
         */
        godLevel = (TextView) profileView
                .findViewById(R.id.godLevel);
        /**
         * 性别
         */
        godSex = (ImageView) profileView
                .findViewById(R.id.godSex);
        godAge = (TextView) profileView
                .findViewById(R.id.godAge);
        /**
         * 地址Icon
         */
        godLocation = (ImageView) profileView
                .findViewById(R.id.godLocation);
        /**
         * 地址
         */
        godCity = (TextView) profileView
                .findViewById(R.id.godCity);
        limitGridView = (LimitGridView) profileView
                .findViewById(R.id.godGrid);
        //  添加View到 Merge 中
        mergeAdapter.addView(profileView);
    }

    /**
     * The city is only shown when it is numeric, for example "310" is parsed to 310 and looked up
     * with database.currentCity(310); an empty or non-numeric city leaves the text unchanged.
     */
    private void setProfileView(PussAccount user) {
        ImageLoader.getInstance().displayImage(user.head, godIcon, DisplayOptions.getSquareHeadOptions());
        godName.setText(user.nick);
        ImageLoader.getInstance().displayImage(user.backUrl, godBg, DisplayOptions.getSquareProfileOptions());
        godLevel.setText("LV" + user.level);
        godAge.setText(user.age + "岁");
        if (!TextUtils.isEmpty(user.city)) {
            if (MessageUtils.isNumeric(user.city)) {
                godCity.setText(database.currentCity(Integer.parseInt(user.city)));
            }
        }
        if (user.starcount > 0) {
            limitGridView.setVisibility(View.VISIBLE);
            // The grid shows user.starcount items, each sized through the adapter's level.
            ExperienceUserAdapter expereinceAdapter = new ExperienceUserAdapter(getActivity(), 1);
            expereinceAdapter.setLevel(user.starcount);
            ViewGroup.LayoutParams layoutParams = limitGridView.getLayoutParams();
            // The grid is made exactly as wide as its stars at 22dp each; with 3 stars and a
            // dip2px result of 44 px, the width becomes 132 px.
            layoutParams.width = user.starcount * DisplayOptions.dip2px(getActivity(), 22.0F);
            limitGridView.setAdapter(expereinceAdapter);
        } else {
            limitGridView.setVisibility(View.GONE);
        }
    }

    private void initGroupView(LayoutInflater inflater) {
        // Label rows are added to the merge before their content, so every section reads label
        // then items.
        groupLabel = new GroupLabelLayout(getActivity(), 2);
        groupLabel.setLabel("她加入的小组");
        groupView = inflater.inflate(R.layout.home_merge_group, null);
        groupLayout = (LinearLayout) groupView.findViewById(R.id.groupLayout);
        //  横向可操作组
        groupListView = (SmartHorizontalListView) groupView.findViewById(R.id.group_list);
        regAdapter = new Tag2RegAdapter(getActivity(), 1);
        groupListView.setAdapter(regAdapter);
        //  添加View到 Merge 中
        mergeAdapter.addView(groupLabel);
        mergeAdapter.addView(groupView);

        // A tap on the horizontal strip opens the group's info page by GroupModel id, and a null
        // item is ignored.
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GroupModel group = (GroupModel) adapterView.getAdapter().getItem(position);
                if (group != null) {
                    startActivity(GroupInfoActivity.newIntent(getActivity(), group.id));
                }
            }
        });
    }

    /**
     * The qun rows come straight from qunListAdapter, with no wrapping view between the label and
     * the rows.
     */
    private void initQun() {
        myJoinedCatQunLayout = new GroupLabelLayout(getActivity(), 2);
        myJoinedCatQunLayout.setLabel("她加入的群");
        qunListAdapter = new GroupListAdapter(getActivity(), 1);
        mergeAdapter.addView(myJoinedCatQunLayout);
        mergeAdapter.addAdapter(qunListAdapter);
    }

    /**
     * Expects a non-null list, which onEventMainThread checks; an empty list keeps the previous
     * data, and the label hides only when the adapter holds nothing.
     */
    private void setQun(List<PussGroupInfo> groups) {
        if (!groups.isEmpty()) {
            qunListAdapter.setData(groups);
        }
        if (qunListAdapter.getCount() > 0) {
            myJoinedCatQunLayout.setLabelVisible();
        } else {
            myJoinedCatQunLayout.setLabelGone();
        }
    }

    /**
     * setActive removes the whole strip row from the merge when it has no groups, so an empty
     * section takes no space; a label alone would not do this.
     */
    private void setGroupView(List<GroupModel> groups) {
        if (groups != null && !groups.isEmpty()) {
            regAdapter.insertData(groups);
        }
        if (regAdapter.getCount() > 0) {
            groupLabel.setLabelVisible();
            mergeAdapter.setActive(groupView, true);
        } else {
            groupLabel.setLabelGone();
            mergeAdapter.setActive(groupView, false);
        }
    }

    /**
     * 初始化日记 View
     */
    private void initDiaryView() {
        // Diary rows use a TopicAdapter like posts, so a tap is routed by Topic.type in the list
        // click listener.
        diaryLabel = new GroupLabelLayout(getActivity(), 2);
        List<Topic> topics = new ArrayList<Topic>();
        diaryAdapter = new TopicAdapter(getActivity(), topics, 3);
        diaryAdapter.setIslastItemLong(false);
        mergeAdapter.addView(diaryLabel);
        diaryLabel.setLabel("她的日记");
        mergeAdapter.addAdapter(diaryAdapter);
    }

    /**
     * 设置日记
     *
     * @param diaryList
     */
    private void setDiaryView(List<Topic> diaryList) {
        // A non-empty list replaces the old rows through clear then addData, and an empty one
        // leaves the earlier rows in place.
        if (!diaryList.isEmpty()) {
            diaryAdapter.getList().clear();
            diaryAdapter.addData(diaryList);
        }
        if (diaryAdapter.getCount() > 0) {
            diaryLabel.setLabelVisible();
        } else {
            diaryLabel.setLabelGone();
        }
    }

    /**
     * 活动广场
     */
    private void initActivityView() {
        eventLabel = new GroupLabelLayout(getActivity(), 2);
        eventLabel.setLabel("她参加的活动");
        List<GroupingPlastic> plastics = new ArrayList<GroupingPlastic>();
        plasticAdapter = new EventsGroupingPlasticAdapter(getActivity(), plastics);
        mergeAdapter.addView(eventLabel);
        mergeAdapter.addAdapter(plasticAdapter);
    }

    /**
     * Works like setDiaryView: new data replaces the old, an empty list keeps it, and the label
     * follows the row count.
     */
    private void setActivityView(List<GroupingPlastic> list) {
        if (!list.isEmpty()) {
            plasticAdapter.getList().clear();
            plasticAdapter.addData(list);
        }
        if (plasticAdapter.getCount() > 0) {
            eventLabel.setLabelVisible();
        } else {
            eventLabel.setLabelGone();
        }
    }

    /**
     * 帖子广场
     */
    private void initPostView() {
        postLabel = new GroupLabelLayout(getActivity(), 2);
        postLabel.setLabel("她的帖子");
        List<Topic> topics = new ArrayList<Topic>();
        postAdapter = new TopicAdapter(getActivity(), topics, 3);
        postAdapter.setIslastItemLong(false);
        mergeAdapter.addView(postLabel);
        mergeAdapter.addAdapter(postAdapter);
    }

    /**
     * Same replace-or-keep rule as setDiaryView, applied to postAdapter.
     */
    private void setPostView(List<Topic> topicList) {
        if (!topicList.isEmpty()) {
            postAdapter.getList().clear();
            postAdapter.addData(topicList);
        }
        if (postAdapter.getCount() > 0) {
            postLabel.setLabelVisible();
        } else {
            postLabel.setLabelGone();
        }
    }

    /**
     * 初始化回复帖子的 View
     */
    private void initReplyView() {
        replyLabel = new GroupLabelLayout(getActivity(), 2);
        List<DiaryQA> merges = new ArrayList<DiaryQA>();
        // Needs the account from setAccount, which onEventMainThread supplies before it sets any
        // replies.
        replyTopicAdpater = new DiaryQAAdapter(getActivity(), merges, 1);
        replyLabel.setLabel("她的回帖");
        mergeAdapter.addView(replyLabel);
        mergeAdapter.addAdapter(replyTopicAdpater);
    }


    //  start 为 0 时替换数据，否则追加并按结果开关加载更多
    private void setReplyView(List<DiaryQA> merges, int start) {
        // A start of 0 comes from the first load or from onRefresh, so the old replies are
        // discarded.
        if (start == 0) {
            replyTopicAdpater.setData(merges);
        } else {
            replyTopicAdpater.addData(merges);
            // An empty page at a non-zero offset means no more replies: start 20 with no results
            // turns load-more off.
            if (merges == null || merges.isEmpty()) {
                disableLoadMore(xListView);
            } else {
                enableLoadMore(xListView);
            }
        }
        // An empty adapter also turns load-more off, so a user with no replies never triggers
        // onLoadMore.
        if (replyTopicAdpater.getCount() > 0) {
            replyLabel.setLabelVisible();
        } else {
            disableLoadMore(xListView);
            replyLabel.setLabelGone();
        }
    }

    /**
     * Stores uid in the arguments, where initData can read it after the fragment is recreated.
     */
    public static MyHomeFragment newInstance(long uid) {
        MyHomeFragment fragment = new MyHomeFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, uid);
        fragment.setArguments(args);
        return fragment;
    }

    public MyHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so uid and mergeAdapter are ready when initView adds the
        // sections.
        initData();
    }

    private void initData() {
        database = new ZoneDatabase(getActivity());
        if (getArguments() != null) {
            uid = getArguments().getLong(ARG_PARAM1, 0);
        }
        mergeAdapter = new MergeAdapter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the returned container, and mContentView is attached to it later
        // in onActivityCreated.
        initView(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initView(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.fragment_my_home, null);
        xListView = (XListView) mContentView.findViewById(R.id.home_list_view);
        // One listener serves every merged section and chooses the screen by the item's runtime
        // type; null items and other types are ignored.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object object = adapterView.getAdapter().getItem(position);
                if (object != null) {
                    if (object instanceof PussGroupInfo) {
                        PussGroupInfo info = (PussGroupInfo) object;
                        // A qrole of 0 opens the group info page, and any other role goes straight
                        // to the group message screen.
                        if (info.getQrole() == 0) {
                            ChatGroupInfoActivity.startChatGroupInfoActivity(getActivity(), info.getQid());
                        } else {
                            ChatGroupMessageActivity.startChatGroupMessageActivity(getActivity(),
                                    info.getQid());
                        }
                    } else if (object instanceof Topic) {
                        Topic topic = (Topic) object;
                        // Type 1 opens the diary screen with the whole Topic, types 2 and 0 open
                        // the topic page by id, and any other type does nothing.
                        if (topic.type == 1) {
                            startActivity(GroupDiaryActivity.newIntent(getActivity(), topic));
                        } else if (topic.type == 2) {
                            GroupTopicInfoActivity.startTopicInfoActivity(getActivity(), topic.id);
                        } else if (topic.type == 0) {
                            GroupTopicInfoActivity.startTopicInfoActivity(getActivity(), topic.id);
                        }
                    } else if (object instanceof GroupingPlastic) {
                        GroupingPlastic plastic = (GroupingPlastic) object;
                        startActivity(EventsDetailActivity.newIntent (getActivity(), plastic.type, plastic.aid));
                    } else if (object instanceof DiaryQA) {
                        DiaryQA diaryQA = (DiaryQA) object;
                        GroupTopicInfoActivity.startTopicInfoActivity(getActivity(), diaryQA.itemId);
                    }
                }
            }
        });

        setLayout = (LinearLayout) mContentView.findViewById(R.id.layout);
        // Hides setLayout when uid matches the logged-in user.
        if (uid == PussApplication.getInstance().getMuid()) {
            setLayout.setVisibility(View.GONE);
        }
        chatLayout = (LinearLayout) mContentView.findViewById(R.id.btn_add_new_chat);
        blackLayout = (LinearLayout) mContentView.findViewById(R.id.blackLayout);
        blackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target fragment is set with request code 1 so onListItemSelected gets the
                // choice; index 0 means block and 1 means report.
                ListDialogFragment.createBuilder(getActivity(), getChildFragmentManager()).setTitle("拉黑举报")
                        .setItems(R.array.manger_user).setCancelButtonText("取消")
                        .setTargetFragment(MyHomeFragment.this, 1).show();
            }
        });
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatPrivateLetterActivity.startChatPrivateLetterActivity(getActivity(), uid);
            }
        });
        // The list is set up before the adapter is attached and before this fragment becomes its
        // refresh listener.
        initListView(xListView);
        xListView.setXListViewListener(this);
        //  头部
        initProfileView(inflater);
        //  加入的小组
        initGroupView(inflater);
        //  加入的群
        initQun();
        //  日记
        initDiaryView();
        //  活动
        initActivityView();
        //  帖子广场
        initPostView();
        //  回帖广场
        initReplyView();
        // Attached only after all seven sections are added, which fixes the row order: profile,
        // groups, qun, diary, events, posts, replies.
        xListView.setAdapter(mergeAdapter);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content view must be set before obtainData hides it behind the loading state.
        setContentView(mContentView);
        obtainData();
    }

    private void obtainData() {
        // The content stays hidden until a HomeEvent with an attachment arrives, because only that
        // branch calls setContentShown(true).
        setContentShown(false);
        HomeJob.getInstance().jobHome(uid, 0);
    }

    /**
     * EventBus delivers HomeEvent here on the main thread; each section with a non-null list is
     * updated, and sections missing from the payload keep their rows.
     */
    public void onEventMainThread(HomeEvent event) {
        if (event.model != null && event.model.attachment != null) {
            HomeList homeList = event.model.attachment;
            if (homeList.user != null) {
                // The reply adapter gets the account before setReplyView adds any rows.
                replyTopicAdpater.setAccount(homeList.user);
                setProfileView(homeList.user);
            }
            if (homeList.joinPlates != null) {
                setGroupView(homeList.joinPlates);
            }
            if (homeList.diarylist != null) {
                setDiaryView(homeList.diarylist);
            }
            if (homeList.activity != null) {
                setActivityView(homeList.activity);
            }
            if (homeList.topic != null) {
                setPostView(homeList.topic);
            }
            if (homeList.reply != null) {
                // event.start decides whether the replies are replaced (0) or appended (any other
                // value).
                setReplyView(homeList.reply, event.start);
            }
            if (homeList.joinGroups != null) {
                setQun(homeList.joinGroups);
            }
            setContentShown(true);
            setContentEmpty(false);
        }
        if (!TextUtils.isEmpty(event.err)) {
            Toast.makeText(getActivity(), event.err, Toast.LENGTH_SHORT).show();
        }
        // Runs for success and failure alike, so the refresh and load-more indicators always stop.
        onLoad(xListView);
    }

    /**
     * Turns on pull refresh, load-more and auto load, and stamps the refresh time.
     */
    protected void initListView(XListView xListView) {
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setAutoLoadEnable(true);
        xListView.setRefreshTime(getTime());
    }

    /**
     * Ends both loading states and updates the shown refresh time.
     */
    protected void onLoad(XListView xListView) {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(getTime());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means HomeEvents that arrive while the fragment is stopped do not
        // reach it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in initData; setProfileView must not run after this.
        database.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Reloads from offset 0 and turns load-more back on, since setReplyView may have turned it
        // off.
        HomeJob.getInstance().jobHome(uid, 0);
        enableLoadMore(xListView);
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of replies already loaded: with 20 rows the request starts at
        // 20, and setReplyView appends the results.
        HomeJob.getInstance().jobHome(uid, replyTopicAdpater.getCount());
    }

    @Override
    public void onListItemSelected(String value, int number) {
        // number is the index of the tapped entry in R.array.manger_user.
        if (number == 0) {
            //  拉黑操作
            HomeJob.getInstance().jobBlack(uid);
        } else if (number == 1) {
            //  弹出举报原因
            TopicReportReasonDialog.show(getActivity(), this);
        }
    }

    @Override
    public void ok(String reason) {
        PussLog.pLog("OK",reason);
        // The job gets the success and failure event objects it will report with.
        ReportTopicJob reportTopicJob = new ReportTopicJob(
                new GroupDiaryActivity.ReportSuccessEvent() ,new GroupDiaryActivity.ReportFailureEvent() );
        // Reports the shown user, with 2 as the report kind.
        reportTopicJob.startReport(uid, reason, 2);
    }

    /**
     * 失败通知
     *
     * @param reportFailureEvent
     */
    @Subscribe
    public void reportFailure(GroupDiaryActivity.ReportFailureEvent reportFailureEvent) {
        // Tells the user the report failed.
        Toast.makeText(getActivity(), "举报失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 成功通知
     *
     * @param reportSuccessEvent
     */
    @Subscribe
    public void reportSuccess(GroupDiaryActivity.ReportSuccessEvent reportSuccessEvent) {
        // Tells the user the report succeeded.
        Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_LONG).show();

    }
}
