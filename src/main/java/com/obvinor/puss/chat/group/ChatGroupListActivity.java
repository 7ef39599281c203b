/*
 * Shows a list of chat groups in one of two modes, chosen by the "qid" extra. A positive id lists
 * the groups owned for that id and shows an add button. Zero or no id shows a search box, a
 * horizontal tag strip and a create button. Requests go out through GroupInfoJob, and results come
 * back as EventBus events, which are received only between onStart and onStop. The fields
 * isSearch, tagId and the search box text decide which query a refresh or load-more repeats, and
 * the list's current item count is used as the paging offset.
 */
package com.obvinor.puss.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.adapter.GroupListAdapter;
import com.obvinor.puss.chat.group.adapter.PussTagsAdapter;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.events.Tag2RegEvent;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.widget.hlistview.HorizontalListView;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XHListView;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

public class ChatGroupListActivity extends PussRootActivity implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Pull-to-refresh list whose adapter is the MergeAdapter built in initView.
     */
    XHListView xListView;
    GroupListAdapter listAdapter;
    MergeAdapter mergeAdapter;
    PussTagsAdapter tagsAdapter;
    GroupLabelLayout tagLabel;
    HorizontalListView horizontalListView;
    LinearLayout addLayout;
    EditText editText;
    RelativeLayout searchLayout;
    /**
     * Read from the "qid" extra in initData; any value above zero selects owned-groups mode
     * everywhere in this class.
     */
    long groupId;

    GroupInfoJob infoJob;
    View tagView;
    /**
     * When true, refresh and paging repeat the keyword listing; when false, they repeat the tag
     * listing for tagId.
     */
    boolean isSearch = false;
    long tagId;

    /**
     * Passing 0 opens the search mode, which is how the add button reuses this screen.
     */
    public static void startChatGroupListActivity(Activity activity, long id) {
        Intent intent = new Intent(activity, ChatGroupListActivity.class);
        intent.putExtra("qid", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_list);
        // initData must run first because initBar and initView both branch on groupId, and
        // initView creates the views that the branches below hide or show.
        initData();
        initBar();
        initView();
        // The indicator stays up until the first GroupEvent arrives or the activity stops.
        loading = MessageUtils.loadShow(this);
        if (groupId > 0) {
            isSearch = false;
            searchLayout.setVisibility(View.GONE);
            horizontalListView.setVisibility(View.GONE);
            infoJob.JobOwnGroups(groupId);
        } else {
            isSearch = true;
            searchLayout.setVisibility(View.VISIBLE);
            horizontalListView.setVisibility(View.VISIBLE);
            // Search mode starts by fetching the tags and the unfiltered group list from offset 0.
            infoJob.jobTags(0, 1);
            infoJob.gListGroups("", 0);
        }
    }

    private void initData() {
        GroupParams groupParams = new GroupParams(PussApplication.getInstance().getMuid(), 0);
        groupId = getIntent().getLongExtra("qid", 0L);
        infoJob = new GroupInfoJob(groupParams);
        mergeAdapter = new MergeAdapter();
        listAdapter = new GroupListAdapter(this);
        tagsAdapter = new PussTagsAdapter(this, 2);
    }

    @Override
    protected void initBar() {
        super.initBar();
        RelativeLayout r = (RelativeLayout) findViewById(R.id.searchLayout);
        editText = (EditText) findViewById(R.id.searchEditText);
        // Owned mode only gets a title; the create button, search box and editor listener are set
        // up only in search mode.
        if (groupId > 0) {
            actionBar.getTitle().setText("聊天群");
        } else {
            actionBar.getRight().setText("创建");
            actionBar.getTitle().setVisibility(View.GONE);
            actionBar.getRight().setVisibility(View.VISIBLE);
            r.setVisibility(View.VISIBLE);
            actionBar.getRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ChatGroupListActivity.this, ChatGroupCreateActivity.class));
                }
            });
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String key = editText.getText().toString();
                    // An empty box makes no request and returns false, so the editor action is not
                    // consumed. The trim happens only when sending, so a box holding just spaces
                    // sends "" and lists all groups.
                    if (!TextUtils.isEmpty(key)) {
                        isSearch = true;
                        infoJob.gListGroups(key.trim(), 0);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void initView() {
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        addLayout = (LinearLayout) findViewById(R.id.btn_add_qun);
        addLayout.setOnClickListener(this);
        tagLabel = new GroupLabelLayout(this, 2);
        tagLabel.setLabel("共有0个相关群");

        // Inflated with no parent so it can be added as a row of the MergeAdapter.
        tagView = getLayoutInflater().inflate(R.layout.group_tag_list_merge, null);
        horizontalListView = (HorizontalListView) tagView.findViewById(R.id.group_tag_list);
        horizontalListView.setAdapter(tagsAdapter);
        horizontalListView.setOnItemClickListener(this);
        xListView = (XHListView) findViewById(R.id.qun_list_view);
        initListView(xListView);
        // Owned mode turns off paging and leaves the tag strip out, so the list starts with the
        // count label.
        if (groupId > 0) {
            addLayout.setVisibility(View.VISIBLE);
            xListView.setPullLoadEnable(false);
            xListView.setAutoLoadEnable(false);
        } else {
            addLayout.setVisibility(View.GONE);
            mergeAdapter.addView(tagView);
        }
        // Row order is tag strip (search mode only), count label, then the groups; onItemClick
        // depends on the item types at these positions.
        mergeAdapter.addView(tagLabel);
        mergeAdapter.addAdapter(listAdapter);
        xListView.setXListViewListener(this);
        xListView.setAdapter(mergeAdapter);
        xListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Paging is turned back on, since an earlier null or short result may have disabled it.
        enableLoadMore(xListView);
        if (groupId > 0) {
            infoJob.JobOwnGroups(groupId);
        } else {
            String key = editText.getText().toString();
            // isSearch is false only after a tag was picked, so the refresh repeats that tag's
            // list from offset 0.
            if (!isSearch) {
                infoJob.tListGroups(tagId, 0);
            } else if (!TextUtils.isEmpty(key)) {
                infoJob.gListGroups(key.trim(), 0);
            } else {
                infoJob.gListGroups("", 0);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Owned mode has no paging, so the load is simply ended.
        if (groupId > 0) {
            onLoad(xListView);
        } else {
            // The offset is the number of groups already shown: with 25 loaded, the next page is
            // requested from 25.
            if (isSearch) {
                String key = editText.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    // Search paging reuses the current box text as the key; if the box is
                    // empty, paging continues the unfiltered list of all groups.
                    infoJob.gListGroups(key.trim(), listAdapter.getCount());
                } else {
                    infoJob.gListGroups("", listAdapter.getCount());
                }
            } else {
                infoJob.tListGroups(tagId, listAdapter.getCount());
            }
        }

    }

    /**
     * Does the same as tapping a tag in the strip: switches to tag mode, stores the id and reloads
     * from offset 0.
     */
    public void onEventMainThread(Tag2RegEvent ent) {
        if (ent.pussTag != null) {
            isSearch = false;
            PussTag tag = ent.pussTag;
            tagId = tag.id;
            infoJob.tListGroups(tag.id, 0);
        }
    }

    public void onEventMainThread(GroupEvent event) {
        // 96: group search/list result, 97: tag list result
        if (event.flag == 96) {
            // A null list ends the refresh, hides the indicator and stops paging, then returns
            // before the shared clean-up below.
            if (event.searchList == null) {
                onLoad(xListView);
                MessageUtils.loadDismiss(loading);
                disableLoadMore(xListView);
                return;
            }
            tagLabel.setLabel("共有" + event.searchList.getTotal() + "个相关群");
            // Task id 0 marks a first page, which replaces the list; any other id appends to it.
            if (event.taskId == 0) {
                listAdapter.setData(event.searchList.getDatas());
            } else {
                listAdapter.setMoreData(event.searchList.getDatas());
            }
            // Paging stays on only for more than 20 groups: 21 enables it, while exactly 20
            // disables it.
            if (listAdapter.getCount() > 20) {
                enableLoadMore(xListView);
            } else {
                disableLoadMore(xListView);
            }
        } else if (event.flag == 97 && event.tags != null) {
            tagsAdapter.setData(event.tags);
        }

        MessageUtils.loadDismiss(loading);
        onLoad(xListView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        MessageUtils.loadDismiss(loading);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_qun) {
            // Opens a new instance of this screen in search mode with id 0.
            startChatGroupListActivity(this, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter belongs to whichever list fired the click: the merge adapter for groups or
        // the tags adapter for the strip. Only the item type decides the action, so other rows,
        // such as the label, do nothing.
        Adapter adapter = parent.getAdapter();
        Object object = adapter.getItem(position);
        if (object != null) {
            if (object instanceof PussGroupInfo) {
                PussGroupInfo info = (PussGroupInfo) object;
                // A role of 0 opens the group's info screen, and any other role opens its message
                // screen.
                if (info.getQrole() == 0) {
                    ChatGroupInfoActivity.startChatGroupInfoActivity(this, info.getQid());
                } else {
                    ChatGroupMessageActivity.startChatGroupMessageActivity(this, info.getQid());
                }
            } else if (object instanceof PussTag) {
                isSearch = false;
                PussTag tag = (PussTag) object;
                tagId = tag.id;
                infoJob.tListGroups(tag.id, 0);
            }
        }

    }
}
