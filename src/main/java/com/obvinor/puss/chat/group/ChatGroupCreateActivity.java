/*
 * Collects a new group's name, intro, icon and topic tags, and submits them to create the group.
 * The icon is uploaded as soon as it is picked. Its id comes back later in a flag 99 GroupEvent
 * and is kept in mid, while the tag ids picked in the tag screen are kept in selectTags. The
 * create button submits only when both text fields, mid and selectTags are non-empty. It then
 * shows a progress dialog until a flag 15 event reports the outcome. GroupEvents reach
 * onEventMainThread only between onStart and onStop, while the activity is registered on the
 * default EventBus.
 */
package com.obvinor.puss.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.ConversationListActivity;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.ui.LocalAlbumActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.upload.StartUploadTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

public class ChatGroupCreateActivity extends PussRootActivity implements View.OnClickListener, ISimpleDialogListener {
    private EditText q_edit_name;

    private EditText q_edit_intro;

    private LinearLayout q_subject_layout;

    private TextView q_edit_subject;

    private ImageView qicon;

    private Button button;

    private GroupParams params;

    private GroupInfoJob infoJob;

    private DialogFragment dialogFragment;

    /**
     * Stays null until an icon upload reports its id, so until then the create button does
     * nothing.
     */
    private String mid;

    /**
     * Holds the comma-joined tag ids from the last tag pick. While it is empty, no tag has been
     * chosen and creation is blocked.
     */
    private String selectTags = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_create);
        initData();
        initBar();
        initView();
        // Runs after initData has built infoJob; calling it any earlier would hit a null field.
        infoJob.jobcreatQua();
    }

    private void initData() {
        // The group id is 0 because the group does not exist yet. The same params object is handed
        // to infoJob.
        params = new GroupParams(PussApplication.getInstance().getMuid(), 0l);
        infoJob = new GroupInfoJob(params);
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("创建群组");
    }

    private void initView() {
        q_edit_name = (EditText) findViewById(R.id.q_edit_name);
        q_edit_intro = (EditText) findViewById(R.id.q_edit_intro);
        q_subject_layout = (LinearLayout) findViewById(R.id.q_subject_layout);
        q_subject_layout.setOnClickListener(this);
        q_edit_subject = (TextView) findViewById(R.id.q_edit_subject);
        qicon = (ImageView) findViewById(R.id.q_icon);
        qicon.setOnClickListener(this);
        button = (Button) findViewById(R.id.createGroup);
        button.setOnClickListener(this);
    }

    public void onEventMainThread(GroupEvent event) {
        switch (event.flag) {
            case 15:
                // Only a non-null groupInfo closes the screen. An event without it is ignored, and
                // the progress dialog stays up.
                if (event.groupInfo != null) {
                    PussGroupInfo info = event.groupInfo.attachment;
                    // Local storage is updated only for status 200. The dismissal, navigation,
                    // toast and finish below run for any status, so a failed creation also leaves
                    // the screen after showing the server message.
                    if (event.groupInfo.status == 200) {
                        DbQunInfo.insertOrReplaceInfo(info);
                        // Seeds the conversation list with an entry for the new group, stamped
                        // with the current time. It then removes this user's entries of type 204
                        // through deleteByType.
                        PussGroupMsg groupMsg = new PussGroupMsg();
                        groupMsg.setOrigin(100);
                        groupMsg.setQid(info.getQid());
                        groupMsg.setMsgct(System.currentTimeMillis());
                        groupMsg.setMsgtype(-99);
                        DbListMsg.updateGroup(groupMsg, false);
                        DbListMsg.deleteByType(PussApplication.getInstance().getMuid(), 204);
                    }
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    ConversationListActivity.startConversationListActivity(this);
                    Toast.makeText(getApplicationContext(), event.groupInfo.message, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 99:
                // id of the uploaded group icon
                mid = event.mid;
                PussLog.pLog(getLocalClassName(), mid);
                break;
            // Only qua 0 reacts. The dialog can't be closed by back or by an outside touch, so its
            // close button is the way out, and that button ends the activity through
            // onNegativeButtonClicked.
            case 86:
                if (event.qua == 0) {
                    SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager())
                            .setTitle("创建猫群").setCancelable(false)
                            .setCancelableOnTouchOutside(false)
                            .setMessage(event.erro)
                            .setNegativeButtonText("关闭").show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.q_icon:
                // Request code 129 routes the picked paths back to onActivityResult, which starts
                // the upload.
                startActivityForResult(LocalAlbumActivity.newIntent(this, 2, new ArrayList<String>()), 129);
                break;
            case R.id.q_subject_layout:
                // onActivityResult reads a tag pick as a serializable "tags" list under request
                // code 101.
                PussTagsActivity.startPussTagsActivity(this, 0l, 0l, 1);
                break;
            case R.id.createGroup:
                // An empty field, a missing icon id or no chosen tags makes the click do nothing,
                // and the user gets no message.
                if (!TextUtils.isEmpty(q_edit_name.getText().toString())
                        && !TextUtils.isEmpty(q_edit_intro.getText().toString())
                        && !TextUtils.isEmpty(mid) && !TextUtils.isEmpty(selectTags)) {
                    infoJob.jobCreateGroup(q_edit_name.getText().toString(), "", q_edit_intro.getText().toString(), mid, selectTags);
                    // The dialog can be cancelled with back, but that only closes it; a later flag
                    // 15 event still navigates away and finishes.
                    dialogFragment = ProgressDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager()).setMessage("处理中")
                            .setTitle("创建猫群")
                            .setCancelableOnTouchOutside(false).setCancelable(true).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data is ignored.
        if (requestCode == 129 && data != null) {
            ArrayList<String> picList = data.getStringArrayListExtra("selectList");
            // Each path gets its own task row, whose generated id is stored on the task before the
            // media is attached, and its own StartUploadTask run. The icon view shows each path in
            // turn, so with several picks the last one stays visible.
            for (String temp : picList) {
                UploadTask imageTask = new UploadTask(PussApplication.getInstance().getMuid(), 3, 2, temp);
                imageTask.setId(DbUploadTask.insertTask(imageTask));
                imageTask.addMediaTask(temp, "jpg");
                new StartUploadTask(this).execute();
                ImageLoader.getInstance().displayImage("file://" + temp, qicon, DisplayOptions.getCircleHeadOptions());
            }
        } else if (requestCode == 101 && data != null) {
            ArrayList<PussTag> tags = (ArrayList<PussTag>) data.getSerializableExtra("tags");
            String names = "";
            String temp = "";
            // Builds display names and ids side by side, comma-separated with no trailing comma.
            // For example, tags (id 3, "cats") and (id 7, "dogs") give the names "cats,dogs" and
            // selectTags "3,7".
            for (int i = 0; i < tags.size(); i++) {
                PussTag pussTag = tags.get(i);
                if (i == tags.size() - 1) {
                    names += pussTag.name + "";
                    temp += pussTag.id + "";
                } else {
                    names += pussTag.name + ",";
                    temp += pussTag.id + ",";
                }
            }
            // Replaces any earlier pick rather than adding to it.
            selectTags = temp;
            q_edit_subject.setText(names);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are handled only while the activity is
        // started; events posted while it is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
    }

    /**
     * Of the dialogs built in this class, only the flag 86 one sets a negative button, so closing
     * it ends the activity.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        finish();
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

}
