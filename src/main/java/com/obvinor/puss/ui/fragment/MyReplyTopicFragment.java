/*
 * Shows the current user's replies in a pull-to-refresh list, loaded from the server in pages of
 * ONECE_LOAD_SIZE, and lets the user delete them. onRefresh and onLoadMore set the shared start
 * and type fields before calling fetchMyPostTopicsData. Its HTTP callback posts a SucceccEvent or
 * FailureEvent on EventBus, and the @Subscribe handlers replace or extend the adapter's list. Each
 * reply body wraps the rows in a DiaryQAWrap, whose reply list is what reaches the adapter.
 * Deleting stores the target's position and item, runs DeleteReplyJob, and checks them again when
 * its result event arrives.
 */
package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.DiaryQAAdapter;
import com.obvinor.puss.common.model.DiaryQA;
import com.obvinor.puss.common.model.DiaryQAWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseDeleteReplyFailureEvent;
import com.obvinor.puss.events.BaseDeleteReplySuccessEvent;
import com.obvinor.puss.job.DeleteReplyJob;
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

public class MyReplyTopicFragment extends BaseFragment implements XListView.IXListViewListener, DiaryQAAdapter.IQAOpeate {

    public static final String TAG = MyReplyTopicFragment.class.getSimpleName();
    /**
     * Page size sent with each request. With 40 replies shown, a load-more asks for start 40, size
     * 20.
     */
    public static int ONECE_LOAD_SIZE = 20;
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;

    private View mContentView;
    private XListView replyTopicsListView;
    private EmptysLayout emptysLayout;
    private DiaryQAAdapter replayTopicsAdapter;
    /**
     * Request offset. onRefresh resets it to 0; onLoadMore sets it to the number of replies
     * already in the adapter.
     */
    private int start = 0;
    /**
     * Copied into each request's success events, so the mode of the request that produced a result
     * decides whether it replaces or is appended to the list.
     */
    private int type = TYPE_REFRESH;
    private DialogFragment progressDialog;
    /**
     * Remembered by delete for deleteSuccess. Cleared to -1 and null after the matching row is
     * removed.
     */
    private int preDeletePosition;
    private DiaryQA preDeleteQa;

    public static MyReplyTopicFragment newInstance() {
        MyReplyTopicFragment myReplyTopicFragment = new MyReplyTopicFragment();
        return myReplyTopicFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_my_reply_topic, container, false);
        setUpViews(mContentView);
        return mContentView;
    }

    private void setUpViews(View view) {
        replyTopicsListView = (XListView) view.findViewById(R.id.my_reply_topic_list_view);
        emptysLayout = (EmptysLayout) view.findViewById(R.id.empty_view_layout);
        emptysLayout.tip1.setText("暂无回复");
        emptysLayout.tip2.setText("快去发表回复吧");
        // The adapter begins empty and is filled only by success.
        replayTopicsAdapter = new DiaryQAAdapter(getActivity(), new ArrayList<DiaryQA>(), 2);
        replayTopicsAdapter.setIqaOpeate(this);
        replyTopicsListView.setAdapter(replayTopicsAdapter);
        replyTopicsListView.setPullRefreshEnable(true);
        replyTopicsListView.setPullLoadEnable(true);
        replyTopicsListView.setAutoLoadEnable(false);
        replyTopicsListView.setXListViewListener(this);
        replyTopicsListView.setRefreshTime(getTime());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs with start 0 and TYPE_REFRESH, so it replaces the list like a
        // pull-to-refresh.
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
        start = replayTopicsAdapter.getList().size();
        fetchMyPostTopicsData();
    }

    private void fetchMyPostTopicsData() {
        RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("type", "0");
        params.put("start", "" + start);
        params.put("size", "" + ONECE_LOAD_SIZE);
        // Frozen for the callback, which may run after another refresh or load-more has changed
        // type.
        final int requestType = type;
        final String MY_ALL_REPLY_URL = UrlUtils.MY_REPLYS;
        // Looked up before sending, so the cache for exactly these params is what a fallback
        // replays.
        final String cacheRresponseStr = getResonse(MY_ALL_REPLY_URL, params);
        // On refresh, show the cached page right away while the request runs
        if (requestType == TYPE_REFRESH) {
            reloadCache(cacheRresponseStr, requestType);
        }
        PussClient.getAsync(MY_ALL_REPLY_URL
                , params, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        EventBus.post(new FailureEvent("网络错误，请重试"));
                        // Only a failed load-more falls back to the cached page, posted after the
                        // error. A refresh already showed it before sending the request.
                        if (requestType != TYPE_REFRESH) {
                            reloadCache(cacheRresponseStr, requestType);
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String responseStr = response.body().string();
                        checkIsTokenInvalid(responseStr);
                        if (UrlUtils.isGoogObjectJson(responseStr)) {
                            PussModel<DiaryQAWrap> result = JSON.parseObject(responseStr, new TypeReference<PussModel<DiaryQAWrap>>() {
                            });
                            // Caching happens only on status 200, so reloadCache never replays an
                            // error reply.
                            if (result.status == 200) {
                                putResponse(MY_ALL_REPLY_URL, params, responseStr);
                                // The adapter receives the reply list inside the attachment, not
                                // the attachment itself.
                                EventBus.post(new SucceccEvent(result.attachment.reply, requestType));
                            } else {
                                EventBus.post(new FailureEvent(result.message));
                            }
                        } else {
                            EventBus.post(new FailureEvent("服务器数据错误"));
                        }
                    }
                });
    }

    private void reloadCache(String cacheRresponseStr, int requestType) {
        PussModel<DiaryQAWrap> result = JSON.parseObject(cacheRresponseStr, new TypeReference<PussModel<DiaryQAWrap>>() {
        });
        // Skips a cache string that parses to nothing, a non-200 status, or a missing attachment.
        // Otherwise its reply list is posted under the caller's request type.
        if (result != null && result.status == 200 && result.attachment != null) {
            EventBus.post(new SucceccEvent(result.attachment.reply, requestType));
        }
    }

    @Override
    public void delete(DiaryQA diaryQA, int position) {
        // Saved before the job starts so the later success event can be matched to its row.
        preDeleteQa = diaryQA;
        preDeletePosition = position;
        new DeleteReplyJob(new DeleteReplySuccessEvent(), new DeleteReplyFailureEvent()).deleteReply(diaryQA.id);
        progressDialog = GroupUtils.getProgressDialog(getActivity(), "删除中");
    }

    public static class SucceccEvent {
        public List<DiaryQA> diaryQAList;
        public int requestType;

        public SucceccEvent(List<DiaryQA> diaryQAList, int requestType) {
            this.diaryQAList = diaryQAList;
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
        // Both pull indicators stop first, whichever started the request.
        onLoad();
        // A refresh replaces the list, so a server reply after the cache replay overwrites it. A
        // load-more appends.
        if (succeccEvent.requestType == TYPE_REFRESH) {
            replayTopicsAdapter.setData(succeccEvent.diaryQAList);
        } else {
            replayTopicsAdapter.addData(succeccEvent.diaryQAList);
        }
        // Attached only once a result arrives, so the empty layout stays hidden while the first
        // page is loading.
        replyTopicsListView.setEmptyView(emptysLayout);
    }

    @Subscribe
    public void failure(FailureEvent failureEvent) {
        onLoad();
        Toast.makeText(getActivity(), failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    public static class DeleteReplySuccessEvent extends BaseDeleteReplySuccessEvent {
    }

    public static class DeleteReplyFailureEvent extends BaseDeleteReplyFailureEvent {
    }

    @Subscribe
    public void deleteSuccess(DeleteReplySuccessEvent successEvent) {
        progressDialog.dismiss();
        Toast.makeText(getActivity(), "删除成功!", Toast.LENGTH_LONG).show();
        // Removes the row only if the item at the stored position still has the deleted reply's
        // id. A list refreshed in the meantime is left as is.
        if (replayTopicsAdapter.getItem(preDeletePosition) != null &&
                preDeleteQa != null &&
                ((DiaryQA) replayTopicsAdapter.getItem(preDeletePosition)).id == preDeleteQa.id) {
            replayTopicsAdapter.getList().remove(preDeletePosition);
            replayTopicsAdapter.notifyDataSetChanged();
            preDeleteQa = null;
            preDeletePosition = -1;
        }
    }

    @Subscribe
    public void deleteFailure(DeleteReplyFailureEvent failureEvent) {
        progressDialog.dismiss();
        Toast.makeText(getActivity(), failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Stops both indicators and stamps the list's refresh time.
     */
    private void onLoad() {
        replyTopicsListView.stopRefresh();
        replyTopicsListView.stopLoadMore();
        replyTopicsListView.setRefreshTime(getTime());
    }

}
