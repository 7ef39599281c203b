/*
 * Lists the events the current user joined, split into an ongoing section and an ended section
 * under two header labels, with pull-to-refresh and pages of 20. fetchMyJoinedEvents replays a
 * cached reply on refresh and then queries the server. Each outcome is posted on EventBus as a
 * SuccessEvent or FailureEvent and handled by success or failure. cookDataAndBind splits each page
 * by status, replaces or appends to the two adapters according to the request type, and hides a
 * header whose section is empty.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.EventsGroupingPlasticAdapter;
import com.obvinor.puss.common.model.GroupingPlastic;
import com.obvinor.puss.common.model.GroupingPlasticWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.view.layoutsinevents.EventsLabelLayout;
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
 * Description: 展示我参加的活动
 * 支持下拉刷新，和上啦获取更多
 */
public class MyJoinedEventsActivity extends PussRootActivity implements XListView.IXListViewListener {

    private XListView myJoinedEventsListView;
    private EventsGroupingPlasticAdapter adapter;
    private EventsGroupingPlasticAdapter timeOutAdapter;
    /**
     * Offset of the next page. It grows by a fixed 20 per load-more, not by the number of rows
     * received.
     */
    private int start = 0;
    private int type = TYPE_REFRESH;
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;
    public static int ONECE_LOAD_SIZE = 20;
    private EventsLabelLayout label;
    private EventsLabelLayout timeOutLabel;
    private MergeAdapter mergeAdapter;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MyJoinedEventsActivity.class);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_experience);
        setUpActionbar();
        setUpViews();
        fetchMyJoinedEvents();

    }

    private void setUpViews() {
        mergeAdapter = new MergeAdapter();
        myJoinedEventsListView = (XListView) findViewById(R.id.puss_list_view);
        myJoinedEventsListView.setPullRefreshEnable(true); // 支持下拉刷新
        myJoinedEventsListView.setPullLoadEnable(true); // 支持加载更多
        myJoinedEventsListView.setAutoLoadEnable(false);
        myJoinedEventsListView.setXListViewListener(this);
        myJoinedEventsListView.setRefreshTime(getTime());

        label = new EventsLabelLayout(this);
        label.getLabel().setText("正在进行的活动");
        timeOutLabel = new EventsLabelLayout(this);
        timeOutLabel.getLabel().setText("已经结束的活动");

        // Both sections use the same adapter class, each with its own list, so refresh and append
        // act on each section independently.
        adapter = new EventsGroupingPlasticAdapter(this, new ArrayList<GroupingPlastic>());

        timeOutAdapter = new EventsGroupingPlasticAdapter(this, new ArrayList<GroupingPlastic>());

        // Row order in the merged list: ongoing header, ongoing events, ended header, ended
        // events.
        mergeAdapter.addView(label);
        mergeAdapter.addAdapter(adapter);
        mergeAdapter.addView(timeOutLabel);
        mergeAdapter.addAdapter(timeOutAdapter);
        myJoinedEventsListView.setAdapter(mergeAdapter);

        myJoinedEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows are not GroupingPlastic, so the instanceof check makes taps on them
                // do nothing; an event row opens EventsDetailActivity with its aid.
                Object o = adapterView.getAdapter().getItem(i);
                if (o instanceof GroupingPlastic) {
                    GroupingPlastic groupingPlastic = (GroupingPlastic) o;
                    startActivity(EventsDetailActivity
                            .newIntent(MyJoinedEventsActivity.this, 1, groupingPlastic.aid));
                }
            }
        });

    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("我的活动");
    }

    @Override public void onRefresh() {
        this.type = TYPE_REFRESH;
        this.start = 0;
        fetchMyJoinedEvents();
    }

    @Override public void onLoadMore() {
        this.type = TYPE_LOAD_MORE;
        // After a refresh start is 0; two load-mores then request start=20 and start=40, even if a
        // page returned fewer than 20 rows.
        this.start += ONECE_LOAD_SIZE;
        fetchMyJoinedEvents();
    }

    private void fetchMyJoinedEvents() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", "" + PussApplication.getInstance().getMuid());
        requestParams.put("start", "" + start);
        requestParams.put("size", "" + ONECE_LOAD_SIZE);
        // Captured so the callback reports this request's type even if onRefresh or onLoadMore
        // changes the field while the request is in flight.
        final int requestType = type;

        // Read before the request so a refresh can show it at once and a failed load-more can fall
        // back to it.
        final String responseStr = getResonse(UrlUtils.MY_JOINED_EVENTS, requestParams);
        if (requestType == TYPE_REFRESH){
            reloadCacheReponse(responseStr, requestType);
        }


        PussClient.getAsync(UrlUtils.MY_JOINED_EVENTS, requestParams, new Callback() {
            @Override public void onFailure(Request request, IOException e) {
                EventBus.post(new FailureEvent("网络错误!"));
                // A refresh already replayed the cache before the request, so only load-more uses
                // it on failure.
                if (requestType != TYPE_REFRESH){
                    reloadCacheReponse(responseStr, requestType);
                }
            }

            @Override public void onResponse(Response response) throws IOException {
                // This local holds the network body and hides the cached string of the same name,
                // so the value stored below is the fresh reply.
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<GroupingPlasticWrap> result = JSON.parseObject(responseStr,
                            new TypeReference<PussModel<GroupingPlasticWrap>>() {
                            });
                    if (result.status == 200) {
                        // The whole wrap goes into the event, and cookDataAndBind reads its acts
                        // list. The body is then stored under the same URL and parameters that
                        // getResonse was given.
                        EventBus.post(new SuccessEvent(result.attachment, requestType));

                        // 添加缓存
                        putResponse(UrlUtils.MY_JOINED_EVENTS,requestParams,responseStr);
                    } else {
                        EventBus.post(new FailureEvent(result.message));
                    }
                } else {
                    EventBus.post(new FailureEvent("服务器数据错误"));
                }

            }
        });

    }

    /**
     * Posts the cached body as a SuccessEvent only when it parses to status 200 with an
     * attachment; otherwise nothing is posted.
     */
    private void reloadCacheReponse(String responseStr, int requestType) {
        PussModel<GroupingPlasticWrap> result = JSON.parseObject(responseStr,
                new TypeReference<PussModel<GroupingPlasticWrap>>() {
                });
        if (result != null && result.status == 200) {
            if (result.attachment != null) {
                EventBus.post(new SuccessEvent(result.attachment, requestType));
            }
        }
    }

    /**
     * Stops both the refresh and the load-more indicator, whichever was running, and stamps the
     * refresh time.
     */
    private void onLoad() {
        myJoinedEventsListView.stopRefresh();
        myJoinedEventsListView.stopLoadMore();
        myJoinedEventsListView.setRefreshTime(getTime());
    }

    @Subscribe public void success(SuccessEvent successEvent) {
        onLoad();
        // Success handling sits in cookDataAndBind, after the indicators stop.
        cookDataAndBind(successEvent.groupingPlasticWrap.acts, successEvent.requestType);
    }

    private void cookDataAndBind(List<GroupingPlastic> acts, int requestType) {
        // A null page changes nothing; an empty page changes nothing unless it is a refresh, which
        // clears the old rows.
        if(acts != null && (acts.size() != 0 || requestType == TYPE_REFRESH)) {
            List<GroupingPlastic> list = new ArrayList<>();
            List<GroupingPlastic> timeOutList = new ArrayList<>();
            for (GroupingPlastic groupingPlastic : acts) {
                // Status 1 goes to the ongoing section and every other status goes to the ended
                // one. A page with statuses 1, 0, 1 gives two ongoing rows and one ended row.
                if (groupingPlastic.status == 1) {
                    list.add(groupingPlastic);
                } else {
                    timeOutList.add(groupingPlastic);
                }
            }

            // The type is the one of the request that produced the event, so a refresh result
            // arriving after a load-more has started still replaces the list.
            if (requestType == TYPE_REFRESH) {
                adapter.setData(list);
                timeOutAdapter.setData(timeOutList);
            } else {
                // Load-more appends each section's share, so ongoing events from page two land
                // after page one's ongoing rows and stay above the ended header.
                adapter.addData(list);
                timeOutAdapter.addData(timeOutList);
            }

            // A section header is hidden when its list is empty and made active again once data
            // arrives.
            if (adapter.getList() != null && adapter.getList().size() == 0) {
                mergeAdapter.setActive(label, false);
            } else {
                mergeAdapter.setActive(label, true);
            }

            if (timeOutAdapter.getList() != null && timeOutAdapter.getList().size() == 0) {
                mergeAdapter.setActive(timeOutLabel, false);
            } else {
                mergeAdapter.setActive(timeOutLabel, true);
            }
        }
    }

    @Subscribe public void failure(FailureEvent failureEvent) {
        onLoad();
        // The event's own message is shown, which is the network, server or status text set in
        // fetchMyJoinedEvents.
        Toast.makeText(this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Carries the parsed wrap and the type of the request that produced it, from
     * fetchMyJoinedEvents or reloadCacheReponse to success.
     */
    public static class SuccessEvent {
        public GroupingPlasticWrap groupingPlasticWrap;
        public int requestType;

        public SuccessEvent(GroupingPlasticWrap groupingPlasticWrap, int requestType) {
            this.groupingPlasticWrap = groupingPlasticWrap;
            this.requestType = requestType;
        }
    }

    public static class FailureEvent {
        public String errorMsg;

        public FailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
