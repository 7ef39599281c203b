/*
 * Shows a list of strings, one per row, and reports a tapped string back through a callback.
 * getView reuses rows through a holder stored in the view's tag, then binds the text and attaches
 * a click listener for that row. List storage and counting come from PussBaseAdapter.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvinor.puss.R;

import java.util.List;

public class PromiseAdapter extends PussBaseAdapter<String>{

	/**
	 * May be null, in which case taps are ignored.
	 */
	private IPromiseSelect iPromiseSelect;
	
	public static interface IPromiseSelect {
		void promiseSelect(String promise);
	}
	
	public PromiseAdapter(Context context, List<String> list,IPromiseSelect iPromiseSelect) {
		super(context, list);
		this.iPromiseSelect = iPromiseSelect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_beauty_promise, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.promiseTv = (TextView)convertView.findViewById(R.id.promise);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final String word = list.get(position);
		viewHolder.promiseTv.setText(word);
		// The listener is replaced on every bind, so a recycled row reports the string at its
		// current position rather than the one it showed before.
		viewHolder.promiseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iPromiseSelect!=null) {
					iPromiseSelect.promiseSelect(word);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView promiseTv;
	}
}
