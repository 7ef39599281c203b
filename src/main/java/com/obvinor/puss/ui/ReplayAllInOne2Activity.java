/*
 * Hosts one NewGroupTopicFragment in reply mode for a topic and drives it from the action bar's
 * right-hand button. The fragment reports the start of a post through startPost, which shows a
 * progress dialog. Reply outcomes arrive as ReplyAllInOneActivity events. On success, the response
 * text and reply type are re-posted as the event type of the screen named by fromType, diary or
 * topic, and this screen closes. List-dialog selections and activity results are handed on to the
 * same fragment, which is found by its tag.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.ui.fragment.NewGroupTopicFragment;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.IListDialogListener;

/**
 * 统一添加回复的界面，包括话题/日记/评论等回复
 */
public class ReplayAllInOne2Activity extends PussRootActivity implements NewGroupTopicFragment.IPostTopicAction, IListDialogListener {
    /**
     * Types 1 and 2 travel in the type extra and come back as replayType in the forwarded success
     * event. Values 3 and 4 belong to fromType, which picks the screen that hears about the reply.
     */
    public static final int TYPE_REPLY_TOPIC = 1;
    public static final int TYPE_REPLY_COMMENT = 2;
    public static final int TYPE_FROM_DIARY = 3;

    public static final int TYPE_FROM_TOPIC = 4;

    private DialogFragment progressDialog;

    private   int type;
    private   long topicId;
    private   long commentId;

    /**
     * Defaults to TYPE_FROM_TOPIC when the four-argument newIntent, which sets no fromType, was
     * used.
     */
    private  int fromType;

    public static Intent newIntent(Context context,long topicId,long commentId,int type) {
        Intent intent = new Intent(context,ReplayAllInOne2Activity.class);
        intent.putExtra("topicId",topicId);
        intent.putExtra("commentId",commentId);
        intent.putExtra("type",type);
        return intent;
    }

    public static Intent newIntent(Context context,long topicId,long commentId,int type,int fromType) {
        Intent intent = new Intent(context,ReplayAllInOne2Activity.class);
        intent.putExtra("topicId",topicId);
        intent.putExtra("commentId",commentId);
        intent.putExtra("type",type);
        intent.putExtra("fromType",fromType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_all_in_one2);

        // Missing extras fall back to a topic reply with both ids set to 0.
        type = getIntent().getIntExtra("type",TYPE_REPLY_TOPIC);
        topicId = getIntent().getLongExtra("topicId",0);
        commentId = getIntent().getLongExtra("commentId",0);
        fromType = getIntent().getIntExtra("fromType",TYPE_FROM_TOPIC);
        setUpActionbar();
        // A recreated screen keeps its restored reply fragment.
        if (savedInstanceState == null) {
            setUpSingleReplyFragment();
        }
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setText("回复");
        // The right-hand bar button sends the reply through the fragment. If no fragment is
        // attached under the tag, the tap does nothing.
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportFragmentManager().findFragmentByTag(NewGroupTopicFragment.TAG) != null) {
                    NewGroupTopicFragment newGroupTopicFragment = (NewGroupTopicFragment)(getSupportFragmentManager().findFragmentByTag(NewGroupTopicFragment.TAG));
                    newGroupTopicFragment.postNewTopic();
                }
            }
        });
    }

    private void setUpSingleReplyFragment() {
         FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Only topicId reaches the fragment. The tag lets the bar button, the list callback and
        // the result forwarding find the fragment again.
        fragmentTransaction.add(R.id.fragment_container,NewGroupTopicFragment.newReployInstance(topicId),NewGroupTopicFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * 评论成功，返回新的评论信息
     */
    @Subscribe
    public void replyCommentSuccess(ReplyAllInOneActivity.ReplyCommentSuccessEvent event) {
        // startPost sets progressDialog when posting begins, and it stays null if a result arrives
        // without that call.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        // A success message from the server is shown in place of the default toast.
        if(!TextUtils.isEmpty(event.successServerMsg)) {
            Toast.makeText(this, event.successServerMsg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this,"回复成功",Toast.LENGTH_LONG).show();
        }

        // If fromType matches neither value, the re-post is skipped and the screen only closes.
        if(fromType==TYPE_FROM_DIARY) {
            GroupDiaryActivity.ReplySuccessEvent replySuccessEvent=new GroupDiaryActivity.ReplySuccessEvent();
            replySuccessEvent.responseStr=event.responseStr;
            replySuccessEvent.replayType=type;
            EventBus.post(replySuccessEvent);
            finish();
        } else   if(fromType==TYPE_FROM_TOPIC) {
            GroupTopicInfoActivity.ReplyCommentSuccessEvent replySuccessEvent=new GroupTopicInfoActivity.ReplyCommentSuccessEvent();
            replySuccessEvent.responseStr=event.responseStr;
            replySuccessEvent.replayType=type;
            EventBus.post(replySuccessEvent);
            finish();
        }
        finish();

    }

    @Subscribe
    public void replyCommentFailure(ReplyAllInOneActivity.ReplyCommentFailureEvent event) {
       if(progressDialog != null) {
           progressDialog.dismiss();
       }
        Toast.makeText(this,"回复失败!",Toast.LENGTH_SHORT).show();
    }

    /**
     * This IPostTopicAction callback keeps the dialog so that either result event can dismiss it.
     */
    @Override
    public void startPost() {
        progressDialog= GroupUtils.getProgressDialog(this,"回复中..");
    }

    @Override
    public void postComplete() {

    }

    /**
     * List-dialog selections delivered to the activity are handed to the reply fragment found by
     * tag.
     */
    @Override
    public void onListItemSelected(String s, int i) {
         NewGroupTopicFragment newGroupTopicFragment = (NewGroupTopicFragment)getSupportFragmentManager().findFragmentByTag(NewGroupTopicFragment.TAG);
         newGroupTopicFragment.onListItemSelected(s,i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Activity results are also passed to the reply fragment when one exists under the tag.
        NewGroupTopicFragment newGroupTopicFragment = (NewGroupTopicFragment)getSupportFragmentManager().findFragmentByTag(NewGroupTopicFragment.TAG);
        if(newGroupTopicFragment != null) {
            newGroupTopicFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
