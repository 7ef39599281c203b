/*
 * Lists reply topics, each showing its content and pdcontent text next to a head image. The same
 * account head is drawn on every row, so the account from the constructor or setAccount is the
 * only image source, and no row gets a picture of its own. setData replaces the list and redraws,
 * keeping the old list when given null. Images load asynchronously through the shared ImageLoader
 * singleton.
 */
package com.obvinor.puss.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.model.ReplyTopic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReplyTopicAdpater extends BaseAdapter{

	private List<ReplyTopic> topics;
	private PussAccount account;
	private Activity activity;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	/**
	 * Does not redraw; the new head appears the next time getView runs.
	 */
	public void setAccount(PussAccount account) {
		this.account = account;
	}
	
	public ReplyTopicAdpater(Activity activity,PussAccount account) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.account = account;
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * A null argument keeps the current data but still forces a redraw.
	 */
	public void setData(List<ReplyTopic> topics) {
		if(null != topics){
			this.topics = topics;
		}
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return topics != null ? topics.size() : 0;
	}

	@Override
	public ReplyTopic getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyHolder replyHolder;
		if (convertView==null) {
			replyHolder = new ReplyHolder();
			convertView = inflater.inflate(R.layout.item_reply_topic, parent, false);
			replyHolder.initView(convertView);
			convertView.setTag(replyHolder);
		} else {
			replyHolder = (ReplyHolder)convertView.getTag();
		}
		ReplyTopic rTopic = getItem(position);
		// With no account or an empty head URL the image view is left untouched, so a recycled row
		// keeps the picture it already had.
		if(account!=null && !TextUtils.isEmpty(account.head)){
			imageLoader.displayImage(account.head, replyHolder.head,
					DisplayOptions.getCircleHeadOptions());
		}
		replyHolder.content.setText(rTopic.content);
		replyHolder.pdcontent.setText(rTopic.pdcontent);
		return convertView;
	}
	
	class ReplyHolder {
		ImageView head;
		TextView ctime;
		TextView content;
		TextView pdcontent;
		
		public void initView(View view){
			head=(ImageView)view.findViewById(R.id.head);
			ctime=(TextView)view.findViewById(R.id.ctime);
			content=(TextView)view.findViewById(R.id.content);
			pdcontent=(TextView)view.findViewById(R.id.pdcontent);
		}
	}

}
