/*
 * Shows an existing group's header info and member list in one pull-to-refresh list. It lets the
 * user edit the name, intro, welcome text, topic tags, icon and member roles. onCreate requests
 * the group info; the flag 10 event fills the header and asks for the first member page, and flag
 * 11 events fill or extend the member adapter. Each header row opens an editor whose result
 * returns to onActivityResult, which updates the shown text and sends one edit through infoJob. A
 * flag 89 event carries a member, stored in editUser, and the role action chosen in
 * onListItemSelected is sent through memberJob.
 */
package com.obvinor.puss.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.adapter.GroupUserAdapter;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.job.MemberJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.ui.LocalAlbumActivity;
import com.obvinor.puss.ui.ModificationActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.upload.StartUploadTask;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.util.ArrayList;

public class ChatGroupEditActivity extends PussRootActivity implements XListView.IXListViewListener, View.OnClickListener, IListDialogListener {
    private XListView xListView;

    private View infoView;

    private PussGroupInfo groupInfo;

    private GroupParams params;

    private GroupInfoJob infoJob;

    private MemberJob memberJob;

    private long currentQid;

    private GroupUserAdapter userAdapter;

    private ImageLoader imageLoader;

    private ImageView iconView;

    private GroupLabelLayout label;

    private MergeAdapter mergeAdapter;

    private TextView q_name_content, q_intro_content, q_welcome_content, q_subject_content;

    /**
     * Holds the member from the last flag 89 event. onListItemSelected and the flag 88 removal
     * both act on it, so any later flag 89 event retargets them.
     */
    private PussUser editUser;

    private RelativeLayout nameLayout, iconLayout, introLayout, welcomeLayout, subjectLayout;

    public static void startChatGroupEditActivity(Activity activity, long qid) {
        Intent intent = new Intent(activity, ChatGroupEditActivity.class);
        intent.putExtra("qid", qid);
        activity.startActivity(intent);
    }

    /**
     * Needs params and mergeAdapter from initData. List rows follow the order they are added: the
     * header view, then the member label, then the member adapter's rows.
     */
    private void initView() {
        xListView = (XListView) findViewById(R.id.puss_list_view);
        infoView = getLayoutInflater()
                .inflate(R.layout.activity_chat_group_edit_head, null);
        iconLayout = (RelativeLayout) infoView.findViewById(R.id.iconLayout);
        nameLayout = (RelativeLayout) infoView.findViewById(R.id.nameLayout);
        introLayout = (RelativeLayout) infoView.findViewById(R.id.introLayout);
        subjectLayout = (RelativeLayout) infoView.findViewById(R.id.subjectLayout);
        welcomeLayout = (RelativeLayout) infoView.findViewById(R.id.welcomeLayout);
        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        welcomeLayout.setOnClickListener(this);
        iconView = (ImageView) infoView.findViewById(R.id.q_icon);
        q_name_content = (TextView) infoView.findViewById(R.id.q_name_content);
        q_intro_content = (TextView) infoView.findViewById(R.id.q_intro_content);
        q_subject_content = (TextView) infoView.findViewById(R.id.q_subject_content);
        q_welcome_content = (TextView) infoView.findViewById(R.id.q_welcome_content);
        label = new GroupLabelLayout(this, 2);
        userAdapter = new GroupUserAdapter(this, params, 1);
        mergeAdapter.addView(infoView);
        mergeAdapter.addView(label);
        mergeAdapter.addAdapter(userAdapter);
        initListView(xListView);
        xListView.setXListViewListener(this);
        xListView.setAdapter(mergeAdapter);
    }

    private void showView(PussGroupInfo groupInfo) {
        userAdapter.setRole(groupInfo.getQrole());
        imageLoader.displayImage(groupInfo.getQicon(), iconView, DisplayOptions.getCircleHeadOptions());
        q_name_content.setText(groupInfo.getQname());
        q_intro_content.setText(groupInfo.getQnotice());
        q_welcome_content.setText(groupInfo.getQdesc());
        // Shows the member count over getQtop; for example, 12 and 50 give the count part
        // "(12/50)".
        label.setLabel("群成员(" + groupInfo.getQmnum() + "/" + groupInfo.getQtop() + ")");
        // Tags are shown as #name# items joined by commas, such as "#cats#,#dogs#". An empty tag
        // list leaves the earlier subject text in place.
        if (!groupInfo.getTagList().isEmpty()) {
            int length = groupInfo.getTagList().size();
            String theme = "";
            for (int i = 0; i < length; i++) {
                theme += "#";
                theme += groupInfo.getTagList().get(i).name;
                theme += "#";
                if (i != length - 1) {
                    theme += ",";
                }
            }
            q_subject_content.setText(theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_experience);
        // initData must run first, because initView passes params to the adapter and adds views to
        // mergeAdapter, and both are created there.
        initData();
        initBar();
        initView();
        // Dismissed at the end of onEventMainThread for most events, and also in onStop.
        loading = MessageUtils.loadShow(this);
        infoJob.jobGetGroupInfo();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        // A missing extra yields qid 0, and every request then uses 0 as the group id.
        currentQid = getIntent().getLongExtra("qid", 0);
        params = new GroupParams(PussApplication.getInstance().getMuid(), currentQid);
        infoJob = new GroupInfoJob(params);
        memberJob = new MemberJob(params);
        mergeAdapter = new MergeAdapter();
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("群管理");
    }

    public void onEventMainThread(GroupEvent event) {
        switch (event.flag) {
            // The first member page (start 0) is requested even when the info is missing, so the
            // member list loads either way.
            case 10:
                if (event.groupInfo != null) {
                    groupInfo = event.groupInfo.attachment;
                    if (groupInfo != null) {
                        showView(groupInfo);
                    }
                }
                memberJob.jobGetMembers(0);
                break;
            case 11:
                if (event.groupList != null) {
                    GroupList memberList = event.groupList.attachment;
                    if (memberList != null) {
                        if (memberList.getMembers() != null && !memberList.getMembers().isEmpty()) {
                            // A start of 0 replaces the adapter's rows, and any other start
                            // appends to them. Because onLoadMore passes the row count as the
                            // start, each new page is added after the rows already shown.
                            if (event.start == 0) {
                                userAdapter.setData(memberList.getMembers());
                            } else {
                                userAdapter.setMoreData(memberList.getMembers());
                            }
                        }
                        // members arrive in pages of 20; a shorter page is the last one
                        if (memberList.getMembers() == null || memberList.getMembers().size() < 20) {
                            disableLoadMore(xListView);
                        } else {
                            enableLoadMore(xListView);
                        }
                    }
                }
                break;
            // Unlike the create screen, the uploaded icon id is sent at once through
            // jobEditGroupInfo, with only the last argument filled. This event flag is separate
            // from request code 99, which belongs to the name editor.
            case 99:
                PussLog.pLog(getLocalClassName(),event.mid);
                infoJob.jobEditGroupInfo("", "", "", "", event.mid);
                break;
            // Removes whichever member editUser currently holds, which depends on a flag 89 event
            // having set it earlier.
            case 88:
                userAdapter.getPussUsers().remove(editUser);
                userAdapter.notifyDataSetChanged();
                break;
            case 89:
                if (event.editUser != null) {
                    editUser = event.editUser;
                    // Role 1 gets a different item list depending on whether the member's usertype
                    // is 2. Role 2 always gets manger_host_3. Any other role shows no dialog,
                    // though loading is still dismissed below.
                    if (userAdapter.getRole() == 1) {
                        if (event.editUser.getUsertype() == 2) {
                            ListDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("成员管理")
                                    .setItems(R.array.manger_host_2).show();
                        } else {
                            ListDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("成员管理")
                                    .setItems(R.array.manger_host_1).show();
                        }
                    } else if (userAdapter.getRole() == 2) {
                        ListDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("成员管理")
                                .setItems(R.array.manger_host_3).show();
                    }
                    break;
                }
                // no member attached: leave loading state untouched
                return;
        }
        // Reached after every listed flag except a flag 89 event without a member, and after any
        // unlisted flag. It closes the loading dialog and stops the list's refresh state.
        MessageUtils.loadDismiss(loading);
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
        // Also dismissed here, because events arriving after unregistering would never reach the
        // dismissal in onEventMainThread.
        MessageUtils.loadDismiss(loading);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the info, and the flag 10 event that follows reloads member page 0, so a refresh
     * replaces the member rows.
     */
    @Override
    public void onRefresh() {
        infoJob.jobGetGroupInfo();
    }

    @Override
    public void onLoadMore() {
        // The adapter's current row count becomes the start offset for the next page, so the
        // offset grows with each page appended.
        memberJob.jobGetMembers(userAdapter.getCount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same upload flow as on the create screen: each picked path is queued and uploaded, and
        // the resulting id arrives as flag 99, which sends the icon edit.
        if (requestCode == 129 && data != null) {
            ArrayList<String> picList = data.getStringArrayListExtra("selectList");
            for (String temp : picList) {
                UploadTask imageTask = new UploadTask(PussApplication.getInstance().getMuid(), 3, 2, temp);
                imageTask.setId(DbUploadTask.insertTask(imageTask));
                imageTask.addMediaTask(temp, "jpg");
                new StartUploadTask(this).execute();
                imageLoader.displayImage("file://" + temp, iconView, DisplayOptions.getCircleHeadOptions());
            }
        } else if (requestCode == 101 ) {
             if (data != null) {
                ArrayList<PussTag> tags = (ArrayList<PussTag>) data.getSerializableExtra("tags");
                String names = "";
                String temp = "";
                for (int i = 0; i < tags.size(); i++) {
                    PussTag pussTag = tags.get(i);
                    if (i == tags.size() - 1) {
                        names += "#";
                        names += pussTag.name + "";
                        names += "#";
                        temp += pussTag.id + "";
                    } else {
                        names += "#";
                        names += pussTag.name + "#,";
                        temp += pussTag.id + ",";
                    }
                }
                q_subject_content.setText(names);
                infoJob.jobEditGroupInfo("", "", "", temp,"");
            }
        } else if (requestCode == 99) {
            if (data != null) {
                q_name_content.setText(data.getStringExtra("content"));
                infoJob.jobEditGroupInfo(data.getStringExtra("content"), "", "","","");
            }
        } else if (requestCode == 98) {
            if (data != null) {
                q_intro_content.setText(data.getStringExtra("content"));
                infoJob.jobEditGroupInfo( "",data.getStringExtra("content"), "","","");
            }
        } else if (requestCode == 97) {
            if (data != null) {
                q_welcome_content.setText(data.getStringExtra("content"));
                infoJob.jobEditGroupInfo("", "",data.getStringExtra("content"),"","");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iconLayout:
                startActivityForResult(LocalAlbumActivity.newIntent(this, 2, new ArrayList<String>()), 129);
                break;
            case R.id.nameLayout:
                ModificationActivity.startModificationActivity(this, "", q_name_content.getText().toString(), 99);
                break;
            case R.id.introLayout:
                ModificationActivity.startModificationActivity(this, "", q_intro_content.getText().toString(), 98);
                break;
            case R.id.subjectLayout:
                // Opened with the same arguments as on the create screen. onActivityResult handles
                // a tag list under request code 101.
                PussTagsActivity.startPussTagsActivity(this, 0l, 0l, 1);

                break;
            case R.id.welcomeLayout:
                ModificationActivity.startModificationActivity(this, "", q_welcome_content.getText().toString(), 97);
                break;
        }
    }

    @Override
    public void onListItemSelected(String value, int number) {
        PussLog.pLog(getLocalClassName(),value);
        if (!TextUtils.isEmpty(value)) {
            if (value.equals("取消管理员")) {
                editUser.setUsertype(10);
                memberJob.jobEditMember(2, editUser.getUserid());
            } else if (value.equals("设置管理员")) {
                memberJob.jobEditMember(1, editUser.getUserid());
                editUser.setUsertype(2);
            } else if (value.equals("踢出群")) {
                memberJob.jobEditMember(3, editUser.getUserid());
                editUser.setUsertype(-1);
            }
        }
    }
}
