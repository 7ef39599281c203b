package com.obvinor.puss.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

/**
 * Compound view for the voice recording overlay: it inflates its own layout into itself and holds
 * a volume image, a time label and a cancel label. setRecordState switches between the time label
 * and the cancel label, and the view starts in the UP_SEND state. It has only the XML
 * constructors, so it is created from a layout file.
 */
public class RecordVoiceLayout extends RelativeLayout {
    public static final int UP_SEND = 0;
    public static final int UP_CANCEL = 1;

    private ImageView mRecordVolume;
    private TextView mRecordTime;
    private TextView mRecordCancel;

    public RecordVoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RecordVoiceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.voice_record_layout, this);

        mRecordVolume = (ImageView) findViewById(R.id.voice_recording_volume);
        mRecordTime = (TextView) findViewById(R.id.voice_record_time);
        mRecordCancel = (TextView) findViewById(R.id.voice_record_cancel);

        // The initial state shows the time label and hides the cancel label.
        setRecordState(UP_SEND);
    }

    /**
     * Takes a drawable resource id rather than a volume level, so the caller picks the image.
     */
    public void setRecordVolume(int id) {
        mRecordVolume.setImageResource(id);
    }

    /**
     * Any value other than UP_SEND, not just UP_CANCEL, shows the cancel label and hides the time.
     */
    public void setRecordState(int state) {
        if (state == UP_SEND) {
            mRecordCancel.setVisibility(View.GONE);
            mRecordTime.setVisibility(View.VISIBLE);
        } else {
            mRecordCancel.setVisibility(View.VISIBLE);
            mRecordTime.setVisibility(View.GONE);
        }
    }

    public void setRecordTime(String time) {
        mRecordTime.setText(time);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int x, y;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                y = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                x = (int) event.getX();
                y = (int) event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
                x = (int) event.getX();
                y = (int) event.getY();
                break;
        }

        // The result comes from RelativeLayout's own handling of the event.
        return super.onTouchEvent(event);
    }
}
