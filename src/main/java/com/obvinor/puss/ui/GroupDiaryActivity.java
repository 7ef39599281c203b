/*
 * Shows one topic's diary thread in a single pull-to-refresh list. The list holds a header with
 * the author, the diary entries, a highlighted Q&A block and pageable replies. onCreate reads the
 * topic (or only its id), builds the views, then fetchDiaryData loads a page, and the results or
 * failures return as bus events that the @Subscribe methods use to fill or append to the adapters.
 * Refresh replaces everything from offset 0, while load more requests replies from the current
 * comment count and only appends them. Praise, reply, favourite, report and share actions start
 * jobs whose outcome events update local state without reloading, with fields such as
 * replyPosition and praisePosition carrying the target from the action to its callback.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.DiaryAdapter;
import com.obvinor.puss.adapter.DiaryQAAdapter;
import com.obvinor.puss.adapter.TopicCommentAdapter;
import com.obvinor.puss.common.model.Diary;
import com.obvinor.puss.common.model.DiaryQA;
import com.obvinor.puss.common.model.DiarySet;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.model.TopicComment;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.TimeUtils;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseReportTopicFailureEvent;
import com.obvinor.puss.events.BaseReportTopicSuccessEvent;
import com.obvinor.puss.events.BaseTopicFavouriteFailureEvent;
import com.obvinor.puss.events.BaseTopicFavouriteSuccessEvent;
import com.obvinor.puss.events.BaseTopicPraiseFailureEvent;
import com.obvinor.puss.events.BaseTopicPraiseSuccessEvent;
import com.obvinor.puss.events.BaseTopicReplayFailureEvent;
import com.obvinor.puss.events.BaseTopicReplaySuccessEvent;
import com.obvinor.puss.job.FavouriteTopicJob;
import com.obvinor.puss.job.PraiseTopicOrReplayJob;
import com.obvinor.puss.job.ReportTopicJob;
import com.obvinor.puss.job.ShareEventsToChatGroupJob;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.ui.fragment.ChooseXGroupDialogFragment;
import com.obvinor.puss.ui.view.BottomBlockSpace;
import com.obvinor.puss.ui.view.layoutingroup.DiaryUsefulLayout;
import com.obvinor.puss.ui.view.layoutingroup.GroupDiaryLabel;
import com.obvinor.puss.ui.view.layoutingroup.NoReplyLayout;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 猫说 主题
 */
public class GroupDiaryActivity extends PussRootActivity implements XListView.IXListViewListener,
        TopicCommentAdapter.ICommentAction, View.OnClickListener, DiaryAdapter.IDiaryOperate, IListDialogListener,
        TopicReportReasonDialog.IReportReasonOK, ChooseXGroupDialogFragment.IGroupSelected {

    //一次加载条数
    public static int ONECE_LOAD_SIZE = 20;
    /**
     * Request kinds captured by each fetch and passed on in GetDiarySucessEvent, so the handler
     * knows whether to replace all data or only append replies.
     */
    public static int TYPE_REFRESH = 1;
    public static int TYPE_LOAD_MORE = 2;

    /**
     * Replaced only on a refresh; load-more pages never overwrite it, so the header, Q&A block and
     * reply count keep the values from the first page.
     */
    private DiarySet diarySet;//A 精集个人猫说 B普通猫说 C普通猫说的回复列表
    private Topic topic;

    private View headerView;
    //猫说列表头部分
    private ImageView topicLzSign;
    private CircleImageView diaryAuthorAvatar;
    private TextView diarySetNick;
    private TextView diarySetUpdateTime;
    private EmoticonsTextView diaryTitle;


    private TextView praiseDiaryTv, replyDiaryTv;
    private TopicCommentAdapter topicCommentAdapter;
    /**
     * Offset of the first reply to request; 0 on refresh, the current comment count on load more.
     */
    private int start = 0;
    private int type = TYPE_REFRESH;
    private DialogFragment progressDialog;

    /**
     * Adapter positions remembered between a comment action and its success event; -1 until a
     * comment has been replied to or praised.
     */
    private int replyPosition = -1;
    private int praisePosition = -1;

    private ImageLoader loader;

    private MergeAdapter adapter;
    private GroupDiaryLabel commentLabelLayout;
    private NoReplyLayout noReplyLayout;
    private BottomBlockSpace bottomBlockSpace;
    private DiaryUsefulLayout diaryUsefulLayout;

    private DiaryAdapter diaryAdapter;
    private DiaryQAAdapter diaryQAAdapter;
    private XListView diaryListView;
    private GroupDiaryLabel qaLabelLayout;

    /**
     * Passes the whole Topic, so onCreate can skip building one from an id.
     */
    public static Intent newIntent(Context context, Topic topic) {
        Intent intent = new Intent(context, GroupDiaryActivity.class);
        intent.putExtra("topic", topic);
        return intent;
    }

    /**
     * Passes only the id; onCreate then creates an empty Topic whose id is taken from this extra.
     */
    public static void startGroupDiaryActivity(Context context, long topicId){
        Intent i = new Intent(context, GroupDiaryActivity.class);
        i.putExtra("topicId", topicId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_diary);
        // When neither extra is present the id falls back to 0 and that is what gets requested.
        topic = getIntent().getParcelableExtra("topic");
        if (topic == null) {
            topic = new Topic();
            topic.id = getIntent().getLongExtra("topicId", 0);
        }
        loader = ImageLoader.getInstance();
        setUpActionbar();
        // Views and adapters must exist before the fetch, because a refresh can post cached data
        // before the network call is even made.
        setUpViews();
        fetchDiaryData();
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("详情");
        actionBar.getRight().setText("更多");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
    }

    /**
     * The item order here (favourite, share, report) matches the indexes 0, 1 and 2 checked in
     * onListItemSelected. The first label is read from topic.isFavor, which is updated only in
     * toggleFavouriteSuccess.
     */
    public void showMoreDialog() {

        ListDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle("更多")
                .setItems(new String[]{topic.isFavor == 1 ? "取消收藏" : "收藏", "分享到猫群", "举报"})
                .setCancelButtonText("取消")
                .show();
    }

    @Override
    public void onListItemSelected(String value, int number) {
        if (number == 0) {
            if (topic != null) {
                // Requests the opposite of the current state, for example isFavor 1 sends 0.
                // topic.isFavor is not changed here; only the success event flips it.
                new FavouriteTopicJob(new ToggleFavouriteSuccessEvent(), new ToggleFavouriteFailureEvent())
                        .startFavourite(topic.id, topic.isFavor == 1 ? 0 : 1); // 0 为取消收藏 1 为收藏
            }
        } else if (number == 1) { //分享到猫群
            showChooseQunDialog();
        } else if (number == 2) { //举报
            showInputReportReasonDialog();
        }
    }


    private void showChooseQunDialog() {
        UniversalChooseDialog universalChooseDialog = new UniversalChooseDialog(this, 2);
        universalChooseDialog.show();
    }

    private void showInputReportReasonDialog() {
        TopicReportReasonDialog.show(this);
    }


    @Override
    public void ok(String reason) {
        new ReportTopicJob(new ReportSuccessEvent(), new ReportFailureEvent())
                .startReport(topic.id, reason);
    }

    private void setUpViews() {
        praiseDiaryTv = (TextView) findViewById(R.id.tv_praise_diary);
        praiseDiaryTv.setOnClickListener(this);
        replyDiaryTv = (TextView) findViewById(R.id.tv_reply_diary);
        replyDiaryTv.setOnClickListener(this);


        // Inflated with a null parent and added as a list header, so it scrolls with the rows
        // instead of staying fixed.
        headerView = getLayoutInflater().inflate(R.layout.header_group_diary, null);
        topicLzSign = (ImageView) headerView.findViewById(R.id.topic_lz);
        topicLzSign.setVisibility(View.VISIBLE);
        diaryAuthorAvatar = (CircleImageView) headerView.findViewById(R.id.topic_lz_avatar);
        diarySetNick = (TextView) headerView.findViewById(R.id.topic_lz_nick);
        diarySetUpdateTime = (TextView) headerView.findViewById(R.id.topic_lz_update_time);
        diaryTitle = (EmoticonsTextView) headerView.findViewById(R.id.tv_diary_title);

        diaryUsefulLayout = new DiaryUsefulLayout(this);

        diaryListView = (XListView) findViewById(R.id.diary_list_view);
        diaryListView.addHeaderView(headerView);

        diaryListView.setPullRefreshEnable(true);
        diaryListView.setPullLoadEnable(true);
        diaryListView.setAutoLoadEnable(false);
        diaryListView.setXListViewListener(this);
        diaryListView.setRefreshTime(getTime());
        diaryListView.setAddBottomSpaceExtra(true);

        // Only rows backed by a Diary open the detail screen; the header, labels, Q&A rows and
        // comment rows are ignored here.
        diaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object item = parent.getAdapter().getItem(position);
                if(item instanceof Diary){
                    viewMoreReply((Diary)parent.getAdapter().getItem(position));
                }

            }
        });
        // Rows appear in the order added: diary entries, useful block, Q&A label, Q&A rows,
        // comment label, empty-reply placeholder, then comments. Labels and the placeholder are
        // shown or hidden with setActive instead of being removed.
        adapter = new MergeAdapter();

        List<Diary> diaryList = new ArrayList<>();
        diaryAdapter = new DiaryAdapter(this, diaryList, DiaryAdapter.TYPE_ALL);
        diaryAdapter.setiDiaryOperate(this);
        adapter.addAdapter(diaryAdapter);

        adapter.addView(diaryUsefulLayout);


        qaLabelLayout = new GroupDiaryLabel(this) ;
        qaLabelLayout.labelText.setText("精华问答");
        adapter.addView(qaLabelLayout);

        //精集用户的回复列表
        List<DiaryQA> usefulReplyList = new ArrayList<>();
        diaryQAAdapter = new DiaryQAAdapter(this, usefulReplyList, 1);
        adapter.addAdapter(diaryQAAdapter);

        commentLabelLayout = new GroupDiaryLabel(this);
        commentLabelLayout.labelText.setText("全部回帖");
        adapter.addView(commentLabelLayout);

        noReplyLayout = new NoReplyLayout(this);
        adapter.addView(noReplyLayout);
        // Hidden until a refresh reports no replies.
        adapter.setActive(noReplyLayout, false);



        List<TopicComment> commentLit = new ArrayList<>();
        topicCommentAdapter  = new TopicCommentAdapter(this, commentLit);
        topicCommentAdapter.setCommentAction(this);
        adapter.addAdapter(topicCommentAdapter);


        bottomBlockSpace = new BottomBlockSpace(this);
        diaryListView.setAdapter(adapter);

    }

    /**
     * Builds one page request from topic.id, start and a page size of 20. For example, with 20
     * comments already shown, load more sends start=20 and size=20.
     */
    private void fetchDiaryData() {
        RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        params.put("pdid", "" + topic.id);
        params.put("start", "" + start);
        params.put("size", "" + ONECE_LOAD_SIZE);
        // Captured now so a later refresh or load more, which changes the type field, cannot
        // change how this response is handled.
        final int requestType = type;

        // 先从缓存获取
        String cacheResponseStr = getResonse(UrlUtils.SUB_DIARY_LIST, params);
        // A refresh shows cached data at once and then the network result. A load more falls back
        // to the cache only when the network call fails.
        if(requestType == TYPE_REFRESH){
            reloadCache(cacheResponseStr, requestType);
        }

        PussClient.getAsync(UrlUtils.SUB_DIARY_LIST, params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only this path marks the failure as a network error, so the toast shows the
                // generic connection message instead of errorMsg.
                EventBus.post(new GetDiaryFailureEvent(true, e.getMessage()));
                if(requestType != TYPE_REFRESH){
                    // Posted after the failure event, so the error toast appears and the cached
                    // page is still appended.
                    reloadCache(cacheResponseStr, requestType);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Runs in the HTTP client's callback, and results reach the UI only through the
                // events posted below.
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);

                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<DiarySet> result = DiarySet.convertReponse(responseStr);
                    if (result != null && result.attachment != null) {
                        if (result.status == 200) {
                            EventBus.post(new GetDiarySucessEvent(result.attachment, requestType));

                            // Only responses with status 200 and a non-null attachment are stored,
                            // so reloadCache never sees a response that failed those checks.
                            putResponse(UrlUtils.SUB_DIARY_LIST, params, responseStr);


                        } else {
                            EventBus.post(new GetDiaryFailureEvent(false, result.message));
                        }
                    } else {
                        EventBus.post(new GetDiaryFailureEvent(false, "result_null_error"));
                    }
                } else {
                    EventBus.post(new GetDiaryFailureEvent(false, "服务数据错误"));
                }
            }
        });
    }

    /**
     * Applies the same status-200 and non-null checks as a live response. An empty, unparsable or
     * failed cache entry is silently skipped.
     */
    private void reloadCache(String cache, int requestType) {
        if (!TextUtils.isEmpty(cache)) {
            PussModel<DiarySet> result = DiarySet.convertReponse(cache);
            if (result != null && result.attachment != null && result.status == 200) {
                EventBus.post(new GetDiarySucessEvent(result.attachment, requestType));
            }
        }
    }

    @Subscribe
    public void getDiarySuccess(GetDiarySucessEvent sucessEvent) {
        // Stops both the refresh and load-more indicators, since either kind of request can end
        // here.
        onLoad();
        if (sucessEvent.diarySet != null) {
            if (sucessEvent.requestType == TYPE_REFRESH) {
                actionBar.getRight().setVisibility(View.VISIBLE);
                if (topic.isFavor == 1) {
                }

                diarySet = sucessEvent.diarySet;
                // Diary entries, the Q&A rows and the replies are all replaced from the new set,
                // so refresh never keeps rows from earlier pages.
                diaryAdapter.setData(diarySet.diaryList);

                diarySetNick.setText(diarySet.nick);
                loader.displayImage(diarySet.head, diaryAuthorAvatar, ImageOptions.groupImagesDisplayOptions());
                diarySetUpdateTime.setText(TimeUtils.parseDate(diarySet.dutime) + "更新");
                diaryTitle.setText(diarySet.title);

                //精集的用户的回复列表
                if (diarySet.usefulReply != null && diarySet.usefulReply.size() > 0) {
                    adapter.setActive(qaLabelLayout, true);
                } else {
                    adapter.setActive(qaLabelLayout, false);
                }
                diaryQAAdapter.setData(diarySet.usefulReply);

                topicCommentAdapter.setData(diarySet.replyList);
                // With no replies the placeholder replaces the comment label and load more is
                // turned off. Any replies turn load more back on.
                if (diarySet.replyList == null || diarySet.replyList.size() == 0) {
                    adapter.setActive(noReplyLayout, true);
                    adapter.setActive(commentLabelLayout, false);
                    diaryListView.setPullLoadEnable(false);
                } else {
                    adapter.setActive(noReplyLayout, false);
                    adapter.setActive(commentLabelLayout, true);
                    diaryListView.setPullLoadEnable(true);
                }


                //猫说的点赞与否
                if (diarySet != null && diarySet.diaryList != null && diarySet.diaryList.size() > 0) {
                    // The praise button always reflects the last diary in the list, the same entry
                    // onClick praises and replies to.
                    Diary diary = diarySet.diaryList.get(diarySet.diaryList.size() - 1);
                    if (diary.isPraised == 1) {
                        praiseDiaryTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.is_praised_bottom, 0, 0, 0);
                    } else {
                        praiseDiaryTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_bottom, 0, 0, 0);
                    }
                }

                diaryUsefulLayout.loadData(diarySet);
                // replyCount comes from the server; loading more pages does not change this label.
                commentLabelLayout.labelText.setText("全部回帖(" + diarySet.replyCount + ")");
            } else {
                // Load more only appends replies. A page with no new replies leaves load more
                // enabled.
                topicCommentAdapter.addData(sucessEvent.diarySet.replyList);
            }
        }
    }

    @Subscribe
    public void getDiaryFailure(GetDiaryFailureEvent failureEvent) {
        onLoad();
        Toast.makeText(this, failureEvent.netWorkError ? "网络连不上,请重试" : failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

        // 数据尚未加载时不处理
        if (diarySet == null || diarySet.diaryList == null || diarySet.diaryList.isEmpty()) {
            return;
        }
        Diary lastDiary = diarySet.diaryList.get(diarySet.diaryList.size() - 1);

        switch (v.getId()) {
            case R.id.tv_praise_diary:
                new PraiseTopicOrReplayJob(new PraiseSuccessEvent(), new PraiseFailureEvent(), 1)
                        .praiseTopic(lastDiary.id, lastDiary.isPraised == 0 ? 1 : 0);
                break;

            case R.id.tv_reply_diary:
                if (diarySet != null) {
                    startActivity(ReplayAllInOne2Activity.newIntent(GroupDiaryActivity.this, lastDiary.id, 0L, 1, 3));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void edit(Diary diary) {

    }

    @Override
    public void delete(Diary diary, int position) {

    }

    @Override
    public void viewMoreReply(Diary diary) {
        // Opens the detail screen with a Topic built from the tapped diary and not from the
        // current topic.
        startActivity(GroupTopicInfoActivity.newIntent(GroupDiaryActivity.this ,adapteeDiary(diary)));
    }

    /**
     * Copies six fields (images, id, title, nick, update time, content) into a new Topic and
     * leaves the rest at defaults; null input gives null.
     */
    private Topic adapteeDiary(Diary diary) {
        if(diary == null){
            return null;
        }
        Topic topic = new Topic();

        topic.imgs = diary.imgs;
        topic.id = diary.id ;
        topic.title = diary.title ;
        topic.nick = diary.nick ;
        topic.utime = diary.utime ;
        topic.content = diary.content ;

        return topic;
    }

    @Override
    public void select(long gid) {
        progressDialog = GroupUtils.getProgressDialog(this, "正在分享...");
        new ShareEventsToChatGroupJob(new UShareSuccessEvent(), new UShareFailureEvent()).ushare(topic.id, gid + "", ShareEventsToChatGroupJob.TYPE_U_SHARE_TOPIC_OR_DIARY);
    }

    @Subscribe
    public void shareSuccess(UShareSuccessEvent successEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void shareFailure(UShareFailureEvent failureEvent) {
        progressDialog.dismiss();
        Toast.makeText(this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        type = TYPE_REFRESH;
        start = 0;
        fetchDiaryData();
    }

    private void onLoad() {
        diaryListView.stopRefresh();
        diaryListView.stopLoadMore();
        diaryListView.setRefreshTime(getTime());
    }


    @Override
    public void onLoadMore() {
        type = TYPE_LOAD_MORE;
        // The next offset is the number of comments already loaded. For example, 40 loaded gives
        // start=40, which assumes the server pages replies in the same order.
        start = topicCommentAdapter.getList().size();
        fetchDiaryData();
    }

    @Override
    public void replyComment(TopicComment topicComment, int position) {
        // The position is stored so replySucess can attach a nested reply to this comment.
        startActivity(ReplyAllInOneActivity.newIntent(GroupDiaryActivity.this, topic.id, topicComment.id, 2, 3));
        replyPosition = position;
    }

    @Override
    public void pariseComment(TopicComment topicComment, int type, int position) {
        new PraiseTopicOrReplayJob(new PraiseSuccessEvent(), new PraiseFailureEvent(), 2)
                .praiseComment(topicComment.id, type);
        // The position is stored so praiseSucess can flip this comment's flag; the job is tagged
        // 2, and type is passed through as the adapter gave it.
        praisePosition = position;
    }

    @Subscribe
    public void replySucess(ReplySuccessEvent replySuccessEvent) {
        String str = replySuccessEvent.responseStr;
        PussModel<TopicComment> result = JSON.parseObject(str, new TypeReference<PussModel<TopicComment>>() {
        });
        if (result != null && result.status == 200) {
            // A missing user is filled with the current account so the new row can still show an
            // author.
            if (result.attachment.user == null) {//服务器有时不返回 user
                result.attachment.user = PussApplication.getInstance().getAccountManager().getAccount();
            }
            List<TopicComment> c = new ArrayList<TopicComment>();
            c.add(result.attachment);
            //直接回复的猫说
            if (replySuccessEvent.replayType == 1) {
                topicCommentAdapter.addData(c);
            } else {
                if (((TopicComment) topicCommentAdapter.getItem(replyPosition)).replyList == null) {
                    ((TopicComment) topicCommentAdapter.getItem(replyPosition)).replyList = new ArrayList<>();
                }
                ((TopicComment) topicCommentAdapter.getItem(replyPosition)).replyList.add(result.attachment);
                topicCommentAdapter.notifyDataSetChanged();
            }
            // A successful reply means the thread now has replies, so the placeholder is hidden
            // and paging is enabled, as after a non-empty refresh.
            adapter.setActive(noReplyLayout, false);
            adapter.setActive(commentLabelLayout ,true);
            diaryListView.setPullLoadEnable(true);

        }
    }

    @Subscribe
    public void replyFailure(ReplyFailureEvent replyFailureEvent) {
        Toast.makeText(this, "回复失败", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void praiseSucess(PraiseSuccessEvent praiseSuccessEvent) {
        int praiseType = praiseSuccessEvent.praiseType;
        // praiseType is the tag given when the job was created: 1 for the diary button, otherwise
        // a comment at praisePosition. The flag is flipped locally and not reloaded.
        if (praiseType == 1) {
            Diary lastDiary = diarySet.diaryList.get(diarySet.diaryList.size() - 1);
            lastDiary.isPraised = lastDiary.isPraised == 0 ? 1 : 0;
            if (lastDiary.isPraised == 0) {
                praiseDiaryTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_bottom, 0, 0, 0);
            } else {
                praiseDiaryTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.is_praised_bottom, 0, 0, 0);
            }
        } else {
            ((TopicComment) topicCommentAdapter.getItem(praisePosition)).isPraised = ((TopicComment) topicCommentAdapter.getItem(praisePosition)).isPraised == 0 ? 1 : 0;
            topicCommentAdapter.notifyDataSetChanged();
        }

        Toast.makeText(this, "成功!", 0).show();
    }

    @Subscribe
    public void praiseFailure(PraiseFailureEvent praiseFailureEvent) {
        Toast.makeText(this, "赞失败", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void toggleFavouriteSuccess(ToggleFavouriteSuccessEvent successEvent) {
        // type 1 means the item was favourited. Updating topic.isFavor keeps the next "more"
        // dialog label and request in step.
        if (successEvent.type == 1) {//收藏
            Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
            topic.isFavor = 1;
        } else {
            Toast.makeText(this, "取消收藏成功", Toast.LENGTH_LONG).show();
            topic.isFavor = 0;
        }
    }

    /**
     * Overloaded name; the bus chooses the handler by the event's parameter type, so this one
     * receives only favourite failures.
     */
    @Subscribe
    public void toggleFavouriteSuccess(ToggleFavouriteFailureEvent failureEvent) {
        Toast.makeText(this, "收藏失败," + failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }


    @Subscribe
    public void reportFailure(ReportFailureEvent reportFailureEvent) {
        Toast.makeText(this, "举报失败", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void reportSuccess(ReportSuccessEvent reportSuccessEvent) {
        Toast.makeText(this, "举报成功", Toast.LENGTH_LONG).show();
    }

    public static class ToggleFavouriteSuccessEvent extends BaseTopicFavouriteSuccessEvent {

    }

    public static class ToggleFavouriteFailureEvent extends BaseTopicFavouriteFailureEvent {

    }

    public static class PraiseSuccessEvent extends BaseTopicPraiseSuccessEvent {


    }

    public static class PraiseFailureEvent extends BaseTopicPraiseFailureEvent {

    }

    public static class ReplySuccessEvent extends BaseTopicReplaySuccessEvent {

    }

    public static class ReplyFailureEvent extends BaseTopicReplayFailureEvent {

    }


    public static class ReportSuccessEvent extends BaseReportTopicSuccessEvent {

    }

    public static class ReportFailureEvent extends BaseReportTopicFailureEvent {

    }

    public static class UShareFailureEvent extends ShareEventsToChatGroupJob.BaseShareFailureEvent {

    }

    public static class UShareSuccessEvent extends ShareEventsToChatGroupJob.BaseShareSuccessEvent {

    }

    /**
     * netWorkError is true only for a failed connection; otherwise errorMsg carries the server
     * message or a local error text.
     */
    public static class GetDiaryFailureEvent {

        public boolean netWorkError;
        public String errorMsg;

        public GetDiaryFailureEvent(boolean netWorkError, String errorMsg) {
            this.netWorkError = netWorkError;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * diarySet is package-private, while requestType is one of TYPE_REFRESH or TYPE_LOAD_MORE.
     */
    public static class GetDiarySucessEvent {
        DiarySet diarySet;
        public int requestType;

        public GetDiarySucessEvent(DiarySet diarySet, int requestType) {
            this.diarySet = diarySet;
            this.requestType = requestType;
        }

    }


}
