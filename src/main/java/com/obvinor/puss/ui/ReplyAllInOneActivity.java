/*
 * Lets the user write a reply, with optional emoji, to a group topic or to one comment in it, and
 * sends it as a background TopicReplayJob. The intent sets the reply target (type, topicId,
 * commentId) and the screen that started it (fromType). onCreate reads these once into fields that
 * the send button and the event handlers use later. A tap on send opens a progress dialog and
 * starts the job, and a @Subscribe method closes that dialog when the result event arrives. On
 * success the server response is forwarded as a new event to the diary or topic screen and this
 * screen closes; on failure it stays open with the text kept.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.events.BaseTopicReplayFailureEvent;
import com.obvinor.puss.events.BaseTopicReplaySuccessEvent;
import com.obvinor.puss.job.TopicReplayJob;
import com.obvinor.puss.ui.emoji.EmoteInputView;
import com.obvinor.puss.ui.emoji.EmoticonsEditText;
import com.squareup.otto.Subscribe;

public class ReplyAllInOneActivity extends PussRootActivity implements View.OnClickListener {

    /**
     * Values for type pick the reply target (1 the topic, 2 the comment in commentId); the
     * TYPE_FROM_* values for fromType pick which screen gets the success event.
     */
    public static final int TYPE_REPLY_TOPIC = 1;
    public static final int TYPE_REPLY_COMMENT = 2;
    public static final int TYPE_FROM_DIARY = 3;
    public static final int TYPE_FROM_TOPIC = 4;

    private EmoteInputView inputView;

    private ImageButton addEmojiBtn;
    private EmoticonsEditText replyContentEt;
    private int type;
    private long topicId;

    private long commentId;
    private DialogFragment progressDialog;
    private int fromType;

    /**
     * Leaves out fromType, so onCreate falls back to TYPE_FROM_TOPIC and success goes to the topic
     * screen.
     */
    public static Intent newIntent(Context context, long topicId, long commentId, int type) {
        Intent intent = new Intent(context, ReplyAllInOneActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("type", type);
        return intent;
    }

    public static Intent newIntent(Context context, long topicId, long commentId, int type, int fromType) {
        Intent intent = new Intent(context, ReplyAllInOneActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("type", type);
        intent.putExtra("fromType", fromType);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_all_in_one);
        // Missing extras fall back to a topic reply sent to the topic screen, with ids of 0.
        // Example: newIntent(ctx, 7, 0, TYPE_REPLY_TOPIC) gives type 1, topicId 7, commentId 0,
        // fromType 4.
        type = getIntent().getIntExtra("type", TYPE_REPLY_TOPIC);
        topicId = getIntent().getLongExtra("topicId", 0);
        commentId = getIntent().getLongExtra("commentId", 0L);
        fromType = getIntent().getIntExtra("fromType", TYPE_FROM_TOPIC);
        setUpActionbar();
        setUpViews();
    }

    /**
     * 标题栏设置
     */
    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("回复");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setText("发表");
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects a zero-length text, so a reply made only of
                // spaces is still sent.
                String content = replyContentEt.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(ReplyAllInOneActivity.this, "请输入回复内容", Toast.LENGTH_LONG).show();
                } else {
                    // Kept in the field because only the event handlers, which run after the job
                    // ends, dismiss it.
                    progressDialog = GroupUtils.getProgressDialog(ReplyAllInOneActivity.this, "加载中...");
                    switch (type) {
                        case TYPE_REPLY_TOPIC:
                            // Both reply kinds pass the comment event classes, so
                            // replyCommentSuccess and replyCommentFailure handle the result of
                            // either kind.
                            TopicReplayJob topicReplayJob = new TopicReplayJob(new ReplyCommentSuccessEvent(), new ReplyCommentFailureEvent());
                            topicReplayJob.replyTopic(content, topicId);
                            break;
                        case TYPE_REPLY_COMMENT:
                            TopicReplayJob topicReplayJob_ = new TopicReplayJob(new ReplyCommentSuccessEvent(), new ReplyCommentFailureEvent());
                            // A comment reply carries topicId as well as commentId, while a topic
                            // reply sends topicId alone.
                            topicReplayJob_.replyComment(content, topicId, commentId);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 控件设置
     */
    private void setUpViews() {
        addEmojiBtn = (ImageButton) findViewById(R.id.btn_add_emoji);
        addEmojiBtn.setOnClickListener(this);
        replyContentEt = (EmoticonsEditText) findViewById(R.id.et_reply_content);
        inputView = (EmoteInputView) findViewById(R.id.mood_input_iv);
        // Linking the panel to the edit text lets the emoji picked there go into the reply text.
        inputView.setEditText(replyContentEt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_emoji:
                showMeTheEmoji();
                break;
        }
    }

    /**
     * 显示表情
     */
    private void showMeTheEmoji() {
        // Each tap on the emoji button toggles the panel between shown and gone.
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);
        } else {
            inputView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handles the plain reply events: closes the dialog, confirms and leaves the screen.
     */
    @Subscribe
    public void replySuccess(ReplySuccessEvent successEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, "回复成功!", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Subscribe
    public void replyFailure(ReplyFailureEvent failureEvent) {
        // The screen stays open so the user can send the same text again.
        progressDialog.dismiss();
        Toast.makeText(this, "回复失败!", Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void replyCommentSuccess(ReplyCommentSuccessEvent successEvent) {
        progressDialog.dismiss();
        // replayType passes type (1 or 2) on with the server response. For any fromType other than
        // 3 or 4 the dialog closes, nothing is forwarded and the screen stays open.
        if (fromType == TYPE_FROM_DIARY) {
            GroupDiaryActivity.ReplySuccessEvent successEvent1 = new GroupDiaryActivity.ReplySuccessEvent();
            successEvent1.responseStr = successEvent.responseStr;
            successEvent1.replayType = this.type;
            EventBus.post(successEvent1);
            finish();
        } else if (fromType == TYPE_FROM_TOPIC) {
            GroupTopicInfoActivity.ReplyCommentSuccessEvent successEvent1 = new GroupTopicInfoActivity.ReplyCommentSuccessEvent();
            successEvent1.responseStr = successEvent.responseStr;
            successEvent1.replayType = this.type;
            EventBus.post(successEvent1);
            finish();
        }
    }

    @Subscribe
    public void replyCommentFailure(ReplyCommentFailureEvent failureEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, "回复失败!", Toast.LENGTH_SHORT).show();
    }

    public static class ReplySuccessEvent extends BaseTopicReplaySuccessEvent {
    }

    public static class ReplyFailureEvent extends BaseTopicReplayFailureEvent {
    }

    public static class ReplyCommentSuccessEvent extends BaseTopicReplaySuccessEvent {
    }

    public static class ReplyCommentFailureEvent extends BaseTopicReplayFailureEvent {
    }
}
