/*
 * Shows chat groups as avatars with a selection mark and collects the ids of the chosen groups.
 * The selection is kept as a list of row positions. setData selects every row of a non-empty list,
 * handleSelect toggles one position and redraws, and getSelects turns the selected positions into
 * a string of group ids, each followed by a comma. Because positions are stored rather than ids, a
 * selection refers to whichever group sits at that index.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShareEventsToChatAdapter extends PussBaseAdapter<PussGroupInfo> {

	private ImageLoader loader = ImageLoader.getInstance();

	private LayoutInflater inflater;

	/**
	 * Selected row positions, kept in the order they were selected.
	 */
	private List<Integer> selects;

	public ShareEventsToChatAdapter(Context context, List<PussGroupInfo> list) {
		super(context, list);
		this.inflater = LayoutInflater.from(context);
		this.selects = new ArrayList<>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_events_to_chat_group, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.groupAvatar = (CircleImageView)convertView.findViewById(R.id.group_avatar);
			viewHolder.groupSelectSign = (ImageView)convertView.findViewById(R.id.chat_group_select_sign);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		PussGroupInfo pussGroupInfo = list.get(position);
		loader.displayImage(pussGroupInfo.getQicon(), viewHolder.groupAvatar, displayImageOptions);
		// indexOf compares Integer values with equals, so the autoboxed position is found by
		// value.
		if(selects.indexOf(position) != -1){
			viewHolder.groupSelectSign.setVisibility(View.VISIBLE);
		} else {
			viewHolder.groupSelectSign.setVisibility(View.GONE);
		}
		return convertView;
	}

	public String getSelects(){
		if(null == selects || selects.size() == 0){
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		for(Integer index : selects){
			// Positions at or past the current list end are skipped instead of read.
			if(index < list.size()){
				// Example: selected groups with qids 7 and 9 give "7,9,", with a trailing comma.
				stringBuilder.append(list.get(index).getQid()+",");
			}
		}
		return stringBuilder.toString();
	}

	public void handleSelect(int position){
		if(null == selects){
			selects = new ArrayList<>();
		}
		if(selects.indexOf(position) != -1){
			// Passing the found index chooses the remove(int) overload, which removes the entry at
			// that index; passing position directly would remove whatever sits at index position.
			selects.remove(selects.indexOf(position));
		} else {
			selects.add(position);
		}
		notifyDataSetChanged();
	}

	@Override
	public void setData(List<PussGroupInfo> list) {
		// An empty or null list leaves the previous selection in place, and super.setData then
		// ignores a null list.
		if(null != list && list.size() > 0){
			selects = new ArrayList<>();
			for(int i=0;i<list.size();i++){
				selects.add(i);
			}
		}
		super.setData(list);
	}

	class ViewHolder {
		CircleImageView groupAvatar;
		ImageView groupSelectSign;
	}
}
