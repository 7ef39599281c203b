/*
 * Drives push-to-talk voice recording from a button's touch events: a press starts a new
 * RecordUtil when the relation entity allows voice, and a release stops it and then either
 * discards the take or hands it to the send listener. Sliding the finger above or left of the
 * button marks the take for deletion. Once recording starts, the state listener begins two loops:
 * a once-per-second timer on the handler that shows the elapsed time, and a background thread that
 * polls amplitude every 200 ms and posts messages that pick a volume drawable. The current
 * RecordUtil, recordState and the last volume are shared by the touch handler, the background
 * thread and the handler. A relation entity with voice 1 must be set before presses can start
 * recording.
 */
package com.obvinor.puss.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.recorder.RecordUtil;

import java.io.IOException;

public class ChatRecord implements View.OnTouchListener {

    private Activity activity;
    private Button voice_record_btn;
    private RecordVoiceLayout voice_record_layout;
    private RelationEntity relationEntity;//编辑状态类

    /**
     * Last amplitude read by the polling thread; the handler compares it against the 400, 3200 and
     * 7000 thresholds.
     */
    private double mRecord_Volume = 0;  //录音声音大小
    private RecordUtil mRecordUtil;
    /**
     * Format string read once from resources; updateUiView fills it with minutes and seconds.
     */
    private String mTimerFormat;

    /**
     * Set by ACTION_MOVE and read at ACTION_UP to choose between deleting the take and sending it.
     */
    private int recordState = 0;//1表表示即将删除，0表示即将发送
    /**
     * 发送语音录制
     */
    private ChatSendListener sendListener;

    public RecordUtil getmRecordUtil() {
        return mRecordUtil;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://声音分贝大小，选择不同的动画界面
                    // Example: an amplitude of 5000 is above 3200 and at most 7000, so the third
                    // branch runs.
                    if (mRecord_Volume <= 400) {
                        voice_record_layout.setRecordVolume(R.drawable.voice_mac1);
                    } else if (mRecord_Volume > 400 && mRecord_Volume <= 3200) {
                        voice_record_layout.setRecordVolume(R.drawable.voice_mac3);
                    } else if (mRecord_Volume > 3200 && mRecord_Volume <= 7000) {
                        voice_record_layout.setRecordVolume(R.drawable.voice_mac3);
                    } else if (mRecord_Volume > 7000) {
                        voice_record_layout.setRecordVolume(R.drawable.voice_mac4);
                    }
                    break;
            }
        }
    };

    public void setRelationEntity(RelationEntity relationEntity) {
        this.relationEntity = relationEntity;
    }

    /**
     * Builds a fresh entity and replaces any set earlier; voice 1 enables recording, and otherwise
     * the description is shown as a toast on each press.
     */
    public void setRelationEntity(int voice, String toastDescription) {
        relationEntity = new RelationEntity();
        relationEntity.setVoice(voice);
        relationEntity.setToastDescription(toastDescription);
    }

    /**
     * Registers itself as the button's touch listener, so touches reach onTouch as soon as
     * construction ends.
     */
    public ChatRecord(Activity ac, Button voice_record_btn, RecordVoiceLayout voice_record_layout, ChatSendListener recordSendListener) {
        this.activity = ac;
        this.voice_record_btn = voice_record_btn;
        this.voice_record_layout = voice_record_layout;
        (this.voice_record_btn).setOnTouchListener(this);
        mTimerFormat = ac.getResources().getString(R.string.timer_format);

        this.sendListener = recordSendListener;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false in every path except a refused press, so the button's own touch handling
        // still runs after this listener.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (relationEntity != null && relationEntity.getVoice() == 1) {
                    if (!voice_record_layout.isShown())
                        voice_record_layout.setVisibility(View.VISIBLE);
                    voice_record_btn.setText("松开 结束");
                    // Each press creates a new recorder and drops the reference to the previous
                    // one.
                    mRecordUtil = new RecordUtil();
                    mRecordUtil.setOnStateChangedListener(onStateChangedListener);
                    try {
                        // If start throws, the error is only printed, and the layout and button
                        // text still show the recording state.
                        mRecordUtil.start(activity);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A press with voice disabled shows the entity's description and consumes the
                    // event by returning true.
                    Toast.makeText(activity, relationEntity.getToastDescription(), Toast.LENGTH_SHORT).show();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (relationEntity != null && relationEntity.getVoice() == 1) {
                    if (voice_record_layout.isShown())
                        voice_record_layout.setVisibility(View.GONE);
                    voice_record_btn.setText("按住 说话");
                    // Only a recorder reporting state 1 is stopped, so a release with no active
                    // take does nothing more.
                    if (mRecordUtil != null && mRecordUtil.state() == 1) {
                        try {
                            mRecordUtil.stop();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A length of 1 or less counts as too short and the file is deleted; for
                        // example, 1 is deleted and 2 goes on to the next checks.
                        if (mRecordUtil.sampleLength() <= 1) {
                            Toast.makeText(activity, "录音时间过短", Toast.LENGTH_SHORT).show();
                            mRecordUtil.delete();
                        } else if (recordState == 1) {
                            //删除当前录音数据
                            mRecordUtil.delete();
                        } else if (mRecordUtil.sampleFile().exists()) {
                            // Reached only when the take is long enough, was not marked for
                            // deletion by sliding out, and its file exists.
                            sendListener.sendVoice();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel always discards an active take, whatever recordState or the entity
                // holds.
                if (voice_record_layout.isShown())
                    voice_record_layout.setVisibility(View.GONE);
                voice_record_btn.setText("按住 说话");
                if (mRecordUtil != null && mRecordUtil.state() == 1) {
                    try {
                        mRecordUtil.stop();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mRecordUtil.delete();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are relative to the button, so a negative x or y means the finger
                // has moved left of or above it; for example, y = -15 sets recordState to 1
                // (delete), while moving right or below keeps it 0.
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (x < 0 || y < 0) {
                    recordState = 1;
                } else {
                    recordState = 0;
                }
                // The layout shows the pending action while the finger moves.
                voice_record_layout.setRecordState(recordState);
                break;
        }
        return false;
    }

    /**
     * 录音状态监听
     */

    private RecordUtil.OnStateChangedListener onStateChangedListener = new RecordUtil.OnStateChangedListener() {
        // Both loops start only on the change to state 1, and each ends on its own once the state
        // is no longer 1.
        public void onStateChanged(int state) {

            //如果是录音状态，后台开启线程计算音量分贝，及时更新录音界面
            if (state == 1) {
                updateUiView();
                updateRecordVolume();
            }
        }

        public void onError(int error) {

        }
    };


    /**
     * 更新录制时间
     */

    private Runnable mUpdateTimer = new Runnable() {
        public void run() {
            updateUiView();
        }
    };

    /**
     * Treats progress as seconds, so 75 is shown as 1 and 15, and reschedules itself every second
     * while recording.
     */
    private void updateUiView() {

        if (mRecordUtil != null) {
            int state = mRecordUtil.state();
            boolean ongoing = state == 1;
            long time = mRecordUtil.progress();
            String timeStr = String.format(mTimerFormat, time / 60, time % 60);
            voice_record_layout.setRecordTime(timeStr);
            if (ongoing) {
                // Reposting only while recording is ongoing ends the loop at the first tick after
                // recording stops.
                mHandler.postDelayed(mUpdateTimer, 1000);
            }
        }
    }

    /**
     * 开启新线程，处理麦克风音量
     */

    private void updateRecordVolume() {
        // The loop checks mRecordUtil on each pass, so stopping the recorder ends the loop after
        // the current 200 ms sleep.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRecordUtil != null && mRecordUtil.state() == 1) {
                    try {
                        Thread.sleep(200);
                        // The amplitude is stored before message 1 is posted, so the handler reads
                        // the fresh value.
                        mRecord_Volume = mRecordUtil.getAmplitude();

                        //处理分贝中音量大小
                        mHandler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps running while the state is
                        // 1.
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * Stops any current recorder without deleting its file or resetting the layout and button
     * text.
     */
    public void stop() {
        if (mRecordUtil != null) {
            try {
                mRecordUtil.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
