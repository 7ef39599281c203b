/*
 * Adapter over group models that draws one of three row layouts, chosen by the from value given at
 * construction. Mode 1 is a grid cell with icon and name. Mode 2 is a home-page group card with
 * description, member count, member avatars and a new-content mark. Any other value is a
 * selectable list row. insertData replaces the list, insertMore appends to it, and getModels
 * returns the list, creating an empty one when none is held. Icons load through the shared
 * ImageLoader with square head options, and tapping a home card clears its newCount, redraws and
 * opens that group's info screen.
 */
package com.obvinor.puss.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.experience.ExperienceUserAdapter;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.ui.GroupInfoActivity;
import com.obvinor.puss.ui.view.LimitGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Tag2RegAdapter extends BaseAdapter{

	private List<GroupModel> models;
	private FragmentActivity activity;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Defaults to 0 when the one-argument constructor is used, which gives the selectable-row
	 * layout.
	 */
	private int from;
	
	public Tag2RegAdapter(FragmentActivity activity,int from) {
		this(activity);
		this.from = from;
	}
	
	public Tag2RegAdapter(FragmentActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * The new empty list is kept, so later insertMore calls and callers work on the same object.
	 */
	public List<GroupModel> getModels() {
		if(models==null){
			models = new ArrayList<GroupModel>();
		}
		return models;
	}
	
	/**
	 * A null argument keeps the current list but still redraws.
	 */
	public void insertData(List<GroupModel> models) {
		if(models!=null){
			this.models = models;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends in place to the list held from insertData or getModels.
	 */
	public void insertMore(List<GroupModel> models) {
		if(models!=null){
			this.models.addAll(models);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return models != null ? models.size() : 0;
	}
	
	@Override
	public GroupModel getItem(int position) {
		return models.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupModel model =  getItem(position);
		// Each adapter uses a single from value and inflates only one layout, so a recycled
		// convertView always carries the holder type cast in that branch.
		if(from == 1){
			GridHolder gridHolder;
			if (convertView == null) {
				gridHolder = new GridHolder();
				convertView = inflater.inflate(R.layout.item_tag_2_reg_grid, parent, false);
				gridHolder.initView(convertView);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (GridHolder) convertView.getTag();
			}
			imageLoader.displayImage(model.icon, gridHolder.view,
					DisplayOptions.getSquareHeadOptions());
			gridHolder.text.setText(model.name);
		} else if(from == 2){
			HomeHolder homeHolder;
			if (convertView == null) {
				homeHolder = new HomeHolder();
				convertView = inflater.inflate(R.layout.item_home_group, parent, false);
				homeHolder.initView(convertView);
				convertView.setTag(homeHolder);
			} else {
				homeHolder = (HomeHolder) convertView.getTag();
			}
			imageLoader.displayImage(model.icon, homeHolder.head,
					DisplayOptions.getSquareHeadOptions());
			homeHolder.name.setText(model.name);
			homeHolder.desc.setText(model.desc);
			// The member grid gets a new adapter when imgs has entries and is cleared otherwise.
			if(null != model.imgs && !model.imgs.isEmpty()){
				// A new ExperienceUserAdapter is built on every bind, so the nested grid shows
				// this model's imgs and not those of the row it recycles.
				ExperienceUserAdapter userAdapter = new ExperienceUserAdapter(activity);
				homeHolder.limitGridView.setAdapter(userAdapter);
				userAdapter.setStringData(model.imgs);
			} else {
				// Clearing the adapter stops a recycled card from showing another group's avatars.
				homeHolder.limitGridView.setAdapter(null);
			}
			// The listener is reassigned on each bind so that it captures this row's model.
			homeHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != model){
						// newCount is zeroed before the redraw, so the card's mark is hidden when
						// the list is drawn again.
						model.newCount=0;
						notifyDataSetChanged();
						// The group id is passed so that GroupInfoActivity.newIntent can target
						// that group.
						activity.startActivity(GroupInfoActivity.newIntent(activity, model.id));
					}
				}
			});
			// The member count is followed by 人, the counter word for people.
			homeHolder.number.setText(model.memberNum+"人");
			// Both branches set visibility, so a recycled card does not keep another group's mark.
			if(model.newCount > 0){
				homeHolder.newCount.setVisibility(View.VISIBLE);
			} else {
				homeHolder.newCount.setVisibility(View.GONE);
			}
		} else {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_tag_2_reg, parent, false);
				viewHolder.initView(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(model.icon, viewHolder.imageView,
					DisplayOptions.getSquareHeadOptions());
			viewHolder.nameView.setText(model.name);
			viewHolder.descView.setText(model.desc);
			if(model.isSelect){
				viewHolder.select.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the mark's space reserved, so the row does not shift when its
				// selection changes.
				viewHolder.select.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Holder for the default selectable row; select marks models whose isSelect is true.
	 */
	class ViewHolder{
		ImageView imageView;
		TextView nameView;
		TextView descView;
		ImageView select;
		
		public void initView(View view) {
			imageView = (ImageView) view.findViewById(R.id.head);
			nameView = (TextView) view.findViewById(R.id.name);
			descView = (TextView) view.findViewById(R.id.desc);
			select = (ImageView) view.findViewById(R.id.select);
		}
	}
	
	class GridHolder{
		TextView text;
		ImageView view;
		
		public void initView(View convertView) {
			view = (ImageView)convertView.findViewById(R.id.icon);
			text = (TextView)convertView.findViewById(R.id.name);
		}
	}
	
	/**
	 * Holder for the home card; limitGridView shows member avatars taken from imgs.
	 */
	class HomeHolder {
		ImageView head;
		TextView name;
		TextView number;
		TextView desc;
		ImageView newCount;
		LimitGridView limitGridView;
		RelativeLayout iconLayout;
		LinearLayout groupLayout;
		
		public void initView(View view) {
			head = (ImageView) view.findViewById(R.id.head);
			name = (TextView) view.findViewById(R.id.name);
			number = (TextView) view.findViewById(R.id.number);
			desc = (TextView) view.findViewById(R.id.desc);
			limitGridView = (LimitGridView) view.findViewById(R.id.godGrid);
			newCount = (ImageView) view.findViewById(R.id.newCount);
			iconLayout = (RelativeLayout) view.findViewById(R.id.iconLayout);
			groupLayout = (LinearLayout) view.findViewById(R.id.groupLayout);
		}
	}
}
