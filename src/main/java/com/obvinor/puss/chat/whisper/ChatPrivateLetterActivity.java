/*
 * A private-message chat between the signed-in user and one other user, keyed by a group string
 * built from both ids. Stored messages are read from the local database by LoadTask, first in full
 * and then in older pages on pull-to-refresh. Text goes out at once through LetterSendJob. Images
 * and voice clips are first saved as upload tasks and parked in mediaMap under the task id, then
 * sent once a LetterEvent reports that the upload has ended. EventBus events, handled on the main
 * thread, refresh the list, show send failures and fill in user data.
 */
package com.obvinor.puss.chat.whisper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obvinor.puss.R;
import com.obvinor.puss.audio.VoiceModel;
import com.obvinor.puss.chat.ChatLayout;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.SubImage;
import com.obvinor.puss.chat.whisper.adapter.PrivateLetterAdapter;
import com.obvinor.puss.chat.whisper.job.LetterSendJob;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.chat.whisper.model.LetterParams;
import com.obvinor.puss.common.util.CapturePicUtils;
import com.obvinor.puss.db.DbPriMsg;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.db.DbUser;
import com.obvinor.puss.input.ChatRecord;
import com.obvinor.puss.input.ChatSendListener;
import com.obvinor.puss.input.InputInfo;
import com.obvinor.puss.input.InputWidget;
import com.obvinor.puss.model.PussPriMsg;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.ui.emoji.EmoticonsEditText;
import com.obvinor.puss.upload.StartUploadTask;
import com.obvinor.puss.upload.UploadUtils;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatPrivateLetterActivity extends PussRootActivity implements ChatSendListener, XListView.IXListViewListener {

    /**
     * Values for the "from" extra. After initView, only WHISPER_FROM_COUNSELOR survives, and only
     * when the group has no stored messages; every other case is reset to WHISPER_FROM_FRIEND.
     */
    public static final int WHISPER_FROM_FRIEND = 0;
    public static final int WHISPER_FROM_COUNSELOR = 1;
    public static final int WHISPER_FROM_OTHER = 3;

    private ChatLayout chatLayout;
    private XListView letterListView;
    private PrivateLetterAdapter letterAdapter;
    private LoadTask loadTask;
    private LetterParams letterParams;

    /**
     * Ordered as smaller id, then larger id, so both sides of a chat share one key: uids 42 and 7
     * give "7,42" whichever of them opens the screen.
     */
    private String currentGroup = "";
    private long currentUid;
    private long touid;
    private int from = WHISPER_FROM_FRIEND; //私信来源
    private CapturePicUtils capturePicUtils;

    /**
     * Image and voice messages waiting for their upload, keyed by the id DbUploadTask.insertTask
     * returned. An entry is removed when the matching LetterEvent arrives, so each upload sends at
     * most once.
     */
    private HashMap<Long, PussPriMsg> mediaMap;

    //录音输入
    protected ChatRecord chatRecord;
    //键盘输入
    protected InputWidget inputWidget;
    protected EmoticonsEditText mEetTextDitorEditer;

    /**
     * Same as the three-argument form with WHISPER_FROM_FRIEND.
     */
    public static void startChatPrivateLetterActivity(Activity activity, long uid) {
        Intent intent = new Intent(activity, ChatPrivateLetterActivity.class);
        intent.putExtra("touid", uid);
        intent.putExtra("from", WHISPER_FROM_FRIEND);
        activity.startActivity(intent);
    }

    public static void startChatPrivateLetterActivity(Activity activity, long uid, int from) {
        Intent intent = new Intent(activity, ChatPrivateLetterActivity.class);
        intent.putExtra("touid", uid);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pri_letter_message);
        initData();
        initBar();
        initView();
        // Registered until onDestroy, so an upload that ends while another screen is on top still
        // sends its message.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        capturePicUtils = new CapturePicUtils(this, false);
        mediaMap = new HashMap<>();

        currentUid = PussApplication.getInstance().getMuid();
        // Falls back to 0 when the extra is missing, and that 0 is then used as the peer id.
        touid = getIntent().getLongExtra("touid", 0);
        from = getIntent().getIntExtra("from", WHISPER_FROM_FRIEND);
        currentGroup = currentUid < touid ? currentUid + "," + touid : touid + "," + currentUid;

        letterParams = new LetterParams(currentUid, touid);
    }

    @Override
    protected void initBar() {
        super.initBar();
        // Uses the peer's nickname if the user is already in the local database; otherwise a
        // generic title is shown until a GroupEvent supplies the user.
        PussUser user = DbUser.getUserByUid(touid);
        if (null != user) {
            actionBar.getTitle().setText(user.getUsernick());
        } else {
            actionBar.getTitle().setText("私信");
        }
    }

    private void initView() {

        chatLayout = (ChatLayout) findViewById(R.id.letter_layout);
        letterListView = (XListView) findViewById(R.id.history);
        letterListView.setPullRefreshEnable(true);
        letterListView.setPullLoadEnable(false);
        letterListView.setAutoLoadEnable(false);
        letterListView.setXListViewListener(this);
        letterListView.setRefreshTime(getTime());

        letterAdapter = new PrivateLetterAdapter(this, letterParams);
        letterListView.setAdapter(letterAdapter);

        chatLayout.setiSizeChanged(new ChatLayout.ISizeChanged() {
            @Override
            public void sizeChanged(int w, int h) {
                // Ignores a zero h and any change of 200 or less. For example, w=800 and h=1200
                // differ by 400 and w<h, so the list keeps scrolling to its end as rows arrive;
                // w=1150 and h=1200 differ by only 50 and change nothing.
                if (0 != h && Math.abs(w - h) > 200) {
                    if (null != letterListView) {
                        if (w < h) {//当输入法上弹
                            letterListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        } else {
                            letterListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        }
                    }
                }
            }
        });
        initChatWidget();

        //顾问出的第一条私信
        if (WHISPER_FROM_COUNSELOR == from && DbPriMsg.getCount(currentGroup) <= 0) {
            sendMsg("我是猫爪顾问，请问有什么可以帮到您", 1, true);
        } else {
            from = WHISPER_FROM_FRIEND;
            loadTask = new LoadTask();
            loadTask.execute(0);
        }
    }

    private void initChatWidget() {
        InputInfo inputInfo = new InputInfo();
        inputWidget =
                new InputWidget(
                        this, inputInfo, letterListView, capturePicUtils, this);
        inputWidget.setLayoutChangeListener(
                new InputWidget.OnLayoutChangeListener() {
                    @Override
                    public void show() {
                    }

                    @Override
                    public void hide() {
                    }
                });

        mEetTextDitorEditer = inputWidget.getmEetTextDitorEditer();
        chatRecord =
                new ChatRecord(
                        this,
                        inputWidget.getVoice_record_btn(),
                        inputWidget.getVoice_record_layout(),
                        this);
        chatRecord.setRelationEntity(1, "亲密度不够，无法发送语音信息！");
    }

    /**
     * Flag 6 carries fetched user profiles. Each one is removed from the adapter's user map and
     * attached to the waiting message, so each entry is filled at most once. If the user is the
     * peer, the title is updated too. Every user is saved to DbUser whether or not it was waiting.
     */
    public void onEventMainThread(GroupEvent groupEvent) {
        if (groupEvent.flag == 6 && null != groupEvent.users && !groupEvent.users.isEmpty()) {
            HashMap<Long, PussPriMsg> userMap = letterAdapter.getUserMap();
            PussPriMsg temp;
            for (PussUser user : groupEvent.users) {
                temp = userMap.remove(user.getUserid());
                if (null != temp) {
                    if(touid == user.getUserid()){
                        actionBar.getTitle().setText(user.getUsernick());
                    }
                    temp.setPussUser(user);
                }
                DbUser.insertOrUpdate(user);
            }
            letterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flags: 0 redraws; 1 shows a send failure; 2 adds a received message; 3 and 4 finish an
     * upload; 8 resends; 1115 sends a captured photo as an image. Unknown flags are ignored.
     */
    public void onEventMainThread(LetterEvent event) {
        PussPriMsg model;
        switch (event.getFlag()) {
            case 0:
                letterAdapter.notifyDataSetChanged();
                break;
            case 1:
                // Toasts only when the reply status is not 200 and it carries a non-empty message;
                // otherwise the event does nothing.
                if (null != event.getMsgModel() && 200 != event.getMsgModel().status && !TextUtils.isEmpty(event.getMsgModel().message)) {
                    letterAdapter.notifyDataSetChanged();
                    Toast.makeText(this, event.getMsgModel().message, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (null != event.getPriMsg()) {
                    letterAdapter.insertData(event.getPriMsg());
                }
                gotoLast();
                break;
            case 3:
                // Image upload finished: the pending message is keyed by upload task id and
                // removed, so each upload triggers at most one send; another open chat's upload
                // finds nothing here.
                model = mediaMap.remove(event.getTaskId());
                if (model != null) {
                    LetterSendJob.getInstance().sendJob(model, event.getMid());
                }
                break;
            case 4:
                // Handled the same way as case 3.
                model = mediaMap.remove(event.getTaskId());
                if (model != null) {
                    LetterSendJob.getInstance().sendJob(model, event.getMid());
                }
                break;
            case 8:
                if (null != event.getPriMsg()) {
                    // Builds a fresh message from the old content and type but passes false, so no
                    // second row is added to the list.
                    sendMsg(event.getPriMsg().getMsgcontent(), event.getPriMsg().getMsgtype(), false);
                }
                break;
            case 1115:
                sendMsg(event.getCaptureUrl(), 2, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the text box every time the screen returns to the foreground.
        mEetTextDitorEditer.setText("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        inputWidget.hideInputWidget();
        // Stops any recording in progress so a clip doesn't keep running while the screen is
        // hidden.
        chatRecord.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The application-wide field holds the peer's id while this chat is visible and is reset
        // to -1 in onStop.
        PussApplication.getInstance().currentUid = touid;
    }

    @Override
    protected void onStop() {
        super.onStop();
        PussApplication.getInstance().currentUid = -1;
    }

    @Override
    public void sendVoice() {
        // Passing null makes sendMsg take the path from the recorder's sample file.
        sendMsg(null, 3, true);
    }

    @Override
    public void sendText() {
        // The 140 limit is checked after trimming, so "  hi  " is sent as "hi" and whitespace-only
        // input counts as empty.
        String str = mEetTextDitorEditer.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(getApplicationContext(), "还没有输入内容！", Toast.LENGTH_SHORT).show();
        } else if (str.length() > 140) {
            Toast.makeText(getApplicationContext(), "输入内容长度超过140", Toast.LENGTH_SHORT).show();
        } else {
            sendMsg(str, 1, true);
            mEetTextDitorEditer.setText("");
        }
    }

    /**
     * Builds one outgoing message and routes it by type: 1 is text, 2 is an image path, 3 is a
     * voice path. Types 2 and 3 only start an upload; the message is sent later from
     * onEventMainThread. flag decides whether a new row appears; gotoLast runs either way.
     */
    private void sendMsg(String content, int type, boolean flag) {
        PussPriMsg model = new PussPriMsg();
        model.setMsggroup(currentGroup);
        model.setMsgid(letterAdapter.getLastId());
        model.setMsgct(System.currentTimeMillis());
        model.setMsgtype(type);
        // In counselor mode sender and receiver are swapped, so the greeting shows as coming from
        // the peer.
        if (from == WHISPER_FROM_COUNSELOR) {
            model.setFromuid(touid);
            model.setTouid(currentUid);
        } else {
            model.setFromuid(currentUid);
            model.setTouid(touid);
        }
        model.setAll(1);
        model.setOrigin(0);
        model.setMsgstatus(0L);
        model.setSendflag(0);
        model.setGaptype(0);
        switch (type) {
            case 1:
                model.setMsgcontent(content);
                if (from == WHISPER_FROM_FRIEND) {
                    LetterSendJob.getInstance().sendJob(model, "");
                } else if (from == WHISPER_FROM_COUNSELOR) {
                    // The counselor's greeting is only stored locally, not sent
                    from = WHISPER_FROM_FRIEND;
                    model.setSendflag(1);
                    DbPriMsg.insertOrUpdateMsg(model, true);
                }
                break;
            case 2:
                model.setMsgcontent(content);
                String excimage = JSON.toJSONString(new SubImage("file://" + content));
                model.setMsgexcontent(excimage);
                UploadTask imagetask = new UploadTask(currentUid, 2, 2, content);
                // The id must be set before addMediaTask and before it keys mediaMap, because the
                // finished-upload event comes back with this id.
                imagetask.setId(DbUploadTask.insertTask(imagetask));
                imagetask.addMediaTask(content, "jpg");
                // Without this entry the upload would still complete, but cases 3 and 4 would find
                // nothing and no message would be sent.
                mediaMap.put(imagetask.getId(), model);
                new StartUploadTask(this).execute();
                break;
            case 3:
                String str;
                // Empty content means a fresh recording, resolved to a path through the content
                // resolver from the recorder's sample file; a resend supplies the path directly.
                if (TextUtils.isEmpty(content)) {
                    str = UploadUtils.getPathFromContentUri(this.getContentResolver(), Uri.fromFile(chatRecord.getmRecordUtil().sampleFile()));
                } else {
                    str = content;
                }
                model.setMsgcontent(str);
                // The recorder's sample length is multiplied by 1000, e.g. 5 is stored as 5000.
                String excvoice = JSON.toJSONString(new VoiceModel(str, chatRecord.getmRecordUtil().sampleLength() * 1000));
                model.setMsgexcontent(excvoice);
                UploadTask uploadTask = new UploadTask(currentUid, 2, 1, str);
                uploadTask.setId(DbUploadTask.insertTask(uploadTask));
                uploadTask.addMediaTask(str, "amr");
                mediaMap.put(uploadTask.getId(), model);
                new StartUploadTask(this).execute();
                break;
            default:
                break;
        }
        // Only new messages are added as rows; resends pass false to avoid a duplicate.
        if (flag) {
            letterAdapter.insertData(model);
        }
        gotoLast();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: each selected path becomes its own image message, in list order.
        if (requestCode == 129 && (null != data)) {
            ArrayList<String> picList = data.getStringArrayListExtra("selectList");
            for (String temp : picList) {
                sendMsg(temp, 2, true);
            }
        } else if (requestCode == CapturePicUtils.REQUEST_IMAGE_CAPTURE && null != capturePicUtils) {
            // Camera results are handed to capturePicUtils rather than handled here.
            capturePicUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sendHintText(String text) {

    }

    @Override
    public void editRequestFocus() {

    }

    @Override
    public void textChanged() {

    }

    @Override
    public void onRefresh() {
        // Starts a load of older messages (param -1) unless one is already running. A finished or
        // never-run task is replaced, and the counselor-greeting path leaves loadTask null, which
        // also starts one.
        if (null != loadTask) {
            if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                loadTask = new LoadTask();
                loadTask.execute(-1);
            }
        } else {
            loadTask = new LoadTask();
            loadTask.execute(-1);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != loadTask) {
            // Stops a pending load so its onPostExecute doesn't touch views after the screen is
            // gone.
            loadTask.cancel(true);
        }
        // Runs after unregistering, as the last step, with the adapter's final contents.
        letterAdapter.updateLastLetter(currentUid, currentGroup);
    }

    private void gotoLast() {
        // Follows new rows only when the reader is already near the end. With 20 rows, a last
        // visible position of 18 passes (18 > 17) and selects row 19; a position of 10 leaves the
        // list where it is.
        boolean isBottom = letterListView.getLastVisiblePosition() > letterAdapter.getCount() - 3;
        if (isBottom) {
            letterListView.setSelection(letterAdapter.getCount() - 1);
        }
    }

    private void gotoHistory(int count) {
        // count is the row total before the load. With 20 rows before and 35 after, row 15 is
        // selected, which is the first of the old rows when the new ones are placed ahead of them,
        // so the reader stays on the same message.
        letterListView.setSelection(letterAdapter.getCount() - count);
    }

    /**
     * Param 0 reads every stored message of the group, and -1 reads those above the adapter's
     * first id. Any other value returns null, and onPostExecute then changes nothing.
     */
    class LoadTask extends AsyncTask<Integer, Void, List<PussPriMsg>> {

        @Override
        protected List<PussPriMsg> doInBackground(Integer... params) {
            List<PussPriMsg> list = null;
            if (null != params) {
                int type = params[0];
                if (type == 0) {
                    list = DbPriMsg.getListMsgs(currentGroup);
                } else if (type == -1) {
                    list = DbPriMsg.getUpMsgsByMsgid(currentGroup, letterAdapter.getFirstId());
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<PussPriMsg> list) {
            super.onPostExecute(list);
            if (null != list) {
                // Captured before insertMoreData so gotoHistory can tell how many rows were added.
                int count = letterAdapter.getCount();
                letterAdapter.insertMoreData(list, 1);
                gotoHistory(count);
                onLoad(letterListView);
            }
        }
    }
}
