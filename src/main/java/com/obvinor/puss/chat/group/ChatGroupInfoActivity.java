/*
 * Shows one group chat's details screen and lets the user join, leave or dissolve the group.
 * onStart registers with EventBus, shows a loading indicator and asks GroupInfoJob for the group's
 * info. The info event (flag 10) fills the header, saves the info locally and then requests the
 * first page of members. Member events (flag 11) fill or extend the member adapter and switch
 * load-more on or off. Join, dissolve and leave results (flags 12 to 14) update the role in
 * groupInfo and the main button, and on success DisbandTask clears the group's stored data and may
 * close the screen. Both jobs are built on the same GroupParams instance, and onClick sets its
 * type field just before each jobAskInChat call.
 */
package com.obvinor.puss.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.experience.GroupExperienceActivity;
import com.obvinor.puss.chat.group.adapter.GroupUserAdapter;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.job.MemberJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.common.util.AsyncTaskExecutor;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.db.DbUser;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.ChatGroupSettingActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * 群聊信息
 */
public class ChatGroupInfoActivity extends PussRootActivity implements View.OnClickListener,
        XListView.IXListViewListener, ISimpleDialogListener {
    private GroupUserAdapter userAdapter;
    private XListView xListView;
    private View headView;
    private ImageView q_head;
    private TextView q_name, q_number, q_notice, q_activity, q_theme;
    private Button q_button;
    private ImageLoader imageLoader;
    private PussGroupInfo groupInfo;
    private GroupInfoJob infoJob;
    private GroupParams params;
    private long currentQid;
    /**
     * Comes from the intent, with 0 as the default, and is set to 2 when a leave starts;
     * DisbandTask.onPostExecute reads it to decide whether to send the broadcast and whether to
     * finish.
     */
    private int from;
    /**
     * Filled from the group info, passed to the settings screen, and replaced by that screen's
     * result in onActivityResult.
     */
    private int notify;
    private MemberJob memberJob;
    private GroupLabelLayout label;
    private MergeAdapter mergeAdapter;
    /**
     * Holds the progress dialog shown while a leave or dissolve request runs, so that DisbandTask
     * can dismiss it once the local cleanup is done.
     */
    private DialogFragment dialogFragment;
    private LinearLayout layout, chatLayout, setLayout, btn_add_qun;
    private RelativeLayout q_activity_layout;

    /**
     * Lets the caller pass the "from" value that DisbandTask later uses to decide how the screen
     * closes.
     */
    public static void startChatGroupInfoActivity(Activity activity, long qid, int from) {
        Intent intent = new Intent(activity, ChatGroupInfoActivity.class);
        intent.putExtra("qid", qid);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * Uses from 0, so a successful leave or dissolve finishes this screen without sending the
     * broadcast.
     */
    public static void startChatGroupInfoActivity(Activity activity, long qid) {
        Intent intent = new Intent(activity, ChatGroupInfoActivity.class);
        intent.putExtra("qid", qid);
        intent.putExtra("from", 0);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView adds views to the mergeAdapter that initData
        // creates.
        initData();
        setContentView(R.layout.activity_chat_group_info);
        initBar();
        initView();
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("群信息");
        actionBar.getRight().setText("管理");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setOnClickListener(this);
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        // A missing extra gives qid 0, and the jobs are still built with that value.
        currentQid = getIntent().getLongExtra("qid", 0);
        from = getIntent().getIntExtra("from", 0);
        params = new GroupParams(PussApplication.getInstance().getMuid(), currentQid);
        infoJob = new GroupInfoJob(params);
        memberJob = new MemberJob(params);
        mergeAdapter = new MergeAdapter();
    }

    private void initView() {
        // The list shows the header first, then this member-count label, then one row per member
        // from userAdapter, in the order they are added below.
        label = new GroupLabelLayout(ChatGroupInfoActivity.this, 2);
        userAdapter = new GroupUserAdapter(ChatGroupInfoActivity.this, 0);
        xListView = (XListView) findViewById(R.id.info_list_view);
        initListView(xListView);
        xListView.setXListViewListener(this);

        headView = getLayoutInflater().inflate(R.layout.activity_chat_group_info_head, null);
        q_head = (ImageView) headView.findViewById(R.id.q_head);
        q_name = (TextView) headView.findViewById(R.id.q_name);
        q_number = (TextView) headView.findViewById(R.id.q_num);
        q_button = (Button) headView.findViewById(R.id.q_button);
        q_button.setOnClickListener(this);
        q_notice = (TextView) headView.findViewById(R.id.q_notice_content);
        q_activity = (TextView) headView.findViewById(R.id.q_activity_content);
        q_activity.setOnClickListener(this);
        q_activity_layout = (RelativeLayout) headView.findViewById(R.id.q_activity_layout);
        q_activity_layout.setOnClickListener(this);
        q_theme = (TextView) headView.findViewById(R.id.q_theme_content);
        layout = (LinearLayout) findViewById(R.id.layout);
        chatLayout = (LinearLayout) findViewById(R.id.chatLayout);
        chatLayout.setOnClickListener(this);
        setLayout = (LinearLayout) findViewById(R.id.setLayout);
        setLayout.setOnClickListener(this);
        btn_add_qun = (LinearLayout) findViewById(R.id.btn_add_qun);
        btn_add_qun.setOnClickListener(this);
        mergeAdapter.addView(headView);
        mergeAdapter.addView(label);
        mergeAdapter.addAdapter(userAdapter);
        xListView.setAdapter(mergeAdapter);
    }

    private void showView(PussGroupInfo info) {
        imageLoader.displayImage(info.getQicon(), q_head, DisplayOptions.getCircleHeadOptions());
        q_name.setText(info.getQname());
        q_number.setText("群号：" + info.getQnum());
        q_notice.setText(info.getQnotice());
        q_activity.setText(info.getQdesc());
        label.setLabel("群成员(" + info.getQmnum() + "/" + info.getQtop() + ")");
        notify = info.getNotify();
        // Each tag is wrapped in # signs and the tags are joined by commas; for example, tags
        // "music" and "travel" give "#music#,#travel#". With no tags, the theme text is left as it
        // was.
        if (!info.getTagList().isEmpty()) {
            int length = info.getTagList().size();
            String theme = "";
            for (int i = 0; i < length; i++) {
                theme += "#";
                theme += (((PussTag) info.getTagList().get(i)).name);
                theme += "#";
                if (i != (length - 1))
                    theme += ",";
            }
            q_theme.setText(theme);
        }
        // Role 0 hides the member action layout and shows the join button instead; any other role
        // does the reverse.
        if (info.getQrole() != 0) {
            layout.setVisibility(View.VISIBLE);
            btn_add_qun.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            btn_add_qun.setVisibility(View.VISIBLE);
        }
        // Roles 2 and 10 both show a gray leave button, role 1 shows dissolve, and any other role
        // shows a red join button.
        switch (info.getQrole()) {
            default:
                q_button.setText("加入");
                q_button.setBackgroundResource(R.drawable.btn_label_red_normal);
                break;
            case 1:
                q_button.setText("解散");
                break;
            case 2:
                q_button.setText("退出");
                q_button.setTextColor(getResources().getColor(R.color.text_color_99_153));
                q_button.setBackgroundResource(R.drawable.btn_label_gray_normal);
                break;
            case 10:
                q_button.setText("退出");
                q_button.setTextColor(getResources().getColor(R.color.text_color_99_153));
                q_button.setBackgroundResource(R.drawable.btn_label_gray_normal);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread, whatever thread posted the event. Every flag ends by
     * closing the loading indicator and stopping the list's refresh or load-more state.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.flag) {
            //群信息
            case 10:
                if (event.groupInfo != null) {
                    groupInfo = event.groupInfo.attachment;
                    if (groupInfo != null) {
                        showView(groupInfo);
                        DbQunInfo.insertOrReplaceInfo(groupInfo);
                    }
                }
                // The first member page, at offset 0, is requested even when the info event
                // carried no data.
                memberJob.jobGetMembers(0);
                break;
            //成员
            case 11:
                if (event.groupList != null) {
                    GroupList memberList = event.groupList.attachment;
                    if (memberList != null) {
                        if (memberList.getMembers() != null && !memberList.getMembers().isEmpty()) {
                            // An event with start 0 replaces the adapter's rows, and any other
                            // start appends to them; an empty page leaves the adapter unchanged.
                            if (event.start == 0) {
                                userAdapter.setData(memberList.getMembers());
                                DbUser.insertOrUpdateAll(memberList.getUsers());
                            } else {
                                userAdapter.setMoreData(memberList.getMembers());
                                DbUser.insertOrUpdateAll(memberList.getUsers());
                            }
                        }
                        // A page shorter than 20 members is taken as the last one, so load-more is
                        // turned off; a full page of 20 keeps it on. A null member list also turns
                        // it off.
                        if (memberList.getMembers() == null || memberList.getMembers().size() < 20) {
                            disableLoadMore(xListView);
                        } else {
                            enableLoadMore(xListView);
                        }
                    }
                }
                break;
            //加群事件
            case 12:
                if (event.pussModel != null) {
                    if (event.pussModel.status == 200) {
                        // Setting role 10 makes the next tap on q_button go to the leave branch
                        // and keeps the manage button inactive.
                        groupInfo.setQrole(10);
                        q_button.setText("已申请");
                        q_button.setTextColor(getResources().getColor(R.color.text_color_99_153));
                        q_button.setBackgroundResource(R.drawable.btn_label_gray_normal);
                    }
                    Toast.makeText(getApplicationContext(), event.pussModel.message, Toast.LENGTH_SHORT).show();
                }
                break;
            //解群事件
            case 13:
                if (event.pussModel != null) {
                    if (event.pussModel.status == 200) {
                        groupInfo.setQrole(0);
                        q_button.setText("加入");
                        q_button.setTextColor(getResources().getColor(R.color.theme_primary));
                        q_button.setBackgroundResource(R.drawable.btn_label_red_normal);
                        // The role is reset here so the button matches at once; DisbandTask sets
                        // it again in the background and saves it along with the message cleanup.
                        AsyncTaskExecutor.executeConcurrently(new DisbandTask());
                    }
                    Toast.makeText(getApplicationContext(), event.pussModel.message, Toast.LENGTH_SHORT).show();
                }
                break;
            //退群事件
            case 14:
                if (event.pussModel != null) {
                    if (event.pussModel.status == 200) {
                        groupInfo.setQrole(0);
                        q_button.setText("加入");
                        q_button.setTextColor(getResources().getColor(R.color.theme_primary));
                        q_button.setBackgroundResource(R.drawable.btn_label_red_normal);
                        // Only a successful leave switches the bottom bar back to the join button.
                        // Unlike flags 12 and 13, the server message is shown only when the leave
                        // fails.
                        layout.setVisibility(View.GONE);
                        btn_add_qun.setVisibility(View.VISIBLE);
                        AsyncTaskExecutor.executeConcurrently(new DisbandTask());
                    } else {
                        Toast.makeText(getApplicationContext(), event.pussModel.message, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        // Closes the indicator created in onStart, so each load cycle that started there ends
        // here.
        MessageUtils.loadDismiss(loading);
        onLoad(xListView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, and every return to the screen
        // fetches the group info again.
        EventBus.getDefault().register(this);
        loading = MessageUtils.loadShow(this);
        infoJob.jobGetGroupInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        MessageUtils.loadDismiss(loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //申请加群
            case R.id.btn_add_qun:
                // Type 1 is the join request, the same value the default branch of the q_button
                // switch uses.
                params.type = 1;
                memberJob.jobAskInChat();
                break;
            //退出聊天界面
            case R.id.chatLayout:
                finish();
                break;
            //群设置
            case R.id.setLayout:
                Intent intent = new Intent(this, ChatGroupSettingActivity.class);
                intent.putExtra("notify", notify);
                intent.putExtra("qid", currentQid);
                // Request code 99 is the one onActivityResult checks to read back the new notify
                // value.
                startActivityForResult(intent, 99);
                break;
            case R.id.q_button:
                if (groupInfo != null) {
                    switch (groupInfo.getQrole()) {
                        //加群
                        default:
                            params.type = 1;
                            memberJob.jobAskInChat();
                            break;
                        //解散
                        case 1:
                            // Confirming this dialog calls onPositiveButtonClicked, which ignores
                            // the request code and sends the dissolve request.
                            SimpleDialogFragment.createBuilder(ChatGroupInfoActivity.this, getSupportFragmentManager())
                                    .setTitle("解散群组")
                                    .setMessage("确认解散")
                                    .setPositiveButtonText("确定")
                                    .setNegativeButtonText("取消")
                                    .setRequestCode(42)
                                    .setTag("custom-tag")
                                    .show();
                            break;
                        //退群
                        case 2:
                        case 10:
                            // The dialog is kept in dialogFragment for DisbandTask to dismiss, and
                            // from is set to 2 so that a successful leave sends the broadcast but
                            // does not finish this screen.
                            dialogFragment = ProgressDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                                    .setMessage("处理中").setTitle("退出猫群")
                                    .setCancelableOnTouchOutside(false).setCancelable(true).show();
                            from = 2;
                            params.type = 2;
                            memberJob.jobAskInChat();
                            break;
                    }
                }
                break;
            case R.id.q_activity_layout:
                GroupExperienceActivity.startGroupExperienceActivity(this, currentQid);
                break;
            case R.id.bar_right:
                if (groupInfo != null) {
                    // The manage button opens the edit screen only for roles 1 and 2; role 10 and
                    // non-members get no response.
                    if (groupInfo.getQrole() == 2 || groupInfo.getQrole() == 1) {
                        ChatGroupEditActivity.startChatGroupEditActivity(this, currentQid);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When settings closes without returning an intent, data is null and the old notify value
        // stays.
        if (requestCode == 99 && data != null) {
            notify = data.getIntExtra("notify", 0);
        }
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh reloads only the info; the flag 10 handler then reloads the members
        // from offset 0.
        infoJob.jobGetGroupInfo();
    }

    @Override
    public void onLoadMore() {
        // The next page starts at the number of rows the adapter holds; for example, after one
        // full page of 20 the request starts at 20.
        memberJob.jobGetMembers(userAdapter.getCount());
    }

    //解散群事件
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The progress dialog is stored so that DisbandTask can close it after a successful
        // dissolve event.
        infoJob.jobDissolveGroup();
        dialogFragment = ProgressDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                .setMessage("处理中").setTitle("创建猫群")
                .setCancelableOnTouchOutside(false).setCancelable(true).show();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves role 0 for the group and deletes its stored group messages and list entries on a
     * worker thread. Then, on the main thread, it dismisses the progress dialog: from 1 sends the
     * broadcast and finishes, from 2 only sends the broadcast, from 0 only finishes, and any other
     * value does neither.
     */
    class DisbandTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            // This runs on a background thread and changes the same groupInfo object the UI uses,
            // then saves it with role 0.
            groupInfo.setQrole(0);
            DbQunInfo.insertOrReplaceInfo(groupInfo);
            DbQunMsg.deleteMsgByQid(currentQid);
            DbListMsg.deleteByQid(PussApplication.getInstance().getMuid(), currentQid);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            if (from == 1 || from == 2) {
                // Sends an implicit broadcast with this action string to any registered receiver.
                sendBroadcast(new Intent("com.obvinor.puss.destroy.chat.page"));
                if (from == 1)
                    finish();
            } else if (from == 0) {
                finish();
            }
        }
    }
}
