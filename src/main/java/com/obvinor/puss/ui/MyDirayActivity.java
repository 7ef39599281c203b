/*
 * Lists the user's diaries page by page, lets the user open one on MyDiaryInfoActivity, and lets
 * them start a new diary. As on the detail screen, the OkHttp callback only posts events, and the
 * @Subscribe handlers update the adapter and the list state. Every onResume reloads from offset 0.
 * A refresh first posts the cached page as a success event, and the network result replaces it
 * when it arrives. A new diary goes through UniversalChooseDialog; select, the
 * ChooseXGroupDialogFragment.IGroupSelected callback, stores the chosen pid and opens the picture
 * picker. Picked pictures open the new-post screen in mode 1. Posts reported by
 * PostSuccessAllInOneSuccessEvent update a matching row or are placed at the top.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.MyDiaryAdapter;
import com.obvinor.puss.common.model.Diary;
import com.obvinor.puss.common.model.DiarySet;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PickPicUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.PostSuccessAllInOneSuccessEvent;
import com.obvinor.puss.ui.fragment.ChooseXGroupDialogFragment;
import com.obvinor.puss.ui.view.EmptysLayout;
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
 * 我的日记Activity
 */
public class MyDirayActivity extends PussRootActivity implements
        XListView.IXListViewListener, View.OnClickListener,IListDialogListener ,
        MyDiaryAdapter.IDiaryOperate , ChooseXGroupDialogFragment.IGroupSelected{

    /**
     * Carries one parsed page and the type of the request that produced it, so the handler can
     * replace or append.
     */
    public static class DiarySuccessEvent {
        public DiarySet diarySet;
        public int requestType;

        public DiarySuccessEvent(DiarySet diarySet, int requestType) {
            this.diarySet = diarySet;
            this.requestType = requestType;
        }
    }

    public static class DiaryFailureEvent {
        public String errorMsg;

        public DiaryFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;

        }
    }

    /**
     * Sent as "size". The load-more offset is the adapter's row count, not a multiple of this
     * value.
     */
    public static int ONECE_LOAD_SIZE = 20;

    public static int TYPE_REFRESH = 1;

    public static int TYPE_LOAD_MORE = 2;

    /**
     * Sent as "start": 0 for refresh and for every onResume, and the row count for load-more.
     */
    private int start = 0;

    private int type = TYPE_REFRESH;

    private XListView myDiaryList;

    private PickPicUtils pickPicUtils;

    private MyDiaryAdapter myDiaryAdapter;

    private List<Diary> list;

    private RelativeLayout postNewDiaryRl;

    private EmptysLayout emptysLayout;


    public static Intent newInstance(Context context){
        Intent intent=new Intent(context,MyDirayActivity.class);
        return intent;
    }


    public static Intent newInstance(Context context,long pid){
        Intent intent=new Intent(context,MyDirayActivity.class);
        intent.putExtra("pid",""+pid);
        return intent;
    }

    /**
     * Group id passed to the new-post screen. It is set from the intent in onCreate and
     * overwritten by select.
     */
    private long pid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_diray);

        if(getIntent()!=null){
            pid=getIntent().getLongExtra("pid" , 0);
        }

        setUpActionbar();
        setUpViews();

    }

    private void setUpViews() {

        emptysLayout=(EmptysLayout)findViewById(R.id.empty_view_layout);
        emptysLayout.tip1.setText("暂无日记");
        emptysLayout.tip2.setText("快去发表日记吧");

        postNewDiaryRl = (RelativeLayout) findViewById(R.id.rl_post_new_diary);
        postNewDiaryRl.setOnClickListener(this);
        myDiaryList = (XListView) findViewById(R.id.my_diary_list_view);
        myDiaryList.setPullRefreshEnable(true);
        myDiaryList.setPullLoadEnable(true);
        myDiaryList.setAutoLoadEnable(false);
        myDiaryList.setXListViewListener(this);
        myDiaryList.setRefreshTime(getTime());
        // Only items that are Diary open the detail screen; the instanceof check skips any other
        // adapter item.
        myDiaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if( item instanceof  Diary){
                    Diary diary=(Diary)item;
                    edit(diary);
                }
            }
        });
        list=new ArrayList<Diary>();

        myDiaryAdapter = new MyDiaryAdapter(this,list);
        myDiaryAdapter.setiDiaryOperate(this);
        myDiaryList.setAdapter(myDiaryAdapter);

        // Opens the new-post screen in mode 1 with 0 as the diary id and the current pid, then
        // clears the selection for the next pick.
        pickPicUtils=new PickPicUtils(this, new PickPicUtils.IPickedPic() {
            @Override
            public void pickedPic(ArrayList<String> list) {
                startActivity(NewGroupTopicActivity.newIntent(
                        MyDirayActivity.this,list, 1, 0L,pid));
                pickPicUtils.clearSelectList();
            }
        });
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("我的日记");
    }

    /**
     * onCreate does not fetch, so this performs the first load, and it reloads whenever the user
     * returns, for example from the detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        type = TYPE_REFRESH;
        start = 0;
        fetchMyDiaryData();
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
        start = myDiaryAdapter.getList().size();
        fetchMyDiaryData();

    }

    private void onLoad() {
        myDiaryList.stopRefresh();
        myDiaryList.stopLoadMore();
        myDiaryList.setRefreshTime(getTime());
    }

    private static final String MY_Diary_URL = UrlUtils.MY_DIARY;

    private void fetchMyDiaryData(){
        RequestParams params=new RequestParams();
        params.put("uid", ""+ PussApplication.getInstance().getMuid());
        params.put("start", ""+start);
        params.put("size", ""+ONECE_LOAD_SIZE);
        // Captured so both callbacks and the success event use the type this request started with,
        // even if a later pull changes the field.
        final int requestType = type;

        // On refresh the cached first page is posted at once, before the network call. If a
        // load-more fails, the cached page for that offset is appended instead.
        final String cacheResponseStr = getResonse(MY_Diary_URL,params);
        if(requestType == TYPE_REFRESH){
            reloadCache(cacheResponseStr, requestType);
        }

        PussClient.getAsync(MY_Diary_URL, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new DiaryFailureEvent("网络错误"));
                //请求失败 , 补充显示缓存
                if(requestType != TYPE_REFRESH){
                    reloadCache(cacheResponseStr, requestType);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);

                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<DiarySet> result = JSON.parseObject(responseStr, new TypeReference<PussModel<DiarySet>>() {
                    });
                    if (result != null) {
                        if (result.status == 200) {
                            EventBus.post(new DiarySuccessEvent(result.attachment, requestType));
                            putResponse(MY_Diary_URL, params, responseStr);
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

    /**
     * Posts the stored reply as a DiarySuccessEvent with the caller's type, so it goes through the
     * same replace-or-append path as a live reply. A null string posts nothing.
     */
    private void reloadCache(String cacheResponseStr, int requestType) {
        if (cacheResponseStr != null) {
            PussModel<DiarySet> result = JSON.parseObject(cacheResponseStr, new TypeReference<PussModel<DiarySet>>() {
            });
            if ((result != null) & (result.attachment != null)) {
                EventBus.post(new DiarySuccessEvent(result.attachment, requestType));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_post_new_diary:
                showChooseGroupDialog();
                break;
        }
    }

    private void showChooseGroupDialog() {

        UniversalChooseDialog universalChooseDialog = new UniversalChooseDialog(this,1);
        universalChooseDialog.show();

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
     * setEmptyView is called only here, so the empty hint is attached only after the first
     * successful result, cached or live.
     */
    @Subscribe
    public void diarySuccess(DiarySuccessEvent diarySuccessEvent){
        onLoad();
        if(diarySuccessEvent.diarySet!=null){
            if(diarySuccessEvent.requestType == TYPE_REFRESH ){
                myDiaryAdapter.setData(diarySuccessEvent.diarySet.diaryList);
            }else {
                myDiaryAdapter.addData(diarySuccessEvent.diarySet.diaryList);
            }
        }
        myDiaryList.setEmptyView(emptysLayout);
    }

    @Subscribe
    public void diaryFailure(DiaryFailureEvent diaryFailureEvent){
        onLoad();
        Toast.makeText(this, "获取我的日记失败," + diaryFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void edit(Diary diary) {
        startActivity(MyDiaryInfoActivity.newInstance(this,diary.id));
    }

    @Override
    public void delete(Diary diary) {

    }


    private Handler handler =new Handler();

    /**
     * Stores the chosen group id for the picker callback, then starts the picker 500 ms later on
     * the main-thread Handler.
     */
    @Override
    public void select(long pid) {
        this.pid=pid;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pickPicUtils.startPick();
            }
        },500);
    }

    /**
     * For event type 1 with a topicHead, replaces the row with the same id in place and stops at
     * the first match. If no row matches, the head is added at the top. Example: with rows for ids
     * 7 and 9, a head for id 9 replaces the second row, and a head for id 12 becomes the new first
     * row.
     */
    @Subscribe
    public void newPostObserver(PostSuccessAllInOneSuccessEvent successAllInOneSuccessEvent){
        if(successAllInOneSuccessEvent.type==1
                && successAllInOneSuccessEvent.postTopicResponse.topicHead!=null){
            List<Diary> list=myDiaryAdapter.getList();
            boolean isDiaryExists=false;
            for (int i=0;i<list.size();i++) {
                Diary diary=list.get(i);
                if (diary.id == successAllInOneSuccessEvent.postTopicResponse.topicHead.id) {
                    list.remove(i);
                    list.add(i,successAllInOneSuccessEvent.postTopicResponse.topicHead);

                    myDiaryAdapter.setData(list);
                    isDiaryExists=true;
                    break;
                }
            }
            if(!isDiaryExists){
                myDiaryAdapter.addOneDataToTop(successAllInOneSuccessEvent.postTopicResponse.topicHead);
            }
        }
    }

    /**
     * Copies only the listed Topic fields into a new Diary. Other Diary fields keep their
     * defaults.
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

        return diary;
    }
}
