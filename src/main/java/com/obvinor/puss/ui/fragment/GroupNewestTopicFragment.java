/*
 * Shows one group's topic feed in a pull-to-refresh list, under a header that holds the group's
 * details, tags and managers. fetchTopicsData builds each request from the shared paging fields
 * start, type, tagId and topicType. On refresh it posts any cached page at once, then posts the
 * network result, both as bus events. success applies a page by splitting out pinned topics on
 * refresh or by appending on load-more, and it also fills the header. Join/leave requests and tag
 * loading follow the same route, where an async callback posts an event and a @Subscribe method
 * updates views that setUpViews created.
 */
package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.BBBestTopicAdapter;
import com.obvinor.puss.adapter.GroupManagersAdapter;
import com.obvinor.puss.adapter.GroupTagsAdapter;
import com.obvinor.puss.adapter.TopicAdapter;
import com.obvinor.puss.chat.group.ChatGroupListActivity;
import com.obvinor.puss.common.model.Diary;
import com.obvinor.puss.common.model.GroupManager;
import com.obvinor.puss.common.model.GroupTag;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.model.Topics;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseGroupTagFailureEvent;
import com.obvinor.puss.events.BaseGroupTagSuccessEvent;
import com.obvinor.puss.events.PostSuccessAllInOneSuccessEvent;
import com.obvinor.puss.job.GroupTagJob;
import com.obvinor.puss.ui.GroupDiaryActivity;
import com.obvinor.puss.ui.GroupInfoActivity;
import com.obvinor.puss.ui.GroupTopicInfoActivity;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.view.layoutingroup.GroupTopicSplitLayout;
import com.obvinor.puss.widget.SmartHorizontalListView;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupNewestTopicFragment extends PussRootFragment implements
        XListView.IXListViewListener, View.OnClickListener {

    public static String TAG = GroupNewestTopicFragment.class.getSimpleName();
    public static int ONECE_LOAD_SIZE = 20;
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;

    private ImageLoader loader;
    private long pid;
    private View mContentView;
    /**
     * Offset of the next page, sent as "start". Each refresh path resets it to 0, and load-more
     * recomputes it from the adapter sizes.
     */
    private int start = 0;
    /**
     * Chooses what is fetched and shown. A value of 1 sends ishot=0 and lets success fill the
     * group header, while any other value sends ishot=1 and leaves the header as it is. Only
     * setType changes it.
     */
    private int topicType = TYPE_REFRESH;
    /**
     * Refresh-or-append mode copied into each request's success events, so a second request
     * started before the first answers does not change how the first one's result is applied.
     */
    private int type = 1;
    /**
     * Tag filter sent with every request. It stays 0 until a tag is picked, and it is kept across
     * refreshes and setType calls.
     */
    private long tagId;

    private TopicAdapter adapter;
    /**
     * Last page applied by success. picBestTopic replaces its topiclist, and the join handlers
     * change its join and members fields in place.
     */
    private Topics topics;
    private BBBestTopicAdapter bbBestTopicAdapter;

    private MergeAdapter mergeAdapter;
    private View groupInfoHeader;

    private SmartHorizontalListView groupTagsList;
    private GroupTagsAdapter groupTagsAdapter;
    private TextView groupName;
    private ImageView headerFaceIv;
    private Button joinGroupBtn;
    private TextView groupMember;
    private TextView groupLabel;
    private TextView groupDesc;
    private TextView chatGroupNumber;
    private TextView groupTopicNum;
    private TextView groupManager;
    private XListView topicList;
    private List<GroupTag> tagList;
    private ImageView tagArrowIv;

    public static GroupNewestTopicFragment newInstance(long pid) {
        GroupNewestTopicFragment fragment = new GroupNewestTopicFragment();
        Bundle args = new Bundle();
        args.putLong("pid", pid);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupNewestTopicFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = ImageLoader.getInstance();
        if (getArguments() != null) {
            pid = getArguments().getLong("pid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, and not returned. The view returned below comes from the
        // superclass, and this content is handed over later through setContentView in
        // onActivityCreated.
        mContentView = inflater.inflate(R.layout.fragment_group_newest_topic_list,
                null);
        setUpViews(mContentView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private ImageView managerArrowIv;

    private SmartHorizontalListView groupManagersList;

    private GroupManagersAdapter groupManagersAdapter;

    private void setUpViews(View view) {
        mergeAdapter = new MergeAdapter();
        // The header becomes one row of the merged adapter rather than a list header view, so it
        // scrolls with the topics and counts in item positions.
        groupInfoHeader = getActivity().getLayoutInflater().inflate(R.layout.header_group_info, null);
        tagArrowIv = (ImageView) groupInfoHeader.findViewById(R.id.iv_tag_arrow);
        managerArrowIv = (ImageView) groupInfoHeader.findViewById(R.id.iv_manager_arrow);
        headerFaceIv = (ImageView) groupInfoHeader.findViewById(R.id.group_icon);
        groupTagsList = (SmartHorizontalListView) groupInfoHeader.findViewById(R.id.group_h_list);
        groupTagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a tag reloads in replace mode from the first page.
                type = TYPE_REFRESH;
                start = 0;
                // The tag is looked up in the tags adapter itself rather than through
                // parent.getAdapter().
                tagId = ((GroupTag) groupTagsAdapter.getItem(position)).id;
                groupTagsAdapter.setSelectedPosition(position);
                fetchTopicsData();
            }
        });

        groupManagersList = (SmartHorizontalListView) groupInfoHeader.findViewById(R.id.group_m_list);
        groupManagersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupManager groupManager = (GroupManager) parent.getAdapter().getItem(position);
                if (groupManager != null) {
                    MyHomeActivity.startMyHomeActivity(getActivity(), groupManager.uid);
                }
            }
        });
        groupManagersAdapter = new GroupManagersAdapter(getActivity(), new ArrayList<GroupManager>());
        groupManagersList.setAdapter(groupManagersAdapter);
        groupManager = (TextView) groupInfoHeader.findViewById(R.id.group_manager_label);
        groupManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the managers hides the tag strip and its arrow, so only one strip is
                // open at a time. Hiding the managers clears both arrows.
                if (groupManagersList.getVisibility() == View.GONE) {
                    groupManagersList.setVisibility(View.VISIBLE);
                    managerArrowIv.setVisibility(View.VISIBLE);
                    tagArrowIv.setVisibility(View.GONE);
                    if (groupTagsList.getVisibility() == View.VISIBLE) {
                        groupTagsList.setVisibility(View.GONE);
                    }
                } else {
                    managerArrowIv.setVisibility(View.GONE);
                    tagArrowIv.setVisibility(View.GONE);
                    groupManagersList.setVisibility(View.GONE);
                }
            }
        });
        groupLabel = (TextView) groupInfoHeader.findViewById(R.id.group_label);
        groupLabel.setOnClickListener(this);
        // The adapter is filled by groupTagsSuccess once fetchGroupList has run.
        groupTagsAdapter = new GroupTagsAdapter(getActivity(), tagList);
        groupTagsList.setAdapter(groupTagsAdapter);
        chatGroupNumber = (TextView) groupInfoHeader.findViewById(R.id.chat_group_numbers);
        chatGroupNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatGroupListActivity.startChatGroupListActivity(getActivity(), pid);
            }
        });
        groupName = (TextView) groupInfoHeader.findViewById(R.id.group_name);
        groupDesc = (TextView) groupInfoHeader.findViewById(R.id.group_desc);
        joinGroupBtn = (Button) groupInfoHeader.findViewById(R.id.btn_join_group);
        joinGroupBtn.setOnClickListener(this);
        groupMember = (TextView) groupInfoHeader.findViewById(R.id.group_member);
        groupTopicNum = (TextView) groupInfoHeader.findViewById(R.id.group_topic_num);
        // From here on, the groupManager field holds the group_manager view. The click listener
        // set above stays on the group_manager_label view.
        groupManager = (TextView) groupInfoHeader.findViewById(R.id.group_manager);

        topicList = (XListView) view.findViewById(R.id.newest_topic_list_view);
        topicList.setPullRefreshEnable(true);
        topicList.setPullLoadEnable(true);
        topicList.setAutoLoadEnable(true);
        // Pull gestures and auto-load call back into onRefresh and onLoadMore on this fragment.
        topicList.setXListViewListener(this);
        topicList.setRefreshTime(getTime());
        topicList.adjustBottomFooter();
        topicList.setAddBottomSpaceExtra(true);
        // The order in which pieces are added fixes the row order: group header, pinned topics,
        // split view, then ordinary topics.
        mergeAdapter.addView(groupInfoHeader);
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below getHeaderViewsCount belong to the XListView's own headers and
                // are skipped. The instanceof check then drops the group header and split rows.
                // Types 0 and 2 open the topic screen, type 1 opens the diary screen, and any
                // other type does nothing.
                if (position + 1 > topicList.getHeaderViewsCount()) {
                    Object object = parent.getAdapter().getItem(position);
                    if (object instanceof Topic) {
                        Topic topic = (Topic) object;
                        if (topic.type == 0 || topic.type == 2) {
                            startActivity(GroupTopicInfoActivity.newIntent(getActivity(), topic));
                        }else if (topic.type == 1) {
                            startActivity(GroupDiaryActivity.newIntent(getActivity(), topic));
                        }
                    }
                }
            }
        });

        adapter = new TopicAdapter(getActivity(), new ArrayList<Topic>(), 3);
        GroupTopicSplitLayout fakeStatusView = new GroupTopicSplitLayout(getActivity());
        fakeStatusView = new GroupTopicSplitLayout(getActivity());
        bbBestTopicAdapter = new BBBestTopicAdapter(getActivity(), new ArrayList<Topic>());
        mergeAdapter.addAdapter(bbBestTopicAdapter);
        mergeAdapter.addView(fakeStatusView);
        mergeAdapter.addAdapter(adapter);
        topicList.setAdapter(mergeAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setEmptyText(R.string.empty_view_string);
        // The first load runs in refresh mode with start 0, so any cached page shows before the
        // network reply arrives.
        obtainData();
    }

    private void obtainData() {
        setContentShown(true);
        fetchTopicsData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Refresh goes back to the first page, and its success replaces the contents of both topic
        // adapters.
        type = TYPE_REFRESH;
        start = 0;
        fetchTopicsData();
    }

    @Override
    public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        // Next offset counts the pinned topics split off on refresh too, e.g. 3 pinned + 17
        // ordinary in a page of 20 gives start=20.
        start = adapter.getList().size() + bbBestTopicAdapter.getList().size();
        fetchTopicsData();
    }

    private void fetchTopicsData() {
        setContentShown(true);
        RequestParams params = new RequestParams();
        // Every value is sent as a string, e.g. pid 15, start 20 and size 20 become "15", "20" and
        // "20".
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("pid", "" + pid);
        params.put("start", "" + start);
        params.put("size", "" + ONECE_LOAD_SIZE);
        params.put("tagId", "" + tagId);
        // ishot inverts topicType: a topicType of 1 sends "0", and any other value sends "1".
        params.put("ishot", topicType == 1 ? "0" : "1");
        final int requestType = type;
        // The cache is read with the same params object that the later putResponse writes under,
        // so a page is cached under exactly the query that fetched it.
        final String cacheResponseStr = getResonse(UrlUtils.GROUP_TOPICS, params);
        // 若为刷新状态，则立即载入缓存数据，后续请求若成功，会再次刷新
        if (requestType == TYPE_REFRESH) {
            reloadCache(cacheResponseStr, requestType);
        }
        PussClient.getAsync(UrlUtils.GROUP_TOPICS, params,
                new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // IO failures are flagged as network errors. The subscriber only stops the
                        // loading indicators.
                        EventBus.post(new GetNewestTopicFailureEvent(true, e
                                .getMessage()));
                        // On failure during load-more the cached page is posted as a success; with
                        // the request's type TYPE_LOAD_MORE it is appended again.
                        if (requestType != TYPE_REFRESH) {
                            reloadCache(cacheResponseStr, requestType);
                        }


                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String responseStr = response.body().string();
                        checkIsTokenInvalid(responseStr);
                        checkIsTokenInvalid(responseStr);
                        // Only replies that UrlUtils accepts as a JSON object are parsed. Anything
                        // else posts a failure with the network flag false.
                        if (UrlUtils.isGoogObjectJson(responseStr)) {
                            PussModel<Topics> result = Topics
                                    .convertResponse(responseStr);
                            // A null parse result or a missing attachment counts as a
                            // network-flagged failure. A parsed non-200 status instead carries the
                            // server's message with the flag false.
                            if (result == null || result.attachment == null) {
                                EventBus.post(new GetNewestTopicFailureEvent(true,
                                        "result_null_error"));
                            } else {
                                if (result.status == 200) {
                                    EventBus.post(new GetNewestTopicSucessEvent(
                                            result.attachment, requestType));
                                    // Only a status-200 reply is cached, written after its success
                                    // event is posted, so the next refresh with the same params
                                    // shows this page first.
                                    putResponse(UrlUtils.GROUP_TOPICS, params,
                                            responseStr);
                                } else {
                                    EventBus.post(new GetNewestTopicFailureEvent(
                                            false, result.message));
                                }

                            }
                        } else {
                            EventBus.post(new GetNewestTopicFailureEvent(false,
                                    "服务数据错误!"));
                        }
                    }
                });
    }

    /**
     * Posts a success only when the string is non-empty and parses with status 200 and an
     * attachment. In every other case nothing is posted, so an empty cache leaves the list
     * unchanged until the network answers.
     */
    private void reloadCache(String cacheResponseStr, int requestType) {
        if (!TextUtils.isEmpty(cacheResponseStr)) {
            PussModel<Topics> result = Topics.convertResponse(cacheResponseStr);
            if (result != null && result.status == 200 && result.attachment != null) {
                EventBus.post(new GetNewestTopicSucessEvent(result.attachment, requestType));
            }
        }
    }

    private void onLoad() {
        // Both indicators stop regardless of the mode, and the displayed refresh time is updated.
        topicList.stopRefresh();
        topicList.stopLoadMore();
        topicList.setRefreshTime(getTime());
    }

    @Subscribe
    public void success(GetNewestTopicSucessEvent sucessEvent) {
        setContentShown(true);
        onLoad();
        // The field now points at the event's Topics, which picBestTopic modifies and the join
        // handlers read.
        topics = sucessEvent.topics;
        if (sucessEvent.requestType == TYPE_REFRESH) {
            // picBestTopic must run before setData below, because it replaces topics.topiclist
            // with the unpinned topics. For example, a page of 20 with 3 pinned gives 3 rows to
            // the pinned adapter and 17 to the ordinary one.
            bbBestTopicAdapter.setData(picBestTopic());
            adapter.setData(topics.topiclist);
        } else if (sucessEvent.requestType == TYPE_LOAD_MORE) {
            // Load-more pages are appended whole, so pinned topics on later pages stay in the
            // ordinary list.
            adapter.addData(topics.topiclist);
        }

        // Header fields are refreshed from every applied page, cached and load-more pages
        // included, but only while topicType is 1.
        if (topicType == 1) {
            groupName.setText(topics.name);
            groupMember.setText(topics.members + "人");
            groupDesc.setText(topics.desc);
            chatGroupNumber.setText("本组聊天群(" + topics.chatGroup + ")");
            // A join value of 0 means the user is not a member, so the button offers joining with
            // the join styling. Any other value offers leaving.
            joinGroupBtn.setText(topics.join == 0 ? "加入" : "退出");
            if (topics.join == 0) {
                joinGroupBtn.setTextColor(getActivity().getResources().getColorStateList
                        (R.drawable.text_color_join_group));
                joinGroupBtn.setBackgroundResource(R.drawable.btn_join_group_bg);
            } else {
                joinGroupBtn.setTextColor(getActivity().getResources().getColorStateList
                        (R.drawable.text_color_exit_group));
                joinGroupBtn.setBackgroundResource(R.drawable.btn_exit_group_bg);
            }
            groupManagersAdapter.setData(topics.managers);
            loader.displayImage(topics.icon,
                    headerFaceIv, ImageOptions.groupImagesDisplayOptions());
        }
    }

    // 拆出置顶帖并返回，topiclist 中只保留普通帖
    private List<Topic> picBestTopic() {
        // 用于存放精华帖
        List<Topic> bestTopicList = new ArrayList<Topic>();
        // 用于存放普通帖
        List<Topic> topicList = new ArrayList<Topic>();
        // A topic counts as pinned when top > 0, and order is kept within both lists. For example,
        // tops [2, 0, 1, 0] give pinned [1st, 3rd] and a topiclist of [2nd, 4th]. A null topiclist
        // yields an empty pinned list and becomes an empty list itself.
        if (topics.topiclist != null) {
            for (int i = 0; i < topics.topiclist.size(); i++) {
                if (topics.topiclist.get(i).top > 0) {
                    bestTopicList.add(topics.topiclist.get(i));
                } else {
                    topicList.add(topics.topiclist.get(i));
                }
            }
        }

        topics.topiclist = topicList;
        return bestTopicList;
    }

    @Subscribe
    public void failure(GetNewestTopicFailureEvent failureEvent) {
        // No error text is shown here. The loading state simply ends, and the rows already
        // displayed stay.
        setContentShown(true);
        onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join_group:
                // Does nothing until a success event has set topics.
                if (topics == null) {
                    break;
                }
                // Non-members join at once. Members first see a confirmation dialog, and the leave
                // request itself goes through existGroup.
                if (topics.join == 0) {
                    joinGroup(1);
                } else {
                    showExistConfirmDialog();
                }
                break;
            case R.id.group_label:
                if (groupTagsList.getVisibility() == View.VISIBLE) {
                    groupTagsList.setVisibility(View.GONE);
                    tagArrowIv.setVisibility(View.GONE);
                } else {
                    groupTagsList.setVisibility(View.VISIBLE);
                    tagArrowIv.setVisibility(View.VISIBLE);
                    managerArrowIv.setVisibility(View.GONE);
                    // Tags are fetched only while the adapter is empty, so one successful load
                    // serves every later opening.
                    if (groupTagsAdapter.getCount() == 0) {
                        fetchGroupList();
                    }
                    if (groupManagersList.getVisibility() == View.VISIBLE) {
                        groupManagersList.setVisibility(View.GONE);
                        tagArrowIv.setVisibility(View.VISIBLE);
                        managerArrowIv.setVisibility(View.GONE);
                    }

                }

                break;
            default:
                break;
        }

    }

    private void joinGroup(final int type) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", "" + PussApplication.getInstance().getMuid());
        builder.add("pid", "" + pid);
        builder.add("test", "1");
        builder.add("type", "" + type); // 1为加，0为退
        PussClient.postNCAsync(UrlUtils.JOIN_GROUP_SINGLE, builder,
                new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        EventBus.post(new JoinFailureEvent("网络错误"));
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String responseStr = response.body().string();
                        PussLog.pLog("JoinResponse", responseStr);
                        // Non-JSON, a null result and a non-200 status each post a
                        // JoinFailureEvent with its own message. Only status 200 posts success,
                        // carrying the requested type.
                        if (UrlUtils.isGoogObjectJson(responseStr)) {
                            PussModel<Object> result = JSON.parseObject(responseStr,
                                    new TypeReference<PussModel<Object>>() {
                                    });
                            if (result != null) {
                                if (result.status == 200) {
                                    EventBus.post(new JoinSuccessEvent(type));
                                } else {
                                    EventBus.post(new JoinFailureEvent(result.message));
                                }
                            } else {
                                EventBus.post(new JoinFailureEvent("result_null_error"));
                            }
                        } else {
                            EventBus.post(new JoinFailureEvent("服务器数据错误"));
                        }
                    }

                });

    }

    /**
     * The host activity must be a GroupInfoActivity, or these casts throw ClassCastException.
     * Request code 42 identifies this dialog to whatever handles its buttons; the dialog sends no
     * request itself.
     */
    private void showExistConfirmDialog() {
        // 确认是否退出小组
        SimpleDialogFragment.createBuilder((GroupInfoActivity) getActivity(),
                ((GroupInfoActivity) getActivity()).getSupportFragmentManager())
                .setTitle("提示").setMessage("是否退出该小组?").setPositiveButtonText("确定")
                .setNegativeButtonText("取消").setRequestCode(42).show();
    }

    private void fetchGroupList() {
        // Results come back as the two event instances passed here, which groupTagsSuccess and
        // groupTagsFailure receive.
        new GroupTagJob(new GroupTagsSuccessEvent(), new GroupTagsFailureEvent())
                .getTags(pid, 1);
    }

    @Subscribe
    public void groupTagsSuccess(GroupTagsSuccessEvent successEvent) {
        // A null or empty tag list leaves the strip and the adapter unchanged.
        if (successEvent.tagsList != null && successEvent.tagsList.size() > 0) {
            groupTagsList.setVisibility(View.VISIBLE);
            if (groupTagsAdapter.getList() != null) {
                groupTagsAdapter.getList().clear();
            }
            groupTagsAdapter.setData(successEvent.tagsList);
        }
    }

    /**
     * Separate subclasses let this fragment subscribe to its own tag results instead of every base
     * tag event.
     */
    public static class GroupTagsSuccessEvent extends BaseGroupTagSuccessEvent {

    }

    public static class GroupTagsFailureEvent extends BaseGroupTagFailureEvent {

    }

    @Subscribe
    public void groupTagsFailure(GroupTagsFailureEvent failureEvent) {
        Toast.makeText(getActivity(), "获取小组标签失败!", Toast.LENGTH_LONG).show();
    }

    /**
     * Switches the feed: sets topicType and reloads the first page in refresh mode, keeping tagId.
     * For example, setType(2) sends ishot=1 and stops header updates.
     */
    public void setType(int currentType) {
        topicType = currentType;
        type = TYPE_REFRESH;
        start = 0;
        fetchTopicsData();
    }

    /**
     * Sends the leave request (type 0) with no confirmation of its own. The confirmation is the
     * dialog opened from onClick.
     */
    public void existGroup() {
        joinGroup(0);
    }

    @Subscribe
    public void joinSuccess(JoinSuccessEvent successEvent) {
        // Updates topics and the header locally instead of refetching. Joining sets join to 1 and
        // adds one member; leaving sets join to 0 and removes one. Because it reads topics, a page
        // must already have been applied.
        if (successEvent.type == 1) {
            Toast.makeText(getActivity(), "加入成功", Toast.LENGTH_LONG).show();
            topics.join = 1;
            topics.members++;
            groupMember.setText(topics.members + "人");
            joinGroupBtn.setText("退出");
            joinGroupBtn.setBackgroundResource(R.drawable.btn_exit_group_bg);
            joinGroupBtn.setTextColor(getActivity().getResources().getColorStateList
                    (R.drawable.text_color_exit_group));
        } else {
            Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_LONG).show();
            joinGroupBtn.setText("加入");
            topics.join = 0;
            topics.members--;
            groupMember.setText(topics.members + "人");
            joinGroupBtn.setBackgroundResource(R.drawable.btn_join_group_bg);
            joinGroupBtn.setTextColor(getActivity().getResources().getColorStateList
                    (R.drawable.text_color_join_group));
        }
    }

    public static class JoinSuccessEvent {
        public int type; // 1为加，0为退

        public JoinSuccessEvent(int type) {
            this.type = type;
        }
    }

    public static class JoinFailureEvent {
        public String errorMsg;

        public JoinFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    @Subscribe
    public void joinFailure(JoinFailureEvent failureEvent) {
        Toast.makeText(getActivity(), failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void newPostObserver(PostSuccessAllInOneSuccessEvent successAllInOneSuccessEvent) {
        Log.w("GroupNewestFragment", "invoked..." + successAllInOneSuccessEvent.type);
        // Only events of type 1 are handled. The new topic goes to the top of the ordinary list,
        // never the pinned one, whichever form the response carries.
        if (successAllInOneSuccessEvent.type == 1) {
            if (successAllInOneSuccessEvent.postTopicResponse.topicHead != null) {
                adapter.addOneDataToTop(convertToTopic(successAllInOneSuccessEvent.postTopicResponse.topicHead));
            } else {
                adapter.addOneDataToTop(successAllInOneSuccessEvent.postTopicResponse.topic);
            }

        }
    }

    /**
     * Copies only id, type, title, imgs, usefulnum and replynum; every other Topic field keeps its
     * default.
     */
    private Topic convertToTopic(Diary topicHead) {
        Topic topic = new Topic();
        topic.id = topicHead.id;
        topic.type = topicHead.type;
        topic.title = topicHead.title;
        topic.imgs = topicHead.imgs;
        topic.usefulnum = topicHead.usefulnum;
        topic.replynum = topicHead.replynum;
        return topic;
    }

    /**
     * netWorkError is true for IO failures and unusable parse results, and false for
     * server-reported or non-JSON errors. failure reads neither field.
     */
    public class GetNewestTopicFailureEvent {
        public boolean netWorkError;
        public String errorMsg;

        public GetNewestTopicFailureEvent(boolean netWorkError, String errorMsg) {
            this.netWorkError = netWorkError;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * topics is package-visible and read by success, while requestType decides between replacing
     * and appending.
     */
    public class GetNewestTopicSucessEvent {
        Topics topics;
        public int requestType;

        public GetNewestTopicSucessEvent(Topics _topics, int requestType) {
            this.topics = _topics;
            this.requestType = requestType;
        }
    }

}
