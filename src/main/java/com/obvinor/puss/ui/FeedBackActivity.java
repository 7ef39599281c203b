/*
 * Collects feedback text and an optional email, submits them through UpdateJob.advise with the
 * screen type, and shows a loading dialog until a LetterEvent with flag 14 arrives over the
 * default EventBus. The activity is registered on the bus only between onStart and onStop, so a
 * result posted while it is stopped does not reach it. When the result arrives, the dialog is
 * dismissed, both fields are cleared and a toast is shown.
 */
package com.obvinor.puss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.download.UpdateJob;

import de.greenrobot.event.EventBus;

public class FeedBackActivity extends PussRootActivity {

    /**
     * Sent with each submission and used by initBar to choose the labels: 2 gives the feedback
     * labels, and any other value gives the contact labels.
     */
    private int type = 2;

    /**
     * Puts the type under the "type" extra, which onCreate reads back.
     */
    public static void startFeedBackActivity(FragmentActivity activity, int type) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // A missing extra falls back to 2, so the feedback labels are used.
        type = getIntent().getIntExtra("type", 2);
        // Must run after type is read, because initBar chooses the title and button text from it.
        initBar();
        editFeedback = (EditText) findViewById(R.id.edit_feedback);
        editEmail = (EditText) findViewById(R.id.edit_email);
    }

    @Override
    protected void initBar() {
        super.initBar();
        if (type == 2) {
            actionBar.getTitle().setText("意见反馈");
            actionBar.getRight().setText("提交反馈");
        } else {
            actionBar.getTitle().setText("联系我们");
            actionBar.getRight().setText("发送");
        }

        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateJob updateJob = new UpdateJob();
                // Empty feedback text is ignored with no message and no dialog, while an empty
                // email is still sent.
                if (!TextUtils.isEmpty(editFeedback.getText().toString())) {
                    // Dismissed by the result event or onDestroy.
                    loading = MessageUtils.loadShow(FeedBackActivity.this);
                    // Returns at once; the outcome comes back later as a LetterEvent that
                    // onEventMainThread handles.
                    updateJob.advise(editEmail.getText().toString(), editFeedback.getText().toString(), type);
                }
            }
        });
    }

    private EditText editFeedback, editEmail;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageUtils.loadDismiss(loading);
    }

    /**
     * Runs for every LetterEvent while started; only flag 14 ends the submission and clears both
     * fields.
     */
    public void onEventMainThread(LetterEvent event) {
        // flag 14: result of the feedback submission
        if (event.getFlag() == 14) {
            MessageUtils.loadDismiss(loading);
            editEmail.setText("");
            editFeedback.setText("");
            // An empty mid shows the built-in thank-you text; otherwise the mid text itself is
            // shown as the message.
            if (TextUtils.isEmpty(event.getMid())) {
                Toast.makeText(this, "谢谢您的支持，我们会继续改进猫爪，为您提供最优质的服务！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, event.getMid(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so the activity gets events only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
