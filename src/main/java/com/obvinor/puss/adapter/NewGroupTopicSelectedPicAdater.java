package com.obvinor.puss.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewGroupTopicSelectedPicAdater extends PussBaseAdapter<String> {

	private ImageLoader loader;
	private LayoutInflater inflater;
	private ISelectedPicOperate iSelectedPicOperate;
	private int postTopicType;

	public NewGroupTopicSelectedPicAdater(Context context,
			List<String>  list,int postTopicType) {
		super(context, list);
		loader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(context);
		this.postTopicType=postTopicType;
	}

	public void setiSelectedPicOperate(ISelectedPicOperate iSelectedPicOperate) {
		this.iSelectedPicOperate = iSelectedPicOperate;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// One more than the list size to make room for the trailing add cell; e.g. 3 paths give 4
		// cells, and a null list gives 0.
		return list == null ? 0 : list.size() + 1;
	}

	@Override
	public String getItem(int position) {
		// The position just past the last path maps to the literal "add" instead of a path.
		return list == null ? null : (position == list.size() ? "add"
				: list.get(position));
	}

	private class ViewHolder {
		private ImageView square_image_iv;
		private ImageView del;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_new_topic_selected_image, parent, false);
			holder = new ViewHolder();
			holder.square_image_iv = (ImageView) convertView
					.findViewById(R.id.square_image_iv);
			holder.del=(ImageView)convertView.
					findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any position before list.size() is a picture cell; the one equal to it is the add cell.
		if(position!=list.size()){
			final String filePath=list.get(position);
			holder.del.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(filePath)||!filePath.startsWith("http://")) {
				loader.displayImage("file:///" + filePath, holder.square_image_iv);
			} else {
				loader.displayImage(filePath, holder.square_image_iv,
						ImageOptions.groupImagesDisplayOptions());
			}
			holder.del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time, then redraws, so later
					// pictures and the add cell each move down one slot.
					list.remove(position);
					if (iSelectedPicOperate != null) {
						iSelectedPicOperate.del(filePath);
					}
					notifyDataSetChanged();
				}
			});
		}else {
			holder.del.setVisibility(View.GONE);
			// the trailing "add picture" cell
			loader.displayImage("drawable://" + R.drawable.topic_upload_pic,
					holder.square_image_iv);
		}

		holder.square_image_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the add cell reacts to image taps. The callback is called without a null
				// check, so it must be set before the grid is shown.
				if (position == list.size() ) {
					iSelectedPicOperate.addNewPic();
				}
			}
		});

		return convertView;
	}

	public interface ISelectedPicOperate {
		public void del(String filePath);

		public void addNewPic();
	}
}
