/*
 * Binds diary entries from the inherited list into rows that show title, content, update date, up
 * to three pictures, up to two latest replies and counts. The row layout depends on position,
 * since the first row drops its top line and margin. It also depends on the type chosen at
 * construction, which shows the edit/delete bar for TYPE_MY. Edit, delete and more-replies taps go
 * to the IDiaryOperate set through setiDiaryOperate; with none set, the taps do nothing. Reply
 * lines are styled by cookFancyText, which colors the nick part.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.Diary;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.TimeUtils;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;
import com.obvinor.puss.widget.SqareImageView;
import com.obvinor.puss.widget.circletextview.CircleTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Uses list and displayImageOptions from PussBaseAdapter and recycles one row view per diary
 * through a ViewHolder kept in the view tag.
 */
public class DiaryAdapter extends PussBaseAdapter<Diary> {

    private LayoutInflater inflater;
    /**
     * These statics are not final, and their values are the reverse of DiaryQAAdapter's TYPE_
     * constants, so pass this class's own constants.
     */
    public  static int TYPE_MY = 1;
    public  static int TYPE_ALL = 2;
    /**
     * Defaults to TYPE_MY, but the constructor always overwrites it with its argument.
     */
    private int type = TYPE_MY;
    private IDiaryOperate iDiaryOperate;
    /**
     * The ImageLoader singleton, used for every picture slot.
     */
    private ImageLoader loader;

    public DiaryAdapter(Context context, List<Diary> list, int type) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
        this.type = type;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // Views are looked up once per inflated row and kept in the tag; recycled rows reuse the
        // holder without new lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_topic_diary, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.diaryTitle = (EmoticonsTextView) convertView.findViewById(R.id.diary_title);
            viewHolder.diaryPostTime = (TextView) convertView.findViewById(R.id.diary_post_time);
            viewHolder.diaryComment1 = (EmoticonsTextView) convertView.findViewById(R.id.diary_coment_1);
            viewHolder.diaryComment2 = (EmoticonsTextView) convertView.findViewById(R.id.diary_coment_2);
            viewHolder.diaryMoreReply = (TextView) convertView.findViewById(R.id.diary_more_reply);
            viewHolder.diaryContent = (EmoticonsTextView) convertView.findViewById(R.id.diary_content);
            viewHolder.diaryOperateLl = (LinearLayout) convertView.findViewById(R.id.my_diary_operate_ll);
            viewHolder.diaryEditBtn = (Button) convertView.findViewById(R.id.btn_diary_edit);
            viewHolder.diaryDeleteBtn = (Button) convertView.findViewById(R.id.btn_diary_delete);
            viewHolder.oneTopicImageIv = (ImageView) convertView.findViewById(R.id.iv_topic_one_image);
            viewHolder.fewTopicImageFirstIv = (SqareImageView) convertView.findViewById(R.id.iv_few_image_first);
            viewHolder.fewTopicImageSecondIv = (SqareImageView) convertView.findViewById(R.id.iv_few_image_second);
            viewHolder.fewTopicImageThirdIv = (SqareImageView) convertView.findViewById(R.id.iv_few_image_third);
            viewHolder.topFewImageLL = (LinearLayout) convertView.findViewById(R.id.ll_topic_few_image);
            viewHolder.topLine = convertView.findViewById(R.id.top_line);

            viewHolder.totalUsefulCount = (TextView) convertView.findViewById(R.id.topic_useful_count);
            viewHolder.totalCommentCount = (TextView) convertView.findViewById(R.id.topic_comment_count);

            viewHolder.arrowLeftIv = (ImageView) convertView.findViewById(R.id.arrow_left_iv);
            viewHolder.arrowMiddleIv = (ImageView) convertView.findViewById(R.id.arrow_iv_middle);
            viewHolder.arrowRightIv = (ImageView) convertView.findViewById(R.id.arrow_right_iv);

            viewHolder.diaryUpdateTime = (CircleTextView) convertView.findViewById(R.id.diary_update_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only TYPE_MY forces the edit/delete bar visible and hides the more-replies label; other
        // types do not touch them here.
        if(type == TYPE_MY){
            viewHolder.diaryOperateLl.setVisibility(View.VISIBLE);
            viewHolder.diaryMoreReply.setVisibility(View.GONE);
        }

        // Position 0 hides the divider and sets the post-time top margin to 0. Every other row
        // restores both, because a recycled view may have been bound at either kind of position.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.diaryPostTime.getLayoutParams();
            layoutParams.topMargin = 0;
            viewHolder.diaryPostTime.setLayoutParams(layoutParams);
        } else {
            viewHolder.topLine.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.diaryPostTime.getLayoutParams();
            layoutParams.topMargin = GroupUtils.dip2px(11.5f);
            viewHolder.diaryPostTime.setLayoutParams(layoutParams);
        }

        // Captured as final so the click listeners below act on this row's diary.
        final Diary diary = this.list.get(position);
        viewHolder.diaryTitle.setText(diary.title);
        // The more-replies label is built from topReplyTotal; for example, 5 gives 更多5回帖.
        viewHolder.diaryMoreReply.setText("更多" + diary.topReplyTotal + "回帖");
        viewHolder.diaryContent.setText(diary.content);
        // The post time is TimeUtils.parseDate of ctime followed by the update suffix.
        viewHolder.diaryPostTime.setText(TimeUtils.parseDate(diary.ctime) + "更新");
        // With pictures, the single-image view is hidden and the three-slot strip is used even for
        // one picture. A null entry leaves its slot with whatever image it had.
        if (diary.imgs != null && diary.imgs.size() > 0) {
            viewHolder.oneTopicImageIv.setVisibility(View.GONE);
            viewHolder.topFewImageLL.setVisibility(View.VISIBLE);

            // One picture fills only the first slot; the second and third are hidden.
            if (diary.imgs.size() == 1) {
                if (diary.imgs.get(0) != null) {
                    loader.displayImage(diary.imgs.get(0).img, viewHolder.fewTopicImageFirstIv, displayImageOptions);
                }
                viewHolder.fewTopicImageThirdIv.setVisibility(View.GONE);
                viewHolder.fewTopicImageSecondIv.setVisibility(View.GONE);
            } else if (diary.imgs.size() == 2) {
                if (diary.imgs.get(0) != null) {
                    loader.displayImage(diary.imgs.get(0).img, viewHolder.fewTopicImageFirstIv, displayImageOptions);
                }

                if (diary.imgs.get(1) != null) {
                    loader.displayImage(diary.imgs.get(1).img, viewHolder.fewTopicImageSecondIv, displayImageOptions);
                }
                viewHolder.fewTopicImageThirdIv.setVisibility(View.GONE);
                viewHolder.fewTopicImageSecondIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.fewTopicImageThirdIv.setVisibility(View.VISIBLE);
                viewHolder.fewTopicImageSecondIv.setVisibility(View.VISIBLE);

                if (diary.imgs.get(0) != null) {
                    loader.displayImage(diary.imgs.get(0).img, viewHolder.fewTopicImageFirstIv, displayImageOptions);
                }
                if (diary.imgs.get(1) != null) {
                    loader.displayImage(diary.imgs.get(1).img, viewHolder.fewTopicImageSecondIv, displayImageOptions);
                }
                if (diary.imgs.get(2) != null) {
                    loader.displayImage(diary.imgs.get(2).img, viewHolder.fewTopicImageThirdIv, displayImageOptions);
                }
            }
        } else {//no image
            // No pictures hides both image areas.
            viewHolder.oneTopicImageIv.setVisibility(View.GONE);
            viewHolder.topFewImageLL.setVisibility(View.GONE);
        }

        //右边的箭头
        if (diary.replynum == 0) {
            // A reply count of zero hides all three arrows; any other count shows all three.
            viewHolder.arrowMiddleIv.setVisibility(View.GONE);
            viewHolder.arrowRightIv.setVisibility(View.GONE);
            viewHolder.arrowLeftIv.setVisibility(View.GONE);
        } else {
            viewHolder.arrowMiddleIv.setVisibility(View.VISIBLE);
            viewHolder.arrowLeftIv.setVisibility(View.VISIBLE);
            viewHolder.arrowRightIv.setVisibility(View.VISIBLE);
        }

        //设置图片的大小
        {
            // Both image containers get the height from calculateTopicItemHeight on every bind, so
            // recycled rows always match it.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.topFewImageLL.getLayoutParams();
            layoutParams.height = GroupUtils.calculateTopicItemHeight();
            viewHolder.topFewImageLL.setLayoutParams(layoutParams);
        }

        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.oneTopicImageIv.getLayoutParams();
            layoutParams.height = GroupUtils.calculateTopicItemHeight();
            viewHolder.oneTopicImageIv.setLayoutParams(layoutParams);
        }

        // A null or empty reply list clears both reply lines and hides them along with the
        // more-replies label.
        if (diary.replyList == null || diary.replyList.size() == 0) {
            viewHolder.diaryComment1.setText("");
            viewHolder.diaryComment2.setText("");
            viewHolder.diaryComment1.setVisibility(View.GONE);
            viewHolder.diaryComment2.setVisibility(View.GONE);
            viewHolder.diaryMoreReply.setVisibility(View.GONE);
        } else {
            // Any reply makes the more-replies label visible, which overrides the TYPE_MY hiding
            // above.
            viewHolder.diaryMoreReply.setVisibility(View.VISIBLE);
            if (diary.replyList.size() == 1) {//显示最新回复
                // Passes the reply author as both nicks, so cookFancyText builds the nick:content
                // form. The user and nick of each shown reply must be non-null.
                viewHolder.diaryComment1.setText(cookFancyText(diary.replyList.get(0).user.nick, diary.replyList.get(0).user.nick, diary.replyList.get(0).content));
                viewHolder.diaryComment2.setText("");
                viewHolder.diaryComment1.setVisibility(View.VISIBLE);
                viewHolder.diaryComment2.setVisibility(View.GONE);
            } else {//显示最新回复
                // Two or more replies show the first two in list order; later ones are reached
                // through the more-replies link.
                viewHolder.diaryComment1.setText(cookFancyText(diary.replyList.get(0).user.nick, diary.replyList.get(0).user.nick, diary.replyList.get(0).content));
                viewHolder.diaryComment2.setText(cookFancyText(diary.replyList.get(1).user.nick, diary.replyList.get(1).user.nick, diary.replyList.get(1).content));
                viewHolder.diaryComment1.setVisibility(View.VISIBLE);
                viewHolder.diaryComment2.setVisibility(View.VISIBLE);
            }
        }

        //click edit btn
        viewHolder.diaryEditBtn.setOnClickListener(new View.OnClickListener() {
            // This listener is set anew on each bind, so a recycled view calls back with its
            // current diary, not a previously bound one.
            @Override
            public void onClick(View v) {
                if(iDiaryOperate != null){
                    iDiaryOperate.edit(diary);
                }
            }
        });
        //click delete btn
        viewHolder.diaryDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//delete diary
                if(iDiaryOperate != null){
                    // Passes the position captured at bind time along with the diary.
                    iDiaryOperate.delete(diary, position);
                }
            }
        });
        //click more reply
        viewHolder.diaryMoreReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iDiaryOperate != null){
                    iDiaryOperate.viewMoreReply(diary);
                }
            }
        });
        // Counts are turned into text by concatenating with an empty string.
        viewHolder.totalUsefulCount.setText("" + diary.usefulnum);
        viewHolder.totalCommentCount.setText("" + diary.replynum);
        // The round badge shows the 1-based row number; for example, position 0 shows 1.
        viewHolder.diaryUpdateTime.setText(""+(position+1));

        return convertView;
    }

    /**
     * Setting null makes all three row buttons do nothing.
     */
    public void setiDiaryOperate(IDiaryOperate iDiaryOperate) {
        this.iDiaryOperate = iDiaryOperate;
    }

    /**
     * Callbacks for the row actions; each receives the diary bound to the row when its listener
     * was set.
     */
    public interface IDiaryOperate {
        void edit(Diary diary);

        void delete(Diary diary, int position);

        void viewMoreReply(Diary diary);
    }

    class ViewHolder {
        EmoticonsTextView diaryTitle;
        TextView diaryPostTime;
        CircleTextView diaryUpdateTime;
        EmoticonsTextView diaryComment1;
        EmoticonsTextView diaryComment2;
        TextView diaryMoreReply;
        EmoticonsTextView diaryContent;
        LinearLayout diaryOperateLl;
        Button diaryEditBtn;
        Button diaryDeleteBtn;
        //topic

        ImageView oneTopicImageIv;//one image show
        LinearLayout topFewImageLL;//more than one image show

        SqareImageView fewTopicImageFirstIv;
        SqareImageView fewTopicImageSecondIv;
        SqareImageView fewTopicImageThirdIv;

        View topLine;//上边的线

        TextView totalUsefulCount;
        TextView totalCommentCount;

        ImageView arrowLeftIv;//三角形左边的箭头
        ImageView arrowMiddleIv;//三角形中间的箭头
        ImageView arrowRightIv;//三角形右边的箭头
    }

    /**
     * When both nicks are equal, builds nick:content and colors the nick with its colon. For
     * example, nick Ann with content hi gives Ann:hi, with characters 0 to 4 colored.
     */
    private SpannableString cookFancyText(String nick, String tonick, String content) {


        StringBuilder commentSB = new StringBuilder();
        if (nick.equals(tonick)) {
            commentSB.append(nick + ":" + content);
        } else {
            // For differing nicks, the text becomes nick 回复 tonick:content and both names are
            // colored. With nick A, tonick B and content hi, this gives A 回复 B:hi; indexOf finds B
            // at 5, so the span 5 to 7 colors B and its colon.
            commentSB.append(nick + " 回复 " + tonick + ":" + content);
        }
        String comment = commentSB.toString();
        SpannableString ss = new SpannableString(comment);

        // 查找特定字符串的位置
        if (nick.equals(tonick)) {
            //nick color
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4461")), 0, (nick + ":").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            //nick color
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4461")), 0, (nick + ":").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //touser nick color
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4461")), comment.indexOf(tonick), (comment.indexOf(tonick) + tonick.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }
}
