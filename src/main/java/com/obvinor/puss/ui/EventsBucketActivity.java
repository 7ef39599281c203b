/*
 * Lists the events grouped under one theme, with the theme image in a header above a paged
 * pull-to-refresh list. fetchEventsBucketData sends uid, aid, start and page size, and it both
 * replays a cached response and stores each successful one under the same URL and params. The
 * outcomes go out as GetEventsSucessEvent or GetEventsFailureEvent, and the subscribers either
 * replace the list (refresh) or append to it (load more). The shared type and start fields must be
 * set before each fetch, because the request copies type into requestType when it is built.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.EventsBucketAdapter;
import com.obvinor.puss.common.model.ProductActDetail;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.SingleEventsBucket;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题活动内汇聚的活动
 */
public class EventsBucketActivity extends PussRootActivity implements XListView.IXListViewListener, EventsBucketAdapter.IItemOperate {
    public static int TYPE_REFRESH = 1;//刷新
    public static int TYPE_LOAD_MORE = 2;//加载更多
    /**
     * Page size sent as "size"; success also compares the returned count with it to decide whether
     * more pages may exist.
     */
    public static int ONECE_LOAD_SIZE = 20;//每次加载数
    /**
     * Passed to EventsBucketAdapter as its second constructor argument.
     */
    private static final int MAX_ROWS = 2;

    /**
     * Set before each fetch and copied into the request, so the request's type decides whether
     * its results replace or extend the list.
     */
    private int type = TYPE_REFRESH;//区分刷新or下载更多
    /**
     * Offset sent as "start": reset to 0 on refresh and set to the adapter's count before loading
     * more.
     */
    private int start = 0;//起始位置
    public long aid;//活动id
    private String themeImg;

    private ImageLoader loader;
    private View headerView;// 头部View
    private ImageView headThemeIv;// 头部图片

    private XListView eventsListView;
    private EventsBucketAdapter eventsBucketAdapter;

    public static Intent newIntent(Context context, long aid,String themeImg) {
        Intent i = new Intent(context, EventsBucketActivity.class);
        i.putExtra("themeImg", themeImg);
        i.putExtra("aid", aid);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_bucket);
        aid=getIntent().getLongExtra("aid",0);
        themeImg=getIntent().getStringExtra("themeImg");
        loader = ImageLoader.getInstance();
        setUpViews();
        setUpActionbar();
        // The first fetch uses the defaults of type TYPE_REFRESH and start 0, so any cached first
        // page is shown at once.
        fetchEventsBucketData();
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("主题活动");
    }

    private void setUpViews() {
        // The header is added before setAdapter so it sits above the events; its image view is
        // filled on refreshes that include a theme image.
        headerView = getLayoutInflater().inflate(R.layout.header_events_bucket, null);
        headThemeIv = (ImageView) headerView.findViewById(R.id.header_ad_iv);
        eventsListView = (XListView) findViewById(R.id.events_list_view);
        eventsListView.addHeaderView(headerView);
        eventsListView.setPullRefreshEnable(true);
        // Loading more starts disabled; success enables it after a full page and disables it
        // after a short one.
        eventsListView.setPullLoadEnable(false);
        eventsListView.setAutoLoadEnable(false);
        eventsListView.setXListViewListener(this);
        eventsListView.setRefreshTime(getTime());
        eventsBucketAdapter = new EventsBucketAdapter(this, MAX_ROWS);
        eventsBucketAdapter.setiItemOperate(this);
        List<ProductActDetail> list = new ArrayList<ProductActDetail>();
        // The adapter starts with an empty list so the view has content before the first response
        // arrives.
        eventsBucketAdapter.addItemsInGrid(list);
        eventsListView.setAdapter(eventsBucketAdapter);
    }

    @Override
    public void onRefresh() {
        type = TYPE_REFRESH;
        start = 0;
        fetchEventsBucketData();
    }

    @Override
    public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        // Loading more asks for items after those already held, using the adapter's count as the
        // next offset.
        start = eventsBucketAdapter.getCount();
        fetchEventsBucketData();
    }

    private void fetchEventsBucketData() {
        final RequestParams params = new RequestParams();
        params.put("uid", PussApplication.getInstance().getMuid()+"");
        params.put("aid", aid+"");//活动id
        params.put("start", start+"");//开始数
        params.put("size", ONECE_LOAD_SIZE+"");//每次拉取数量
        // requestType freezes the current type, so a later refresh or load-more cannot change how
        // this response is applied.
        final int requestType = type;
        // The cached response is read with the same URL and params that putResponse uses after a
        // success, so it holds the last good response for this request.
        final String cacheResponseStr=getResonse(UrlUtils.ONE_EVENTS_BUCKET_INFO_1523, params);
        //操作缓存
        if(requestType==TYPE_REFRESH){
            // A refresh shows the cached data before the network returns; a load-more uses the
            // cache only as a fallback in onFailure.
            reloadCache(cacheResponseStr, requestType);
        }
        PussClient.getAsync(UrlUtils.ONE_EVENTS_BUCKET_INFO_1523, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network failures are flagged true, so the user sees the generic network message
                // instead of e.getMessage().
                EventBus.post(new GetEventsFailureEvent(true, e.getMessage()));
                if (requestType!=TYPE_REFRESH){
                   reloadCache(cacheResponseStr, requestType);
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<SingleEventsBucket> result = JSON.parseObject(responseStr, new TypeReference<PussModel<SingleEventsBucket>>() {});
                    if (result != null && result.attachment != null) {
                        if (result.status == 200) {
                            EventBus.post(new GetEventsSucessEvent(result.attachment, requestType));
                            // The cache is written only after a status-200 parse with a non-null
                            // attachment, so error bodies never replace a good cached response.
                            putResponse(UrlUtils.ONE_EVENTS_BUCKET_INFO_1523,params,responseStr);
                        } else {
                            EventBus.post(new GetEventsFailureEvent(false, result.message));
                        }
                    } else {
                        // A parsed result with no attachment is also flagged as a network error,
                        // so it shows the generic message.
                        EventBus.post(new GetEventsFailureEvent(true, "result_null_error"));
                    }
                } else {
                    EventBus.post(new GetEventsFailureEvent(false, "服务数据错误!"));
                }
            }
        });
    }

    /**
     * An empty or missing cache string does nothing; cached data goes through the same success
     * event as live data, so the list logic lives only in success.
     */
    private void reloadCache(String cacheResponseStr, int requestType) {
        if (!TextUtils.isEmpty(cacheResponseStr)) {
            PussModel<SingleEventsBucket> result = JSON.parseObject(cacheResponseStr, new TypeReference<PussModel<SingleEventsBucket>>() {
            });
            if (result != null && result.attachment != null) {
                EventBus.post(new GetEventsSucessEvent(result.attachment, requestType));
            }
        }
    }

    @Subscribe
    public void success(GetEventsSucessEvent sucessEvent) {
        // onLoad runs first so the refresh and load-more indicators stop even when events is null.
        onLoad();
        if(sucessEvent.events!=null){
            List<ProductActDetail> list = sucessEvent.events.acts;//活动数据
            // A short page turns off load-more: with a size of 20, 20 items keep it on, while 15
            // items mean the end was reached.
            if (list.size() < ONECE_LOAD_SIZE) {
                eventsListView.setPullLoadEnable(false);
            } else {
                eventsListView.setPullLoadEnable(true);
            }
            if (sucessEvent.requestType == TYPE_REFRESH) {
                eventsBucketAdapter.clearList();
                eventsBucketAdapter.addItemsInGrid(list);
                // The header image changes only on refresh, and only when the theme info and its
                // image object are present.
                if(sucessEvent.events!=null && sucessEvent.events.tminfo!=null && sucessEvent.events.tminfo.img!=null){
                    loader.displayImage(sucessEvent.events.tminfo.img.img,headThemeIv,ImageOptions.groupImagesDisplayOptions());
                }
            } else if (sucessEvent.requestType == TYPE_LOAD_MORE) {
                eventsBucketAdapter.addItemsInGrid(list);
            }

        }
    }

    @Subscribe
    public void failure(GetEventsFailureEvent failureEvent) {
        // Network failures show a fixed retry message; other failures show errorMsg, which may be
        // the server's message.
        if (failureEvent.netWorkError) {
            Toast.makeText(this, "网络错误,请重试!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
        }
        onLoad();
    }

    /**
     * Stops both indicators, whichever one was active, and stamps a new refresh time.
     */
    private void onLoad() {
        eventsListView.stopRefresh();
        eventsListView.stopLoadMore();
        eventsListView.setRefreshTime(getTime());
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
        SingleEventsBucket events;
        public int requestType;

        public GetEventsSucessEvent(SingleEventsBucket events, int requestType) {
            this.events = events;
            this.requestType = requestType;
        }
    }


    @Override
    public void onItemClicked(ProductActDetail cardData) {
          // Event types 1 and 2 open the detail screen with mode 1; any other type opens it with
          // mode 2, passing the event's aid in both cases.
          if(cardData.type==1||cardData.type==2){
              startActivity(EventsDetailActivity.newIntent(EventsBucketActivity.this,1,cardData.aid));
          }else{
              startActivity(EventsDetailActivity.newIntent(EventsBucketActivity.this,2,cardData.aid));
          }
    }
}
