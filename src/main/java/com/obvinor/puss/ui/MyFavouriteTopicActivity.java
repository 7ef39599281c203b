/*
 * Shows the current user's favourite topics in a pull-to-refresh list with a count header, loading
 * 20 at a time. Each fetch can first replay a cached reply and then asks the server
 * asynchronously. Results and errors travel as SuccessEvent and FailureEvent through EventBus to
 * the @Subscribe handlers, which stop the list's indicators and update the adapter. The type and
 * start fields carry paging state from onRefresh or onLoadMore into fetchMyFavourite, and each
 * request keeps its own copy of the type.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.TopicAdapter;
import com.obvinor.puss.common.model.MyFavouriteWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.view.EmptysLayout;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的收藏
 */
public class MyFavouriteTopicActivity extends PussRootActivity implements XListView.IXListViewListener {
    private XListView favouriteListView;
    private TopicAdapter topicAdapter;
    private EmptysLayout emptysLayout;
    private GroupLabelLayout label;
    private MergeAdapter mergeAdapter;

    /**
     * type and start describe the next fetch; onRefresh and onLoadMore set both before calling
     * fetchMyFavourite.
     */
    private int type = TYPE_REFRESH;
    private int start = 0;
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;
    /**
     * Page size sent as the size parameter on every request.
     */
    public static int ONECE_LOAD_SIZE = 20;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MyFavouriteTopicActivity.class);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_experience);
        setUpActionbar();
        setUpViews();
        fetchMyFavourite();
    }

    private void fetchMyFavourite() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", "" + PussApplication.getInstance().getMuid());
        requestParams.put("start", "" + start);
        requestParams.put("size", "" + ONECE_LOAD_SIZE);
        // Copied into a final local so the callback reports this request's type even if a later
        // onRefresh or onLoadMore changes the field before the reply arrives.
        final int requestType = type;
        // Read before the network call, using the same URL and parameters, so the stored reply can
        // be shown at once or used as a fallback.
        final String cacheResponseStr = getResonse(UrlUtils.MY_FAVOURITE_TOPIC, requestParams);
        // 如果是刷新的话,那么加载缓存并且显示
        if (type == TYPE_REFRESH) {
            reloadCache(cacheResponseStr, requestType);
        }

        PussClient.getAsync(UrlUtils.MY_FAVOURITE_TOPIC, requestParams, new Callback() {
            @Override public void onFailure(Request request, IOException e) {
                EventBus.post(new FailureEvent("网络错误，请重试!"));
                // A refresh already replayed the cache before the request, so only a load-more
                // falls back to it here; with start=20 the cached second page is appended.
                if (requestType != TYPE_REFRESH){
                    reloadCache(cacheResponseStr, requestType);
                }
            }

            @Override public void onResponse(Response response) throws IOException {
                String responStr = response.body().string();
                checkIsTokenInvalid(responStr);
                // Only a body that UrlUtils.isGoogObjectJson accepts is parsed; any other body
                // becomes a FailureEvent.
                if (UrlUtils.isGoogObjectJson(responStr)) {
                    PussModel<MyFavouriteWrap> result = JSON.parseObject(responStr,
                            new TypeReference<PussModel<MyFavouriteWrap>>() {
                            });
                    if (result.status == 200) {
                        // Success is posted first, then the raw body is stored under the same URL
                        // and parameters that getResonse read, so the next fetch of this page can
                        // start from it.
                        EventBus.post(new SuccessEvent(result.attachment.list, requestType));

                        // 将结果加入缓存
                        putResponse(UrlUtils.MY_FAVOURITE_TOPIC,requestParams,responStr);
                    } else {
                        EventBus.post(new FailureEvent(result.message));
                    }
                } else {
                    EventBus.post(new FailureEvent("服务器返回数据错误!"));
                }

            }
        });

    }

    /**
     * Replays a cached body as a SuccessEvent. Nothing is posted for an empty or null string, a
     * null parse result, a non-200 status or a missing attachment.
     */
    private void reloadCache(String cacheResponseStr, int requestType) {
        if(!TextUtils.isEmpty(cacheResponseStr)) {
            PussModel<MyFavouriteWrap> result = JSON.parseObject(cacheResponseStr,
                    new TypeReference<PussModel<MyFavouriteWrap>>() {
                    });
            if (result != null && result.status == 200) {
                if (result.attachment != null) {
                    EventBus.post(new SuccessEvent(result.attachment.list, requestType));
                }
            }
        }
    }

    private void setUpViews() {
        emptysLayout = (EmptysLayout) findViewById(R.id.empty_view_layout);
        emptysLayout.tip1.setText("暂无收藏");
        emptysLayout.tip2.setText("快去添加收藏吧");
        mergeAdapter = new MergeAdapter();

        // The header row sits above the topics inside the MergeAdapter and shows a zero count
        // until the first result arrives.
        label = new GroupLabelLayout(this, 2);
        label.setLabel("共有0条收藏");

        favouriteListView = (XListView) findViewById(R.id.puss_list_view);
        favouriteListView.setPullRefreshEnable(true);
        favouriteListView.setPullLoadEnable(true);
        favouriteListView.setAutoLoadEnable(false);
        favouriteListView.setXListViewListener(this);
        favouriteListView.setRefreshTime(getTime());

        topicAdapter = new TopicAdapter(this, new ArrayList<Topic>(), 2);
        topicAdapter.setIslastItemLong(false);

        favouriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the list's own adapter because positions count the header
                // row. Type 1 opens GroupDiaryActivity, types 0 and 2 open GroupTopicInfoActivity,
                // and any other type does nothing.
                Topic topic = (Topic) adapterView.getAdapter().getItem(i);
                if (topic.type == 1) {
                    // 帖子
                    startActivity(GroupDiaryActivity.newIntent(MyFavouriteTopicActivity.this, topic));
                } else if (topic.type == 0 || topic.type == 2) {
                    startActivity(GroupTopicInfoActivity.newIntent(MyFavouriteTopicActivity.this, topic));
                }
            }
        });

        // The order of these two calls sets row order: header first, then topics.
        mergeAdapter.addView(label);
        mergeAdapter.addAdapter(topicAdapter);
        favouriteListView.setAdapter(mergeAdapter);
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("我的收藏");
    }

    @Override public void onRefresh() {
        type = TYPE_REFRESH;
        this.start = 0;
        fetchMyFavourite();
    }

    @Override public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        // The next offset is the number of rows already shown. After one full page of 20 it is 20;
        // after a short first page of 7 it is 7.
        this.start = topicAdapter.getList().size();
        fetchMyFavourite();
    }

    /**
     * Stops both the refresh and the load-more indicator, whichever was running, and stamps the
     * refresh time.
     */
    private void onLoad() {
        favouriteListView.stopRefresh();
        favouriteListView.stopLoadMore();
        favouriteListView.setRefreshTime(getTime());
    }

    @Subscribe public void fetchFavSuccess(SuccessEvent successEvent) {
        onLoad();
        // The branch reads the type of the request that produced the event.
        if (successEvent.requestType == TYPE_LOAD_MORE) {
            // Load-more appends the page and leaves the header and the empty view unchanged.
            topicAdapter.addData(successEvent.favTopicList);
        } else {
            topicAdapter.setData(successEvent.favTopicList);
            // The header counts only the page just loaded. A refresh that returns 20 items shows
            // 20 even if more exist.
            label.setLabel("共" + successEvent.favTopicList.size() + "条收藏");
            // An empty refresh swaps the list for the empty-state layout, and any data swaps it
            // back.
            if (topicAdapter.getList() == null || topicAdapter.getList().size() == 0) {
                emptysLayout.setVisibility(View.VISIBLE);
                favouriteListView.setVisibility(View.GONE);
            } else {
                emptysLayout.setVisibility(View.GONE);
                favouriteListView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Carries one page of topics and the type of the request that produced it, from
     * fetchMyFavourite or reloadCache to fetchFavSuccess.
     */
    public static class SuccessEvent {
        public List<Topic> favTopicList;
        public int requestType;

        public SuccessEvent(List<Topic> favTopicList, int requestType) {
            this.favTopicList = favTopicList;
            this.requestType = requestType;
        }
    }

    @Subscribe public void fetchFavFailure(FailureEvent failureEvent) {
        onLoad();
        // A fixed text is shown; the event's errorMsg is not displayed here.
        Toast.makeText(this,"获取我的收藏失败!", Toast.LENGTH_LONG).show();
    }

    public static class FailureEvent {
        public String errorMsg;

        public FailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
