package com.obvinor.puss.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.group.ChatGroupCreateActivity;
import com.obvinor.puss.chat.group.ChatGroupMessageActivity;
import com.obvinor.puss.chat.group.ChatGroupNoticeActivity;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.whisper.ChatPrivateLetterActivity;
import com.obvinor.puss.common.util.AsyncTaskExecutor;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbPriMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.db.DbUser;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussListMsg;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.push.PushEvent;
import com.obvinor.puss.ui.GroupPostNoticeActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Conversation list screen: shows one row per conversation from the local store, reloads on push
 * and group events, and deletes a row's stored messages after a confirmation dialog.
 */
public class ConversationListActivity extends PussRootActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,ISimpleDialogListener{

    private XListView xListView;
    private ConversationListAdapter conversationListAdapter;
    public static void startConversationListActivity(Activity activity){
        Intent intent = new Intent(activity,ConversationListActivity.class);
        activity.startActivity(intent);
    }
    private LoadTask loadTask;
    private long currentUid;
    private LinearLayout emptyLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        initData();
        initBar();
        initView();
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("消息");
    }

    private void initData(){
        currentUid = PussApplication.getInstance().getMuid();
    }

    private void initView(){
        xListView = (XListView) findViewById(R.id.mgs_list_view);
        initListView(xListView);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        xListView.setOnItemLongClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        conversationListAdapter = new ConversationListAdapter(this);
        xListView.setAdapter(conversationListAdapter);
    }

    @Override
    public void onEventMainThread(PushEvent event){

        switch (event.flag){
            case 5:
                executeLoad(-1);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                executeLoad(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Flag 6 carries fetched user profiles and flag 10 a fetched group info; each answers a
     * request the adapter queued in its info map, so the entry is removed to let a later row with
     * missing info ask again.
     */
    public void onEventMainThread(GroupEvent event){

        switch (event.flag){
            case 6:
                if(event.users != null && !event.users.isEmpty()){
                    HashMap<Long,PussListMsg> map = conversationListAdapter.getInfoMap();
                    for (PussUser user : event.users){
                        // Removing rather than reading means a profile arriving for a uid with no
                        // pending row is still saved but changes no row.
                        PussListMsg temp =  map.remove(user.getUserid());
                        if(temp != null){
                            temp.setPussUser(user);
                        }
                        DbUser.insertOrUpdate(user);
                    }
                    conversationListAdapter.notifyDataSetChanged();

                }

                break;
            case 10:
                // Dereferences event.groupInfo before any null check, so a flag 10 event must
                // always carry a non-null groupInfo.
                PussGroupInfo groupInfo = event.groupInfo.attachment;
                if(groupInfo != null){
                    PussListMsg msg = conversationListAdapter.getInfoMap().remove(groupInfo.getQid());
                    if(msg != null){
                        msg.setGroupInfo(groupInfo);
                    }
                    conversationListAdapter.notifyDataSetChanged();

                    DbQunInfo.insertOrReplaceInfo(groupInfo);
                }
                break;
            default:
                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from offset 0 and then triggers an offline fetch in
        // onPostExecute.
        executeLoad(LoadTask.LOAD_COMMON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to start/stop, so events posted while the screen is stopped are not
        // received; the onResume reload covers that gap.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadTask != null){
            // Cancelling keeps onPostExecute from touching views after the activity is gone.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only starts the offline fetch; the list itself reloads when the
        // resulting push event arrives.
        OfflineJob.getInstance().offline();
    }

    @Override
    public void onLoadMore() {
        executeLoad(LoadTask.LOAD_MORE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read through parent.getAdapter() because the list may wrap the adapter, so positions
        // include any header.
        PussListMsg msg = (PussListMsg) parent.getAdapter().getItem(position);
        if(msg != null){
            switch (msg.getOrigin()){
                case 100:
                    DbListMsg.setRead2ZeroByQid(currentUid, msg.getQid());
                    ChatGroupMessageActivity.startChatGroupMessageActivity(this, msg.getQid());
                    break;
                case 101:
                    DbListMsg.setRead2ZeroByType(currentUid, 101);
                    startActivity(new Intent(this, ChatGroupNoticeActivity.class));
                   break;
                case 200:
                    DbListMsg.setRead2ZeroByGroup(currentUid, msg.getMsggroup());
                     // For private letters the peer is whichever of from/to is not the current
                     // user.
                     ChatPrivateLetterActivity.startChatPrivateLetterActivity(this,currentUid == msg.getTouid() ? msg.getFromuid() : msg.getTouid());
                    break;
                case 204:
                    startActivity(new Intent(this, ChatGroupCreateActivity.class));
                    DbListMsg.setRead2ZeroByType(currentUid,204);
                    break;
                case 300:
                    GroupPostNoticeActivity.startGroupPostActivity(this,msg.getPost_reply(),msg.getPost_help());
                    DbListMsg.setRead2ZeroByType(currentUid,300);
                    break;
                default:
                  break;
            }
        }
    }

    /**
     * type is LOAD_COMMON (0), LOAD_MORE (1) or -1, a reload from offset 0 without starting an
     * offline fetch. Any other value loads nothing and only refreshes the empty view.
     */
    class LoadTask extends AsyncTask<Integer,Void,List<PussListMsg>>{

        public static final int LOAD_MORE = 1;
        public static final int LOAD_COMMON = 0;
        private int type;
        LoadTask(int type){
            this.type = type;
        }

        @Override
        protected List<PussListMsg> doInBackground(Integer... params) {
            // Paging uses the current row count as the offset: with 20 rows shown, the next page
            // starts at 20.
            return type == LOAD_COMMON ? DbListMsg.getListMsgByStep(currentUid,0)
            :(type == -1 ? DbListMsg.getListMsgByStep(currentUid,0): type == LOAD_MORE ? DbListMsg.getListMsgByStep(currentUid,conversationListAdapter.getCount()) : null);
         }

        @Override
        protected void onPostExecute(List<PussListMsg> pussListMsgPussModel) {
            super.onPostExecute(pussListMsgPussModel);
            if(pussListMsgPussModel != null){
                if (type == 0){
                    conversationListAdapter.setData(pussListMsgPussModel);
                    // Only the resume-triggered load starts an offline fetch; the -1 reload that
                    // the fetch's push event causes does not, so the two cannot loop.
                    OfflineJob.getInstance().offline();
                }
                else if (type == -1){
                    conversationListAdapter.setData(pussListMsgPussModel);
                }
                else if (type == LOAD_MORE){
                    conversationListAdapter.setMore(pussListMsgPussModel);
                }
                // Load-more stays enabled while fewer rows are shown than the stored total.
                if(conversationListAdapter.getCount() < DbListMsg.getTotal()){
                    enableLoadMore(xListView);
                }else {
                    disableLoadMore(xListView);
                }
            }
            setEmptyView();
            onLoad(xListView);
        }
    }

    /**
     * A request arriving while a load is running is dropped, not queued, so a reload requested
     * mid-load can be lost.
     */
    private void executeLoad(int type){
        if(loadTask != null){
            if(loadTask.getStatus() != AsyncTask.Status.RUNNING){
                loadTask = new LoadTask(type);
                loadTask.execute();
            }
        }else {
            loadTask = new LoadTask(type);
            loadTask.execute();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in a field because the dialog reports only a request code; the DeleteTask reads
        // this field, not its parameter.
        currentListMsg = (PussListMsg) parent.getAdapter().getItem(position);
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle("删除消息")
                .setMessage("确认删除")
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .setRequestCode(42)
                .setTag("custom-tag")
                .show();
        return true;
    }

    private PussListMsg currentListMsg;

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        AsyncTaskExecutor.executeConcurrently(new DeleteTask(),currentListMsg);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    class DeleteTask extends AsyncTask<PussListMsg,Integer,Long>{

        @Override
        protected Long doInBackground(PussListMsg... params) {
            if(currentListMsg != null){
                switch (currentListMsg.getOrigin()){
                    case 100:
                        DbQunMsg.deleteMsgByQid(currentListMsg.getQid());
                        DbListMsg.deleteByQid(currentUid,currentListMsg.getQid());
                        break;
                    case 101:
                        DbListMsg.deleteByType(currentUid, 101);
                        break;
                    case 200:
                        DbListMsg.deleteByMsgGroup(currentUid, currentListMsg.getMsggroup());
                        DbPriMsg.deleteGroupMsg(currentListMsg.getMsggroup());
                        break;
                    case 204:
                        DbListMsg.deleteByType(currentUid,204);
                       break;
                    case 300:
                        DbListMsg.deleteByType(currentUid,300);
                       break;
                    default:
                       break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // Reloads from offset 0 so the deleted row disappears and paging restarts.
            executeLoad(-1);
        }
    }


    private void setEmptyView(){

        if(conversationListAdapter.getCount() > 0){
            xListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else {
            xListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
