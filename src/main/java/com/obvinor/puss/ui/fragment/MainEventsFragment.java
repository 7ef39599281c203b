package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.EventsGroupingPlasticAdapter;
import com.obvinor.puss.adapter.EventsLimitedTimeBigScaleAdapter;
import com.obvinor.puss.common.model.Events;
import com.obvinor.puss.common.model.GroupingPlastic;
import com.obvinor.puss.common.model.LimitedTimeBigScale;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.BeautyPromiseActivity;
import com.obvinor.puss.ui.EventsBucketActivity;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.view.layoutsinevents.EventsLabelLayout;
import com.obvinor.puss.ui.view.layoutsinevents.EventsTopSpaceLayout;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainEventsFragment extends BaseFragment implements XListView.IXListViewListener {

    Button bp;

    private static final String TAG = MainEventsFragment.class.getSimpleName();

    private View mContentView;
    private XListView eventsListView;
    private MergeAdapter eventsMergeAdapter;
    private EventsLabelLayout groupPlasticingLabel;
    private EventsLabelLayout limitedTimeBigScaleLabel;
    private EventsTopSpaceLayout eventsTopSpaceLayout;

    private List<GroupingPlastic> groupingPlasticList;
    private EventsGroupingPlasticAdapter groupingPlasticAdapter;

    private List<LimitedTimeBigScale> bigScaleList;
    private EventsLimitedTimeBigScaleAdapter bigScaleAdapter;

    private int start = 0;
    /**
     * Page size sent as "size"; load-more offsets are counted in items already held by the
     * time-limited list.
     */
    public static int ONECE_LOAD_SIZE = 20;

    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;

    /**
     * Decides how success merges data and whether the cache is replayed. It is reset to refresh in
     * onStop, so returning to the screen starts from the top again.
     */
    private int type = TYPE_REFRESH;

    private Events firstLoadEvents;

    public static MainEventsFragment newInstance() {
        MainEventsFragment fragment = new MainEventsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_main_events, null);
        setUpViews(mContentView);
        return mContentView;
    }

    private void setUpViews(View view) {
        // Entry button to BeautyPromiseActivity, separate from the list.
        bp = (Button) view.findViewById(R.id.bp);
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BeautyPromiseActivity.newIntent(getActivity()));
            }
        });
        eventsListView = (XListView) view.findViewById(R.id.events_list_view);

        //允许下拉
        eventsListView.setPullRefreshEnable(true);
        //允许上拉
        eventsListView.setPullLoadEnable(true);
        //设置监听接口
        eventsListView.setXListViewListener(this);
        //开始自动加载
        eventsListView.setAutoLoadEnable(true);
        //刷新时间
        eventsListView.setRefreshTime(getRefreshTime());

        eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions come from the merge adapter, so header views and labels appear as
                // items too; only the two model types react to clicks.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof GroupingPlastic) {
                    GroupingPlastic groupingPlastic = (GroupingPlastic) item;
                    // Group items of type 2 open the bucket screen with their image, using "" when
                    // there is no image. All other types open the detail screen in mode 1.
                    if (groupingPlastic.type != 2) {
                        getActivity().startActivity(EventsDetailActivity.newIntent(
                                getActivity(), 1, groupingPlastic.aid));
                    } else {
                        getActivity().startActivity(EventsBucketActivity.newIntent(getActivity(), groupingPlastic.aid,
                                groupingPlastic.img == null ? "" : groupingPlastic.img.img));
                    }
                } else if (item instanceof LimitedTimeBigScale) {
                    LimitedTimeBigScale limitedTimeBigScale = (LimitedTimeBigScale) item;
                    getActivity().startActivity(EventsDetailActivity.newIntent(getActivity(),
                            2, limitedTimeBigScale.aid));
                }
            }
        });

        eventsMergeAdapter = new MergeAdapter();
        eventsTopSpaceLayout = new EventsTopSpaceLayout(getActivity());
        eventsMergeAdapter.addView(eventsTopSpaceLayout);

        groupPlasticingLabel = new EventsLabelLayout(getActivity());
        groupPlasticingLabel.getLabel().setText("组团整形");
        eventsMergeAdapter.addView(groupPlasticingLabel);
        // The group label starts inactive and hidden; nothing in this class turns it back on.
        eventsMergeAdapter.setActive(groupPlasticingLabel, false);
        groupingPlasticList = new ArrayList<>();
        groupingPlasticAdapter = new EventsGroupingPlasticAdapter(getActivity(), groupingPlasticList);
        eventsMergeAdapter.addAdapter(groupingPlasticAdapter);

        limitedTimeBigScaleLabel = new EventsLabelLayout(getActivity());
        limitedTimeBigScaleLabel.getLabel().setText("限时特惠");
        eventsMergeAdapter.addView(limitedTimeBigScaleLabel);
        bigScaleList = new ArrayList<>();
        bigScaleAdapter = new EventsLimitedTimeBigScaleAdapter(getActivity(), bigScaleList);
        eventsMergeAdapter.addAdapter(bigScaleAdapter);

        eventsListView.setAdapter(eventsMergeAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        obtainData();

    }

    private void obtainData() {
        fetchEventsData();
    }

    private void fetchEventsData() {

        final int requestType = type;
        RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("start", "" + start);
        params.put("size", "" + ONECE_LOAD_SIZE);

        // 第一次从缓存读取
        String cacheResponseStr = getResonse(UrlUtils.EVENTS, params);

        // On refresh the cached page is shown right away and the network result then replaces it.
        // For load-more, the cache is used only if the request fails.
        if (requestType == TYPE_REFRESH) {
            reloadCache(cacheResponseStr, requestType);
        }
        PussClient.getAsync(UrlUtils.EVENTS, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new GetEventsFailureEvent(true, e.getMessage()));
                if (requestType != TYPE_REFRESH) {
                    reloadCache(cacheResponseStr, requestType);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();

                // The token check runs on every response body before the JSON is parsed.
                checkIsTokenInvalid(responseStr);

                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Events> result = Events.convertResponse(responseStr);
                    if (result != null && result.attachment != null) {
                        if (result.status == 200) {
                            // Only responses with status 200 are written back to the cache, so
                            // error replies never overwrite a good page.
                            EventBus.post(new GetEventsSucessEvent(result.attachment, requestType));
                            putResponse(UrlUtils.EVENTS, params, responseStr);
                        } else {
                            EventBus.post(new GetEventsFailureEvent(false, result.message));
                        }
                    } else {
                        // The network flag is true here, so the user sees the generic network
                        // toast instead of a message.
                        EventBus.post(new GetEventsFailureEvent(true, "result_null_error"));
                    }
                } else {
                    EventBus.post(new GetEventsFailureEvent(false, "服务数据错误!"));
                }
            }
        });
    }

    /**
     * Empty or unparsable cache is skipped silently; a valid cache reuses the success path, so it
     * merges the same way as live data.
     */
    private void reloadCache(String cacheResponseStr, int requestType) {
        if (!TextUtils.isEmpty(cacheResponseStr)) {
            PussModel<Events> result = Events.convertResponse(cacheResponseStr);
            if (result != null && result.attachment != null) {
                EventBus.post(new GetEventsSucessEvent(result.attachment, requestType));
            }
        }
    }

    @Override
    public void onRefresh() {
        type = TYPE_REFRESH;
        start = 0;
        fetchEventsData();
    }

    @Override
    public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        // The offset equals the number of time-limited items already loaded. For example, after
        // one full page of 20, the next request asks for start=20.
        start = bigScaleAdapter.getList().size();
        fetchEventsData();
    }

    /**
     * Both the pull and load indicators are stopped, because either may be running.
     */
    private void onLoad() {
        eventsListView.stopRefresh();
        eventsListView.stopLoadMore();
        eventsListView.setRefreshTime(getRefreshTime());
    }

    @Override
    public void onStop() {
        super.onStop();
        start = 0;
        type = TYPE_REFRESH;
    }

    @Subscribe
    public void success(GetEventsSucessEvent sucessEvent) {
        onLoad();
        if (sucessEvent.requestType == TYPE_REFRESH) {
            firstLoadEvents = sucessEvent.events;
        }

        Events events = sucessEvent.events;
        // Refresh replaces both lists; load-more appends only the time-limited list, because group
        // items are not paged.
        if (sucessEvent.requestType == TYPE_REFRESH) {
            groupingPlasticAdapter.setData(firstLoadEvents.teamacts);
            bigScaleAdapter.setData(firstLoadEvents.timeacts);
        } else if (sucessEvent.requestType == TYPE_LOAD_MORE) {
            bigScaleAdapter.addData(events.timeacts);
        }
    }

    @Subscribe
    public void failure(GetEventsFailureEvent failureEvent) {
        if (failureEvent.netWorkError) {
            Toast.makeText(getActivity(), "网络错误,请重试!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), failureEvent.errorMsg, Toast.LENGTH_LONG).show();
        }
        // The indicators are stopped after the toast, so a failed pull does not keep spinning.
        onLoad();
    }
    public class GetEventsFailureEvent {
        public boolean netWorkError;
        public String errorMsg;

        public GetEventsFailureEvent(boolean netWorkError, String errorMsg) {
            this.netWorkError = netWorkError;
            this.errorMsg = errorMsg;
        }
    }

    public class GetEventsSucessEvent {
        Events events;
        int requestType;

        public GetEventsSucessEvent(Events events, int requestType) {
            this.events = events;
            this.requestType = requestType;
        }
    }
}
