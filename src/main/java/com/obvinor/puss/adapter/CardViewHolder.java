/*
 * A plain holder for an events card: one picture view and four text views, with no behavior.
 */
package com.obvinor.puss.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class CardViewHolder {
	public ImageView eventsPic;
	public TextView eventsTitle;
	public TextView eventsPrice;
	public TextView eventsHospital;
	public TextView eventsSalePrice;
}
