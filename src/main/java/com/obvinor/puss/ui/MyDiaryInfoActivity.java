/*
 * Shows the entries of one diary, chosen by the diaryId extra, in a pull-to-refresh list, and lets
 * the user add, edit, preview or delete entries. Pages are requested with start and size
 * parameters. The OkHttp callback does not touch the views: it posts DiarySuccessEvent or
 * DiaryFailureEvent on the EventBus, and the @Subscribe handlers stop the list's spinners and
 * update the adapter. A status-200 reply is handed to putResponse under the same URL and params
 * that getResonse reads at the start of the next request. Deletion stores the target diary and its
 * row before DeleteTopicJob runs, and the delete-result handlers check them. Posts made on other
 * screens arrive as PostSuccessAllInOneSuccessEvent and are merged into the rows.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.DiaryAdapter;
import com.obvinor.puss.adapter.MyDiaryInfoAdapter;
import com.obvinor.puss.common.model.Diary;
import com.obvinor.puss.common.model.DiarySet;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PickPicUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseDeleteReplyFailureEvent;
import com.obvinor.puss.events.BaseDeleteReplySuccessEvent;
import com.obvinor.puss.events.PostSuccessAllInOneSuccessEvent;
import com.obvinor.puss.job.DeleteTopicJob;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.IListDialogListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个日记详情Activity
 */
public class MyDiaryInfoActivity extends PussRootActivity implements
        XListView.IXListViewListener, View.OnClickListener,IListDialogListener ,
        DiaryAdapter.IDiaryOperate {

    /**
     * Carries one parsed page together with the type captured when its request was started, so
     * diarySuccess can choose between replacing and appending even if another request began
     * meanwhile.
     */
    public static class DiarySuccessEvent {
        public DiarySet diarySet;
        public int requestType;

        public DiarySuccessEvent(DiarySet diarySet, int requestType) {
            this.diarySet = diarySet;
            this.requestType = requestType;
        }
    }


    /**
     * Holds the text shown after the failure toast's prefix: either the server's message or a
     * fixed local text.
     */
    public static class DiaryFailureEvent {
        public String errorMsg;

        public DiaryFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;

        }
    }


    /**
     * Screen-specific subclasses give the handlers below their own event types, so deleteSuccess
     * and deleteFailure receive only events built as these classes.
     */
    public static class DeleteDiarySuccessEvent extends BaseDeleteReplySuccessEvent {

    }

    public static class DeleteDiaryFailureEvent extends BaseDeleteReplyFailureEvent {

    }


    /**
     * Sent as "size". Load-more offsets come from the adapter's row count, not from multiples of
     * this value.
     */
    public static int ONECE_LOAD_SIZE = 20;

    /**
     * A refresh replaces the adapter's rows with the response; a load-more appends them. Results
     * carry the type of the request that produced them, not that of the last request started.
     */
    public static int TYPE_REFRESH = 1;

    public static int TYPE_LOAD_MORE = 2;

    /**
     * Sent as "start": 0 on refresh, and the current row count on load-more, e.g. 20 after one
     * full page.
     */
    private int start = 0;

    /**
     * Type of the next request. fetchMyDiaryData copies it into requestType before the
     * asynchronous call.
     */
    private int type = TYPE_REFRESH;

    private XListView myDiaryList;

    private PickPicUtils pickPicUtils;

    private MyDiaryInfoAdapter myDiaryAdapter;

    private List<Diary> list;

    private RelativeLayout postNewDiaryRl;

    /**
     * Parent diary id from the intent, 0 if the extra is missing. It is sent as "pdid" and passed
     * to the new-entry, edit and preview screens.
     */
    private long diaryId;

    private TextView diaryTitleTv;


    /**
     * The "diaryId" key must match the getLongExtra call in onCreate.
     */
    public static Intent newInstance(Context context , long diaryId){
        Intent intent=new Intent(context,MyDiaryInfoActivity.class);
        intent.putExtra("diaryId" , diaryId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_diary_info);

        // Must be read before fetchMyDiaryData, which sends it as pdid.
        diaryId=getIntent().getLongExtra("diaryId" , 0);

        setUpActionbar();
        setUpViews();

        // The first load uses the field defaults, TYPE_REFRESH and start 0.
        fetchMyDiaryData();

    }

    private void setUpViews() {
        postNewDiaryRl = (RelativeLayout) findViewById(R.id.rl_update_diary);
        postNewDiaryRl.setOnClickListener(this);

        diaryTitleTv = (TextView) findViewById(R.id.tv_diary_title);

        myDiaryList = (XListView) findViewById(R.id.my_diary_info_list_view);
        myDiaryList.setPullRefreshEnable(true);
        myDiaryList.setPullLoadEnable(true);
        myDiaryList.setAutoLoadEnable(false);
        myDiaryList.setXListViewListener(this);
        myDiaryList.setRefreshTime(getTime());
        // Starts empty. Rows arrive only through the event handlers and newPostObserver.
        list=new ArrayList<Diary>();

        myDiaryAdapter = new MyDiaryInfoAdapter(this,list);
        myDiaryAdapter.setiDiaryOperate(this);
        myDiaryList.setAdapter(myDiaryAdapter);

        // After pictures are picked, opens the new-post screen in mode 2 with this diary's id and
        // the pid of the first row. With no rows nothing opens and the selection is not cleared.
        pickPicUtils=new PickPicUtils(this, new PickPicUtils.IPickedPic() {
            @Override
            public void pickedPic(ArrayList<String> selectList) {
                if(myDiaryAdapter.getList()!=null && myDiaryAdapter.getList().size()>0){
                    startActivity(NewGroupTopicActivity.newIntent(
                            MyDiaryInfoActivity.this,selectList, 2,diaryId
                    ,myDiaryAdapter.getList().get(0).pid));
                    pickPicUtils.clearSelectList();
                }

            }
        });
    }

    private void setUpActionbar() {

        initBar();
        actionBar.getTitle().setText("我的日记");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setText("预览");
        // Preview wraps diaryId in an otherwise empty Topic, because GroupDiaryActivity.newIntent
        // takes a Topic.
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topic topic=new Topic();
                topic.id=diaryId;
                startActivity(GroupDiaryActivity.newIntent(MyDiaryInfoActivity.this,topic));
            }
        });
    }


    @Override
    public void onRefresh() {
        type = TYPE_REFRESH;
        start = 0;
        fetchMyDiaryData();

    }

    @Override
    public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        // The next page starts after every row shown, so rows added locally by newPostObserver
        // also move the offset.
        start = myDiaryAdapter.getList().size();
        fetchMyDiaryData();
    }

    /**
     * Called by both the success handler and the failure handler, so the refresh and load-more
     * indicators stop whatever the outcome.
     */
    private void onLoad() {
        myDiaryList.stopRefresh();
        myDiaryList.stopLoadMore();
        myDiaryList.setRefreshTime(getTime());
    }

    private static final String MY_DIARY_INFO_URL = UrlUtils.SUB_DIARY_LIST;

    private void fetchMyDiaryData(){
        RequestParams params=new RequestParams();
        params.put("uid", ""+ PussApplication.getInstance().getMuid());
        params.put("pdid", ""+diaryId);
        params.put("start", ""+start);
        params.put("size", ""+ONECE_LOAD_SIZE);
        // Captured here because type can change before the callback runs. The success event
        // carries this copy.
        final int requestType = type;

        final String cacheResponseStr = getResonse(MY_DIARY_INFO_URL,params);
        if(type == TYPE_REFRESH){
            reloadCache(cacheResponseStr);
        }

        PussClient.getAsync(MY_DIARY_INFO_URL, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new DiaryFailureEvent("网络错误"));
                //请求失败 , 补充显示缓存
                if(type != TYPE_REFRESH){
                    reloadCache(cacheResponseStr);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so the same string is used for parsing and for
                // putResponse.
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);

                // Text that isn't a JSON object according to isGoogObjectJson goes straight to the
                // server-data-error failure.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<DiarySet> result = JSON.parseObject(responseStr, new TypeReference<PussModel<DiarySet>>() {
                    });
                    if (result != null) {
                        // Only a status-200 reply posts success and is stored, so error replies
                        // are never read back as cached pages.
                        if (result.status == 200) {
                            EventBus.post(new DiarySuccessEvent(result.attachment, requestType));
                            putResponse(MY_DIARY_INFO_URL, params, responseStr);
                        } else {

                            EventBus.post(new DiaryFailureEvent(result.message));
                        }
                    } else {
                        EventBus.post(new DiaryFailureEvent("result_null_error"));
                    }
                } else {
                    EventBus.post(new DiaryFailureEvent("服务器数据错误!"));
                }


            }
        });

    }

    private void reloadCache(String cacheResponseStr) {
        if (cacheResponseStr != null) {
            PussModel<DiarySet> result = JSON.parseObject(cacheResponseStr, new TypeReference<PussModel<DiarySet>>() {
            });
            if (result != null && result.attachment != null) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_update_diary:
                pickPicUtils.startPick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        pickPicUtils.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onListItemSelected(String value, int number) {
        pickPicUtils.onListItemSelected(value,number);
    }

    /**
     * On a refresh it sets the title and replaces all rows, but only when diaryList is non-null.
     * Any other type appends the page.
     */
    @Subscribe
    public void diarySuccess(DiarySuccessEvent diarySuccessEvent){
        onLoad();

        if(diarySuccessEvent.requestType == TYPE_REFRESH && diarySuccessEvent.diarySet!=null){
            diaryTitleTv.setText(diarySuccessEvent.diarySet.title);
            if(diarySuccessEvent.diarySet.diaryList!=null && myDiaryAdapter!=null){
                myDiaryAdapter.setData(diarySuccessEvent.diarySet.diaryList);
            }
        }else if (diarySuccessEvent.diarySet!=null){
            myDiaryAdapter.addData(diarySuccessEvent.diarySet.diaryList);
        }

    }

    @Subscribe
    public void diaryFailure(DiaryFailureEvent diaryFailureEvent){
        onLoad();
        Toast.makeText(this, "获取我的日记失败," + diaryFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the editor in mode 2 with the entry, its parent diary id and the entry's pid.
     */
    @Override
    public void edit(Diary diary) {
        startActivity(NewGroupTopicActivity.newUpdateDiaryIntent(this, 2,diary
                ,diaryId,diary.pid));
    }

    private DialogFragment progressDialog;

    /**
     * Remembers the diary and its position for deleteSuccess. A second delete started before the
     * first finishes overwrites both.
     */
    @Override
    public void delete(Diary diary , int position) {
        progressDialog = GroupUtils.getProgressDialog(this, "删除中..");
        preDeleteDiary = diary;
        preDeletePosition =position ;
        new DeleteTopicJob(new DeleteDiarySuccessEvent(),new DeleteDiaryFailureEvent()).delete(diary.id);
    }

    private int preDeletePosition;
    private Diary preDeleteDiary;

    @Override
    public void viewMoreReply(Diary diary) {

    }

    /**
     * Event type 1 adds the posted topic as a new row. Type 2 replaces the row with the same id at
     * its current position. In both cases only topics whose own type is 2 are used.
     */
    @Subscribe
    public void newPostObserver(PostSuccessAllInOneSuccessEvent successAllInOneSuccessEvent){
        if(successAllInOneSuccessEvent.type==1){
            Topic topic=successAllInOneSuccessEvent.postTopicResponse.topic;
            if(topic.type==2){
                myDiaryAdapter.addOneData(convertToDiary(topic));
            }
        } else if(successAllInOneSuccessEvent.type==2 ){
            Topic topic=successAllInOneSuccessEvent.postTopicResponse.topic;
            if(topic.type==2) {
                List<Diary> list=myDiaryAdapter.getList();
                // The loop does not stop at a match; setData is called once for each row whose id
                // matches.
                for (int i=0;i<list.size();i++) {
                    Diary diary=list.get(i);
                    if (diary.id == topic.id) {
                        list.remove(i);
                        list.add(i,convertToDiary(topic));
                        myDiaryAdapter.setData(list);
                    }
                }
            }
        }

    }

    /**
     * Copies only the listed fields. Any other Diary fields keep their defaults.
     */
    private Diary convertToDiary(Topic topic) {
        Diary diary = new Diary();
        diary.id = topic.id;
        diary.title = topic.title;
        diary.isPraised = topic.isPraised;
        diary.content = topic.content;
        diary.imgs = topic.imgs;

        diary.pdid = topic.pdid;
        diary.pid = topic.pid;
        diary.utime=topic.utime;

        return diary;
    }


    /**
     * Removes the row only if the remembered position still holds a diary with the remembered id;
     * otherwise the screen is closed with finish(). Example: if a refresh moved the deleted entry
     * from position 3 to position 4, the activity ends rather than removing the wrong row.
     */
    @Subscribe
    public void deleteSuccess(DeleteDiarySuccessEvent deleteSuccessEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();

        if (myDiaryAdapter != null && myDiaryAdapter.getItem(preDeletePosition)!=null
                &&preDeleteDiary!=null&&((Diary) myDiaryAdapter.getItem(preDeletePosition)).id== preDeleteDiary.id) {
            myDiaryAdapter.getList().remove(preDeletePosition);
            myDiaryAdapter.notifyDataSetChanged();
            preDeleteDiary =null;
            preDeletePosition=-1;
        }else{
            finish();
        }
    }


    @Subscribe
    public void deleteFailure(DeleteDiaryFailureEvent deleteFailureEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, deleteFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

}
