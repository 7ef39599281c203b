/*
 * Generic list-backed BaseAdapter that subclasses extend by supplying getView. It holds the item
 * list and context, answers count, item and id from that list, and offers methods that replace,
 * append or prepend data and then call notifyDataSetChanged so the attached view redraws. A null
 * list is treated as empty, and the adding methods create an ArrayList when none is held.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obvinor.puss.common.util.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class PussBaseAdapter<T> extends BaseAdapter {
	protected List<T> list;
	protected Context context;
	
	public PussBaseAdapter(Context context, List<T> list) {
		super();
		this.list = list;
		this.context = context;
		// The display options are built once per adapter, so subclasses that load images share the
		// same configuration.
		this.displayImageOptions = ImageOptions.groupImagesDisplayOptions();
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public T getItem(int position) {
		// Returns null for an absent or empty list instead of indexing into it.
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order and change when items are
		// inserted.
		return position;
	}

	/**
	 * Appends in place to whatever list the constructor or setData supplied, so a list the caller
	 * still holds changes as well.
	 */
	public void addData(List<T> list) {
		if (list != null) {
			if (this.list == null) {
				this.list = new ArrayList<T>();
			}
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * A null argument is ignored: the old data stays and no refresh happens.
	 */
	public void setData(List<T> list) {
		if (list != null) {
			this.list = list;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * The new items go in at index 0 in their given order, ahead of the existing items.
	 */
	public void addDataToTop(List<T> list) {
		if (list != null) {
			if (this.list == null) {
				this.list = new ArrayList<T>();
			}
			this.list.addAll(0, list);
			this.notifyDataSetChanged();
		}
	}

	public void addOneData(T t) {
		if (t != null) {
			if (this.list == null) {
				this.list = new ArrayList<T>();
			}
			this.list.add(t);
			this.notifyDataSetChanged();
		}
	}

	public void addOneDataToTop(T t) {
		if (t != null) {
			if (this.list == null) {
				this.list = new ArrayList<T>();
			}
			this.list.add(0, t);
			this.notifyDataSetChanged();
		}
	}

	public List<T> getList() {
		return list;
	}

	public void notifyToRefresh() {
		this.notifyDataSetChanged();
	}
		
	protected DisplayImageOptions displayImageOptions;
}
