/*
 * Binds each Topic from the inherited list into a recycled row of R.layout.item_group_topic,
 * filling title, excerpt, group label, badge icons, up to three thumbnails, author avatar,
 * nickname and time. The mode passed to the constructor stays fixed for the adapter's life and
 * changes how rows are drawn: TYPE_MY_POST shows the edit and delete controls and hides the
 * counters, and TYPE_ALL prefixes the titles of type 1 topics. Edit and delete taps go to the
 * ITopicOperate given to setiTopicOperate. Images load through the shared ImageLoader singleton.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.ui.GroupInfoActivity;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.widget.EllipsizingTextView;
import com.obvinor.puss.widget.RelativeTimeTextView;
import com.obvinor.puss.widget.SqareImageView;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicAdapter extends PussBaseAdapter<Topic> {

	private LayoutInflater inflater;
	private ImageLoader loader;
	private ITopicOperate iTopicOperate;

	/**
	 * Mode constants for the constructor; in this class only TYPE_MY_POST and TYPE_ALL are
	 * compared against type, so any other value gets the default rendering.
	 */
	public static final int TYPE_MY_POST = 1;
	public static final int TYPE_MY_FAVOURITE = 2;
	public static final int TYPE_ALL = 3;
	public static final int TYPE_HOME = 4;
	/**
	 * Set only by the constructor, so every row of one adapter is drawn in the same mode.
	 */
	private int type = TYPE_ALL;

	private boolean islastItemLong = false;
	
	
	public TopicAdapter(Context context, List<Topic> list , int type) {
		super(context, list);
		this.inflater = LayoutInflater.from(context);
		this.loader = ImageLoader.getInstance();
		this.type = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_topic, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.topicTitle = (EmoticonsTextView) convertView
					.findViewById(R.id.topic_title);
			viewHolder.topicContent = (EllipsizingTextView) convertView
					.findViewById(R.id.topic_content);
			viewHolder.userAvatar = (CircleImageView) convertView
					.findViewById(R.id.feel_useful_user_avatar);
			viewHolder.userNick = (TextView) convertView
					.findViewById(R.id.feel_useful_user_nick);
			viewHolder.totalUsefulCount = (TextView) convertView
					.findViewById(R.id.topic_useful_count);
			viewHolder.totalCommentCount = (TextView) convertView
					.findViewById(R.id.topic_comment_count);
			viewHolder.oneTopicImageIv = (ImageView) convertView
					.findViewById(R.id.iv_topic_one_image);
			viewHolder.fewTopicImageFirstIv = (SqareImageView) convertView
					.findViewById(R.id.iv_few_image_first);
			viewHolder.fewTopicImageSecondIv=(SqareImageView) convertView
					.findViewById(R.id.iv_few_image_second);
			viewHolder.fewTopicImageThirdIv=(SqareImageView) convertView
					.findViewById(R.id.iv_few_image_third);
			viewHolder.topFewImageLL = (LinearLayout) convertView
					.findViewById(R.id.ll_topic_few_image);
			viewHolder.fromLabel = (TextView) convertView
					.findViewById(R.id.fromLabel);
			viewHolder.postIcon = (ImageView) convertView
					.findViewById(R.id.postIcon);
			viewHolder.postIcon11 = (ImageView) convertView
					.findViewById(R.id.postIcon11);
			viewHolder.postImage = (ImageView) convertView
					.findViewById(R.id.postImage);
			viewHolder.topicOperateLl = (LinearLayout) convertView
					.findViewById(R.id.my_topic_operate_ll);
			viewHolder.editTopicBtn = (LinearLayout) convertView
					.findViewById(R.id.btn_topic_edit);
			viewHolder.deleteTopicBtn = (LinearLayout) convertView
					.findViewById(R.id.btn_topic_delete);
			viewHolder.feelUsefulDateTv = (RelativeTimeTextView)convertView.findViewById(R.id.feel_useful_user_date);
			viewHolder.bigLine = convertView.findViewById(R.id.bigLine);
			viewHolder.palletsView = convertView.findViewById(R.id.pallets_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Hides the separator under the final row only; e.g. with 5 topics, position 4 hides it
		// and positions 0 to 3 show it.
		if(position == getCount() - 1){
			viewHolder.bigLine.setVisibility(View.GONE);
		}else{
			viewHolder.bigLine.setVisibility(View.VISIBLE);
		}
		// No else branch is needed because type never changes after construction, so a recycled
		// row was already set up the same way.
		if(type == TYPE_MY_POST){
			viewHolder.topicOperateLl.setVisibility(View.VISIBLE);
			viewHolder.totalUsefulCount.setVisibility(View.GONE);
			viewHolder.totalCommentCount.setVisibility(View.GONE);
		}
		final Topic topic = list.get(position);
		if (topic != null) {
			// In TYPE_ALL mode, topics of type 1 get a fixed label put before the title.
			if(type == TYPE_ALL && topic.type == 1){
				viewHolder.topicTitle.setText("[日记] "+topic.title);
			}else{
				viewHolder.topicTitle.setText(topic.title);
			}

			// Empty or null content collapses the excerpt view instead of leaving a blank block.
			if (TextUtils.isEmpty(topic.content)) {
				viewHolder.topicContent.setVisibility(View.GONE);
			} else {
				viewHolder.topicContent.setVisibility(View.VISIBLE);
				viewHolder.topicContent.setText(topic.content);
			}
			
			// Pins the excerpt to exactly two lines for type 0 topics and three otherwise, so rows
			// of each kind keep one height.
			if(topic.type == 0){
				viewHolder.topicContent.setMaxLines(2);
				viewHolder.topicContent.setMinLines(2);
			}else{
				viewHolder.topicContent.setMaxLines(3);
				viewHolder.topicContent.setMinLines(3);
			}

			// Concatenating with an empty string turns the count into text, so it is not taken as
			// a resource id by the setText(int) overload.
			viewHolder.totalUsefulCount.setText("" + topic.usefulnum);
			viewHolder.totalCommentCount.setText("" + topic.replynum);

			if (TextUtils.isEmpty(topic.platename)) {
				viewHolder.fromLabel.setVisibility(View.GONE);
			} else {

				viewHolder.fromLabel.setVisibility(View.VISIBLE);
				// platename is parsed as HTML, so markup in it shows as styled text; tapping the
				// label opens GroupInfoActivity for topic.plateid.
				viewHolder.fromLabel.setText(Html
						.fromHtml("" + topic.platename));
				viewHolder.fromLabel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.startActivity(GroupInfoActivity.newIntent(context, topic.plateid));
					}
				});
			}
			
			// The last two decimal digits of flag pick the badge icons: remainder 1 shows
			// postIcon, 10 shows postIcon11, 11 shows both, and anything else shows neither; e.g.
			// flag 111 gives 111 % 100 = 11, so both appear.
			if(topic.flag % 100 == 1){
				viewHolder.postIcon.setVisibility(View.VISIBLE);
				viewHolder.postIcon11.setVisibility(View.GONE);
			}else if(topic.flag % 100 == 10){
				viewHolder.postIcon.setVisibility(View.GONE);
				viewHolder.postIcon11.setVisibility(View.VISIBLE);
			}else if(topic.flag % 100 == 11){
				viewHolder.postIcon.setVisibility(View.VISIBLE);
				viewHolder.postIcon11.setVisibility(View.VISIBLE);
			}else{
				viewHolder.postIcon.setVisibility(View.GONE);
				viewHolder.postIcon11.setVisibility(View.GONE);
			}
			
			// The hundreds digit is tested by integer division. Flag 111 / 100 = 1 shows postImage
			// for a type 0 topic, while flag 11 / 100 = 0 and flag 211 / 100 = 2 hide it.
			if(topic.flag /100 == 1 && topic.type == 0){
				viewHolder.postImage.setVisibility(View.VISIBLE);
			}else{
				viewHolder.postImage.setVisibility(View.GONE);
			}

			//set image row height
			LinearLayout.LayoutParams  imageParams = (android.widget.LinearLayout.LayoutParams) viewHolder.topFewImageLL.getLayoutParams();
			// The thumbnail strip height is recomputed on every bind from
			// GroupUtils.calculateTopicItemHeight, before its visibility is decided.
			imageParams.height = GroupUtils.calculateTopicItemHeight();
			viewHolder.topFewImageLL.setLayoutParams(imageParams);
			// Thumbnails appear only for topics of a type other than 0 that have at least one
			// image; oneTopicImageIv is hidden on both branches.
			if (topic.imgs != null  && topic.imgs.size() > 0 && topic.type != 0) {
				viewHolder.oneTopicImageIv.setVisibility(View.GONE);
				viewHolder.topFewImageLL.setVisibility(View.VISIBLE);
				// One image fills the first slot and hides the other two, and two images fill and
				// show the first two slots. Three or more fill all three slots and ignore the
				// rest, e.g. five images show imgs 0 to 2. A null entry skips loading for its
				// slot.
				if (topic.imgs.size() == 1) {
					if( topic.imgs.get(0) != null){
						loader.displayImage(topic.imgs.get(0).img,
								viewHolder.fewTopicImageFirstIv,
								displayImageOptions);
					}
					viewHolder.fewTopicImageThirdIv.setVisibility(View.GONE);
					viewHolder.fewTopicImageSecondIv.setVisibility(View.GONE);
				} else  if(topic.imgs.size() == 2) {
					if(topic.imgs.get(0)!=null){
						loader.displayImage(topic.imgs.get(0).img,
								viewHolder.fewTopicImageFirstIv,
								displayImageOptions);
					}
					if( topic.imgs.get(1) != null){
						loader.displayImage(topic.imgs.get(1).img,
								viewHolder.fewTopicImageSecondIv,
								displayImageOptions);
					}
					viewHolder.fewTopicImageSecondIv.setVisibility(View.VISIBLE);
					viewHolder.fewTopicImageThirdIv.setVisibility(View.GONE);
				}else{
					viewHolder.fewTopicImageThirdIv.setVisibility(View.VISIBLE);
					viewHolder.fewTopicImageSecondIv.setVisibility(View.VISIBLE);
					if(topic.imgs.get(0)!=null){
						loader.displayImage(topic.imgs.get(0).img,
								viewHolder.fewTopicImageFirstIv,
								displayImageOptions);
					}
					if( topic.imgs.get(1) != null){
						loader.displayImage(topic.imgs.get(1).img,
								viewHolder.fewTopicImageSecondIv,
								displayImageOptions);
					}
					if( topic.imgs.get(2) != null){
						loader.displayImage(topic.imgs.get(2).img,
								viewHolder.fewTopicImageThirdIv,
								displayImageOptions);
					}
				} 
			} else {
				viewHolder.oneTopicImageIv.setVisibility(View.GONE);
				viewHolder.topFewImageLL.setVisibility(View.GONE);
			}
			// The avatar uses the group image options, not the inherited displayImageOptions used
			// for thumbnails.
			loader.displayImage(topic.head, viewHolder.userAvatar, 
					ImageOptions.groupImagesDisplayOptions());
			viewHolder.userNick.setText(topic.nick);
			viewHolder.feelUsefulDateTv.setReferenceTime(topic.utime);
		}
		
		// Listeners are rebound on every bind, so a recycled row acts on its current topic and not
		// on the one it was first built for.
		viewHolder.editTopicBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iTopicOperate != null){
					iTopicOperate.edit(topic);
				}
			}
		});
		// Passes the row position along with the topic to the registered listener.
		viewHolder.deleteTopicBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iTopicOperate.delete(topic,position);
			}
		});

		return convertView;
	}

	/**
	 * Child views of one row, cached in the row's tag so findViewById runs only when the row is
	 * first inflated.
	 */
	class ViewHolder {
		//topic item
		EmoticonsTextView topicTitle;
		EllipsizingTextView topicContent;

		ImageView oneTopicImageIv;
		SqareImageView fewTopicImageFirstIv,fewTopicImageSecondIv,fewTopicImageThirdIv;
		LinearLayout topFewImageLL;
		ImageView postIcon;
		ImageView postIcon11;
		ImageView postImage;

		TextView fromLabel;//from group
		//user about
		TextView totalUsefulCount;
		TextView totalCommentCount;
		CircleImageView userAvatar;
		TextView userNick;
		RelativeTimeTextView feelUsefulDateTv;
		
		public LinearLayout topicOperateLl;
		public LinearLayout editTopicBtn;
		public LinearLayout deleteTopicBtn;
		View bigLine;
		View palletsView;
	}

	/**
	 * Stores the flag and calls notifyDataSetChanged so the attached list redraws its rows.
	 */
	public void setIslastItemLong(boolean islastItemLong) {
		this.islastItemLong = islastItemLong;
		notifyDataSetChanged();
	}

	/**
	 * Replaces any earlier listener. The row click handlers read this field when tapped, so the
	 * new listener also applies to rows already on screen.
	 */
	public void setiTopicOperate(ITopicOperate iTopicOperate) {
		this.iTopicOperate = iTopicOperate;
	}

	/**
	 * Callback for the edit and delete controls shown in TYPE_MY_POST rows.
	 */
	public interface ITopicOperate{
		void edit(Topic topic);
		void delete(Topic topic,int postion);
	}
}
