/*
 * Lists post notices for the current user. Each row shows the sender's circular avatar, nick and
 * time, a line quoting the notice's target text, and optional images parsed from JSON. The type
 * passed to the constructor picks the row form: 7 is a reply notice with the reply text and a
 * button bar, and any other value is a "useful" notice whose wording depends on whether type is 1.
 * Data arrives through setData and setMoreData. The useful button sends a PostNoticeJob request
 * and flips the notice's isPraised flag on the spot.
 */
package com.obvinor.puss.adapter;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.common.model.Pic;
import com.obvinor.puss.common.model.PostNotice;
import com.obvinor.puss.job.PostNoticeJob;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.ReplyAllInOneActivity;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.ui.view.LimitListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PostNoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PostNotice> notices;
	private ImageLoader loader;
	private FragmentActivity activity;
	/**
	 * Notice kind chosen by the host; only 7 and 1 are tested, and every other value takes the
	 * non-reply path with the post wording.
	 */
	private int type;

	public PostNoticeAdapter(FragmentActivity activity,int type) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		loader = ImageLoader.getInstance();
		this.type=type;
	}
	/**
	 * A null argument keeps the current list but still refreshes the view.
	 */
	public void setData(List<PostNotice> notices) {
		if (notices != null)
			this.notices = notices;
		notifyDataSetChanged();
	}
	/**
	 * Appends to the current list, so setData must first have supplied a non-null list.
	 */
	public void setMoreData(List<PostNotice> notices) {
		if (notices != null)
			this.notices.addAll(notices);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Before any setData the adapter reports no rows.
		return notices!=null?notices.size():0;
	}

	@Override
	public PostNotice getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PostViewHolder holder;
		if (convertView == null) {
			holder = new PostViewHolder();
			convertView = inflater.inflate(R.layout.item_post_notice, parent, false);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
		}
		// notice.user is read without a check, so every notice must carry a user for its avatar
		// and nick.
		final PostNotice notice = getItem(position);
		loader.displayImage(notice.user.head, holder.head,DisplayOptions.getCircleHeadOptions());
		holder.name.setText(notice.user.nick);
		holder.time.setText(MessageUtils.formatTimeStampString(activity, notice.ct));
		// A reply notice quotes the target with the label 回复了我的帖子, shows the reply content and
		// reveals the reply/useful bar.
		if(type==7){
			holder.post.setText(cookFancyText("回复了我的帖子",notice.tocontent));
			holder.content.setText(notice.content);
			holder.layout.setVisibility(View.VISIBLE);
		}else {
			holder.post.setText(cookFancyText("我的帖子",notice.tocontent));
			// Type 1 wording says the sender marked your reply useful, while other types say your
			// post.
			if(type==1){
				holder.content.setText("为您的回复点了有用");
			}else {
				holder.content.setText("为您的帖子点了有用");
			}
			holder.layout.setVisibility(View.GONE);
		}
		
		// Opens ReplyAllInOneActivity for this notice's topicId and id with mode 2, whatever the
		// type.
		holder.reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type==1){
					activity.startActivity(ReplyAllInOneActivity.newIntent(activity,notice.topicId,notice.id, 2));
				}else {
					activity.startActivity(ReplyAllInOneActivity.newIntent(activity,notice.topicId,notice.id, 2));
				}
			}
		});
		
		// The icon is set from isPraised on each bind so a recycled row does not keep another
		// notice's state.
		if(notice.isPraised==1){
			holder.like.setImageResource(R.drawable.is_praised_item);
		}else {
			holder.like.setImageResource(R.drawable.praise);
		}
		holder.help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is sent first, and then isPraised and the icon flip in this same
				// call. For example, a notice at 1 becomes 0 and shows the plain praise icon.
				new PostNoticeJob(PussApplication.getInstance().getMuid()).help(notice);
				if(notice.isPraised==1){
					notice.isPraised=0;
					holder.like.setImageResource(R.drawable.praise);
				}else {
					notice.isPraised=1;
					holder.like.setImageResource(R.drawable.is_praised_item);
				}
			}
		});
		// Hidden first so a recycled row never keeps an earlier notice's images when this one has
		// none or its JSON parses to null.
		holder.limitListView.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(notice.excontent)){
			// excontent holds a JSON array of Pic objects parsed with fastjson, and a new
			// PostImageAdapter is built on every bind.
			List<Pic> pics=JSON.parseObject(notice.excontent,new TypeReference<List<Pic>>(){});
			if(pics!=null){
				PostImageAdapter imageAdapter=new PostImageAdapter(activity, pics);
				holder.limitListView.setAdapter(imageAdapter);
				holder.limitListView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	/***
	 * 格式化：nick:content，nick 部分着色
	 */
    private SpannableString cookFancyText(String nick,String content) {
        // Builds "label:content" and colours the label and colon. For example, label 我的帖子 (4
        // chars) with content hi gives 我的帖子:hi, coloured from index 0 up to 5.
        String str = nick + ":" + content;
        String cookStr = "" + str;
        SpannableString sb = new SpannableString(cookStr);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4461")), 0, (nick + ":").length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
	/**
	 * initView must run once on a freshly inflated item_post_notice view before the holder is
	 * stored as its tag.
	 */
	class PostViewHolder {
		ImageView head;
		TextView name;
		TextView  time;
		EmoticonsTextView content;
		TextView post;
		LinearLayout layout;
		LinearLayout reply;
		LinearLayout help;
		ImageView like;
		LimitListView limitListView;
		private void initView(View convertView ) {
			head = (ImageView) convertView.findViewById(R.id.head);
			name=(TextView)convertView.findViewById(R.id.name);
			time = (TextView) convertView.findViewById(R.id.time);
			content = (EmoticonsTextView) convertView.findViewById(R.id.content);
			post=(TextView)convertView.findViewById(R.id.post);
			layout=(LinearLayout)convertView.findViewById(R.id.buttonLayout);
			reply=(LinearLayout)convertView.findViewById(R.id.btn_replay_comment);
			help=(LinearLayout)convertView.findViewById(R.id.btn_replay_useful);
			like=(ImageView)convertView.findViewById(R.id.like);
			limitListView = (LimitListView) convertView.findViewById(R.id.imageList);
			
		}

	}
}
