/*
 * Binds each TopicComment into a recycled comment row: avatar, nickname, content, time, praise
 * state, a nested block of sub-replies, a link to more replies, and attached pictures. Sub-reply
 * lines live inside subReplayLayout and are reused across binds. addSubReplayView adds lines when
 * more are needed, and extras are trimmed from the end so the count matches the current replyList.
 * cookFancyText builds each sub-reply line with its names highlighted. Reply and praise taps go to
 * the ICommentAction given to setCommentAction, while avatar taps, the more-replies link and
 * picture loading are handled here.
 */
package com.obvinor.puss.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.Pic;
import com.obvinor.puss.common.model.TopicComment;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.ui.ViewMoreReplyActivity;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.widget.FitImageView;
import com.obvinor.puss.widget.RelativeTimeTextView;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicCommentAdapter extends PussBaseAdapter<TopicComment> {
	private LayoutInflater inflater;
	private ImageLoader loader;
	private ICommentAction iCommentAction;

	public TopicCommentAdapter(Context context, List<TopicComment> list) {
		super(context, list);
		inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_topic_comment, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.userNick = (TextView) convertView
					.findViewById(R.id.user_nick);
			viewHolder.commentTime = (RelativeTimeTextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.replayBtn = (LinearLayout) convertView
					.findViewById(R.id.btn_replay_comment);
			viewHolder.usefulBtn = (LinearLayout) convertView
					.findViewById(R.id.btn_replay_useful);
			viewHolder.subReplayLayout = (LinearLayout) convertView
					.findViewById(R.id.topic_replay_layout);
			viewHolder.commentContent = (EmoticonsTextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.fakeLineViewArrowLayout = (RelativeLayout) convertView
					.findViewById(R.id.fake_line_with_arrow);
			viewHolder.palletsView = convertView.findViewById(R.id.pallets_view);
			viewHolder.praiseIv = (ImageView) convertView.findViewById(R.id.praise_iv);
			viewHolder.diaryMoreReply = (TextView) convertView.findViewById(R.id.diary_more_reply);
			viewHolder.userAvater = (CircleImageView) convertView.findViewById(R.id.user_avatar);
			viewHolder.replyPicLl = (LinearLayout) convertView.findViewById(R.id.reply_pic_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TopicComment topicComment = list.get(position);
		loader.displayImage(topicComment.user.head, viewHolder.userAvater,
				displayImageOptions);
		// Avatar tap opens the author's home page, casting the inherited context to the Activity
		// that MyHomeActivity.startMyHomeActivity takes.
		viewHolder.userAvater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topicComment.user != null) {
					MyHomeActivity.startMyHomeActivity(
							((Activity) context),
							topicComment.user.uid);
				}
			}
		});
		viewHolder.userNick.setText(topicComment.user.nick);
		viewHolder.commentContent.setText(topicComment.content);
		// Toggles praise: a comment with isPraised 0 sends pKind 1, and any other value sends
		// pKind 0. The adapter never changes isPraised itself, so the icon updates only when the
		// data is rebound.
		viewHolder.usefulBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iCommentAction != null) {
					if (topicComment.isPraised == 0) {
						iCommentAction.pariseComment(topicComment, 1, position);
					} else {
						iCommentAction.pariseComment(topicComment, 0, position);
					}
				}
			}
		});

		viewHolder.replayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iCommentAction != null) {
					iCommentAction.replyComment(topicComment, position);
				}
			}
		});
		viewHolder.commentTime.setReferenceTime(topicComment.ct);
		// Each sub-reply reuses child i of subReplayLayout when it exists and otherwise inflates a
		// new one. At the first reused child, surplus children are removed from the end. E.g. with
		// 4 existing children and 2 replies, i = 0 reuses child 0 and removes children 3 then 2,
		// and i = 1 reuses child 1.
		if (topicComment.replyList != null) {
			viewHolder.fakeLineViewArrowLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < topicComment.replyList.size(); i++) {
				final TopicComment comment = topicComment.replyList.get(i);
				View subView = null;
				// reuse the layout view
				if (viewHolder.subReplayLayout.getChildCount() > i) {
					subView = viewHolder.subReplayLayout.getChildAt(i);
					// delete the exceed view
					if (viewHolder.subReplayLayout.getChildCount() > topicComment.replyList
							.size()) {
						do {
							viewHolder.subReplayLayout.removeView(viewHolder.subReplayLayout
									.getChildAt(viewHolder.subReplayLayout
											.getChildCount() - 1));
						} while (viewHolder.subReplayLayout.getChildCount() > topicComment.replyList
								.size());
					}
				} else {// need to add new layout view
					subView = addSubReplayView(viewHolder);
				}
				SubReplayViewHolder subReplayViewHolder = (SubReplayViewHolder) subView
						.getTag();
				// Every child's tag holds the SubReplayViewHolder stored by addSubReplayView, so
				// this cast matches children made by that method.
				subReplayViewHolder.replayCommentContent
						.setText(cookFancyText(comment.user.nick,
								comment.touser.nick, comment.content));
				subReplayViewHolder.replyCommentTime
						.setReferenceTime(comment.ct);
				// Tapping a sub-reply replies to that sub-reply but passes the parent row's
				// position.
				subView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						iCommentAction.replyComment(comment, position);
					}
				});
				// The split line under the last sub-reply is made INVISIBLE rather than GONE, so
				// it keeps its space while hidden; e.g. with 3 replies only i = 2 hides it.
				if (i + 1 == topicComment.replyList.size()) {// the last record
																// no need to
																// show split
																// line.
					subReplayViewHolder.splitLine.setVisibility(View.INVISIBLE);
				} else {
					subReplayViewHolder.splitLine.setVisibility(View.VISIBLE);
				}
			}
			// An empty replyList never enters the loop, so old children from a reused row are
			// cleared here; a null list is cleared the same way below.
			if (topicComment.replyList.size() == 0) {// delete all in case of
														// reuse layout
				viewHolder.subReplayLayout.removeAllViews();
				viewHolder.fakeLineViewArrowLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.subReplayLayout.removeAllViews();
			viewHolder.fakeLineViewArrowLayout.setVisibility(View.GONE);
		}
		// Only isPraised 1 shows the praised drawable; 0 or any other value shows the normal one.
		if(topicComment.isPraised == 1){
			viewHolder.praiseIv.setBackgroundResource(R.drawable.is_praised_item);
		}else{
			viewHolder.praiseIv.setBackgroundResource(R.drawable.praise);
		}
		
		// The link shows only when secondReplyTotal exceeds 5, and its label carries the total
		// minus 5; e.g. 8 gives 3.
		if(topicComment.secondReplyTotal > 5){
			viewHolder.diaryMoreReply.setText("更多"+(topicComment.secondReplyTotal - 5)+"回帖");
			viewHolder.diaryMoreReply.setVisibility(View.VISIBLE);
		}else{
			viewHolder.diaryMoreReply.setVisibility(View.GONE);
		}
		
		viewHolder.diaryMoreReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(ViewMoreReplyActivity.newIntent(context,topicComment.id,2,topicComment));
			}
		});
		
		// excontent holds a JSON array that fastjson parses into Pic objects. The picture
		// container is emptied and rebuilt on every bind, with one full-width FitImageView per
		// entry and 10 dp top and right margins. A null entry still adds a view but loads nothing
		// into it.
		if(!TextUtils.isEmpty(topicComment.excontent)){
			viewHolder.replyPicLl.setVisibility(View.VISIBLE);
			final List<Pic> picList =  JSON.parseArray(topicComment.excontent, Pic.class); 
			viewHolder.replyPicLl.removeAllViews();
			if(picList != null && picList.size() > 0){
				for (int i = 0; i < picList.size(); i++) {
					Pic pic = picList.get(i);
					FitImageView fitImageView = new FitImageView(context);
					LinearLayout.LayoutParams params  =  new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = GroupUtils.dip2px(10);
					params.rightMargin = GroupUtils.dip2px(10);
					fitImageView.setLayoutParams(params);
					if(pic != null){
						loader.displayImage(pic.img, fitImageView, ImageOptions.groupImagesDisplayOptions());
					}
					viewHolder.replyPicLl.addView(fitImageView);
				}
			}
		}else{
			viewHolder.replyPicLl.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Builds "nick:content" when nick equals tonick, and otherwise nick, a fixed connecting word
	 * and tonick, then ":content", with names in one highlight colour. E.g. nick "ab", tonick
	 * "cd", content "hi" gives "ab 回复 cd:hi". The first span 0..3 covers "ab " (nick plus one
	 * character), and tonick is found at index 6, so its span 6..9 covers "cd:". In the self case
	 * the span covers "ab:".
	 */
	private SpannableString cookFancyText(String nick, String tonick,
			String content) {
		StringBuilder sb = new StringBuilder();
		if (nick.equals(tonick)) {
			sb.append(nick + ":" + content);
		} else {
			sb.append(nick + " 回复 " + tonick + ":" + content);
		}
		String comment = sb.toString();
		SpannableString spannable = new SpannableString(comment);
		if (nick.equals(tonick)) {
			spannable.setSpan(
					new ForegroundColorSpan(Color.parseColor("#ff4461")), 0,
					(nick + ":").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spannable.setSpan(
					new ForegroundColorSpan(Color.parseColor("#ff4461")), 0,
					(nick + ":").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(
					new ForegroundColorSpan(Color.parseColor("#ff4461")),
					comment.indexOf(tonick), comment.indexOf(tonick)
							+ tonick.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * Adds a ViewStub for the sub-reply layout to subReplayLayout and inflates it in place, so the
	 * inflated view takes the stub's position and its MATCH_PARENT and WRAP_CONTENT params. The
	 * new view's holder is stored in its tag so getView can reuse it.
	 */
	private View addSubReplayView(ViewHolder viewHolder) {
		// add new inflate layout
		ViewStub viewStub = new ViewStub(context,
				R.layout.fake_item_topic_comment_sub_reply);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		viewStub.setLayoutParams(params);
		viewHolder.subReplayLayout.addView(viewStub);
		View subView = viewStub.inflate();
		SubReplayViewHolder _subReplayViewHolder = new SubReplayViewHolder();
		_subReplayViewHolder.replayCommentContent = (EmoticonsTextView) subView
				.findViewById(R.id.tv_replay_content);
		_subReplayViewHolder.replyCommentTime = (RelativeTimeTextView) subView
				.findViewById(R.id.tv_replay_time);
		_subReplayViewHolder.splitLine = subView
				.findViewById(R.id.item_topic_top_split_line);
		subView.setTag(_subReplayViewHolder);
		return subView;
	}

	/**
	 * Child views of one comment row, cached in the row's tag.
	 */
	class ViewHolder {
		// comment item
		TextView userNick;
		RelativeTimeTextView commentTime;
		TextView diaryMoreReply;
		LinearLayout usefulBtn;
		LinearLayout replayBtn;
		EmoticonsTextView commentContent;
		LinearLayout subReplayLayout;
		RelativeLayout fakeLineViewArrowLayout;
		CircleImageView userAvater;
		View palletsView;
		ImageView praiseIv;
		LinearLayout replyPicLl;
	}

	/**
	 * Child views of one sub-reply line, stored in that line's tag by addSubReplayView.
	 */
	class SubReplayViewHolder {
		EmoticonsTextView replayCommentContent;
		RelativeTimeTextView replyCommentTime;
		View splitLine;
	}

	/**
	 * The praise and reply handlers read this field when tapped, so setting it later also covers
	 * rows already shown.
	 */
	public void setCommentAction(ICommentAction iCommentAction) {
		this.iCommentAction = iCommentAction;
	}

	/**
	 * Callbacks for reply and praise taps; pKind is 1 when the comment had isPraised 0 and 0
	 * otherwise.
	 */
	public interface ICommentAction {
		void replyComment(TopicComment topicComment, int position);

		void pariseComment(TopicComment topicComment, int pKind, int postion);
	}
}
