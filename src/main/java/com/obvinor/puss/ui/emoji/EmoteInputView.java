/*
 * Hosts the emoji pager with a row of page dots below it, wiring an EmojiPageAdapter to the pager
 * and updating the dots as pages change. Both constructors store the context before init, since
 * init passes it to the adapter. Callers pass their edit text through setEditText, and
 * applyNewPostUI switches to the white style and hides the dots.
 */
package com.obvinor.puss.ui.emoji;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvinor.puss.R;

/**
 * 普通表情输入界面容器类，包含表情的ViewPage容器。
 */
public class EmoteInputView extends LinearLayout implements ViewPager.OnPageChangeListener {

	private UninterceptableViewPager emViewPage;
	private Context context;
	//底部的小圆圈
	private LinearLayout llayout;
	private LinearLayout emoteLL;
	private EmojiPageAdapter emojiPageAdapter;
	private ImageView[] indicators;

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public EmoteInputView(Context context) {
		super(context);
		this.context = context;
		init();
	}


	public void init() {
		inflate(getContext(), R.layout.common_emotionbar2, this);
		emoteLL = (LinearLayout) findViewById(R.id.emote_ll);
		//小圆圈
		llayout = (LinearLayout) findViewById(R.id.llayout);
		// The dots are the children llayout has in the layout. The first is marked focused, so
		// llayout must hold at least one.
		int len = llayout.getChildCount();
		indicators = new ImageView[len];
		for (int i = 0; i < len; i++) {
			indicators[i] = (ImageView) llayout.getChildAt(i);
		}
		indicators[0].setImageResource(R.drawable.page_indicator_focused);
		emViewPage = (UninterceptableViewPager) findViewById(R.id.emViewPage);
		emojiPageAdapter = new EmojiPageAdapter(context);
		// The adapter reads the current page from this pager when a cell is clicked, so the two
		// are linked before any page is shown.
		emojiPageAdapter.setViewPage(emViewPage);
		emViewPage.setAdapter(emojiPageAdapter);
		emViewPage.setOnPageChangeListener(this);
	}

	public void setEditText(EmoticonsEditText edSend) {
		if (emojiPageAdapter != null) {
			emojiPageAdapter.setEditText(edSend);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		//更新底部的小圆圈
		for (int i = 0; i < indicators.length; i++) {
			if (i == position) {
				indicators[i].setImageResource(R.drawable.page_indicator_focused);
			} else {
				indicators[i].setImageResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	public void applyNewPostUI() {
		changeBgColor(Color.parseColor("#FFFFFF"));
		llayout.setVisibility(GONE);
		emojiPageAdapter.applyNewPostUI();
	}

	public UninterceptableViewPager getEmViewPage() {
		return emViewPage;
	}

	public void changeBgColor(int bgColor) {
		if (emoteLL != null) {
			emoteLL.setBackgroundColor(bgColor);
		}
	}
}
