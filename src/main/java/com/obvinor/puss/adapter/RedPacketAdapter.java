/*
 * Shows red packets, each with an amount, a description and a formatted date. addPackets replaces
 * the list and addMorePackets appends to it, so addPackets has to run first; both redraw. getView
 * passes amount and content through Html.fromHtml and formats the et timestamp as year-month-day.
 */
package com.obvinor.puss.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.RedPacket;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedPacketAdapter extends BaseAdapter{

	private List<RedPacket> packets;
	private FragmentActivity activity;
	private LayoutInflater inflater;
	
	public RedPacketAdapter(FragmentActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}
	
	/**
	 * A null argument keeps the current list but still triggers a redraw.
	 */
	public void addPackets(List<RedPacket> packets) {
		if(null != packets){
			this.packets = packets;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends in place to the list last passed to addPackets, so that list object changes too.
	 */
	public void addMorePackets(List<RedPacket> packets) {
		if(null != packets){
			this.packets.addAll(packets);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return packets != null ? packets.size() : 0;
	}

	@Override
	public RedPacket getItem(int position) {
		return packets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RedHolder redHolder;
		if (convertView==null) {
			redHolder = new RedHolder();
			convertView = inflater.inflate(R.layout.item_red_packet, parent, false);
			redHolder.initView(convertView);
			convertView.setTag(redHolder);
		} else {
			redHolder = (RedHolder)convertView.getTag();
		}
		RedPacket packet = getItem(position);
		// Html.fromHtml interprets tags in the text, so these fields can carry markup from the
		// data.
		redHolder.amount.setText(Html.fromHtml(packet.amount));
		redHolder.title.setText(Html.fromHtml(packet.content));
		// Flag 2 shows the bare date; any other flag adds the suffix 过期 ("expired") after it.
		if(packet.flag==2){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// et is read as epoch milliseconds, and SimpleDateFormat formats it in the device's
			// default time zone.
			redHolder.etstr.setText(sdf.format(new Date(packet.et)));
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			redHolder.etstr.setText(sdf.format(new Date(packet.et))+" 过期");
		}
		return convertView;
	}
	
	class RedHolder {
		TextView amount;
		TextView title;
		TextView etstr;
		
		public void initView(View view){
			amount = (TextView)view.findViewById(R.id.amount);
			title = (TextView)view.findViewById(R.id.title);
			etstr = (TextView)view.findViewById(R.id.etstr);
		}
	}

}
