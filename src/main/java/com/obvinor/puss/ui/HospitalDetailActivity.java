/*
 * Shows one hospital's detail page as a single pull-to-refresh list: base info, a doctor list,
 * case images, and the hospital's events, stacked in one MergeAdapter. The hospital id comes in
 * through the intent, and every refresh sends one request to UrlUtils.HOSPITAL_DETIAL. The request
 * and the cached copy of its response both end up as success or failure events posted on EventBus.
 * The @Subscribe handlers apply those events to the views and stop the list's loading indicators.
 * onRefresh and onLoadMore only set the type and start fields and then reuse the same fetch path.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.DoctorAdapter;
import com.obvinor.puss.adapter.EventsAllInOneAdapter;
import com.obvinor.puss.common.model.EventsAllInOne;
import com.obvinor.puss.common.model.HospitalDetial;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RecommendEvents;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.view.layoutingroup.GroupDiaryLabel;
import com.obvinor.puss.ui.view.layoutinhospitaldeital.EventsHospitalBaseInfoLayout;
import com.obvinor.puss.ui.view.layoutinhospitaldeital.EventsHospitalCasesLayout;
import com.obvinor.puss.widget.FitImageView;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HospitalDetailActivity extends PussRootActivity implements XListView.IXListViewListener {
    /**
     * Sent as the "size" parameter of every request, alongside the start offset.
     */
    public static int ONECE_LOAD_SIZE = 20;
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;
    /**
     * Read from the "hid" extra in onCreate and defaults to 0 when the extra is missing; sent as
     * the "hid" request parameter.
     */
    private long hid;
    private XListView hospitalDetialList;
    private MergeAdapter mergeAdapter;
    private EventsHospitalBaseInfoLayout eventsHospitalBaseInfoLayout;
    private GroupDiaryLabel groupDiaryLabel;
    private DoctorAdapter doctorAdapter;
    private EventsHospitalCasesLayout hospitalCasesLayout;
    private GroupDiaryLabel hospitalEventsLabel;
    private EventsAllInOneAdapter eventsAllInOneAdapter;
    private ImageLoader loader;
    /**
     * Sent as the "start" parameter; only onRefresh resets it to 0.
     */
    private int start = 0;
    /**
     * Chooses how a success event is applied. It is copied when the request is made, and the
     * success and failure callbacks use that copy, not its value when they run.
     */
    private int type = TYPE_REFRESH;

    /**
     * Builds the only intent shape onCreate understands: the hospital id under the "hid" key.
     */
    public static Intent newIntent(Context context, long hid) {
        Intent intent = new Intent(context, HospitalDetailActivity.class);
        intent.putExtra("hid", hid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_experience);
        hid = getIntent().getLongExtra("hid", 0);
        loader = ImageLoader.getInstance();
        setUpActionbar();
        setUpViews();
        // The first load runs with the field defaults, type TYPE_REFRESH and start 0, so cached
        // data is shown at once if any exists.
        fetchHospitalDetial();
    }

    private void setUpViews() {
        hospitalDetialList = (XListView) findViewById(R.id.puss_list_view);
        hospitalDetialList.setPullRefreshEnable(true);
        hospitalDetialList.setPullLoadEnable(true);
        hospitalDetialList.setAutoLoadEnable(false);
        hospitalDetialList.setXListViewListener(this);
        hospitalDetialList.setRefreshTime(getTime());
        // Sections are added in display order: the base-info header, the doctor label, the doctor
        // adapter, the cases view, the events label, and the events adapter. Adapter rows take
        // their positions after the fixed views placed before them.
        mergeAdapter = new MergeAdapter();
        //顶部基础信息
        eventsHospitalBaseInfoLayout = new EventsHospitalBaseInfoLayout(this);
        mergeAdapter.addView(eventsHospitalBaseInfoLayout);
        //主力医生
        groupDiaryLabel = new GroupDiaryLabel(this);
        groupDiaryLabel.labelText.setText("主力医生");
        mergeAdapter.addView(groupDiaryLabel);
        doctorAdapter = new DoctorAdapter(this, new ArrayList<>());
        mergeAdapter.addAdapter(doctorAdapter);
        //医院案例
        hospitalCasesLayout = new EventsHospitalCasesLayout(this);
        hospitalCasesLayout.caseLabel.labelText.setText("医院案例");
        mergeAdapter.addView(hospitalCasesLayout);
        //医院活动
        hospitalEventsLabel = new GroupDiaryLabel(this);
        hospitalEventsLabel.labelText.setText("医院相关活动");
        mergeAdapter.addView(hospitalEventsLabel);
        //活动
        eventsAllInOneAdapter = new EventsAllInOneAdapter(this, new ArrayList<EventsAllInOne>());
        mergeAdapter.addAdapter(eventsAllInOneAdapter);
        hospitalDetialList.setAdapter(mergeAdapter);
        hospitalDetialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are resolved through the merged adapter, so clicks on header views
                // return objects that are neither type and are ignored.
                Object object = parent.getAdapter().getItem(position);
                if(object instanceof EventsAllInOne) {
                    EventsAllInOne eventsAllInOne = (EventsAllInOne) object;
                    // Maps the item's own type to the detail screen's type: item types 1 and 2
                    // open it with 1, and any other value, e.g. 3, opens it with 2.
                    int type = 2;
                    if (eventsAllInOne.type == 1 || eventsAllInOne.type == 2) {
                        type = 1;
                    }
                    startActivity(EventsDetailActivity.newIntent(HospitalDetailActivity.this, type, eventsAllInOne.aid));

                }else if(object instanceof Topic){
                    Topic topic = (Topic)object;
                    startActivity(GroupTopicInfoActivity.newIntent(HospitalDetailActivity.this,topic));
                }
            }
        });
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("医院详情");
    }

    @Override
    public void onRefresh() {
        type = TYPE_REFRESH;
        // Resets paging to the first page before fetching; onLoadMore leaves start as it is.
        start = 0;
        fetchHospitalDetial();
    }

    @Override
    public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        fetchHospitalDetial();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void fetchHospitalDetial() {
        // The params object is final because the callback passes the same instance to putResponse,
        // so the response is written under the same URL and parameters that getResonse was read
        // with.
        final RequestParams params = new RequestParams();
        params.put("uid", PussApplication.getInstance().getMuid() + "");
        params.put("hid", hid + "");
        params.put("start", start + "");
        params.put("size", ONECE_LOAD_SIZE + "");
        // Copies the type field at request time so a later onRefresh or onLoadMore cannot change
        // how this response is handled.
        final int requestType = type;
        final String cacheResponseStr = getResonse(UrlUtils.HOSPITAL_DETIAL, params);
        // A refresh replays the stored response before the network call, so the page fills at
        // once. Other request types replay it only if the request fails.
        if (requestType == TYPE_REFRESH) {
            reloadCache(cacheResponseStr, requestType);
        }
        PussClient.getAsync(UrlUtils.HOSPITAL_DETIAL, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // An IOException is reported as a network error, so the user sees the generic
                // toast rather than the exception message.
                EventBus.post(new GetHospitalDetialFailureEvent(true, e.getMessage()));
                if (requestType != TYPE_REFRESH) {
                    reloadCache(cacheResponseStr, requestType);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                final String responseStr = response.body().string();
                // Called with the raw text before any parsing, for every response that reaches
                // this callback.
                checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<HospitalDetial> result = JSON.parseObject(responseStr, new TypeReference<PussModel<HospitalDetial>>() {
                    });
                    if (result != null && result.attachment != null) {
                        // Only status 200 posts success and stores the raw text. A parsed result
                        // with another status shows the server's message, and a result or
                        // attachment that is null is reported as a network error.
                        if (result.status == 200) {
                            EventBus.post(new GetHospitalDetialSuccessEvent(result.attachment, requestType));
                            putResponse(UrlUtils.HOSPITAL_DETIAL, params, responseStr);
                        } else {
                            EventBus.post(new GetHospitalDetialFailureEvent(false, result.message));
                        }
                    } else {
                        EventBus.post(new GetHospitalDetialFailureEvent(true, "result_null_error"));
                    }
                } else {
                    // Text that UrlUtils.isGoogObjectJson rejects is never parsed or stored.
                    EventBus.post(new GetHospitalDetialFailureEvent(false, "服务数据错误!"));
                }
            }
        });
    }

    /**
     * Replays a stored response as a success event with the given request type. An empty or null
     * string, or a parse with no attachment, posts nothing, so the list indicators are left as
     * they were.
     */
    private void reloadCache(String cacheResponseStr, int requestType) {
        if (!TextUtils.isEmpty(cacheResponseStr)) {
            PussModel<HospitalDetial> result = JSON.parseObject(cacheResponseStr, new TypeReference<PussModel<HospitalDetial>>() {
            });
            if (result != null && result.attachment != null) {
                EventBus.post(new GetHospitalDetialSuccessEvent(result.attachment, requestType));
            }
        }
    }

    @Subscribe
    public void success(GetHospitalDetialSuccessEvent sucessEvent) {
        // Stops both the refresh and load-more indicators before applying data, whichever one
        // started this load.
        onLoad();
        HospitalDetial hospitalDetial = sucessEvent.hospitalDetial;
        if (sucessEvent.requestType == TYPE_REFRESH) {
            // Without a hospital object, the base info and doctors keep their old contents. The
            // events are still replaced and the case images are still cleared below.
            if (hospitalDetial.hospital != null) {
                //基础信息
                eventsHospitalBaseInfoLayout.hospitalPicsAdapter.setData(hospitalDetial.hospital.imgs);
                eventsHospitalBaseInfoLayout.hospitalIntro.setText(hospitalDetial.hospital.info);
                eventsHospitalBaseInfoLayout.hospitalName.setText(hospitalDetial.hospital.name);
                loader.displayImage(hospitalDetial.hospital.head, eventsHospitalBaseInfoLayout.hospitalAvatar, ImageOptions.groupImagesDisplayOptions());
                //医生
                doctorAdapter.setData(hospitalDetial.hospital.doctors);
            }
            //活动
            eventsAllInOneAdapter.setData(cookEventsData(hospitalDetial.acts));
            //案例
            hospitalCasesLayout.casesImageLL.removeAllViews();
            if (hospitalDetial.hospital != null && hospitalDetial.hospital.caseImgs != null && hospitalDetial.hospital.caseImgs.size() > 0) {
                for (int i = 0; i < hospitalDetial.hospital.caseImgs.size(); i++) {
                    FitImageView fitImageView = new FitImageView(this);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the first image has no top margin. Each later one gets 10 dp above it,
                    // and every image gets 10 dp on the left and right.
                    if (i != 0) {
                        params.topMargin = GroupUtils.dip2px(10);
                    }
                    params.leftMargin = GroupUtils.dip2px(10);
                    params.rightMargin = GroupUtils.dip2px(10);
                    fitImageView.setLayoutParams(params);
                    hospitalCasesLayout.casesImageLL.addView(fitImageView);
                    // A view is still added for a null URL, but no image is loaded into it.
                    if (hospitalDetial.hospital.caseImgs.get(i) != null) {
                        loader.displayImage(hospitalDetial.hospital.caseImgs.get(i), fitImageView, ImageOptions.groupImagesDisplayOptions());
                    }
                }
            }
        } else if (sucessEvent.requestType == TYPE_LOAD_MORE) {

        }
    }

    /**
     * 解析接口数据，把它类型区分开来
     */
    private List<EventsAllInOne> cookEventsData(List<RecommendEvents> events) {
        // Returns null for a null input and passes that to eventsAllInOneAdapter.setData.
        // Otherwise each entry adds its team item and then its time item, skipping whichever is
        // null. For example, [{team A, time B}, {team C, no time}] gives [A, B, C].
        List<EventsAllInOne> data = null;
        if (events == null) {
            return data;
        }
        data = new ArrayList<EventsAllInOne>();
        for (int i = 0; i < events.size(); i++) {
            RecommendEvents recommendEvents = events.get(i);//活动可以同时存在team/time
            if (recommendEvents.team != null) {
                data.add(recommendEvents.team);
            }
            if (recommendEvents.time != null) {
                data.add(recommendEvents.time);
            }
        }
        return data;
    }

    @Subscribe
    public void failure(GetHospitalDetialFailureEvent failureEvent) {
        // netWorkError chooses the fixed network-error text over errorMsg, so errorMsg is shown
        // only for server-side failures.
        if (failureEvent.netWorkError) {
            Toast.makeText(this, "网络错误,请重试!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
        }
        onLoad();
    }

    /**
     * Stops both indicators because one handler serves refresh and load-more alike, and it stamps
     * the current time as the last refresh time.
     */
    private void onLoad() {
        hospitalDetialList.stopRefresh();
        hospitalDetialList.stopLoadMore();
        hospitalDetialList.setRefreshTime(getTime());
    }

    /**
     * Inner (non-static) event class, so it can only be created from an activity instance. It is
     * posted from the network callback and received by failure.
     */
    public class GetHospitalDetialFailureEvent {
        public boolean netWorkError;
        public String errorMsg;

        public GetHospitalDetialFailureEvent(boolean netWorkError, String errorMsg) {
            this.netWorkError = netWorkError;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Carries the request type copied when the request was made, so success can tell a refresh
     * from a load-more even if the type field has changed since.
     */
    public class GetHospitalDetialSuccessEvent {
        HospitalDetial hospitalDetial;
        public int requestType;

        public GetHospitalDetialSuccessEvent(HospitalDetial hospitalDetial, int requestType) {
            this.hospitalDetial = hospitalDetial;
            this.requestType = requestType;
        }
    }
}
