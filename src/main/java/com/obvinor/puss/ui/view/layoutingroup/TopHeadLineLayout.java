/*
 * Builds the home headline area: an auto-scrolling banner pager with a circle indicator, and a
 * one-line text switcher for hot ads. setData feeds the banner. setHotAd feeds the text line and,
 * when there is more than one ad, starts a timer that shows a random ad every five seconds.
 * Clicking a shown ad calls goOther, which opens a screen chosen by the ad's itemType.
 * getDownTimer exposes the timer so the owner can cancel it.
 */
package com.obvinor.puss.ui.view.layoutingroup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.GroupHeadLineAdapter;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.common.model.Advertisement;
import com.obvinor.puss.ui.BeautyPromiseActivity;
import com.obvinor.puss.ui.EventsBucketActivity;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.GroupDiaryActivity;
import com.obvinor.puss.ui.GroupTopicInfoActivity;
import com.obvinor.puss.widget.autoscrollviewpager.AutoScrollViewPager;
import com.obvinor.puss.widget.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Random;

/**
 * Desc: 主页的头条栏目
 */
public class TopHeadLineLayout extends RelativeLayout implements ViewSwitcher.ViewFactory {
    public LayoutInflater inflater;
    private TextSwitcher hotLabel;
    /**
     * Static, so one value is shared by every instance; goOther reads it for itemType 6.
     */
    public static long rid;

    private Context context;
    public CirclePageIndicator indicator;
    public AutoScrollViewPager viewPager;
    private GroupHeadLineAdapter adapter;
    private CountDownTimer downTimer;

    public TopHeadLineLayout(Context context) {
        this(context, null);
    }

    public TopHeadLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        this.context = context;
        setUpViews();
    }

    private void setUpViews() {
        View view = inflater.inflate(R.layout.layout_group_top_headline, this);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        hotLabel = (TextSwitcher) view.findViewById(R.id.hotLabel);
        // Registers makeView so the switcher creates its two TextViews; setText on hotLabel
        // depends on them.
        hotLabel.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
        // Each text change plays the in animation on the new line and the out animation on the old
        // one.
        hotLabel.setInAnimation(in);
        hotLabel.setOutAnimation(out);
    }

    public AutoScrollViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Opens the screen for one ad: itemType picks the target and itemValue carries its URI or
     * numeric id. A null ad or an unknown itemType does nothing. For types 1 to 5, an empty
     * itemValue skips the jump, and a non-numeric one makes Long.parseLong throw
     * NumberFormatException.
     */
    public static void goOther(Context context, Advertisement advertisement) {
             if(advertisement != null)
             {
                 switch(advertisement.itemType)
                 {
                     case 0:
                         if(!TextUtils.isEmpty(advertisement.itemValue))
                         {
                             // Parses itemValue as a URI and hands it to any activity that can
                             // view it.
                             Uri uri = Uri.parse(advertisement.itemValue);
                             Intent it  = new Intent(Intent.ACTION_VIEW, uri);
                             context.startActivity(it);
                         }
                         break;
                     case 1:
                         if(!TextUtils.isEmpty(advertisement.itemValue))
                         {
                             GroupTopicInfoActivity.startTopicInfoActivity(context, Long.parseLong(advertisement.itemValue));
                         }
                         break;
                     case 2:
                         if(!TextUtils.isEmpty(advertisement.itemValue))
                         {
                             // Types 2 and 3 open the same activity, passing 2 and 1 respectively
                             // as its second argument.
                             context.startActivity(EventsDetailActivity.newIntent(context,2,Long.parseLong(advertisement.itemValue)));
                         }
                         break;
                     case 3:
                         if(!TextUtils.isEmpty(advertisement.itemValue))
                         {
                             context.startActivity(EventsDetailActivity.newIntent(context,1,Long.parseLong(advertisement.itemValue)));
                         }
                          break;
                     case 4:
                         if(!TextUtils.isEmpty(advertisement.itemValue))
                         {
                            context.startActivity(  EventsBucketActivity.newIntent(context, Long.parseLong(advertisement.itemValue),advertisement.content));
                         }
                         break;
                     case 5:
                         if(!TextUtils.isEmpty(advertisement.itemValue))
                         {
                            GroupDiaryActivity.startGroupDiaryActivity(context, Long.parseLong(advertisement.itemValue));
                         }
                         break;
                     case 6:
                         // Type 6 ignores itemValue and uses the shared rid. It falls back to the
                         // intent without an id when rid is zero or negative.
                         if(rid >0)
                         {
                             context.startActivity(BeautyPromiseActivity.newIntent(context,rid));
                         }else
                         {
                             context.startActivity(BeautyPromiseActivity.newIntent(context));
                         }
                         break;
                     default:
                         break;
                 }
             }
    }


    /**
     * Only the first call with a non-empty list sets anything up. That call creates downTimer, and
     * later calls find it non-null and leave the text line unchanged.
     */
    public void setHotAd(final List<Advertisement> data) {
        if (data == null || data.isEmpty()) return;
        if (downTimer == null) {
            // Runs for 24*60*60*1000 = 86,400,000 ms, which is one day, and ticks every 5000 ms,
            // so a new ad appears every five seconds.
            downTimer = new CountDownTimer(24 * 60 * 60 * 1000, 5000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    int size = data.size();
                    // Picks at random, so the same ad can come up on consecutive ticks; with 3
                    // ads, each tick draws index 0, 1 or 2.
                    final Advertisement advertisement = data.get(new Random().nextInt(size));
                    hotLabel.setText(Html.fromHtml(advertisement.content));
                    // The listener is replaced on each tick, so a click opens the ad currently
                    // shown.
                    hotLabel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goOther(context,advertisement);
                        }
                    });
                }

                @Override
                public void onFinish() {

                }
            };
            // With exactly one ad, the text is set once and the timer is never started.
            if (data == null || data.size() <= 1) {
                final Advertisement advertisement = data.get(0);
                hotLabel.setText(Html.fromHtml(advertisement.content));
                hotLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goOther(context,advertisement);
                    }
                });
            } else {
                downTimer.start();
            }
        }
    }

    /**
     * 设置banner广告
     *
     * @param data
     */
    public void setData(List<Advertisement> data) {
        adapter = new GroupHeadLineAdapter(data, context);
        viewPager.setAdapter(adapter);
        // The pager advances every 5000 ms; each call replaces any earlier adapter.
        viewPager.startAutoScroll(5000);
        if (data != null) {
            // A single banner gets no page dots, so the indicator is hidden; null data leaves the
            // indicator untouched.
            if (data.size() == 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setViewPager(viewPager);
                ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                // The indicator width in dp is 23 plus 11 per banner; for example, 3 banners give
                // 23 + 33 = 56 dp before conversion to pixels.
                int width = 23 + (data.size() * 11);
                layoutParams.width = DisplayOptions.dip2px(context, width);
                indicator.setLayoutParams(layoutParams);
                indicator.setCentered(true);
            }
        }
    }

    /**
     * Null until setHotAd has run with data; the owner can cancel it to stop the ticks.
     */
    public CountDownTimer getDownTimer() {
        return downTimer;
    }

    /**
     * Supplies each TextView the switcher rotates: 13sp text, vertically centered, in the app's
     * text color.
     */
    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setTextSize(13);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(context.getResources().getColor(R.color.text_color_20_32));
        return textView;
    }

}
