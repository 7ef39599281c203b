/*
 * Shows group tags as toggleable items and tracks the chosen ones in selectedList. Tapping a tag
 * adds it to or removes it from that list and then calls the ISelectTag callback. getView draws
 * selected tags with the selected background and text colour and the rest with the normal ones.
 * The adapter never calls notifyDataSetChanged on a tap itself.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.GroupTag;

import java.util.ArrayList;
import java.util.List;

public class NewGroupTagsAdapter extends BaseAdapter {
   private Context       context;
   private List<GroupTag> list;
   /**
    * Row count reported to the list, fixed at construction and independent of list.size(). It must
    * not exceed the list's size, since getView reads list.get(position) for every reported row.
    */
   private int mSize;
   /**
    * Selected tags; starts as an empty list and may be replaced wholesale through setSelectedList.
    */
   private List<GroupTag> selectedList;
   private ISelectTag iSelectTag;

   public NewGroupTagsAdapter(Context context, List<GroupTag> list, int size) {
      this.context = context;
      this.list = list;
      mSize = size;
      selectedList = new ArrayList<GroupTag>();
   }

   public void setiSelectTag(ISelectTag iSelectTag) {
      this.iSelectTag = iSelectTag;
   }

   public int getCount() {
      return mSize;
   }

   public GroupTag getItem(int position) {
      return list.get(position);
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder holder;

      if (convertView == null) {
         holder = new ViewHolder();
         convertView = LayoutInflater.from(context).inflate(R.layout.item_group_tag_new, null);
         holder.tagTextView = (TextView) convertView.findViewById(R.id.group_tag);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }
      final GroupTag groupTag = list.get(position);
      holder.tagTextView.setText(groupTag.name);

      // indexOf relies on GroupTag.equals, so a tag counts as selected when an equal object is in
      // selectedList.
      if (selectedList.indexOf(groupTag) != -1) {
         holder.tagTextView.setBackgroundResource(R.drawable.btn_group_tag_selected_bg);
         holder.tagTextView.setTextColor(Color.parseColor("#ff4461"));
      } else {
         holder.tagTextView.setBackgroundResource(R.drawable.btn_group_tag_normal_bg);
         holder.tagTextView.setTextColor(Color.parseColor("#999999"));
      }

      holder.tagTextView.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // Toggles membership, removing by index when present and otherwise appending;
            // redrawing is left to whoever handles notifyChanged.
            if (selectedList.indexOf(groupTag) != -1) {
               selectedList.remove(selectedList.indexOf(groupTag));
            } else {
               selectedList.add(groupTag);
            }
            if (iSelectTag != null){
                iSelectTag.notifyChanged();
            }
         }
      });
      return convertView;
   }

   /**
    * Replaces the tag list but not mSize, so the row count stays what the constructor set.
    */
   public void setList(List<GroupTag> list) {
      this.list = list;
      notifyDataSetChanged();
   }

   /**
    * @return the selectedList
    */
   public List<GroupTag> getSelectedList() {
      return selectedList;
   }

   /**
    * @param selectedList the selectedList to set
    */
   public void setSelectedList(List<GroupTag> selectedList) {
      // A null or empty list is ignored, so this cannot clear the selection. Otherwise the given
      // list object itself is kept, and later taps modify it in place.
      if (selectedList == null || selectedList.size() == 0) {
         return;
      }
      this.selectedList = selectedList;
      notifyDataSetChanged();
   }

   public class ViewHolder {
      public TextView tagTextView;
   }

    public interface ISelectTag{
        void notifyChanged();
    }
}
