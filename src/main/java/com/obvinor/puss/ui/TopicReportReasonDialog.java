/*
 * Collects the reason for a report. The constructor is private, so show is the only way to open
 * it. The OK button trims the input and shows a toast when it is blank. Otherwise it passes the
 * reason to the listener and closes.
 */
package com.obvinor.puss.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.obvinor.puss.R;

/**
 * Asks why a topic, diary or user is reported; a reason that is not blank goes to the listener.
 */
public class TopicReportReasonDialog extends Dialog {

    private IReportReasonOK listener;

    /**
     * The activity itself must be the listener.
     */
    public static void show(FragmentActivity activity) {
        // The cast throws ClassCastException when the activity does not implement IReportReasonOK.
        show(activity, (IReportReasonOK) activity);
    }

    public static void show(FragmentActivity activity, IReportReasonOK listener) {
        new TopicReportReasonDialog(activity, listener).show();
    }

    private TopicReportReasonDialog(FragmentActivity activity, IReportReasonOK listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_report_topic_reason);
        final EditText reasonEt = (EditText) findViewById(R.id.et);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty; " spam " arrives as
                // "spam".
                String reason = reasonEt.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    Toast.makeText(getContext(), "请输入举报原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                listener.ok(reason);
                // Reached only with a reason that is not blank; a blank one keeps the dialog open
                // for another try.
                dismiss();
            }
        });
    }

    public interface IReportReasonOK {
        void ok(String reason);
    }
}
