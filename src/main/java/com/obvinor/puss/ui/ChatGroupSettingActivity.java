/*
 * Shows one of two settings screens, chosen by the "from" intent extra. With from equal to 0 it
 * shows a single switch for a group chat's notify flag, passes each change to GroupInfoJob and
 * returns the final value to the caller on Back. Otherwise it shows four message switches whose
 * values are persisted in a private SharedPreferences file and mirrored into the MsgPreferences
 * singleton. initView must run before initData, because initView reads from, finds the switches
 * and opens the preferences that initData then uses.
 */
package com.obvinor.puss.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.common.model.MsgPreferences;
import com.obvinor.puss.ui.view.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;

/**
 * 群会话设置
 */
public class ChatGroupSettingActivity extends PussRootActivity {
    /**
     * Assigned in initData in group mode only, so it stays null in message mode.
     */
    GroupInfoJob job;
    GroupParams params;

    private long qid;

    int from;//0为群聊，否则为消息设置
    /**
     * Group notify flag: 0 when the switch is on, 1 when it is off. It is returned to the caller
     * on Back.
     */
    private int notify;

    LinearLayout qunLayout;
    LinearLayout msgLayout;

    SwitchButton switchButton;
    SwitchButton newSwitchButton;
    SwitchButton soundSwitchButton;
    SwitchButton sleepSwitchButton;
    SwitchButton vibrateSwitchButton;

    /**
     * Preference file name and the four boolean keys; a key absent from the file reads as true.
     */
    public final static String MSG_SET_FILE = "puss_msg_set_file";
    public final static String MSG_SET_NEW = "puss_msg_set_new";
    public final static String MSG_SET_SOUND = "puss_msg_set_sound";
    public final static String MSG_SET_SLEEP = "puss_msg_set_sleep";
    public final static String MSG_SET_VIBRATE = "puss_msg_set_vibrate";
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_setting);
        initBar();
        initView();
        initData();

    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("消息设置");
    }

    private void initData() {

        if (from == 0) {
            // Missing extras default to notify 0, which turns the switch on, and qid 0.
            notify = getIntent().getIntExtra("notify", 0);
            qid = getIntent().getLongExtra("qid", 0);
            params = new GroupParams(PussApplication.getInstance().getMuid(), qid);
            // The job is built before setChecked below, because the listener installed in initView
            // calls job.jobNotify.
            job = new GroupInfoJob(params);
            if (notify == 0) {
                switchButton.setChecked(true);
            } else {
                switchButton.setChecked(false);
            }

        } else {
            // Each switch takes its stored value and defaults to true when nothing was saved.
            newSwitchButton.setChecked(preferences.getBoolean(MSG_SET_NEW, true));
            soundSwitchButton.setChecked(preferences.getBoolean(MSG_SET_SOUND, true));
            sleepSwitchButton.setChecked(preferences.getBoolean(MSG_SET_SLEEP, true));
            vibrateSwitchButton.setChecked(preferences.getBoolean(MSG_SET_VIBRATE, true));
        }

    }

    //免打扰
    public void onEventMainThread(GroupEvent event) {
        // greenrobot EventBus calls this on the main thread for each posted GroupEvent while the
        // activity is registered. Only flag 91 produces a toast, which shows the response status.
        if (event.flag == 91) {
            Toast.makeText(this, "Default style button, new state: " + event.pussModel.status, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so GroupEvents posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // from is read here rather than in initData because this method decides which layout and
        // switches are set up.
        from = getIntent().getIntExtra("from", 0);
        qunLayout = (LinearLayout) findViewById(R.id.qunLayout);
        msgLayout = (LinearLayout) findViewById(R.id.msgLayout);

        if (from == 0) {
            qunLayout.setVisibility(View.VISIBLE);
            msgLayout.setVisibility(View.GONE);
            switchButton = (SwitchButton) findViewById(R.id.sb_ios);
            // Checked maps to notify 0 and unchecked to 1. The same value is kept locally for the
            // Back result and passed to jobNotify.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        notify = 0;
                        job.jobNotify(0);
                    } else {
                        notify = 1;
                        job.jobNotify(1);
                    }
                }
            });

        } else {
            qunLayout.setVisibility(View.GONE);
            msgLayout.setVisibility(View.VISIBLE);
            // Preferences are opened only in message mode, so preferences stays null in group
            // mode.
            preferences = getSharedPreferences(MSG_SET_FILE, Activity.MODE_PRIVATE);
            newSwitchButton = (SwitchButton) findViewById(R.id.sb_new);
            newSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle updates the in-memory MsgPreferences and commits the same value
                    // synchronously to the file, which keeps the two in step.
                    MsgPreferences.getInstance().setNew(isChecked);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(MSG_SET_NEW, isChecked);
                    editor.commit();
                }
            });
            soundSwitchButton = (SwitchButton) findViewById(R.id.sb_sound);
            soundSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MsgPreferences.getInstance().setSound(isChecked);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(MSG_SET_SOUND, isChecked);
                    editor.commit();
                }
            });
            sleepSwitchButton = (SwitchButton) findViewById(R.id.sb_sleep);
            sleepSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MsgPreferences.getInstance().setSleep(isChecked);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(MSG_SET_SLEEP, isChecked);
                    editor.commit();
                }
            });
            vibrateSwitchButton = (SwitchButton) findViewById(R.id.sb_vibrate);
            vibrateSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MsgPreferences.getInstance().setVibrate(isChecked);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(MSG_SET_VIBRATE, isChecked);
                    editor.commit();
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFlag = false;
        // In group mode Back returns notify with result code 99 and consumes the key. Other keys,
        // and Back in message mode, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && from == 0) {
            Intent intent = new Intent();
            intent.putExtra("notify", notify);
            setResult(99, intent);
            finish();
            isFlag = true;//不执行父类点击事件
        } else {
            isFlag = super.onKeyDown(keyCode, event); //继续执行父类其他点击事件
        }
        return isFlag;
    }
}
