/*
 * Shows one group's chat: the group id and a snap flag come from the launching intent, stored
 * messages are read from the local database in a background task, and newer or older ones are
 * requested from the server through one shared GroupParams object. Results come back as EventBus
 * callbacks on the main thread, which refresh the adapter, append pushed messages, rotate a
 * warning banner, or send messages whose media upload has finished. Text is sent at once, while
 * images and voice are first queued as upload tasks and parked in mediaMap under the task id until
 * the matching upload event arrives. In snap mode no history is loaded on open, a timer sends
 * heartbeats, and closing the screen sends an exit job.
 */
package com.obvinor.puss.chat.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.obvinor.puss.R;
import com.obvinor.puss.audio.VoiceModel;
import com.obvinor.puss.chat.ChatLayout;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.experience.GroupExperienceActivity;
import com.obvinor.puss.chat.group.adapter.GroupMessageAdapter;
import com.obvinor.puss.chat.group.job.GroupGetJob;
import com.obvinor.puss.chat.group.job.GroupSendJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.SubImage;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.common.util.CapturePicUtils;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.db.DbUser;
import com.obvinor.puss.input.ChatRecord;
import com.obvinor.puss.input.ChatSendListener;
import com.obvinor.puss.input.InputInfo;
import com.obvinor.puss.input.InputWidget;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.ui.emoji.EmoticonsEditText;
import com.obvinor.puss.upload.StartUploadTask;
import com.obvinor.puss.upload.UploadUtils;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the input widget's send listener, the list's pull-to-refresh listener and the click
 * handler for the meeting button and the warning banner.
 */
public class ChatGroupMessageActivity extends PussRootActivity implements
        ChatSendListener, XListView.IXListViewListener, View.OnClickListener {

    private XListView messageListView;
    protected InputWidget inputWidget;
    private GroupMessageAdapter messageAdapter;
    /**
     * currentUid comes from the application and currentQid from the "qid" extra, which is 0 when
     * the extra is missing.
     */
    private long currentUid, currentQid;
    private PussGroupInfo currentGroupInfo;

    /**
     * One request object shared with the adapter; getServerDownData and getUpServerData overwrite
     * msgid and direction before each GroupGetJob call, so every request carries whatever values
     * were set last.
     */
    private GroupParams groupParams;
    /**
     * At most one load runs at a time; execute drops a new request while this task is still
     * running.
     */
    private LoadTask loadTask;
    private CapturePicUtils capturePicUtils;

    /**
     * Upload task id to the message waiting for that upload; entries are added in sendMsg for
     * images and voice, and removed by events 7 and 8.
     */
    private HashMap<Long, PussGroupMsg> mediaMap;
    /**
     * countDownTimer rotates the warning banner and downTimer sends snap heartbeats; onDestroy
     * cancels both.
     */
    private CountDownTimer countDownTimer, downTimer;
    public boolean isSnap = false;
    /**
     * Set by the broadcast receiver so that onDestroy skips updateLastGroup.
     */
    private boolean isDisband = false;

    private ImageSwitcher actIcon;

    protected EmoticonsEditText mEetTextDitorEditer;
    private TextSwitcher actContent;

    private RelativeLayout actLayout;

    /**
     * Opens the normal mode, in which initView loads local history right away.
     */
    public static void startChatGroupMessageActivity(Activity activity,
                                                     long qid) {
        Intent intent = new Intent(activity, ChatGroupMessageActivity.class);
        intent.putExtra("qid", qid);
        intent.putExtra("snap", false);
        activity.startActivity(intent);
    }

    /**
     * Opens snap mode: no history load on open, a heartbeat each minute, and an exit job when the
     * screen is destroyed.
     */
    public static void startSnapGroupMessageActivity(Activity activity,
                                                     long qid) {
        Intent intent = new Intent(activity, ChatGroupMessageActivity.class);
        intent.putExtra("qid", qid);
        intent.putExtra("snap", true);
        activity.startActivity(intent);
    }

    /**
     * Must run before setContentView and initView, because initBar reads currentGroupInfo and the
     * adapter is built with groupParams.
     */
    private void initData() {
        capturePicUtils = new CapturePicUtils(this, false);
        currentQid = getIntent().getLongExtra("qid", 0l);
        isSnap = getIntent().getBooleanExtra("snap", false);
        currentUid = PussApplication.getInstance().getMuid();
        // May be null; initBar then leaves the action bar title as it is.
        currentGroupInfo = DbQunInfo.getGroupInfo(currentQid);
        groupParams = new GroupParams(currentUid, currentQid);
        mediaMap = new HashMap<Long, PussGroupMsg>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvinor.puss.destroy.chat.page");
        // Any broadcast with this action finishes the screen; the receiver is unregistered in
        // onDestroy.
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化数据

        initData();
        setContentView(R.layout.activity_chat_group_message);
        initView();
        // Registered until onDestroy, so an upload that ends while another screen is on top still
        // sends its message.
        EventBus.getDefault().register(this);
    }

    /**
     * Direction 2 with msgid as the anchor; getUpServerData uses direction 1 anchored at the first
     * msgid instead, so the two differ only in which end of the list they start from.
     */
    private void getServerDownData(long msgid) {
        groupParams.msgid = msgid;
        groupParams.direction = 2;
        GroupGetJob.getInstance().getJob(groupParams);
    }


    /**
     * The title falls back to a fixed text when the group name is empty, and the right button
     * opens the group info screen with mode 1.
     */
    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setText("群信息");
        if (currentGroupInfo != null) {
            if (!TextUtils.isEmpty(currentGroupInfo.getQname())) {
                actionBar.getTitle().setText(currentGroupInfo.getQname());
            } else {
                actionBar.getTitle().setText("群聊");
            }
        }
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatGroupInfoActivity.startChatGroupInfoActivity(
                        ChatGroupMessageActivity.this, currentQid, 1);
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isDisband = true;
            finish();
        }
    };

    private ChatLayout chatLayout;

    /**
     * Order matters: the list view must exist before initChatWidget hands it to the input widget,
     * and the adapter must be set before any load task or event touches it.
     */
    private void initView() {
        initBar();
        chatLayout = (ChatLayout) findViewById(R.id.group_layout);
        actLayout = (RelativeLayout) findViewById(R.id.actLayout);
        // Stays hidden until event 90 brings a non-empty warning list.
        actLayout.setVisibility(View.GONE);
        actLayout.setOnClickListener(this);

        // The same two animations go to both switchers, so the icon and the text slide in and out
        // together.
        Animation in = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

        actIcon = (ImageSwitcher) findViewById(R.id.actIcon);
        actIcon.setOutAnimation(out);
        actIcon.setInAnimation(in);
        // A ViewSwitcher builds two views from its factory and alternates between them; here each
        // one is a 25 dp square cropped image.
        actIcon.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                ImageView myView = new ImageView(ChatGroupMessageActivity.this);
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                myView.setLayoutParams(new FrameLayout.LayoutParams(
                        DisplayOptions.dip2px(ChatGroupMessageActivity.this,
                                25), DisplayOptions.dip2px(
                        ChatGroupMessageActivity.this, 25)));
                return myView;
            }
        });

        actContent = (TextSwitcher) findViewById(R.id.actContent);
        actContent.setOutAnimation(out);
        actContent.setInAnimation(in);
        actContent.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView text = new TextView(ChatGroupMessageActivity.this);
                text.setTextColor(Color.WHITE);
                text.setTextSize(11);
                text.setSingleLine();
                return text;
            }
        });

        messageListView = (XListView) findViewById(R.id.history);
        // Pulling down calls onRefresh, which loads older messages; pull-to-load is off, which is
        // why onLoadMore is empty.
        messageListView.setPullRefreshEnable(true);
        messageListView.setPullLoadEnable(false);
        messageListView.setAutoLoadEnable(false);
        messageListView.setXListViewListener(this);
        messageListView.setRefreshTime(getTime());
        messageListView.setFastScrollEnabled(false);

        messageAdapter = new GroupMessageAdapter<PussGroupMsg>(this, groupParams);
        messageListView.setAdapter(messageAdapter);

        btn_meeting = (Button) findViewById(R.id.btn_meeting);
        btn_meeting.setOnClickListener(this);

        // oldh is 0 on the first layout, so that pass is ignored; after it, only jumps of more
        // than 200 pixels count. For example, 1800 to 1100 is a shrink of 700, so the list keeps
        // scrolling to the newest line, and growing back turns auto-scroll off.
        chatLayout.setiSizeChanged(new ChatLayout.ISizeChanged() {
            @Override
            public void sizeChanged(int h, int oldh) {
                if (oldh != 0) {
                    if (Math.abs(h - oldh) > 200) {
                        if (messageListView != null) {
                            if (h < oldh) {
                                messageListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            } else {
                                messageListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
                            }
                        }
                    }
                }
            }
        });
        initChatWidget();
        if (isSnap) {
            if (downTimer == null) {
                // Runs for 24 hours and ticks every 60 seconds, about 1440 heartbeats at most;
                // onFinish does nothing, so heartbeats end when the day is over.
                downTimer = new CountDownTimer(24 * 3600 * 1000, 60 * 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        GroupSendJob.getInstance().chatHeartJob(currentQid);
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                downTimer.start();
            }
        } else {
            // Normal mode starts with the local history; snap mode waits for events instead.
            execute(0);
        }
    }

    private Button btn_meeting;

    /**
     * The widget gets this activity as its send listener, so its buttons call back sendText and
     * sendVoice, and ChatRecord drives the voice record button inside it.
     */
    private void initChatWidget() {
        InputInfo inputInfo = new InputInfo();
        inputWidget = new InputWidget(this, inputInfo, messageListView,
                capturePicUtils, this);
        inputWidget.setLayoutChangeListener(new InputWidget.OnLayoutChangeListener() {
            @Override
            public void show() {
            }

            @Override
            public void hide() {
            }
        });
        mEetTextDitorEditer = inputWidget.getmEetTextDitorEditer();
        chatRecord = new ChatRecord(this,
                inputWidget.getVoice_record_btn(),
                inputWidget.getVoice_record_layout(), this);
        chatRecord.setRelationEntity(1,
                "亲密度不够，无法发送语音信息！");
    }

    protected ChatRecord chatRecord;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the editor on every resume, so a draft typed before leaving the screen is lost.
        mEetTextDitorEditer.setText("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the input panel and stops any recording in progress when the screen loses focus.
        inputWidget.hideInputWidget();
        chatRecord.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Publishes which group is open while the screen is visible; onStop resets it to -1.
        PussApplication.getInstance().currentQid = currentQid;
        // Requests the group's warnings on each start, not only on the first one.
        GroupGetJob.getInstance().actWarns(groupParams);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PussApplication.getInstance().currentQid = -1;
        // Stops audio playback once the screen is no longer visible.
        messageAdapter.getAudioViewBinder().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a disband broadcast the last-group state is not updated.
        if (!isDisband) {
            messageAdapter.updateLastGroup(currentUid, currentQid);
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only snap mode sent heartbeats, so only snap mode sends the exit job and cancels
        // downTimer.
        if (isSnap) {
            GroupSendJob.getInstance().outChatJob(currentQid);
            if (downTimer != null) {
                downTimer.cancel();
            }
        }
        // Matches the registrations in initData and onCreate.
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Jumps to the bottom only when the user is already near it. With 20 rows, a last visible
     * position of 18 or 19 is above 17, so the list moves to row 19; a user reading row 10 is left
     * where they are.
     */
    private void gotoLast() {
        boolean last = messageListView.getLastVisiblePosition() > messageAdapter.getCount() - 3;
        if (last) {
            messageListView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /**
     * vposition is the row count before older rows were prepended. With 20 rows and 15 added,
     * count is 35 and selecting 15 keeps the row that was on top in view.
     */
    private void gotoHistory(int vposition) {
        messageListView.setSelection(messageAdapter.getCount()
                - vposition);
    }

    /**
     * Flag 1115 carries a captured image path, which is sent as a new image message.
     */
    public void onEventMainThread(LetterEvent flag) {
        if (flag.getFlag() == 1115) {
            String pa = flag.getCaptureUrl();
            sendMsg(pa, 2, true);
        }
    }

    public void onEventMainThread(GroupEvent flag) {

        // Flags 0 to 9 and 87, 90 and 95 are the ones handled; any other value is ignored.
        switch (flag.flag) {
            case 0:
                messageAdapter.notifyDataSetChanged();
                break;
            // A toast appears only when the status is not 200 and the message text is not empty.
            case 1:
                if (flag.model != null) {
                    if (flag.model.status != 200) {
                        if (!TextUtils.isEmpty(flag.model.message)) {
                            messageAdapter.notifyDataSetChanged();
                            Toast.makeText(this, flag.model.message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
            // Ends the pull-to-refresh indicator.
            case 2:
                onLoad(messageListView);
                break;
            // Flags 3 and 4 reload older or newer rows from the database; execute drops them if a
            // load is already running.
            case 3:
                execute(-1);
                break;
            case 4:
                execute(1);
                break;
            // Removing each user's entry from the map updates its waiting message only once, while
            // the user is written to the database even when no message was waiting.
            case 6:
                if (flag.users != null && !flag.users.isEmpty()) {
                    HashMap<Long, PussGroupMsg> uMap = messageAdapter
                            .getUserMap();
                    for (PussUser us : flag.users) {
                        PussGroupMsg temp = uMap.remove(us.getUserid());
                        if (temp != null) {
                            temp.setPussUser(us);
                        }
                        DbUser.insertOrUpdate(us);
                    }
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            // Removing the entry means a repeated upload event for the same task sends nothing a
            // second time.
            case 7:
                Long tid = flag.taskId;
                PussGroupMsg audioMsg = mediaMap.remove(tid);
                // another open group's upload finds nothing here
                if (audioMsg != null) {
                    GroupSendJob.getInstance().sendJob(audioMsg,
                            flag.mid);
                }
                break;
            case 8:
                Long tid1 = flag.taskId;
                PussGroupMsg imageMsg = mediaMap.remove(tid1);
                if (imageMsg != null) {
                    GroupSendJob.getInstance().sendJob(imageMsg,
                            flag.mid);
                }
                break;
            // A msid exactly one above the last one is the next message. For a last msid of 40, 41
            // is just inserted; 44 first asks the server for what follows the last msgid, then
            // inserts it anyway.
            case 9:
                messageListView.getLastVisiblePosition();
                if (flag.pushmsg.getMsid() - messageAdapter.getLastMsid() == 1) {
                    messageAdapter.insertData(flag.pushmsg);
                } else {
                    getServerDownData(messageAdapter.getLastMsgid());
                    messageAdapter.insertData(flag.pushmsg);
                }
                gotoLast();

                break;
            // Sends the content again with isFirst false, so no new row is added; for images and
            // voice this still starts a new upload task.
            case 87:
                if (flag.pushmsg != null)
                    sendMsg(flag.pushmsg.getMsgcontent(), flag.pushmsg.getMsgtype(), false);

                break;
            // The warning list is used up from its head: the first entry is shown at once, and the
            // timer runs (remaining + 1) × 5000 ms with 5 s ticks. With 3 warnings, 2 remain, the
            // timer runs 15000 ms, the ticks show the other two, and the banner is hidden when the
            // list is empty or the timer ends.
            case 90:
                if (flag.groupList != null && flag.groupList.attachment != null) {
                    final GroupList groupList = flag.groupList.attachment;
                    if (groupList.getOnoff() == 0) {
                        btn_meeting.setVisibility(View.GONE);
                    } else {
                        btn_meeting.setVisibility(View.VISIBLE);
                    }
                    if (groupList.getWarns() != null && !groupList.getWarns().isEmpty()) {
                        actLayout.setVisibility(View.VISIBLE);
                        PussUser pussUser = groupList.getWarns().remove(0);
                        showWarns(pussUser);
                        // Only the first event 90 that has warnings creates the timer.
                        if (countDownTimer == null) {
                            countDownTimer = new CountDownTimer((groupList.getWarns().size() + 1) * 5000, 5000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (groupList.getWarns().isEmpty()) {
                                        actLayout.setVisibility(View.GONE);
                                    } else {
                                        PussUser pussUser = groupList.getWarns().remove(0);
                                        showWarns(pussUser);

                                    }
                                }

                                @Override
                                public void onFinish() {
                                    actLayout.setVisibility(View.GONE);
                                }
                            };
                            countDownTimer.start();

                        }
                    } else {
                        actLayout.setVisibility(View.GONE);
                    }

                }
                break;
            // Loads local history only when the list is still empty.
            case 95:
                if (messageAdapter.getCount() <= 0) {
                    execute(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The launcher icon stands in while the avatar loads, and also when loading fails or is
     * cancelled; empty content leaves the previous text in place.
     */
    private void showWarns(PussUser pussUser) {
        ImageLoader.getInstance().loadImage(pussUser.getUsericon(),
                new ImageLoadingListener() {


                    @Override
                    public void onLoadingStarted(String s, View view) {
                        actIcon.setImageResource(R.drawable.ic_launcher);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view,
                                                FailReason failReason) {
                        actIcon.setImageResource(R.drawable.ic_launcher);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view,
                                                  Bitmap bitmap) {
                        actIcon.setImageDrawable(new BitmapDrawable(
                                getResources(), bitmap));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        actIcon.setImageResource(R.drawable.ic_launcher);
                    }
                });
        // Content is parsed as HTML before it is shown.
        if (!TextUtils.isEmpty(pussUser.getContent())) {
            actContent.setText(Html.fromHtml(pussUser.getContent()));
        }
    }

    @Override
    public void sendVoice() {
        // A null content makes sendMsg take the path from the recorder's sample file.
        sendMsg(null, 3, true);
    }

    // 发送文本消息
    @Override
    public void sendText() {
        // Trimmed before the checks, so a message of only spaces counts as empty; text over 140
        // characters is rejected, and the editor is cleared only after a send.
        String msgContent = mEetTextDitorEditer.getText().toString().trim();
        if (TextUtils.isEmpty(msgContent)) {
            Toast.makeText(this, "还没有输入内容！", Toast.LENGTH_SHORT).show();
            return;
        } else if (msgContent.length() > 140) {
            Toast.makeText(this, "输入内容长度超过140", Toast.LENGTH_SHORT).show();
            return;
        }

        sendMsg(msgContent, 1, true);
        mEetTextDitorEditer.setText("");
    }

    /**
     * The new message takes the adapter's last msgid and msid, so it sits after the newest row.
     * Type 1 is sent at once, types 2 and 3 wait for their upload, and any other type is inserted
     * but never sent. isFirst false skips the insert.
     */
    private void sendMsg(String content, int mediaType, boolean isFirst) {
        PussGroupMsg groupMsg = new PussGroupMsg();
        groupMsg.setQid(currentQid);
        groupMsg.setMsgid(messageAdapter.getLastMsgid());
        groupMsg.setMsid(messageAdapter.getLastMsid());
        groupMsg.setMsgct(System.currentTimeMillis());
        groupMsg.setMsgtype(mediaType);
        groupMsg.setFromuid(currentUid);
        groupMsg.setAll(1);
        groupMsg.setOrigin(0);
        groupMsg.setMsgstatus(0);
        groupMsg.setSendflag(0);
        groupMsg.setGaptype(0);
        switch (mediaType) {
            case 1:
                groupMsg.setMsgcontent(content);
                GroupSendJob.getInstance().sendJob(groupMsg, "");
                break;
            case 2:
                String imageUrl = content;
                groupMsg.setMsgcontent(imageUrl);
                String ecxontent = JSON.toJSONString(new SubImage("file://" + imageUrl));
                groupMsg.setMsgexcontent(ecxontent);
                UploadTask task = new UploadTask(currentUid, 1, 2, content);
                // The database row id becomes the mediaMap key that events 7 and 8 match through
                // taskId.
                task.setId(DbUploadTask.insertTask(task));
                task.addMediaTask(content, "jpg");
                mediaMap.put(task.getId(), groupMsg);
                new StartUploadTask(this).execute();
                break;
            case 3:
                String audioUrl = null;
                if (TextUtils.isEmpty(content)) {
                    // The recorder's sample file is turned into a path through the content
                    // resolver.
                    audioUrl = UploadUtils.getPathFromContentUri(getContentResolver(), Uri.fromFile(chatRecord.getmRecordUtil().sampleFile()));
                } else {
                    audioUrl = content;
                }
                groupMsg.setMsgcontent(audioUrl);
                // The recorder's sample length is used even when a path is passed in.
                VoiceModel voiceModel = new VoiceModel(audioUrl, chatRecord.getmRecordUtil().sampleLength() * 1000);
                String audioexc = JSON.toJSONString(voiceModel);
                groupMsg.setMsgexcontent(audioexc);
                UploadTask uploadTask = new UploadTask(currentUid, 1, 1, audioUrl);
                uploadTask.setId(DbUploadTask.insertTask(uploadTask));
                uploadTask.addMediaTask(audioUrl, "amr");
                mediaMap.put(uploadTask.getId(), groupMsg);
                new StartUploadTask(this).execute();
                break;
        }

        if (isFirst) {
            messageAdapter.insertData(groupMsg);
        }
        gotoLast();
    }

    @Override
    public void sendHintText(String hint) {

    }

    @Override
    public void editRequestFocus() {

    }

    @Override
    public void textChanged() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each path in "selectList" becomes its own image message, in list order; a null result is
        // ignored.
        if (requestCode == 129 && data != null) { // 选择图片返回
            ArrayList<String> picList = data
                    .getStringArrayListExtra("selectList");
            for (String temp : picList) {
                sendMsg(temp, 2, true);

            }

        } else if (requestCode == CapturePicUtils.REQUEST_IMAGE_CAPTURE && capturePicUtils != null) { // capture image callback
            capturePicUtils.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Task that load the msgs
     */
    class LoadTask extends AsyncTask<Integer, Void, List<PussGroupMsg>> {

        private int type;

        LoadTask(int type) {
            this.type = type;
        }

        @Override
        protected List<PussGroupMsg> doInBackground(Integer... params) {
            List<PussGroupMsg> more = null;
            if (type == 0) {
                more = DbQunMsg.getListMsgs(currentQid);
            } else if (type == -1) {
                more = DbQunMsg.getUpMsgsByMsid(currentQid,
                        messageAdapter.getFirstMsid());
                // When the database has no older rows, the server is asked instead, and its answer
                // arrives later as an event.
                if (more != null && more.isEmpty()) {
                    getUpServerData();
                }
            } else if (type == 1) {
                more = DbQunMsg.getDownMsgsByMsid(currentQid,
                        messageAdapter.getLastMsid());
            } else if (type == 2) {
            }
            return more;

        }

        @Override
        protected void onPostExecute(List<PussGroupMsg> pussGroupMsgs) {
            super.onPostExecute(pussGroupMsgs);
            if (pussGroupMsgs != null) {
                // The first load scrolls to the bottom and then asks the server for rows after the
                // adapter's break point.
                if (type == 0) {
                    messageAdapter.insertMoreData(pussGroupMsgs, 1);
                    getServerDownData(messageAdapter.breakPoint());
                    messageListView.setSelection(messageAdapter.getCount() - 1);
                } else if (type == -1) {
                    // The count is taken before the insert so that gotoHistory can keep the view
                    // on the same row.
                    int index = messageAdapter.getCount();
                    messageAdapter.insertMoreData(pussGroupMsgs, 1);
                    gotoHistory(index);
                } else if (type == 1) {
                    messageAdapter.insertMoreData(pussGroupMsgs, 2);
                    gotoLast();
                }
            } else {
                if (pussGroupMsgs != null && pussGroupMsgs.isEmpty() && type == 0) {
                    // With a null result and type 0, the server is still asked for rows after the
                    // break point.
                    getServerDownData(messageAdapter.breakPoint());
                } else if (pussGroupMsgs == null && type == 0) {
                    getServerDownData(messageAdapter.breakPoint());
                }
            }
            // Ends the refresh indicator after every load, whether rows came back or not.
            onLoad(messageListView);
        }
    }

    /**
     * 刷新事件
     */
    @Override
    public void onRefresh() {
        execute(-1);
    }

    /**
     * A finished AsyncTask can't be run again, so each accepted request makes a new LoadTask;
     * while one is running, the new request is dropped.
     */
    private void execute(int type) {
        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                loadTask = new LoadTask(type);
                loadTask.execute();
            }
        } else {
            loadTask = new LoadTask(type);
            loadTask.execute();
        }

    }

    /**
     * Asks for rows before the oldest one shown, using direction 1 and the first msgid.
     */
    public void getUpServerData() {
        groupParams.direction = 1;
        groupParams.msgid = messageAdapter.getFirstMsgid();
        GroupGetJob.getInstance().getJob(groupParams);
    }

    /**
     * Stays empty because pull-to-load is turned off in initView.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        // The meeting button and the warning banner both open the same group screen.
        switch (v.getId()) {

            case R.id.btn_meeting:
                GroupExperienceActivity.startGroupExperienceActivity(this, currentQid);
                break;
            case R.id.actLayout:
                GroupExperienceActivity.startGroupExperienceActivity(this, currentQid);
                break;
        }
    }


}
