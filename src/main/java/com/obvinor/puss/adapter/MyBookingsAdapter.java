/*
 * Adapts a list of MyBooking items into list rows. Each row is the item_my_booking layout,
 * inflated once and returned as is when the list recycles it. No booking field is bound to the
 * row.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.MyBooking;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyBookingsAdapter extends PussBaseAdapter<MyBooking> {
   private LayoutInflater inflater;
   private ImageLoader loader = ImageLoader.getInstance();

   public MyBookingsAdapter(Context context, List<MyBooking> list) {
      super(context, list);
      this.inflater = LayoutInflater.from(context);
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;

      if (view == null) {
         view = inflater.inflate(R.layout.item_my_booking, parent, false);
      }

      return view;
   }

   class ViewHolder {

   }
}
