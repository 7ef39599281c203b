/*
 * Shows the current user's own topics in a pull-to-refresh list, loaded from the server in pages
 * of ONECE_LOAD_SIZE, and lets the user open, edit or delete them. onRefresh and onLoadMore set
 * the shared start and type fields, then call fetchMyPostTopicsData. That method's HTTP callback
 * turns every outcome into a SucceccEvent or FailureEvent posted on EventBus, and the @Subscribe
 * handlers apply these to the adapter. A refresh first replays the cached response for the same
 * URL and params. Deletion remembers the target's position and topic, runs DeleteTopicJob, and
 * checks them again when the job's result event arrives.
 */
package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.TopicAdapter;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseDeleteReplyFailureEvent;
import com.obvinor.puss.events.BaseDeleteReplySuccessEvent;
import com.obvinor.puss.events.PostSuccessAllInOneSuccessEvent;
import com.obvinor.puss.job.DeleteTopicJob;
import com.obvinor.puss.ui.GroupTopicInfoActivity;
import com.obvinor.puss.ui.NewGroupTopicActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.view.EmptysLayout;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyPostTopicFragment extends BaseFragment implements XListView.IXListViewListener, TopicAdapter.ITopicOperate {

    public static final String TAG = MyPostTopicFragment.class.getSimpleName();
    /**
     * Page size sent as the size parameter. A load-more starts at the current item count, so with
     * 40 topics shown the next request asks for start 40, size 20.
     */
    public static int ONECE_LOAD_SIZE = 20;
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;

    private View mContentView;
    private XListView topicsList;
    private EmptysLayout emptysLayout;
    private TopicAdapter topicAdapter;
    /**
     * Offset of the first topic to request. onRefresh resets it to 0, and onLoadMore sets it to
     * the adapter's item count.
     */
    private int start = 0;
    /**
     * Set by onRefresh/onLoadMore before each fetch, which copies it into its success events, so a
     * reply is merged according to the request that produced it, not the latest one.
     */
    private int type = TYPE_REFRESH;
    private DialogFragment progressDialog;
    /**
     * Position and topic remembered by delete so deleteSuccess can find the row. Both are cleared
     * to -1 and null once that row is removed.
     */
    private int preDeletePosition;
    private Topic preDeleteTopic;


    public static MyPostTopicFragment newInstance() {
        MyPostTopicFragment myPostTopicFragment = new MyPostTopicFragment();
        return myPostTopicFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_my_post_topic, container, false);
        setUpViews(mContentView);
        return mContentView;
    }

    private void setUpViews(View view) {
        topicsList = (XListView) view.findViewById(R.id.my_post_topic_list_view);
        emptysLayout = (EmptysLayout) view.findViewById(R.id.empty_view_layout);
        emptysLayout.tip1.setText("暂无帖子");
        emptysLayout.tip2.setText("快去发表帖子吧");
        // The adapter starts with an empty list. Rows arrive only through success, which replaces
        // or appends them.
        topicAdapter = new TopicAdapter(getActivity(), new ArrayList<Topic>(), 1);
        topicAdapter.setIslastItemLong(false);
        topicAdapter.setiTopicOperate(this);
        topicsList.setAdapter(topicAdapter);
        topicsList.setPullRefreshEnable(true);
        topicsList.setPullLoadEnable(true);
        topicsList.setAutoLoadEnable(false);
        topicsList.setXListViewListener(this);
        topicsList.setRefreshTime(getTime());
        topicsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the parent's adapter, so the click position is resolved
                // against the adapter the list view actually holds instead of indexing
                // topicAdapter directly.
                Topic topic = (Topic) parent.getAdapter().getItem(position);
                startActivity(GroupTopicInfoActivity.newIntent(getActivity(), topic));
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fetch uses the initial start of 0 and TYPE_REFRESH, so it behaves exactly like
        // a pull-to-refresh.
        fetchMyPostTopicsData();
    }

    @Override
    public void onRefresh() {
        type = TYPE_REFRESH;
        start = 0;
        fetchMyPostTopicsData();
    }

    @Override
    public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        // With 20 topics loaded, start becomes 20, so the server returns the page that follows the
        // ones already shown.
        start = topicAdapter.getList().size();
        fetchMyPostTopicsData();
    }

    private void fetchMyPostTopicsData() {
        RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("type", "0");
        params.put("start", "" + start);
        params.put("size", "" + ONECE_LOAD_SIZE);
        // Captured in a final local so the callback, which runs later, still reports this
        // request's mode even if type has changed in the meantime.
        final int requestType = type;
        final String OWN_URL = UrlUtils.MY_POST_TOPIC;
        // Read before the request is sent, so any fallback uses what was cached for these exact
        // URL and params, not a response stored afterwards.
        final String cacheResponseStr = getResonse(OWN_URL, params);
        // On refresh, show the cached page right away while the request runs
        if (requestType == TYPE_REFRESH) {
            reloadCace(cacheResponseStr, requestType);
        }
        PussClient.getAsync(OWN_URL
                , params, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        EventBus.post(new FailureEvent("网络错误，请重试"));
                        // On a failed load-more, the cached copy of the same page, if there is
                        // one, is posted as a load-more result after the error. A refresh skips
                        // this because it already showed the cache.
                        if (requestType != TYPE_REFRESH) {
                            reloadCace(cacheResponseStr, requestType);
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String responseStr = response.body().string();
                        // The raw body is passed to checkIsTokenInvalid before any parsing or
                        // status check.
                        checkIsTokenInvalid(responseStr);
                        if (UrlUtils.isGoogObjectJson(responseStr)) {
                            PussModel<List<Topic>> result = JSON.parseObject(responseStr, new TypeReference<PussModel<List<Topic>>>() {
                            });
                            if (result.status == 200) {
                                // Only a reply with status 200 is cached, so an error reply never
                                // overwrites the last good page that reloadCace replays.
                                putResponse(OWN_URL, params, responseStr);
                                EventBus.post(new SucceccEvent(result.attachment, requestType));
                            } else {
                                EventBus.post(new FailureEvent(result.message));
                            }
                        } else {
                            EventBus.post(new FailureEvent("服务器数据错误"));
                        }
                    }
                });
    }

    private void reloadCace(String cacheResponseStr, int requestType) {
        // The null check covers a cache string that parses to no object. Only a cached reply with
        // status 200 and a non-null attachment is replayed, under the caller's request type.
        PussModel<List<Topic>> result = JSON.parseObject(cacheResponseStr, new TypeReference<PussModel<List<Topic>>>() {
        });
        if (result != null && result.status == 200 && result.attachment != null) {
            EventBus.post(new SucceccEvent(result.attachment, requestType));
        }
    }

    @Override
    public void edit(Topic topic) {
        startActivity(NewGroupTopicActivity.newUpdateTopicIntent(getActivity(), 0, topic, topic.id, topic.pid));
    }

    @Override
    public void delete(Topic topic, int position) {
        // Stored before the job starts so deleteSuccess can tell which row the result refers to.
        preDeletePosition = position;
        preDeleteTopic = topic;
        new DeleteTopicJob(new DeleteTopicSuccessEvent(), new DeleteTopicFailureEvent()).delete(topic.id);
        // Kept in progressDialog so the success and failure handlers can dismiss it.
        progressDialog = GroupUtils.getProgressDialog(getActivity(), "删除中..");
    }

    public static class SucceccEvent {
        public List<Topic> topicList;
        public int requestType;

        public SucceccEvent(List<Topic> topicList, int requestType) {
            this.topicList = topicList;
            this.requestType = requestType;
        }
    }

    public static class FailureEvent {
        public String errorMsg;

        public FailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    @Subscribe
    public void success(SucceccEvent succeccEvent) {
        // Both pull indicators are stopped first, whichever gesture started the request.
        onLoad();
        // A refresh replaces the whole list, so the server's reply overwrites the cached page
        // shown moments before. Any other type appends.
        if (succeccEvent.requestType == TYPE_REFRESH) {
            topicAdapter.setData(succeccEvent.topicList);
        } else {
            topicAdapter.addData(succeccEvent.topicList);
        }
        // The empty layout is attached only after a first result, so it does not appear while the
        // first page is still loading.
        topicsList.setEmptyView(emptysLayout);
    }

    @Subscribe
    public void failure(FailureEvent failureEvent) {
        onLoad();
        Toast.makeText(getActivity(), failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    public static class DeleteTopicSuccessEvent extends BaseDeleteReplySuccessEvent {
    }

    public static class DeleteTopicFailureEvent extends BaseDeleteReplyFailureEvent {
    }

    @Subscribe
    public void deleteSuccess(DeleteTopicSuccessEvent successEvent) {
        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        // The row is removed only if the item now at the stored position has the deleted topic's
        // id. This leaves the list alone if it was refreshed or reordered after the delete
        // started.
        if (topicAdapter.getItem(preDeletePosition) != null &&
                preDeleteTopic != null &&
                ((Topic) topicAdapter.getItem(preDeletePosition)).id == preDeleteTopic.id) {
            topicAdapter.getList().remove(preDeletePosition);
            topicAdapter.notifyDataSetChanged();
            preDeleteTopic = null;
            preDeletePosition = -1;
        }
    }

    @Subscribe
    public void deleteFailure(DeleteTopicFailureEvent failureEvent) {
        progressDialog.dismiss();
        Toast.makeText(getActivity(), failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }


    /**
     * Stops both indicators, since either may be running, and stamps the list's refresh time.
     */
    private void onLoad() {
        topicsList.stopRefresh();
        topicsList.stopLoadMore();
        topicsList.setRefreshTime(getTime());
    }

    @Subscribe
    public void newPostObserver(PostSuccessAllInOneSuccessEvent successAllInOneSuccessEvent) {
        // Only events whose type is 0x03 are handled; all others are ignored.
        if (successAllInOneSuccessEvent.type == 0x03) {
            List<Topic> list = topicAdapter.getList();
            // Finds the first topic whose id matches the posted one and swaps in the new object at
            // the same index, then hands the list back to the adapter. If no topic matches,
            // nothing changes.
            for (int i = 0; i < list.size(); i++) {
                Topic topic = list.get(i);
                if (topic.id == successAllInOneSuccessEvent.postTopicResponse.topic.id) {
                    list.remove(i);
                    list.add(i, successAllInOneSuccessEvent.postTopicResponse.topic);
                    topicAdapter.setData(list);
                    return;
                }
            }

        }
    }
}
