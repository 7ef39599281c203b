package com.obvinor.puss.ui;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.cache.httpcache.HCacheManager;
import com.obvinor.puss.chat.ConversationListActivity;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.OfflineJob;
import com.obvinor.puss.common.model.MsgPreferences;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.AsyncTaskExecutor;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.push.PushEvent;
import com.obvinor.puss.ui.view.GlobalActionBar;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PussRootActivity extends FragmentActivity
		implements View.OnTouchListener {
	protected DialogFragment loading;
	protected GlobalActionBar actionBar;
	protected ImageView point;
	protected TextView bubble;
	protected RelativeLayout draggableFlagView;
	protected int startL;
	protected int startR;
	protected int startT;
	protected int startB;
	protected boolean isMove = true;

	protected void initBar() {
		actionBar = new GlobalActionBar(this);
		draggableFlagView = (RelativeLayout) findViewById(R.id.slideLayout);
		bubble = (TextView) findViewById(R.id.bubble);
		if (draggableFlagView != null) {
			draggableFlagView.setOnTouchListener(this);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so it comes before
		// super.onCreate and the subclasses' setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		EventBus.register(this);
	}

	protected void onStart() {
		super.onStart();
		// from = 1 marks the start-time count, which also triggers the offline job once the count
		// is read; push events use 0.
		AsyncTaskExecutor.executeConcurrently(new ReadTask(1, point), new String[0]);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.unregister(this);
	}

	protected void initListView(XListView listView) {
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setRefreshTime(getTime());
	}

	protected void enableLoadMore(XListView listView) {
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
	}

	protected void disableLoadMore(XListView listView) {
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
	}

	protected void onLoad(XListView listView) {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}

	protected String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	private HCacheManager getCacheManager() {
		return PussApplication.getInstance().gethCacheManager();
	}

	protected void putResponse(String url, RequestParams params,
			String responseStr) {
		if (getCacheManager() != null) {
			getCacheManager().putResponse(url, params, responseStr);
		}
	}

	protected String getResonse(String url, RequestParams params) {
		if (getCacheManager() != null) {
			return getCacheManager().getCacheResponse(url, params);
		}
		return null;
	}

	protected void checkIsTokenInvalid(String response) {
		PussApplication.getInstance().checkIsTokenInvalid(response);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// downEventTime is reset on every call, so during MOVE the 1500 ms check compares against
		// zero and passes whenever the event time exceeds 1500.
		long downEventTime = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downEventTime = event.getDownTime();
			isMove = true;
			startL = v.getLeft();
			startB = v.getBottom();
			startR = v.getRight();
			startT = v.getTop();
			break;
		case MotionEvent.ACTION_UP:
			isMove = true;
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// On release the view snaps back to the bounds saved at ACTION_DOWN before show()
			// checks its margin.
			v.layout(startL, startT, startR, startB);
			show();
			break;
		case MotionEvent.ACTION_MOVE:
			if ((event.getEventTime() - downEventTime) > 1500) {
				Rect frame = new Rect();
				getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				int x = (int) event.getRawX();
				int y = (int) (event.getRawY() - statusBarHeight);
				if (isMove) {
					isMove = false;
				}
				// The view is centred on the finger, with y shifted by the status bar height taken
				// from the visible frame top.
				v.layout(x - v.getWidth() / 2, y - v.getHeight() / 2,
						x + v.getWidth() / 2, y + v.getHeight() / 2);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void show() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draggableFlagView.getLayoutParams();
		int margin = DisplayOptions.dip2px(getApplicationContext(), -15f);
		// If the bubble is tucked further in than -15 dp it is pulled out to -15 dp; otherwise a
		// tap opens the conversation list.
		if (params.rightMargin < margin) {
			params.rightMargin = margin;
			draggableFlagView.setLayoutParams(params);
		} else {
			ConversationListActivity.startConversationListActivity(PussRootActivity.this);
		}
	}

	private void showNumber(TextView v, int num) {
		// 1 to 9 use the small background and 10 up the large one, with counts above 99 shown as
		// "99+"; zero or negative hides the bubble.
		if (num > 0 && num < 10) {
			v.setVisibility(View.VISIBLE);
			v.setBackgroundResource(
					R.drawable.one_page_home_icon_unread_less);
			v.setText(num > 99 ? "99+" : String.valueOf(num));
		} else if (num > 9) {
			v.setVisibility(View.VISIBLE);
			v.setBackgroundResource(
					R.drawable.one_page_home_icon_unread_more);
			v.setText(num > 99 ? "99+" : String.valueOf(num));
		} else {
			v.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draggableFlagView.getLayoutParams();
		// The margin depends on visibility: -15 dp when shown, -35 dp when hidden.
		if (v.isShown()) {
			params.rightMargin = DisplayOptions.dip2px(getApplicationContext(),
					-15f);
		} else {
			params.rightMargin = DisplayOptions.dip2px(getApplicationContext(),
					-35f);
		}
		draggableFlagView.setLayoutParams(params);
	}

	private void showPoint(ImageView v) {
		if (MsgPreferences.getInstance().getTotal() > 0) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		} else {
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}

	}

	public void onEventMainThread(PushEvent event) {
		AsyncTaskExecutor.executeConcurrently(new ReadTask(0, point), new String[0]);
	}

	/**
	 * Reads the unread total off the main thread and applies it to the bubble and point in
	 * onPostExecute.
	 */
	class ReadTask extends AsyncTask<String, Integer, Integer> {
		private int from;
		private ImageView point;

		ReadTask(int from, ImageView point) {
			this.from = from;
			this.point = point;
		}

		ReadTask(int from) {
			this.from = from;
		}

		ReadTask() {
		};

		@Override
		protected Integer doInBackground(String... params) {
			// The count is per current user id from the application.
			return DbListMsg
					.getNoReadTotalCount(PussApplication.getInstance().getMuid());
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (from == 1) {
				OfflineJob.getInstance()
						.offline();
			}
			if (result != null && bubble != null) {
				showNumber(bubble, result);
			}
			if (point != null) {
				showPoint(point);
			}
		}

	}

}
