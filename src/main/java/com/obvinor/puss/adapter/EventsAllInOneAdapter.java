/*
 * Renders one list of EventsAllInOne records in four row layouts: a sale row with a live
 * countdown, a group row with applicant avatars and a gradient panel, and two order-list variants
 * of those. The from value fixed at construction chooses the browse pair (0) or the order pair
 * (any other value), and inside the order pair it also picks which texts and buttons appear (1, 2
 * or 3). getView builds or reuses the holder for the row's view type, binds the record, and
 * attaches click handlers that start booking, detail, bucket or home screens on the adapter's
 * context. Countdown timers live in the sale holder and are cancelled on each rebind and when the
 * row leaves the window.
 */
package com.obvinor.puss.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.EventsAllInOne;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.TimeUtils;
import com.obvinor.puss.ui.EventsBookingActivity;
import com.obvinor.puss.ui.EventsBucketActivity;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EventsAllInOneAdapter extends PussBaseAdapter<EventsAllInOne> {
    /**
     * View type ids returned by getItemViewType. ListView keeps one recycle pool per id, so each
     * id must stay between 0 and ITEM_TYPE_COUNT - 1.
     */
    public static final int ITEM_TYPE_TEHUI = 0;
    public static final int ITEM_TYPE_ZUTUAN = 1;
    /**
     * Must be larger than the highest type id, 3, because ListView indexes its recycle pools by
     * type id.
     */
    public static final int ITEM_TYPE_COUNT = 4;
    public static final int ITEM_TYPE_ORDER_TEHUI = 2;
    public static final int ITEM_TYPE_ORDER_ZUTUAN = 3;

    private ImageLoader loader = ImageLoader.getInstance();
    private LayoutInflater inflater;

    /**
     * Stays 0 when the two-argument constructor is used, which selects the browse layouts. Values
     * 1, 2 and 3 select order-list modes in getView.
     */
    private int from;

    public EventsAllInOneAdapter(Context context, List<EventsAllInOne> list, int fromWhere) {
        // Chains to the two-argument constructor first so the inflater is set, then records the
        // mode.
        this(context, list);
        from = fromWhere;
    }

    public EventsAllInOneAdapter(Context context, List<EventsAllInOne> list) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        EventsAllInOne events = list.get(position);
        int type = 0;
        // Group and theme events use the grouping layouts; order lists use the order variants
        if (from == 0) {
            // Example: from 0 with type 2 gives 1 (ITEM_TYPE_ZUTUAN), and from 1 with type 0 gives
            // 2 (ITEM_TYPE_ORDER_TEHUI). Any type other than 1 or 2, including unknown values,
            // falls to the sale layouts.
            type = events.type == 2 || events.type == 1 ? 1 : 0;
        } else {
            type = events.type == 2 || events.type == 1 ? 3 : 2;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleViewHolder saleViewHolder = null;
        GroupViewHolder groupViewHolder = null;
        OrderTehuiHolder orderTehuiHolder = null;
        OrderZutuanHolder orderZutuanHolder = null;

        if (convertView == null) {
            // New row: inflate the layout for this position's type, build its holder and store it
            // in the tag. Only the holder variable for that type becomes non-null.
            switch (getItemViewType(position)) {
                case ITEM_TYPE_TEHUI: {
                    saleViewHolder = new SaleViewHolder();
                    convertView = this.inflater.inflate(R.layout.item_events_limited_time_big_scale, parent, false);
                    saleViewHolder.initView(convertView);
                    convertView.setTag(saleViewHolder);
                    // Final copy so the detach listener reaches whatever timer the holder carries
                    // at detach time, since each bind replaces it.
                    final SaleViewHolder holder = saleViewHolder;
                    // The row's timer stops when the row leaves the window, as when its screen
                    // closes; a row shown again is bound again and gets a new timer.
                    convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            if (holder.countDownTimer != null) {
                                holder.countDownTimer.cancel();
                            }
                        }
                    });
                    break;
                }

                case ITEM_TYPE_ZUTUAN: {
                    groupViewHolder = new GroupViewHolder();
                    convertView = this.inflater.inflate(R.layout.item_events_grouping_plastic, parent, false);
                    groupViewHolder.initView(convertView);
                    convertView.setTag(groupViewHolder);
                    break;
                }

                case ITEM_TYPE_ORDER_TEHUI: {
                    orderTehuiHolder = new OrderTehuiHolder();
                    convertView = this.inflater.inflate(R.layout.item_order_limited_time_big_scale, parent, false);
                    orderTehuiHolder.initView(convertView);
                    convertView.setTag(orderTehuiHolder);
                    break;
                }

                case ITEM_TYPE_ORDER_ZUTUAN: {
                    orderZutuanHolder = new OrderZutuanHolder();
                    convertView = this.inflater.inflate(R.layout.item_order_grouping_plastic, parent, false);
                    orderZutuanHolder.initView(convertView);
                    convertView.setTag(orderZutuanHolder);
                    break;
                }
            }
        } else {
            // ListView passes back only a convertView of the same view type, so the tag cast
            // always matches the holder class created for that type.
            switch (getItemViewType(position)) {
                case ITEM_TYPE_ORDER_TEHUI: {
                    orderTehuiHolder = (OrderTehuiHolder) convertView.getTag();
                    break;
                }

                case ITEM_TYPE_ORDER_ZUTUAN: {
                    orderZutuanHolder = (OrderZutuanHolder) convertView.getTag();
                    break;
                }

                case ITEM_TYPE_TEHUI: {
                    saleViewHolder = (SaleViewHolder) convertView.getTag();
                    break;
                }

                case ITEM_TYPE_ZUTUAN: {
                    groupViewHolder = (GroupViewHolder) convertView.getTag();
                    break;
                }
            }
        }

        // Binding pass. Exactly one holder variable is non-null here, the one matching this
        // position's view type.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_TEHUI: {
                final EventsAllInOne bigScale = getItem(position);
                if (bigScale.img != null) {
                    loader.displayImage(bigScale.img.img, saleViewHolder.eventsSalePic, displayImageOptions);
                }
                saleViewHolder.eventsSaleInfo.setText(bigScale.title);
                saleViewHolder.saleHospital.setText(bigScale.hospital);
                saleViewHolder.salePrice.setText("" + GroupUtils.parseMoney(bigScale.tprice));
                saleViewHolder.price.setText("￥" + GroupUtils.parseMoney(bigScale.yprice));

                // Remaining time is the end time minus the local clock plus the account manager's
                // server offset, so the countdown follows server time. Example: et 60,000 ms after
                // local now with an offset of -5,000 gives 55,000, so the row counts down once a
                // second for about 55 ticks. A zero or negative value goes straight to onFinish.
                long timeRemain = bigScale.et - System.currentTimeMillis() + PussApplication
                        .getInstance().getAccountManager().getServerMinus();
                final SaleViewHolder finalViewHolder = saleViewHolder;
                // A recycled row still carries the previous item's running timer. Cancelling it
                // first keeps two timers from writing into the same TextView.
                if (saleViewHolder.countDownTimer != null) {
                    saleViewHolder.countDownTimer.cancel();
                }
                saleViewHolder.countDownTimer = new CountDownTimer(timeRemain, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        finalViewHolder.saleTimeRemaining.setText(TimeUtils.parseTime(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // Once time runs out, the remaining-time text is replaced by a fixed
                        // label.
                        finalViewHolder.saleTimeRemaining.setText("已结束");
                    }
                };
                saleViewHolder.countDownTimer.start();

                break;
            }

            case ITEM_TYPE_ZUTUAN: {
                final EventsAllInOne groupingPlastic = getItem(position);
                if (groupingPlastic != null && groupingPlastic.img != null) {
                    loader.displayImage(groupingPlastic.img.img, groupViewHolder.eventsPicIv, displayImageOptions);
                }

                groupViewHolder.eventsSignUpInfoTv.setText(groupingPlastic.title);
                groupViewHolder.joinedNumberTv.setText(groupingPlastic.intro);
                // The split line is hidden only on the last row and made visible again otherwise,
                // because rows are recycled.
                if (position + 1 == list.size()) {
                    groupViewHolder.bottomSplitView.setVisibility(View.GONE);
                } else {
                    groupViewHolder.bottomSplitView.setVisibility(View.VISIBLE);
                }
                // The margin is reapplied on every bind. The cast requires the container's parent
                // to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) groupViewHolder.topGroupingPlasticLl.getLayoutParams();
                params.topMargin = GroupUtils.dip2px(10);
                groupViewHolder.topGroupingPlasticLl.setLayoutParams(params);
                List<PussAccount> applyList = groupingPlastic.applys;
                // Shows at most the first five applicants (maxCount = min(size, 5)).
                // joinedUserInfoLl must hold at least maxCount children, and each of those must be
                // a CircleImageView, or getChildAt or the cast fails.
                if (groupingPlastic.applys != null && groupingPlastic.applys.size() > 0) {
                    int maxCount = 0;
                    if (groupingPlastic.applys.size() > 5) {
                        maxCount = 5;
                    } else {
                        maxCount = groupingPlastic.applys.size();
                    }

                    for (int i = 0; i < maxCount; i++) {
                        CircleImageView circleImageView = (CircleImageView) groupViewHolder.joinedUserInfoLl.getChildAt(i);
                        circleImageView.setVisibility(View.VISIBLE);
                        loader.displayImage(applyList.get(i).head, circleImageView, displayImageOptions);
                        final PussAccount pussAccount = applyList.get(i);
                        // Tapping an avatar opens that applicant's home screen by uid. The context
                        // is cast to Activity, so the adapter must be built with an Activity.
                        circleImageView.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    MyHomeActivity.startMyHomeActivity((Activity) context, pussAccount.uid);
                                }

                            });
                    }
                    // Hides the leftover avatar slots from the last child down to index
                    // applyList.size(). Example: 6 children and 3 applicants hides indices 5, 4
                    // and 3, clearing avatars a recycled row had shown.
                    if (applyList.size() < groupViewHolder.joinedUserInfoLl.getChildCount()) {
                        for (int i = groupViewHolder.joinedUserInfoLl.getChildCount() - 1; i >= applyList.size(); i--) {
                            groupViewHolder.joinedUserInfoLl.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With no applicants, every avatar slot is hidden.
                    for (int i = 0; i < groupViewHolder.joinedUserInfoLl.getChildCount(); i++) {
                        groupViewHolder.joinedUserInfoLl.getChildAt(i).setVisibility(View.GONE);
                    }
                }

                // cookDrawable returns null unless the record has exactly two colors, and a null
                // drawable removes the panel background.
                groupViewHolder.joinedUserInfoRl.setBackgroundDrawable(cookDrawable(groupingPlastic.color));

                // Restores the background captured at inflation before any tint is applied,
                // because type 0 below swaps in a resource and the row may later be reused for
                // another type.
                groupViewHolder.groupTypeTv.setBackgroundDrawable(groupViewHolder.groupTypeBg);
                // tcolor is applied only when it is non-empty and has a single leading '#'.
                // mutate() gives this label its own drawable state, so the tint does not spread to
                // other views sharing the same drawable. The cast requires the label's background
                // to be a GradientDrawable.
                if (!TextUtils.isEmpty(groupingPlastic.tcolor) && groupingPlastic.tcolor.startsWith("#")
                        && groupingPlastic.tcolor.lastIndexOf("#") == 0) {
                    GradientDrawable shapeDrawable = (GradientDrawable) groupViewHolder.groupTypeTv.getBackground().mutate();
                    shapeDrawable.setColor(Color.parseColor(groupingPlastic.tcolor));
                    groupViewHolder.eventsSignUpBtn.setTextColor(Color.parseColor(groupingPlastic.tcolor));
                }

                // Type 0 replaces the tinted background with a fixed resource, while types 1 and 2
                // keep the tinted background and change only the text. Other type values leave the
                // label text as a recycled row had it.
                switch (groupingPlastic.type) {
                    case 0: {
                        groupViewHolder.groupTypeTv.setBackgroundResource(R.drawable.bg_events_group_plastic_type_temai);
                        groupViewHolder.groupTypeTv.setText("特卖");
                        break;
                    }

                    case 1: {
                        groupViewHolder.groupTypeTv.setText("组团");
                        break;
                    }

                    case 2: {
                        groupViewHolder.groupTypeTv.setText("主题");
                        break;
                    }
                }
                groupViewHolder.eventsSignUpBtn.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Theme events (type 2) open the bucket screen with the image URL, or
                            // an empty string when there is no image. Every other type opens the
                            // detail screen for the event's aid.
                            if (groupingPlastic.type != 2) {
                                context.startActivity(EventsDetailActivity.newIntent(context,
                                        1, groupingPlastic.aid));
                            } else {
                                context.startActivity(EventsBucketActivity.newIntent(context, groupingPlastic.aid,
                                        groupingPlastic.img == null ? "" : groupingPlastic.img.img));
                            }
                        }
                    });
                break;
            }

            case ITEM_TYPE_ORDER_TEHUI: {
                final EventsAllInOne tehui = getItem(position);
                if (tehui.img != null) {
                    loader.displayImage(tehui.img.img, orderTehuiHolder.eventsSalePic, displayImageOptions);
                }
                orderTehuiHolder.eventsSaleInfo.setText(tehui.title);
                orderTehuiHolder.saleHospital.setText(tehui.hospital);
                // Order sale rows: mode 1 shows the amount and a styled pay button, mode 2 shows
                // the reservation code and hides the button, and mode 3 hides the text and
                // relabels the button. Prices divide by 1000.0, so a tprice of 128000 shows 128.0.
                if (from == 1) {
                    orderTehuiHolder.yanText.setText("定金:" + tehui.tprice / 1000.0);
                    orderTehuiHolder.payButton.setVisibility(View.VISIBLE);
                    orderTehuiHolder.payButton.setBackgroundResource(R.drawable.chat_btn_long_click);
                    orderTehuiHolder.payButton.setTextColor(0xffffffff);
                } else if (from == 2) {
                    orderTehuiHolder.yanText.setText("预约码:" + tehui.orderpwd);
                    orderTehuiHolder.payButton.setVisibility(View.GONE);
                } else if (from == 3) {
                    orderTehuiHolder.yanText.setVisibility(View.GONE);
                    orderTehuiHolder.payButton.setText("已完成");
                }
                // In every mode except 3, the button starts the booking screen for this aid with
                // fixed extra arguments.
                orderTehuiHolder.payButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (from != 3) {
                                context.startActivity(EventsBookingActivity.newIntent(context, tehui.aid,
                                        2, ""));
                            }
                        }
                    });
                break;
            }

            case ITEM_TYPE_ORDER_ZUTUAN: {
                final EventsAllInOne zutuan = getItem(position);
                if (zutuan != null && zutuan.img != null) {
                    loader.displayImage(zutuan.img.img, orderZutuanHolder.eventsPicIv, displayImageOptions);
                }
                orderZutuanHolder.eventsSignUpInfoTv.setText(zutuan.title);
                // Unlike the browse group row, the order row always shows its split line.
                orderZutuanHolder.bottomSplitView.setVisibility(View.VISIBLE);
                // The same two-color gradient rule as the browse row applies here, and a null
                // result clears the background.
                orderZutuanHolder.joinedUserInfoRl.setBackgroundDrawable(cookDrawable(zutuan.color));

                if (!TextUtils.isEmpty(zutuan.tcolor) && zutuan.tcolor.startsWith("#")
                        && zutuan.tcolor.lastIndexOf("#") == 0) {
                    GradientDrawable shapeDrawable = (GradientDrawable) orderZutuanHolder.groupTypeTv.getBackground().mutate();
                    shapeDrawable.setColor(Color.parseColor(zutuan.tcolor));
                    orderZutuanHolder.eventsSignUpBtn.setTextColor(Color.parseColor(zutuan.tcolor));
                }

                // The label and price text depend on type: type 0 shows tprice, and types 1 and 2
                // show yprice, each divided by 1000.0 (yprice 50000 shows 50.0).
                switch (zutuan.type) {
                    case 0: {
                        orderZutuanHolder.groupTypeTv.setBackgroundResource(R.drawable.bg_events_group_plastic_type_temai);
                        orderZutuanHolder.groupTypeTv.setText("特卖");
                        orderZutuanHolder.joinedNumberTv.setText("特价:" + zutuan.tprice / 1000.0);
                        break;
                    }

                    case 1: {
                        orderZutuanHolder.groupTypeTv.setText("组团");
                        orderZutuanHolder.joinedNumberTv.setText("定金:" + zutuan.yprice / 1000.0);
                        break;
                    }

                    case 2: {
                        orderZutuanHolder.groupTypeTv.setText("主题");
                        orderZutuanHolder.joinedNumberTv.setText("全款:" + zutuan.yprice / 1000.0);
                        break;
                    }
                }

                // Mode 1 shows the price and a pay-styled button. Modes 2 and 3 relabel the button
                // and hide the price, so mode 1 must set the price visible again on recycled rows.
                if (from == 1) {
                    orderZutuanHolder.eventsSignUpBtn.setText("去支付");
                    orderZutuanHolder.eventsSignUpBtn.setBackgroundResource(R.drawable.chat_btn_long_click);
                    orderZutuanHolder.eventsSignUpBtn.setTextColor(0xffffffff);
                    orderZutuanHolder.joinedNumberTv.setVisibility(View.VISIBLE);
                } else if (from == 2) {
                    orderZutuanHolder.eventsSignUpBtn.setText("已报名");
                    orderZutuanHolder.joinedNumberTv.setVisibility(View.GONE);
                } else if (from == 3) {
                    orderZutuanHolder.eventsSignUpBtn.setText("已完成");
                    orderZutuanHolder.joinedNumberTv.setVisibility(View.GONE);
                }
                orderZutuanHolder.eventsSignUpBtn.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only mode 1 navigates; in the other modes the click does nothing.
                            if (from == 1) {
                                context.startActivity(EventsBookingActivity.newIntent(context, zutuan.aid,
                                        2, ""));
                            }
                        }
                    });

                break;
            }
        }

        return convertView;
    }

    /**
     * Views of a sale row plus the row's current countdown timer. getView replaces the timer on
     * each bind, and the detach listener cancels it.
     */
    class SaleViewHolder {

        ImageView eventsSalePic;
        TextView eventsSaleInfo;
        TextView saleHospital;
        TextView saleTimeRemaining;
        TextView salePrice;
        TextView price;
        CountDownTimer countDownTimer;

        private void initView(View convertView) {
            eventsSalePic = (ImageView) convertView.findViewById(R.id.iv_events_scale_pic);
            eventsSaleInfo = (TextView) convertView.findViewById(R.id.tv_scale_info);
            saleHospital = (TextView) convertView.findViewById(R.id.scale_hospital);
            saleTimeRemaining = (TextView) convertView.findViewById(R.id.scale_time_remaining);
            salePrice = (TextView) convertView.findViewById(R.id.scale_price);
            price = (TextView) convertView.findViewById(R.id.price);

        }
    }

    /**
     * Views of a browse group row. groupTypeBg keeps the label's background as inflated, captured
     * before any bind changes it, so each bind can restore it before tinting.
     */
    class GroupViewHolder {
        ImageView eventsPicIv;
        TextView eventsSignUpInfoTv;
        LinearLayout joinedUserInfoLl;
        RelativeLayout joinedUserInfoRl;
        Button eventsSignUpBtn;
        TextView groupTypeTv;
        TextView joinedNumberTv;
        View bottomSplitView;
        LinearLayout topGroupingPlasticLl;
        Drawable groupTypeBg;

        /**
         * Looks up every child view once, at inflation; getView depends on these fields being set
         * before binding.
         */
        private void initView(View convertView) {
            eventsPicIv = (ImageView) convertView.findViewById(R.id.iv_events_pic);
            eventsSignUpInfoTv = (TextView) convertView.findViewById(R.id.events_signup_info);
            joinedUserInfoLl = (LinearLayout) convertView.findViewById(R.id.joined_user_info_ll);
            joinedUserInfoRl = (RelativeLayout) convertView.findViewById(R.id.joined_user_info_rl);
            eventsSignUpBtn = (Button) convertView.findViewById(R.id.btn_events_sign_up);
            groupTypeTv = (TextView) convertView.findViewById(R.id.group_platic_type_te_mai);
            groupTypeBg = groupTypeTv.getBackground();
            joinedNumberTv = (TextView) convertView.findViewById(R.id.events_joined_number);
            bottomSplitView = convertView.findViewById(R.id.bottom_split_view);
            topGroupingPlasticLl = (LinearLayout) convertView.findViewById(R.id.top_grouping_plastic_ll);
        }
    }

    // 预约特惠
    class OrderTehuiHolder {

        ImageView eventsSalePic;
        TextView eventsSaleInfo;
        TextView saleHospital;
        RelativeLayout yanzhengLayout;
        TextView yanText;
        Button payButton;

        /**
         * Binds the order sale row's views; yanzhengLayout is looked up but not used by getView.
         */
        private void initView(View convertView) {
            eventsSalePic = (ImageView) convertView.findViewById(R.id.iv_events_scale_pic);
            eventsSaleInfo = (TextView) convertView.findViewById(R.id.tv_scale_info);
            saleHospital = (TextView) convertView.findViewById(R.id.scale_hospital);
            yanzhengLayout = (RelativeLayout) convertView.findViewById(R.id.yanzhengLayout);
            yanText = (TextView) convertView.findViewById(R.id.yanText);
            payButton = (Button) convertView.findViewById(R.id.payClick);

        }

    }

    // 预约组团
    class OrderZutuanHolder {
        /**
         * Order version of the group row, without the avatar strip, the margin container or a
         * saved label background.
         */
        ImageView eventsPicIv;
        TextView eventsSignUpInfoTv;
        RelativeLayout joinedUserInfoRl;
        TextView joinedNumberTv;
        Button eventsSignUpBtn;
        TextView groupTypeTv;
        View bottomSplitView;

        private void initView(View convertView) {
            eventsPicIv = (ImageView) convertView.findViewById(R.id.iv_events_pic);
            eventsSignUpInfoTv = (TextView) convertView.findViewById(R.id.events_signup_info);
            joinedUserInfoRl = (RelativeLayout) convertView.findViewById(R.id.joined_user_info_rl);
            eventsSignUpBtn = (Button) convertView.findViewById(R.id.btn_events_sign_up);
            groupTypeTv = (TextView) convertView.findViewById(R.id.group_platic_type_te_mai);
            joinedNumberTv = (TextView) convertView.findViewById(R.id.events_joined_number);
            bottomSplitView = convertView.findViewById(R.id.bottom_split_view);
        }
    }

    /**
     * Builds a top-to-bottom two-stop gradient from exactly two color strings. The first character
     * of each string is replaced with "#CC", an alpha of 204/255 (about 80% opaque), so "#FF8800"
     * becomes "#CCFF8800". A null list or any other size returns null. A string that does not form
     * a valid color makes Color.parseColor throw IllegalArgumentException.
     */
    public Drawable cookDrawable(List<String> colors) {
        Drawable drawable = null;
        GradientDrawable gradientDrawable;
        if (colors != null && colors.size() == 2) {
            String start = "#CC" + colors.get(0).substring(1);
            String end = "#CC" + colors.get(1).substring(1);
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(start),
                    Color.parseColor(end) });
            drawable = gradientDrawable;
        }
        return drawable;
    }
}
