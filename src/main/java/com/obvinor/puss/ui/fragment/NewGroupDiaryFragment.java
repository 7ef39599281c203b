/*
 * Shows the current user's diaries in a pull-to-refresh XListView whose header row starts a
 * picture pick that leads to NewGroupTopicActivity. onRefresh and onLoadMore set the shared start
 * and type fields, then call fetchMyDiaryData. That method may post cached data first, then
 * requests the server asynchronously. Results are posted as DiarySuccessEvent or DiaryFailureEvent
 * on EventBus instead of updating views inside the callback. The @Subscribe handlers stop the list
 * indicators and then replace or append adapter data.
 */
package com.obvinor.puss.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PickPicUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.MyDiaryInfoActivity;
import com.obvinor.puss.ui.NewGroupTopicActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * fragment_new_group_diary
 * A simple {@link Fragment} subclass.
 */
public class NewGroupDiaryFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, MyDiaryAdapter.IDiaryOperate {

    public static final String TAG = NewGroupDiaryFragment.class.getSimpleName();
    //默认一次性下拉加载数量
    public static int ONECE_LOAD_SIZE = 20;
    /**
     * These tag each fetch; the tag is stored in type and carried into DiarySuccessEvent so the
     * handler knows whether to replace or append.
     */
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;

    /**
     * Both are read from the arguments set by newInstance and stay 0 when no arguments exist; pid
     * is passed on to NewGroupTopicActivity.
     */
    private long pdid;
    private  long pid;

    private View mContentView;
    private XListView myDiaryList;
    private View headerView;

    private RelativeLayout postNewDiaryRl;

    private MyDiaryAdapter myDiaryAdapter;
    private List<Diary> list;

    /**
     * Offset sent as the "start" parameter: 0 on refresh, otherwise the adapter's current size,
     * e.g. 40 after two pages of 20.
     */
    private int start = 0;

    /**
     * Read once per fetch into a final local, so changing it later does not alter how an in-flight
     * response is tagged.
     */
    private int type = TYPE_REFRESH;

    private PickPicUtils pickPicUtils;

    public NewGroupDiaryFragment() {
    }

    /**
     * @return A new instance of fragment NewGroupDiaryFragment.
     */
    public static NewGroupDiaryFragment newInstance(long pdid, long pid) {
        // The keys "pdid" and "pid" must match the ones onCreate reads back.
        NewGroupDiaryFragment fragment = new NewGroupDiaryFragment();
        Bundle args = new Bundle();
        args.putLong("pdid", pdid);
        args.putLong("pid", pid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pdid = getArguments().getLong("pdid");
            pid = getArguments().getLong("pid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContentView = inflater.inflate(R.layout.fragment_new_group_diary, container, false);
        setUpViews(mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults are start 0 and TYPE_REFRESH, so the first load shows any cached page before
        // the network result arrives.
        fetchMyDiaryData();
    }

    private void setUpViews(View v){
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header_my_diary, null);
        // The cast requires the header layout's root to be a RelativeLayout, and onClick only
        // reacts if that root has id rl_post_new_diary.
        postNewDiaryRl = (RelativeLayout) headerView;
        postNewDiaryRl.setOnClickListener(this);



        myDiaryList = (XListView) v.findViewById(R.id.my_diary_list_view);

        myDiaryList.setPullRefreshEnable(true);
        myDiaryList.setPullLoadEnable(true);
        myDiaryList.setAutoLoadEnable(false);
        myDiaryList.setXListViewListener(this);
        //计算刷新时间
        myDiaryList.setRefreshTime(getTime());
        myDiaryList.addHeaderView(headerView);
        // The same list instance is handed to the adapter, which owns it from here on.
        list = new ArrayList<>();
        myDiaryAdapter = new MyDiaryAdapter(getActivity(), list);
        myDiaryAdapter.setiDiaryOperate(this);

        myDiaryList.setAdapter(myDiaryAdapter);

        // Picked paths go to NewGroupTopicActivity with pid; the selection is then cleared so the
        // next pick starts empty.
        pickPicUtils = new PickPicUtils(getActivity(), new PickPicUtils.IPickedPic() {
            @Override
            public void pickedPic(ArrayList<String> list) {
                //跳到另一个activity 输入标题和图片描述
                startActivity(NewGroupTopicActivity.newIntent(getActivity(), list, 1, 0L, pid));
                pickPicUtils.clearSelectList();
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
        // The next page begins right after the rows already shown.
        start = myDiaryAdapter.getList().size();
        fetchMyDiaryData();
    }

    /**
     * Both indicators are stopped because the caller does not know whether a refresh or a
     * load-more was running.
     */
    private void onLoad() {
        myDiaryList.stopRefresh();
        myDiaryList.stopLoadMore();
        myDiaryList.setRefreshTime(getTime());
    }

    private void fetchMyDiaryData() {

        RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("start", ""+start);
        params.put("size", "" + ONECE_LOAD_SIZE);
        // type is captured here because the callback runs later, when onRefresh or onLoadMore may
        // already have changed the field.
        final int requestType = type;
        // The cache is looked up with the same URL and params used for storing, so it only hits
        // for the same user, start and size.
        final String cacheResponseStr = getResonse(UrlUtils.MY_DIARY, params);
        if(requestType == TYPE_REFRESH){
            // On refresh the cached page is posted at once, and the network result replaces it
            // later.
            reloadCache(cacheResponseStr, requestType);
        }
        PussClient.getAsync(UrlUtils.MY_DIARY, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new DiaryFailureEvent("网络错误"));
                // For load-more the cache is only a fallback, so a failed load-more shows the
                // error toast and may still append a cached page for that offset.
                if(requestType != TYPE_REFRESH){
                    reloadCache(cacheResponseStr, requestType);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);
                // Responses that are not a JSON object are reported as a server data error without
                // being parsed.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<DiarySet> result = JSON.parseObject(responseStr,
                            new TypeReference<PussModel<DiarySet>>() {
                            });

                    if (result != null) {
                        if (result.status == 200) {
                            EventBus.post(new DiarySuccessEvent(result.attachment, requestType));
                            //缓存数据
                            putResponse(UrlUtils.MY_DIARY, params, responseStr);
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
     * A missing cache string or a null attachment posts nothing, so the list keeps its current
     * rows.
     */
    private void reloadCache(String cacheResponseStr, int requestType) {
        if (cacheResponseStr != null) {
            PussModel<DiarySet> result = JSON.parseObject(cacheResponseStr,
                    new TypeReference<PussModel<DiarySet>>() {
                    });

            if (result != null && result.attachment != null) {
                EventBus.post(new DiarySuccessEvent(result.attachment, requestType));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header row is handled; clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.rl_post_new_diary:
                pickPicUtils.startPick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded so the picker receives the images chosen in the activity it
        // started.
        pickPicUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取日记失败
     */
    public static class DiaryFailureEvent {
        public String errorMsg;

        public DiaryFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * 获取日记成功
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
     * Forwards a selection from a list elsewhere to the picker.
     */
    public void onListItemSelected(String value, int number) {
        pickPicUtils.onListItemSelected(value, number);
    }

    //获取日记成功后的回调数据
    @Subscribe
    public void diarySuccess(final DiarySuccessEvent diarySuccessEvent) {
        // Indicators are stopped first, so they also stop when diarySet is null and no rows
        // change.
        onLoad();
        if(diarySuccessEvent.diarySet != null){
            // This uses the type of the request that produced the event, so a load-more result
            // arriving after a pull-to-refresh has started is still appended.
            if(diarySuccessEvent.requestType == TYPE_REFRESH){
                // A refresh replaces all rows, while a load-more appends the new page to the
                // current rows.
                myDiaryAdapter.setData(diarySuccessEvent.diarySet.diaryList);
            }else{
                myDiaryAdapter.addData(diarySuccessEvent.diarySet.diaryList);
            }
        }
    }

    @Subscribe
    public void diaryFailure(final DiaryFailureEvent diaryFailureEvent) {
        onLoad();
        // The fixed prefix is joined with the event's message, which is a network, status or parse
        // error text.
        Toast.makeText(getActivity(), "获取我的日记失败," + diaryFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the diary detail screen using only the diary's id.
     */
    @Override
    public void edit(Diary diary) {
        //编辑日志
        startActivity(MyDiaryInfoActivity.newInstance(getActivity(), diary.id));
    }

    @Override
    public void delete(Diary diary) {
    }

}
