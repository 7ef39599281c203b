/*
 * Shows one comment as a list header and pages through its replies below it. onCreate reads the
 * parent id, reply type and comment from the intent, fills the header, then calls fetchReplyData.
 * Pull-to-refresh restarts at offset 0, and load-more continues from the adapter's current size.
 * Each request runs through PussClient asynchronously, and its outcome returns as a
 * GetEventsSucessEvent or GetEventsFailureEvent posted on EventBus. The @Subscribe methods then
 * replace or append list data and stop the loading indicators. The string getResonse returns for
 * the same url and params is replayed the same way: before the request on refresh, and after a
 * failure otherwise.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.ReplyAdapter;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.TopicComment;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.widget.RelativeTimeTextView;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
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
 * 查看全部回复
 *
 */
public class ViewMoreReplyActivity extends PussRootActivity implements XListView.IXListViewListener {
    /**
     * Page size sent as the size parameter; load-more offsets come from the adapter's size, not
     * from multiples of this value.
     */
    public static int ONECE_LOAD_SIZE = 20;
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;
    /**
     * Offset sent as start: 0 on refresh, and the number of replies already listed on load-more,
     * e.g. 40 after two full pages.
     */
    private int start = 0;
    private int type = TYPE_REFRESH;
    public long parentId;

    private TopicComment  topicComment;
    public int replyType;

    private XListView replyListView;
    private ReplyAdapter replyAdapter;

    private CircleImageView userAvater;
    TextView userNick;
    RelativeTimeTextView commentTime;
    LinearLayout replayBtn;
    LinearLayout usefulBtn;
    LinearLayout subReplayLayout;
    EmoticonsTextView commentContent;
    RelativeLayout fakeLineViewArrowLayout;
    View palletsView;
    ImageView praiseIv;
    TextView diaryMoreReply;
    private ImageLoader loader;


    private View headerView;

    /**
     * The extra keys must match the ones onCreate reads, and onCreate reads the comment back with
     * getParcelableExtra.
     */
    public static Intent newIntent(Context context, long parentId, int replyType,TopicComment topicComment) {
        Intent intent = new Intent(context, ViewMoreReplyActivity.class);
        intent.putExtra("parentId", parentId);
        intent.putExtra("type", replyType);
        intent.putExtra("topicComment", topicComment);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_experience);

        // Without the extras, the reply type defaults to 2 and the parent id to 0. setUpViews
        // dereferences topicComment.user, so the intent must carry a comment that has a user.
        replyType = getIntent().getIntExtra("type", 2);
        parentId = getIntent().getLongExtra("parentId", 0);
        topicComment = getIntent().getParcelableExtra("topicComment");

        loader = ImageLoader.getInstance();
        setUpActionbar();
        setUpViews();
        fetchReplyData();
    }

    private void setUpViews() {
        // The header is inflated without a parent and added to the list, so it scrolls with the
        // replies and shows the comment they answer.
        headerView = getLayoutInflater().
                inflate(R.layout.item_topic_comment, null);
        replyListView = (XListView) findViewById(R.id.puss_list_view);
        replyListView.addHeaderView(headerView);
        replyListView.setPullRefreshEnable(true);
        replyListView.setPullLoadEnable(true);
        replyListView.setAutoLoadEnable(false);
        replyListView.setXListViewListener(this);
        replyAdapter = new ReplyAdapter(ViewMoreReplyActivity.this, new ArrayList<TopicComment>());
        replyListView.setAdapter(replyAdapter);
        userNick = (TextView) headerView.findViewById(R.id.user_nick);
        commentTime = (RelativeTimeTextView) headerView.findViewById(R.id.comment_time);
        replayBtn = (LinearLayout) headerView.findViewById(R.id.btn_replay_comment);
        // The reply and useful buttons, the arrow line and the pallets view are hidden because
        // this header only displays the comment.
        replayBtn.setVisibility(View.GONE);
        usefulBtn = (LinearLayout) headerView.findViewById(R.id.btn_replay_useful);
        usefulBtn.setVisibility(View.GONE);
        subReplayLayout = (LinearLayout) headerView.findViewById(R.id.topic_replay_layout);
        commentContent = (EmoticonsTextView) headerView.findViewById(R.id.comment_content);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) commentContent.getLayoutParams();
        // Changes the existing layout params object before the header is laid out, adding 10dp
        // below the comment text.
        rl.bottomMargin = GroupUtils.dip2px(10);


        fakeLineViewArrowLayout = (RelativeLayout) headerView.findViewById(R.id.fake_line_with_arrow);
        fakeLineViewArrowLayout.setVisibility(View.GONE);
        palletsView = headerView.findViewById(R.id.pallets_view);
        praiseIv = (ImageView) headerView.findViewById(R.id.praise_iv);
        diaryMoreReply = (TextView) headerView.findViewById(R.id.diary_more_reply);
        userAvater = (CircleImageView) headerView.findViewById(R.id.user_avatar);


        userNick.setText(topicComment.user.nick);
        commentContent.setText(topicComment.content);
        commentTime.setReferenceTime(topicComment.ct);
        palletsView.setVisibility(View.GONE);
        loader.displayImage(topicComment.user.head,userAvater,ImageOptions.groupImagesDisplayOptions());
        // Only isPraised == 1 shows the praised icon; any other value shows the plain one.
        if (topicComment.isPraised == 1){
           praiseIv.setBackgroundResource(R.drawable.is_praised_item);
        } else {
            praiseIv.setBackgroundResource(R.drawable.praise);
        }
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("全部回复");
    }

    @Override
    public void onRefresh() {
        type = TYPE_REFRESH;
        start = 0;
        fetchReplyData();
    }

    @Override
    public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        // Load-more continues after what is already shown: with 20 replies listed, the next
        // request asks for start 20 and size 20.
        start = replyAdapter.getList().size();
        fetchReplyData();
    }

    /**
     * 获取回复
     */
    private void fetchReplyData() {
        final String url = UrlUtils.VIEW_MORE_REPLY;
        final RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("parentId", "" + parentId);
        params.put("type", "" + replyType);
        params.put("start", "" + start);
        params.put("size", "" + ONECE_LOAD_SIZE);
        // Copied into a final local so the callback reports the mode this request was made with,
        // even if type changes before it returns.
        final int requestType = type;

        final String cacheResponseStr = getResonse(url, params);

        // A refresh replays the stored string at once, so the list can fill before the network
        // answers; a later success replaces it through setData.
        if (requestType == TYPE_REFRESH) {
            reloadCache(cacheResponseStr, requestType);
        }


        PussClient.getAsync(url, params, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new GetEventsFailureEvent(
                        true, e.getMessage()
                ));
                // A refresh already replayed the stored string before sending, so only other
                // request types replay it here, after the failure event.
                if (requestType != TYPE_REFRESH) {
                    reloadCache(cacheResponseStr, requestType);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String responseStr = response.body().string();
                // A response body can be read only once, so the string is kept and reused for the
                // token check, parsing and putResponse.
                checkIsTokenInvalid(responseStr);

                // There are three outcomes for valid JSON. Status 200 with an attachment posts
                // success and passes the body to putResponse. Any other status posts the server
                // message. A null result or attachment is flagged as a network error, so failure
                // shows the generic toast.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<List<TopicComment>> result = JSON.parseObject(responseStr, new
                            TypeReference<PussModel<List<TopicComment>>>() {
                            });

                    if (result != null && result.attachment != null) {
                        if (result.status == 200) {
                            EventBus.post(new GetEventsSucessEvent(
                                    result.attachment, requestType));
                            putResponse(url, params, responseStr);
                        } else {
                            EventBus.post(new GetEventsFailureEvent(
                                    false, result.message));
                        }
                    } else {
                        EventBus.post(new GetEventsFailureEvent(
                                true, "result_null_error"));
                    }
                } else {
                    // netWorkError is false here, so failure shows this fixed text as is.
                    EventBus.post(new GetEventsFailureEvent(
                            false, "服务数据错误!"));
                }

            }
        });

    }

    /**
     * Parses a stored string the same way as a live response; a null or empty string, or one
     * without an attachment, posts nothing.
     */
    private void reloadCache(final String cacheResponseStr, int requestType) {
        if (!TextUtils.isEmpty(cacheResponseStr)) {
            PussModel<List<TopicComment>> result = JSON.parseObject(cacheResponseStr, new
                    TypeReference<PussModel<List<TopicComment>>>() {
                    });

            if (result != null && result.attachment != null) {
                EventBus.post(new GetEventsSucessEvent(
                        result.attachment, requestType));
            }
        }
    }

    @Subscribe
    public void success(GetEventsSucessEvent sucessEvent) {
        // Indicators stop first; a requestType other than the two constants leaves the list
        // unchanged.
        onLoad();
        List<TopicComment> list = sucessEvent.events;
        // The request's type decides replace or append, so a response that arrives after the
        // user switched between refresh and load-more is applied with its own mode.
        if (sucessEvent.requestType == TYPE_REFRESH) { //首次加载或下拉刷新
            replyAdapter.setData(list);
        } else if (sucessEvent.requestType == TYPE_LOAD_MORE) {
            replyAdapter.addData(list);
        }
    }

    @Subscribe
    public void failure(GetEventsFailureEvent failureEvent) {
        // netWorkError selects a generic message; otherwise errorMsg, either the server's message
        // or fixed text, is shown unchanged.
        if (failureEvent.netWorkError) {
            Toast.makeText(this, "网络错误,请重试!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
        }
        onLoad();
    }

    /**
     * Stops both the refresh and the load-more indicators, since the event doesn't say which
     * gesture started the request.
     */
    private void onLoad() {
        replyListView.stopRefresh();
        replyListView.stopLoadMore();
        replyListView.setRefreshTime(getTime());
    }

    /**
     * Carries one page of replies, from the network or the stored string, with the mode of the
     * request that produced it.
     */
    public class GetEventsSucessEvent {
        public GetEventsSucessEvent(List<TopicComment> events, int requestType) {
            this.events = events;
            this.requestType = requestType;
        }

        List<TopicComment> events;
        public int requestType;
    }

    public class GetEventsFailureEvent {
        public boolean netWorkError;
        public String errorMsg;

        public GetEventsFailureEvent(boolean netWorkError, String msg) {
            this.netWorkError = netWorkError;
            this.errorMsg = msg;
        }

    }
}
