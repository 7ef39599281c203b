/*
 * Binds each Diary in the list to an item_my_diary row showing its title, update time and last
 * image. Taps on the row's edit area go to a callback set through setiDiaryOperate. Row views are
 * recycled through a ViewHolder stored as the view's tag, so getView sets or clears every view it
 * touches on each bind.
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
import com.obvinor.puss.common.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyDiaryAdapter extends PussBaseAdapter<Diary> {
   /**
    * Callback for edit taps; while it is null, taps on the edit area do nothing.
    */
   private IDiaryOperate       iDiaryOperate;
   private ImageLoader         loader = ImageLoader.getInstance();

   public MyDiaryAdapter(Context context, List<Diary> list) {
      super(context, list);
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {

      ViewHolder viewHolder = null;
      // Only a new row is inflated and its child views looked up; a recycled row reuses the holder
      // saved in its tag.
      if (convertView == null) {
         convertView = LayoutInflater.from(context).inflate(R.layout.item_my_diary, parent, false);
         viewHolder = new ViewHolder();
         viewHolder.diaryTitle = (TextView) convertView.findViewById(R.id.diary_title);
         viewHolder.editBtn = (LinearLayout) convertView.findViewById(R.id.edit_ll);
         viewHolder.diaryUpdateTime = (TextView) convertView.findViewById(R.id.diary_update_time);
         viewHolder.diaryImageIv = (ImageView) convertView.findViewById(R.id.diary_img);
         viewHolder.topSplitLine = convertView.findViewById(R.id.top_split_line);

         convertView.setTag(viewHolder);
      } else {
         viewHolder = (ViewHolder) convertView.getTag();
      }
      final Diary diary = list.get(position);
      viewHolder.diaryTitle.setText(diary.title);
      // The update time is formatted by TimeUtils.parseDate and followed by the fixed suffix 更新.
      viewHolder.diaryUpdateTime.setText(TimeUtils.parseDate(diary.utime) + "更新");
      // A new listener is set on each bind so a tap edits the diary now shown in this row, not the
      // one the recycled view held before.
      viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (iDiaryOperate != null)
               iDiaryOperate.edit(diary);
         }
      });
      // Shows the last image of the diary; with no images the view is cleared so a recycled row
      // does not keep what it last loaded.
      if (diary.imgs != null && diary.imgs.size() > 0 && diary.imgs.get(diary.imgs.size() - 1) != null) {
         loader.displayImage(diary.imgs.get(diary.imgs.size() - 1).img, viewHolder.diaryImageIv, displayImageOptions);
      } else {
         loader.cancelDisplayTask(viewHolder.diaryImageIv);
         viewHolder.diaryImageIv.setImageDrawable(null);
      }

      // The top divider is hidden for the first row only, e.g. position 0 gets GONE and position 1
      // gets VISIBLE, so no line appears above the list's first item.
      if (position == 0) {
         viewHolder.topSplitLine.setVisibility(View.GONE);
      } else {
         viewHolder.topSplitLine.setVisibility(View.VISIBLE);
      }
      return convertView;
   }

   public void setiDiaryOperate(IDiaryOperate iDiaryOperate) {
      this.iDiaryOperate = iDiaryOperate;
   }

   class ViewHolder {
      LinearLayout editBtn;
      TextView     diaryTitle;
      TextView     diaryUpdateTime;
      ImageView    diaryImageIv;
      View         topSplitLine;
   }

   /**
    * Operations a host implements for diary rows; this adapter only ever calls edit.
    */
   public interface IDiaryOperate {
      public void edit(Diary diary);

      public void delete(Diary diary);
   }
}
