/*
 * Shows one group topic in a single pull-to-refresh list, joined through a MergeAdapter: a header
 * with the author's avatar, nickname, date, title, text, images and "useful" avatars, then an
 * optional highlighted-answers section, then a paged list of replies. Data comes from fetchData,
 * which on refresh first replays a stored response and then asks the server. Results travel as
 * events on the EventBus to success, which calls bindData and then stops the list's refresh and
 * load indicators. A refresh replaces the whole screen state held in topicInfoWrap, while a
 * load-more only appends replies. Favouriting, praising, reporting, sharing to a group and
 * replying run through jobs or other activities, and their outcomes come back as this class's own
 * event subclasses, handled by the @Subscribe methods near the end.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.DiaryQAAdapter;
import com.obvinor.puss.adapter.TopicCommentAdapter;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.model.TopicComment;
import com.obvinor.puss.common.model.TopicInfoWrap;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.TypeCallBack;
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
import com.obvinor.puss.ui.view.layoutingroup.GroupDiaryLabel;
import com.obvinor.puss.widget.AdjustAvatarCountLinearLayout;
import com.obvinor.puss.widget.SqareImageView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The implemented listeners are how the list, the comment rows, the "更多" list dialog, the
 * report-reason dialog and the group picker call back into this activity.
 */
public class GroupTopicInfoActivity extends PussRootActivity implements
		XListView.IXListViewListener, TopicCommentAdapter.ICommentAction, View.OnClickListener,
		IListDialogListener, TopicReportReasonDialog.IReportReasonOK, ChooseXGroupDialogFragment.IGroupSelected {

	private View topicHeaderView;
	private ImageView topicLzSign;
	private CircleImageView topiclzAvatar;
	private TextView topiclzNick;
	private TextView topiclzUpdateTime;
	private TextView feelUsefulUsersNum;
	private EmoticonsTextView topliclzTitle;
	private EmoticonsTextView topiclzContent;
	private XListView commentList;
	private TopicCommentAdapter adapter;
	private GroupDiaryLabel qaLabel;
	private GroupDiaryLabel allReplyLabel;
	private ImageLoader loader;
	private TextView praiseTopicTv;
	private TextView replyTopicTv;
	private BottomBlockSpace bottomBlockSpace;
	private MergeAdapter mergeAdapter;
	private DiaryQAAdapter qaAdapter;
	private LinearLayout topicContentImgsLl;
	private AdjustAvatarCountLinearLayout topicUsefulHeadsLl;
	private LinearLayout noReplyLl;

	/**
	 * Page size, sent as "size" on every request. onLoadMore advances start by the number of
	 * replies already held, so with 20 loaded the next request asks for start 20, size 20.
	 */
	public static int ONECE_LOAD_SIZE = 20;
	/**
	 * TYPE_REFRESH and TYPE_LOAD_MORE travel with each request and its result event. bindData
	 * rebuilds everything for TYPE_REFRESH and only appends replies otherwise.
	 */
	public static int TYPE_REFRESH = 1;
	public static int TYPE_LOAD_MORE = 2;

	/**
	 * Offset of the first reply to request; it is reset to 0 on refresh.
	 */
	private int start = 0;
	private int type = TYPE_REFRESH;
	/**
	 * Holds at least the topic id used by every request and job. When the screen is opened by id
	 * only, the other fields stay unfilled, and the display reads topicInfoWrap instead.
	 */
	public Topic topic;
	/**
	 * Latest topic data from a refresh. It is null until the first success, so the handlers that
	 * read it either check for null or run only after data is shown.
	 */
	private TopicInfoWrap topicInfoWrap;
	/**
	 * Adapter positions of the comment last replied to or praised. Each is set when the action
	 * starts and read when its success event arrives, and is -1 until then.
	 */
	private int replyPosition = -1;
	private int praisePosition = -1;
	/**
	 * Created in select and dismissed by both share result handlers.
	 */
	private DialogFragment progressDialog;

	/**
	 * Builds an intent that carries the whole Topic as a parcelable under "topic".
	 */
	public static Intent newIntent(Context context, Topic t) {
		Intent intent = new Intent(context, GroupTopicInfoActivity.class);
		intent.putExtra("topic", t);
		return intent;
	}

	/**
	 * Starts the screen with only an id under "topicId"; onCreate then builds a bare Topic around
	 * it.
	 */
	public static void startTopicInfoActivity(Context context, long topicId) {
		Intent intent = new Intent(context, GroupTopicInfoActivity.class);
		intent.putExtra("topicId", topicId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_topic_info);
		// The parcelable extra wins. Without it, the id extra is used, falling back to 0 when
		// absent.
		topic = getIntent().getParcelableExtra("topic");
		if (topic == null) {
			topic = new Topic();
			topic.id = getIntent().getLongExtra("topicId", 0);
		}
		loader = ImageLoader.getInstance();
		setUpActionBar();
		setUpViews();
		// The views must exist before fetchData, because on refresh a stored response may be
		// posted for binding right away.
		fetchData();
	}

	private void setUpActionBar() {
		initBar();
		actionBar.getTitle().setText("全部回帖");
		actionBar.getRight().setText("更多");
		actionBar.getRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
	}

	/**
	 * The item order here must match the indexes handled in onListItemSelected: 0 toggles
	 * favourite, 1 shares, 2 reports. The first label depends on the current isFavor value.
	 */
	public void showMoreDialog() {
		String[] items = new String[] {
				topicInfoWrap.topic.isFavor == 1 ? "取消收藏" : "收藏", "分享到猫群", "举报" };
		ListDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setTitle("更多").setItems(items).setCancelButtonText("取消")
				.show();
	}

	@Override
	public void onListItemSelected(String value, int number) {
		if (0 == number) {
			if (topicInfoWrap != null && topicInfoWrap.topic != null) {
				// Sends 0 to remove the favourite when isFavor is 1, otherwise 1.
				// toggleFavouriteSuccess then sets isFavor from the type reported back.
				new FavouriteTopicJob(new ToggleFavouriteSuccessEvent(),
						new ToggleFavouriteFailureEvent()).startFavourite(
						topic.id, topicInfoWrap.topic.isFavor == 1 ? 0 : 1);
			}
		} else if (1 == number) {
			this.showChooseQunDialog();
		} else if (2 == number) {
			showInputReportReasonDialog();
		}
	}

	private void showChooseQunDialog() {
		UniversalChooseDialog universalChooseDialog = new UniversalChooseDialog(
				this, 2);
		universalChooseDialog.show();
	}

	private void showInputReportReasonDialog() {
		TopicReportReasonDialog.show(this);
	}

	/**
	 * The order in which pieces are added to mergeAdapter is the scroll order: topic header,
	 * highlighted-answers label, its adapter, all-replies label, reply adapter. The list gets the
	 * adapter only after every piece is added.
	 */
	private void setUpViews() {
		mergeAdapter = new MergeAdapter();
		topicHeaderView = this.getLayoutInflater().inflate(
				R.layout.header_topic_info, null);
		noReplyLl = (LinearLayout) topicHeaderView
				.findViewById(R.id.no_reply_ll);
		topicLzSign = (ImageView) topicHeaderView.findViewById(R.id.topic_lz);
		topicLzSign.setVisibility(View.VISIBLE);
		topiclzAvatar = (CircleImageView) topicHeaderView.findViewById(R.id.topic_lz_avatar);
		topiclzAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first successful load there is no author uid, so taps do nothing.
				if (topicInfoWrap != null && topicInfoWrap.topic != null) {
					MyHomeActivity.startMyHomeActivity(
							GroupTopicInfoActivity.this, topicInfoWrap.topic.uid
					);
				}
			}
		});
		topiclzNick = (TextView) topicHeaderView.findViewById(R.id.topic_lz_nick);
		topiclzUpdateTime = (TextView) topicHeaderView.findViewById(R.id.topic_lz_update_time);
		topicContentImgsLl = (LinearLayout) topicHeaderView.findViewById(R.id.topic_content_images_ll);

		feelUsefulUsersNum = (TextView) topicHeaderView
				.findViewById(R.id.tv_feel_useful_users_num);
		topliclzTitle = (EmoticonsTextView) topicHeaderView.findViewById(R.id.topic_lz_title);
		topiclzContent = (EmoticonsTextView) topicHeaderView.findViewById(R.id.topic_lz_content);
		topicUsefulHeadsLl = (AdjustAvatarCountLinearLayout) topicHeaderView.findViewById(R.id.feel_useful_users_ll);

		// Avatar size of 35dp and extra spacing of 10dp are converted to pixels; the widget uses
		// them to fit avatars into the row.
		topicUsefulHeadsLl.setmAvatarWidth(GroupUtils.dip2px(35));
		topicUsefulHeadsLl.setmAvatarSpaceEtra(GroupUtils.dip2px(10));

		commentList = (XListView) findViewById(R.id.comment_list);
		mergeAdapter.addView(topicHeaderView);
		List<TopicComment> commentsList = new ArrayList<TopicComment>();
		// The reply adapter starts empty. bindData fills it on refresh and appends to it on
		// load-more, and comment actions come back through setCommentAction.
		adapter = new TopicCommentAdapter(this, commentsList);
		adapter.setCommentAction(this);
		commentList.setPullRefreshEnable(true);
		commentList.setPullLoadEnable(true);
		commentList.setAutoLoadEnable(true);
		commentList.setXListViewListener(this);
		commentList.setRefreshTime(this.getTime());
		commentList.setAddBottomSpaceExtra(true);
		qaAdapter = new DiaryQAAdapter(this, new ArrayList<>(), 1);
		qaLabel = new GroupDiaryLabel(this);
		qaLabel.labelText.setText("精彩问答");
		mergeAdapter.addView(qaLabel);
		mergeAdapter.addAdapter(qaAdapter);
		allReplyLabel = new GroupDiaryLabel(this);
		allReplyLabel.labelText.setText("全部回帖");
		mergeAdapter.addView(allReplyLabel);
		mergeAdapter.addAdapter(adapter);
		praiseTopicTv = (TextView) findViewById(R.id.tv_praise_topic);
		praiseTopicTv.setOnClickListener(this);
		replyTopicTv = (TextView) findViewById(R.id.tv_reply_topic);
		replyTopicTv.setOnClickListener(this);
		bottomBlockSpace = new BottomBlockSpace(this);
		commentList.setAdapter(mergeAdapter);
	}

	// refresh
	@Override
	public void onRefresh() {
		this.type = TYPE_REFRESH;
		start = 0;
		fetchData();
	}

	@Override
	public void onLoadMore() {
		this.type = TYPE_LOAD_MORE;
		// The offset equals the number of replies already in the adapter, so each page request
		// continues after what is shown.
		start = adapter.getList().size();
		fetchData();
	}

	/**
	 * Synchronized on the activity, like success and bindData. The request reads the current type
	 * and start fields, so onRefresh and onLoadMore set them first. On refresh, the response that
	 * getResonse supplies for this url and these parameters is bound before the network answers.
	 */
	private synchronized void fetchData() {
		RequestParams params = new RequestParams();
		params.put("uid", "" + PussApplication.getInstance().getMuid());
		params.put("topicid", "" + topic.id);
		params.put("start", "" + start);
		params.put("size", "" + ONECE_LOAD_SIZE);
		final String url = UrlUtils.TOPIC_INFO;
		final String responseStr = getResonse(url, params);
		if (type == TYPE_REFRESH) {
			reloadCache(responseStr, type);
		}
		// The callback reads loadType rather than the type field for every event it posts, so each
		// result is tagged with the kind of request that produced it.
		PussClient.getAsync(url, params, new TypeCallBack(type) {

			@Override
			public void onFailure(Request request, IOException e) {
				EventBus.post(new GetNewestTopicFailureEvent(true, e
						.getMessage()));
				// The stored response is not replayed on a refresh failure, because the refresh
				// path already showed it before the request. reloadCache tags the replay with
				// loadType, the request's type, not with the type field as it is at failure time.
				if (this.loadType != TYPE_REFRESH) {
					reloadCache(responseStr, this.loadType);
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				final String responseStr = response.body().string();
				// Three outcomes reach the bus. Status 200 with an attachment posts a success
				// event. Any other status posts a failure with networkError false carrying the
				// server message. A null result, a missing attachment or text that fails
				// isGoogObjectJson posts a failure with networkError true.
				if (UrlUtils.isGoogObjectJson(responseStr)) {
					PussModel<TopicInfoWrap> result = TopicInfoWrap
							.covertResponse(responseStr);
					if (result != null && result.attachment != null) {
						if (result.status == 200) {
							EventBus.post(new GetTopicInfoSucessEvent(
									result.attachment, this.loadType));
							// Only a successful response is stored, after its event is posted, so
							// a later refresh replays the last good data.
							putResponse(url, params, responseStr);
						} else {
							EventBus.post(new GetNewestTopicFailureEvent(false,
									result.message));
						}

					} else {
						EventBus.post(new GetNewestTopicFailureEvent(true,
								"result_null_error"));
					}
				} else {
					EventBus.post(new GetNewestTopicFailureEvent(true, "服务器数据错误"));
				}
			}
		});
	}

	/**
	 * Replays a stored response through the same success event as a live one. A null result, a
	 * status other than 200 or a missing attachment posts nothing.
	 */
	private void reloadCache(String responseStr, int requestType) {
		PussModel<TopicInfoWrap> result = TopicInfoWrap
				.covertResponse(responseStr);
		if (result != null && result.status == 200
				&& result.attachment != null) {
			EventBus.post(new GetTopicInfoSucessEvent(result.attachment,
					requestType));
		}
	}

	/**
	 * Called after each success and failure, so the pull header and the load-more footer stop
	 * spinning and the shown refresh time updates.
	 */
	private void onLoad() {
		commentList.stopRefresh();
		commentList.stopLoadMore();
		commentList.setRefreshTime(this.getTime());
	}

	/**
	 * Carries the parsed data plus the load type of the request that produced it.
	 */
	public class GetTopicInfoSucessEvent {
		TopicInfoWrap topicInfo;
		int type;

		public GetTopicInfoSucessEvent(TopicInfoWrap info, int type) {
			this.topicInfo = info;
			this.type = type;
		}
	}

	@Subscribe
	public synchronized void success(GetTopicInfoSucessEvent sucessEvent) {
		bindData(sucessEvent.type, sucessEvent.topicInfo);
		onLoad();
	}

	/**
	 * With TYPE_REFRESH it replaces topicInfoWrap and redraws the header, reply state, praise
	 * icon, images and highlighted answers. With any other type it only appends replyList to the
	 * reply adapter.
	 */
	private synchronized void bindData(int type, TopicInfoWrap topicInfo) {
		if (type == TYPE_REFRESH) {
			topicInfoWrap = topicInfo;
			actionBar.getRight().setVisibility(View.VISIBLE);
			if (topicInfoWrap.topic.isFavor == 1) {

			}
			topliclzTitle.setText(topicInfo.topic.title);
			topiclzNick.setText(topicInfo.topic.nick);
			topiclzContent.setText(topicInfo.topic.content);
			// time
			if (topicInfoWrap.topic.type != 0) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MM月dd日更新");
				this.topiclzUpdateTime.setText(sdf.format(new Date(
						topicInfo.topic.utime)));
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
				this.topiclzUpdateTime.setText(sdf.format(new Date(
						topicInfo.topic.utime)));
			}

			// With no replies, the all-replies label is hidden, the empty hint is shown and
			// load-more is disabled, since there is nothing to page. When replies exist, all three
			// are reversed.
			if (topicInfo.topic.replyList == null
					|| topicInfo.topic.replyList.size() == 0) {
				noReplyLl.setVisibility(View.VISIBLE);
				mergeAdapter.setActive(allReplyLabel, false);
				commentList.setPullLoadEnable(false);
			} else {
				adapter.setData(topicInfo.topic.replyList);
				noReplyLl.setVisibility(View.GONE);
				mergeAdapter.setActive(allReplyLabel, true);
				commentList.setPullLoadEnable(true);
			}

			// header
			loader.displayImage(topicInfo.topic.head, topiclzAvatar,
					ImageOptions.groupImagesDisplayOptions());

			if (topicInfo.topic.isPraised == 1) {
				praiseTopicTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.is_praised_bottom, 0, 0, 0);
			} else {
				praiseTopicTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.praise_bottom, 0, 0, 0);
			}
			// Topic type 2 hides the "更多" action even though it was made visible above.
			if (topicInfo.topic.type == 2) {
				actionBar.getRight().setVisibility(View.GONE);
			}
			// images
			topicContentImgsLl.removeAllViews();
			if (topicInfo.topic.imgs != null && topicInfo.topic.imgs.size() > 0) {
				for (int i = 0; i < topicInfo.topic.imgs.size(); i++) {
					SqareImageView imageView = new SqareImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Every image but the first gets a 20 px top margin, giving gaps between
					// images and none above the first.
					if (i != 0) {
						params.topMargin = 20;
					}
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// A null entry still adds an empty square view, so the view count matches the
					// list size.
					if (topicInfo.topic.imgs.get(i) != null) {
						loader.displayImage(
								topicInfo.topic.imgs.get(i).img,
								imageView,
								ImageOptions.groupImagesDisplayOptions());
					}
					topicContentImgsLl.addView(imageView);
				}
			}
			feelUsefulUsersNum.setText(topicInfo.topic.usefulnum + "人觉得有用");
			qaAdapter.setData(topicInfo.usefulReply);
			// The avatar row is only replaced when heads are present; an empty list leaves the
			// previous avatars in place.
			if (topicInfo.topic.usefulHeads != null && topicInfo.topic.usefulHeads.size() > 0) {
				topicUsefulHeadsLl.setAvatarList(convertToList(topicInfo.topic.usefulHeads));
			}
			// The label and the adapter are switched together, so the section header never shows
			// without answers.
			if (topicInfo.usefulReply == null || topicInfo.usefulReply.size() == 0) {
				mergeAdapter.setActive(qaLabel, false);
				mergeAdapter.setActive(qaAdapter, false);
			} else {
				mergeAdapter.setActive(qaLabel, true);
				mergeAdapter.setActive(qaAdapter, true);
			}
		} else {
			// Only replies are appended; the header and topicInfoWrap keep the data from the last
			// refresh.
			adapter.addData(topicInfo.topic.replyList);
		}
	}

	/**
	 * Wraps each head URL in a PussAccount with only head set, because the avatar row takes a list
	 * of accounts.
	 */
	private List<PussAccount> convertToList(List<String> usefulHeads) {
		List<PussAccount> topicUsefulHeadsList = new ArrayList<PussAccount>();
		for (int i = 0; i < usefulHeads.size(); i++) {
			PussAccount account = new PussAccount();
			account.head = usefulHeads.get(i);
			topicUsefulHeadsList.add(account);
		}
		return topicUsefulHeadsList;
	}

	/**
	 * networkError true marks transport, format or empty-result problems; false marks a server
	 * reply whose status was not 200.
	 */
	public class GetNewestTopicFailureEvent {
		public GetNewestTopicFailureEvent(boolean networkError, String errorMsg) {
			this.netWorkError = networkError;
			this.errorMsg = errorMsg;
		}

		public boolean netWorkError;
		public String errorMsg;
	}

	/**
	 * Always stops the list indicators. Only server-reported errors are shown to the user; other
	 * failures end without a message.
	 */
	@Subscribe
	public void failure(GetNewestTopicFailureEvent failureEvent) {
		this.onLoad();
		if (!failureEvent.netWorkError) {
			Toast.makeText(GroupTopicInfoActivity.this, failureEvent.errorMsg,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void replyComment(TopicComment tc, int position) {
		startActivity(ReplyAllInOneActivity.newIntent(this, topic.id, tc.id,
				2, 4));
		replyPosition = position;
	}

	@Override
	public void pariseComment(TopicComment tc, int type, int position) {
		// praisePosition is stored after the job starts; praiseCommentSuccess uses it to flip that
		// comment's isPraised.
		new PraiseTopicOrReplayJob(new PraiseCommentSuccessEvent(),
				new PraiseCommentFailureEvent(),
				2).praiseComment(tc.id,
				type);
		praisePosition = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_praise_topic: {
			if (topicInfoWrap == null || topicInfoWrap.topic == null) {
				break;
			}
			// Sends 1 to praise when isPraised is 0, and 0 to withdraw otherwise. Taps are ignored
			// until the topic data has loaded.
			int type = (topicInfoWrap.topic.isPraised == 0 ? 1 : 0);
			new PraiseTopicOrReplayJob(new PraiseCommentSuccessEvent(),
					new PraiseCommentFailureEvent(),
					1).praiseTopic(
					topic.id, type);
		}
			break;
		case R.id.tv_reply_topic: {
			// Passes comment id 0L here, where replyComment passes the id of the comment being
			// answered.
			startActivity(ReplayAllInOne2Activity.newIntent(this, topic.id, 0L,
					1, 4));
		}
			break;
		}
	}

	@Override
	public void ok(String reportReason) {
		new ReportTopicJob(new ReportSuccessEvent(), new ReportFailureEvent())
				.startReport(this.topic.id, reportReason);
	}

	@Override
	public void select(long gid) {
		progressDialog = GroupUtils.getProgressDialog(this, "正在分享..");
		new ShareEventsToChatGroupJob(new UShareSuccessEvent(),
				new UShareFailureEvent()).ushare(this.topic.id, "" + gid,
				ShareEventsToChatGroupJob.TYPE_U_SHARE_TOPIC_OR_DIARY);
	}

	/**
	 * Each of these subclasses gives this screen its own event type, so the handlers here react to
	 * that type and not to other subclasses of the same base event.
	 */
	public static class UShareSuccessEvent extends
			ShareEventsToChatGroupJob.BaseShareSuccessEvent {
	}

	public static class UShareFailureEvent extends
			ShareEventsToChatGroupJob.BaseShareFailureEvent {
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

	// ReplyEvent
	public static class ReplySuccessEvent extends BaseTopicReplaySuccessEvent {}
	public static class ReplyFailureEvent extends BaseTopicReplayFailureEvent {}
	@Subscribe
	public void replySuccess(ReplySuccessEvent

	successEvent) {
		Toast.makeText(this, "回复成功!", Toast.LENGTH_SHORT).show();
	}

	@Subscribe
	public void replyFailure(ReplyFailureEvent event) {
		Toast.makeText(this, "回复失败!", Toast.LENGTH_SHORT).show();
	}

	// ReplyCommentEvent
	public static class ReplyCommentSuccessEvent extends BaseTopicReplaySuccessEvent {}
	public static class ReplyCommentFailureEvent extends BaseTopicReplayFailureEvent {}

	@Subscribe
	public void replyCommentSuccess(ReplyCommentSuccessEvent successEvent) {
		// Parses the raw response from the reply job with fastjson into a single TopicComment.
		String response = successEvent.responseStr;
		PussModel<TopicComment> result = JSON
				.parseObject(
						response,
						new TypeReference<PussModel<TopicComment>>() {
						});
		if (result != null && result.status == 200) {
			// A reply returned without user data is shown with the current account.
			if (result.attachment.user == null) {
				result.attachment.user = PussApplication.getInstance()
						.getAccountManager().getAccount();
			}
			List<TopicComment> replyComments = new ArrayList<TopicComment>();
			replyComments.add(result.attachment);
			// replayType 1 adds the reply to the end of the top-level list. Any other value nests
			// it under the comment at replyPosition, creating that comment's replyList on first
			// use.
			if (successEvent.replayType == 1) {
				adapter.addData(replyComments);
			} else {
				if (((TopicComment) adapter.getItem(replyPosition)).replyList == null) {
					((TopicComment) adapter.getItem(replyPosition)).replyList = new ArrayList<TopicComment>();
				}
				((TopicComment) adapter.getItem(replyPosition)).replyList
						.add(result.attachment);
				adapter.notifyDataSetChanged();
			}
			// A successful reply means the topic now has replies, so the empty hint is hidden and
			// the label shown.
			mergeAdapter.setActive(allReplyLabel, true);
			noReplyLl.setVisibility(View.GONE);
		}
	}

	@Subscribe
	public void replyCommentFailure(ReplyCommentFailureEvent event) {
		Toast.makeText(this, "回复失败!", Toast.LENGTH_SHORT).show();
	}

	// PraiseTopic
	public static class PraiseCommentSuccessEvent extends BaseTopicPraiseSuccessEvent {}
	public static class PraiseCommentFailureEvent extends BaseTopicPraiseFailureEvent {}
	@Subscribe
	public void praiseCommentSuccess(PraiseCommentSuccessEvent successEvent) {

		// praiseType 1 flips the topic's own flag and its bottom icon; any other value flips
		// isPraised on the comment at praisePosition. The state is toggled locally rather than
		// re-read from the server.
		int type = successEvent.praiseType;
		if (type == 1) {
			topicInfoWrap.topic.isPraised = topicInfoWrap.topic.isPraised == 0 ? 1
					: 0;
			if (topicInfoWrap.topic.isPraised == 0) {
				praiseTopicTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.praise_bottom, 0, 0, 0);
			} else {
				praiseTopicTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.is_praised_bottom, 0, 0, 0);
			}
		} else {
			((TopicComment) adapter.getItem(praisePosition)).isPraised = ((TopicComment) adapter
					.getItem(praisePosition)).isPraised == 0 ? 1 : 0;
			adapter.notifyDataSetChanged();
		}
		Toast.makeText(this, "成功!", Toast.LENGTH_SHORT).show();
	}

	@Subscribe
	public void praiseCommentFailure(PraiseCommentFailureEvent successEvent) {
		Toast.makeText(this, successEvent.errorMsg, Toast.LENGTH_SHORT).show();
	}

	// ToggleFavouriteEvent
	public static class ToggleFavouriteSuccessEvent extends BaseTopicFavouriteSuccessEvent {}
	public static class ToggleFavouriteFailureEvent extends BaseTopicFavouriteFailureEvent {}

	@Subscribe
	public void toggleFavouriteSuccess(ToggleFavouriteSuccessEvent successEvent) {
		// type echoes the value sent in onListItemSelected, so 1 means the topic is now favourited
		// and the next "更多" dialog offers to remove it.
		if (successEvent.type == 1) {
			Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
			topicInfoWrap.topic.isFavor = 1;
		} else {
			Toast.makeText(this, "取消收藏成功", Toast.LENGTH_LONG).show();
			topicInfoWrap.topic.isFavor = 0;
		}
	}

	/**
	 * Shares its name with the success handler but takes the failure event. The bus picks handlers
	 * by parameter type, so the two do not clash.
	 */
	@Subscribe
	public void toggleFavouriteSuccess(
			ToggleFavouriteFailureEvent

			favouriteFailureEvent) {
		Toast.makeText(this, "失败,"

		+ favouriteFailureEvent.errorMsg, Toast.LENGTH_LONG).show();
	}

	// ReportEvent
	public static class ReportFailureEvent extends BaseReportTopicFailureEvent {}
	public static class ReportSuccessEvent extends BaseReportTopicSuccessEvent {}

	@Subscribe
	public void reportFailure(ReportFailureEvent successEvent) {
		Toast.makeText(this, "举报失败", Toast.LENGTH_LONG).show();
	}

	@Subscribe
	public void reportSuccess(ReportSuccessEvent successEvent) {
		Toast.makeText(this, "举报成功", Toast.LENGTH_LONG).show();
	}
}
