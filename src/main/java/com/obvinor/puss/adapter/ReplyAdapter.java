/*
 * Renders comment replies as one text line each: the author's nick, an optional reply target and
 * the content, plus a relative time taken from the comment's ct. cookFancyText builds that line
 * and colours the names. When the author and target nicks are equal it produces "nick:content",
 * otherwise "nick 回复 tonick:content", where the middle word means reply. The base adapter supplies
 * the list and count.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.TopicComment;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.widget.RelativeTimeTextView;

import java.util.List;

public class ReplyAdapter extends PussBaseAdapter<TopicComment> {

	public ReplyAdapter(Context context, List<TopicComment> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fake_item_topic_comment_sub_reply, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.replayCommentContent = (EmoticonsTextView)convertView.findViewById(R.id.tv_replay_content);
			viewHolder.replyCommentTime = (RelativeTimeTextView)convertView.findViewById(R.id.tv_replay_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		TopicComment topicComment = list.get(position);

		// Both user and touser are read for every row, so each comment needs both of them.
		viewHolder.replayCommentContent.setText(cookFancyText(topicComment.user.nick,topicComment.touser.nick,topicComment.content));
		
		viewHolder.replyCommentTime.setReferenceTime(topicComment.ct);
		return convertView;
	}

	/**
	 * Each span covers a name plus the character after it, leaving the content in the default
	 * colour.
	 */
	private SpannableString cookFancyText(String nick,String tonick,String content){
		// 先进行拼接
		StringBuilder sb = new StringBuilder();
		// When author and target share a nick, the target is left out and only one name is
		// coloured.
		if (nick.equals(tonick)) {
			sb.append(nick + ":" + content);
		}else{
			sb.append(nick + " 回复 " + tonick + ":" + content);
		}
		String comment = sb.toString();
		// 再进行spannableString的设置
		SpannableString spannable = new SpannableString(comment); 
		if (nick.equals(tonick)) {
			// 设置第一个的颜色
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4461")), 0, (nick + ":").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			// 如果不一样就是两个颜色
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4461")), 0, (nick + ":").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The second span starts at the first occurrence of tonick and runs one character past
			// it to take in the colon. Example: nick "A", tonick "B" and content "hi" give "A 回复
			// B:hi"; the span 0 to 2 colours "A " and the span 5 to 7 colours "B:".
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4461")), comment.indexOf(tonick),
					comment.indexOf(tonick)+ tonick.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
	
	class ViewHolder {
		RelativeTimeTextView replyCommentTime;
		EmoticonsTextView replayCommentContent;
	}
}
