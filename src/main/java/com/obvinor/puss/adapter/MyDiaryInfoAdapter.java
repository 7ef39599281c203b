/*
 * Binds each Diary to an item_my_sub_diary_info row showing its content, post time and up to three
 * images. Edit and delete taps are forwarded to a DiaryAdapter.IDiaryOperate callback. The image
 * area depends on how many images the diary has: one goes in a single large view, and two or more
 * go in a row of square views that uses only the first three. With none, both image areas are
 * hidden. Both image containers get their height from GroupUtils.calculateTopicItemHeight on every
 * bind, and row views are recycled through a ViewHolder kept as the view tag.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.Diary;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.TimeUtils;
import com.obvinor.puss.widget.SqareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyDiaryInfoAdapter extends PussBaseAdapter<Diary> {
   private ImageLoader                 loader = ImageLoader.getInstance();
   /**
    * Typed on DiaryAdapter's interface, whose delete also takes the row position; while null, edit
    * and delete taps are ignored.
    */
   private DiaryAdapter.IDiaryOperate iDiaryOperate;

   public MyDiaryInfoAdapter(Context context, List<Diary> list) {
      super(context, list);
   }

   public void setiDiaryOperate(DiaryAdapter.IDiaryOperate iDiaryOperate) {
      this.iDiaryOperate = iDiaryOperate;
   }

   public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;

      // Only a new row is inflated and its child views looked up; recycled rows reuse the holder
      // saved as their tag.
      if (convertView == null) {
         viewHolder = new ViewHolder();

         convertView = LayoutInflater.from(context).inflate(
               R.layout.item_my_sub_diary_info, parent, false);
         viewHolder.oneTopicImageIv = (ImageView) convertView
               .findViewById(R.id.iv_topic_one_image);
         viewHolder.fewTopicImageFirstIv = (SqareImageView) convertView
               .findViewById(R.id.iv_few_image_first);
         viewHolder.fewTopicImageSecondIv = (SqareImageView) convertView
               .findViewById(R.id.iv_few_image_second);
         viewHolder.fewTopicImageThirdIv = (SqareImageView) convertView
               .findViewById(R.id.iv_few_image_third);
         viewHolder.topFewImageLL = (LinearLayout) convertView
               .findViewById(R.id.ll_topic_few_image);
         viewHolder.editLL = (LinearLayout) convertView
            .findViewById(R.id.edit_ll);
         viewHolder.deleteLL = (LinearLayout) convertView
               .findViewById(R.id.delete_ll);
         viewHolder.diaryContent = (TextView) convertView
               .findViewById(R.id.diary_content);
         viewHolder.diaryUpdateTime = (TextView) convertView
               .findViewById(R.id.diary_post_time);

         convertView.setTag(viewHolder);
      } else {
         viewHolder = (ViewHolder) convertView.getTag();
      }

      final Diary diary = list.get(position);

      // A null or empty image list takes the else branch below, which hides both image containers.
      if (diary.imgs != null && diary.imgs.size() > 0) {
         // Exactly one image shows the single large view and hides the row of square views.
         if (diary.imgs.size() == 1) {
            viewHolder.oneTopicImageIv.setVisibility(View.VISIBLE);
            viewHolder.topFewImageLL.setVisibility(View.GONE);

            // A null entry skips the loader call for that view.
            if (diary.imgs.get(0) != null)
               loader.displayImage(diary.imgs.get(0).img,
                     viewHolder.oneTopicImageIv, displayImageOptions);
         } else {
            viewHolder.oneTopicImageIv.setVisibility(View.GONE);
            viewHolder.topFewImageLL.setVisibility(View.VISIBLE);

            // Two images fill the first and second square views and hide the third. For example, a
            // list of 5 images takes the else branch and shows only indices 0 to 2.
            if (diary.imgs.size() == 2) {
               if(diary.imgs.get(0)!=null)
               loader.displayImage(diary.imgs.get(0).img,
                     viewHolder.fewTopicImageFirstIv, displayImageOptions);
               
               if (diary.imgs.get(1)!= null)
               loader.displayImage(diary.imgs.get(1).img,
                     viewHolder.fewTopicImageSecondIv, displayImageOptions);
               viewHolder.fewTopicImageThirdIv.setVisibility(View.GONE);
            } else {
               // The third view is made visible again because a recycled row may have hidden it
               // for a two-image diary.
               viewHolder.fewTopicImageThirdIv.setVisibility(View.VISIBLE);
               
               if(diary.imgs.get(0)!=null)
               loader.displayImage(diary.imgs.get(0).img,
                     viewHolder.fewTopicImageFirstIv, displayImageOptions);
               
               if (diary.imgs.get(1)!= null)
               loader.displayImage(diary.imgs.get(1).img,
                     viewHolder.fewTopicImageSecondIv, displayImageOptions);
               
               if (diary.imgs.get(2)!= null)
               loader.displayImage(diary.imgs.get(2).img,
                     viewHolder.fewTopicImageThirdIv, displayImageOptions);
            }
         }
      } else {
         viewHolder.oneTopicImageIv.setVisibility(View.GONE);
         viewHolder.topFewImageLL.setVisibility(View.GONE);
      }

      viewHolder.diaryContent.setText(diary.content);
      viewHolder.diaryUpdateTime.setText(TimeUtils.parseDate(diary.utime));

      // Listeners are reset on each bind so they capture this row's diary and position, not those
      // from the view's earlier use.
      viewHolder.editLL.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (iDiaryOperate != null)
               iDiaryOperate.edit(diary);
         }
      });

      // Delete passes the position captured at bind time along with the diary.
      viewHolder.deleteLL.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (iDiaryOperate != null)
               iDiaryOperate.delete(diary, position);
         }
      });

      // The height is applied on every bind whether or not the container is visible. The casts
      // require the container's parent to be a LinearLayout, or getLayoutParams returns another
      // type and the cast throws.
      LinearLayout.LayoutParams layoutParamsFewImg = (LinearLayout.LayoutParams) viewHolder.topFewImageLL
            .getLayoutParams();
      layoutParamsFewImg.height = GroupUtils.calculateTopicItemHeight();
      viewHolder.topFewImageLL.setLayoutParams(layoutParamsFewImg);

      // The single-image view gets the same height as the square-image row, so both layouts take
      // equal space.
      LinearLayout.LayoutParams layoutParamsOneImg = (LinearLayout.LayoutParams) viewHolder.oneTopicImageIv
            .getLayoutParams();
      layoutParamsOneImg.height = GroupUtils.calculateTopicItemHeight();
      viewHolder.oneTopicImageIv.setLayoutParams(layoutParamsOneImg);

      return convertView;
   }

   class ViewHolder {
      ImageView oneTopicImageIv;
      SqareImageView fewTopicImageFirstIv;
      SqareImageView fewTopicImageSecondIv;
      SqareImageView fewTopicImageThirdIv;
      LinearLayout topFewImageLL;
      LinearLayout editLL;
      LinearLayout deleteLL;
      TextView diaryContent;
      TextView diaryUpdateTime;
   }

   /**
    * Returns the adapter's backing list field itself, not a copy.
    */
   @Override
   public List<Diary> getList() {
      return list;
   }
}
