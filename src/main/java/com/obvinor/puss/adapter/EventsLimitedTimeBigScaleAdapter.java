/*
 * Binds LimitedTimeBigScale entries to list rows that show either prices with a live countdown or,
 * when constructed with from equal to 1, a verification code. Each row's ViewHolder owns a
 * CountDownTimer: getView stores the end time and calls startCountDown. An attach-state listener
 * on the row cancels the timer when the row leaves the window and starts a fresh one when it
 * returns. startCountDown cancels the holder's previous timer before creating a new one, so a
 * recycled row never has two timers writing to the same text.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.LimitedTimeBigScale;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.TimeUtils;
import com.obvinor.puss.ui.PussApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EventsLimitedTimeBigScaleAdapter extends PussBaseAdapter<LimitedTimeBigScale> {

    private LayoutInflater inflater;
    private ImageLoader loader;
    /**
     * Display mode: 1 shows the verification-code layout. Any other value, including the 0 left by
     * the two-argument constructor, shows prices and the countdown.
     */
    private int from;

    public EventsLimitedTimeBigScaleAdapter(Context context, List<LimitedTimeBigScale> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();

    }

    public EventsLimitedTimeBigScaleAdapter(Context context, List<LimitedTimeBigScale> list, int from) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
        this.from = from;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the attach-state listener created below can capture it.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_events_limited_time_big_scale, parent, false);
            holder.eventsSalePic = (ImageView) convertView.findViewById(R.id.iv_events_scale_pic);
            holder.eventsSaleInfo = (TextView) convertView.findViewById(R.id.tv_scale_info);
            holder.saleHospital = (TextView) convertView.findViewById(R.id.scale_hospital);
            holder.saleTimeRemaining = (TextView) convertView.findViewById(R.id.scale_time_remaining);
            holder.salePrice = (TextView) convertView.findViewById(R.id.scale_price);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.time_remain_ll = (LinearLayout) convertView.findViewById(R.id.time_remain_ll);
            holder.sale_price_ll = (LinearLayout) convertView.findViewById(R.id.sale_price_ll);
            holder.yanzhengLayout = (LinearLayout) convertView.findViewById(R.id.yanzhengLayout);
            holder.yanText = (TextView) convertView.findViewById(R.id.yanText);
            convertView.setTag(holder);
            // The row's timer runs only while the row is attached to a window.
            convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Only a row that already had a timer gets one again, and the remaining time
                    // is recomputed from holder.endTime, so time spent detached is counted.
                    if (holder.countDownTimer != null) {
                        startCountDown(holder);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (holder.countDownTimer != null) {
                        holder.countDownTimer.cancel();
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LimitedTimeBigScale timeBigScale = list.get(position);

        if (from == 1) {
            holder.yanzhengLayout.setVisibility(View.VISIBLE);
            holder.sale_price_ll.setVisibility(View.GONE);
            holder.time_remain_ll.setVisibility(View.GONE);
            holder.yanText.setText("验证码" + timeBigScale.orderpwd);
        } else {
            holder.yanzhengLayout.setVisibility(View.GONE);
            holder.sale_price_ll.setVisibility(View.VISIBLE);
            holder.time_remain_ll.setVisibility(View.VISIBLE);
            holder.salePrice.setText(GroupUtils.parseMoney(timeBigScale.tprice));
            holder.price.setText("\uffe5" + GroupUtils.parseMoney(timeBigScale.yprice));
            // The deadline is stored on the holder so the attach listener can later rebuild the
            // timer from the same value.
            holder.endTime = timeBigScale.et;
            startCountDown(holder);
        }

        loader.displayImage(timeBigScale.img.img, holder.eventsSalePic, displayImageOptions);
        holder.eventsSaleInfo.setText(timeBigScale.title);
        holder.saleHospital.setText(timeBigScale.hospital);
        return convertView;
    }

    private void startCountDown(final ViewHolder holder) {
        // endTime is compared with System.currentTimeMillis(), so it is a millisecond timestamp,
        // and the value from getServerMinus is added to the result. For example, an end time
        // 90,000 ms ahead with an offset of 0 counts down 90 s in one-second ticks. A deadline
        // that has already passed gives a non-positive duration, and CountDownTimer then finishes
        // at once and shows the ended text.
        long time = holder.endTime - System.currentTimeMillis() + PussApplication.getInstance().getAccountManager().getServerMinus();
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
        holder.countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                holder.saleTimeRemaining.setText(TimeUtils.parseTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Shown when the countdown reaches zero.
                holder.saleTimeRemaining.setText("已结束");
            }
        };
        holder.countDownTimer.start();
    }

    class ViewHolder {
        long endTime;
        ImageView eventsSalePic;
        TextView eventsSaleInfo;
        TextView saleTimeRemaining;
        TextView salePrice;
        TextView price;
        CountDownTimer countDownTimer;
        TextView saleHospital;
        LinearLayout time_remain_ll;
        LinearLayout sale_price_ll;
        LinearLayout yanzhengLayout; // 验证码
        TextView yanText;
    }
}
