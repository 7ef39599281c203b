/*
 * Lists level entries, each with a title and a scope, and highlights the one row that matches the
 * current account. The from value passed at construction decides the match: mode 1 compares the
 * position with starcount plus diamondcount, and any other mode compares it with level minus one.
 * getView reads account fields for every row, so setAccount has to run before the list draws.
 * setLevels replaces the data and triggers the redraw.
 */
package com.obvinor.puss.adapter;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.model.PussLevel;

import java.util.List;

public class PussLevelAdapter extends BaseAdapter{

	PussAccount account;
	FragmentActivity activity;
	/**
	 * Fixed at construction: 1 selects the star-plus-diamond match, and any other value selects
	 * the level match.
	 */
	int from;
	List<PussLevel> levels;
	LayoutInflater inflater;
	
	public PussLevelAdapter(FragmentActivity activity,int from) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.from = from;
	}
	
	/**
	 * Does not refresh by itself; the new account takes effect on the next redraw, such as the one
	 * setLevels triggers.
	 */
	public void setAccount(PussAccount account) {
		this.account = account;
	}
	
	public void setLevels(List<PussLevel> levels) {
		this.levels = levels;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return levels != null ? levels.size() : 0;
	}

	@Override
	public PussLevel getItem(int position) {
		return levels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LevelHolder levelHolder;
		if (convertView==null) {
			levelHolder = new LevelHolder();
			convertView = inflater.inflate(R.layout.item_user_level, parent, false);
			levelHolder.initView(convertView);
			convertView.setTag(levelHolder);
		} else {
			levelHolder = (LevelHolder)convertView.getTag();
		}
		PussLevel pussLevel = getItem(position);
		// Both colour branches set the title background, title colour and scope colour, so a
		// recycled row that was highlighted is fully reset when it no longer matches.
		if(from == 1){
			// Example: 3 stars and 2 diamonds highlight position 5, which is the sixth row.
			if(account.starcount+account.diamondcount==position){
				levelHolder.title.setBackgroundColor(Color.parseColor("#FF7058"));
				levelHolder.title.setTextColor(Color.WHITE);
				levelHolder.scope.setTextColor(Color.parseColor("#FF7058"));
			} else {
				levelHolder.title.setBackgroundColor(Color.parseColor("#DCDCDC"));
				levelHolder.title.setTextColor(activity.getResources().getColor(R.color.text_color_66_102));
				levelHolder.scope.setTextColor(activity.getResources().getColor(R.color.text_color_66_102));
			}
		} else {
			// Levels count from 1 and positions from 0, so level 1 highlights position 0.
			if(account.level-1==position){
				levelHolder.title.setBackgroundColor(Color.parseColor("#FF7058"));
				levelHolder.title.setTextColor(Color.WHITE);
				levelHolder.scope.setTextColor(Color.parseColor("#FF7058"));
			} else {
				levelHolder.title.setBackgroundColor(Color.parseColor("#DCDCDC"));
				levelHolder.title.setTextColor(activity.getResources().getColor(R.color.text_color_66_102));
				levelHolder.scope.setTextColor(activity.getResources().getColor(R.color.text_color_66_102));
			}
		}
		levelHolder.title.setText(pussLevel.title);
		levelHolder.scope.setText(pussLevel.scope);
		return convertView;
	}
	
	class LevelHolder {
		TextView title;
		TextView scope;
		private void initView(View view) {
			title = (TextView)view.findViewById(R.id.title);
			scope = (TextView)view.findViewById(R.id.scope);
		}
	}
}
