/*
 * Shows group notices in two tabbed pull-to-refresh lists, post replies (type 7) and help requests
 * (type 6), with unread badges from the counts passed to startGroupPostActivity. PostNoticeJob
 * fetches pages, and the results come back as a PostNoticeEvent through EventBus. This activity
 * receives those events only between onStart and onStop. Each event's flag picks which adapter is
 * filled, and its start offset decides between replacing and appending. Refresh and load-more act
 * on whichever list is currently shown.
 */
package com.obvinor.puss.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.PostNoticeAdapter;
import com.obvinor.puss.events.PostNoticeEvent;
import com.obvinor.puss.job.PostNoticeJob;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

public class GroupPostNoticeActivity extends PussRootActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout replyButton;
	private LinearLayout helpButton;
	private XListView reply_list_view;
	private XListView help_list_view;

	private PostNoticeAdapter replyAdapter;
	private PostNoticeAdapter helpAdapter;

	private PostNoticeJob noticeJob;

	private TextView replyRead;
	private TextView helpRead;
	private TextView replyText;
	private TextView helpText;
	/**
	 * Unread counts from the intent extras; 0 when absent, which hides the badge.
	 */
	private int reply;
	private int help;

	public static void startGroupPostActivity(Activity activity, int reply,
			int help) {
		Intent intent = new Intent(activity, GroupPostNoticeActivity.class);
		intent.putExtra("reply", reply);
		intent.putExtra("help", help);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_post);
		// initData must run first, because initView reads reply and help and the getReplyJob call
		// below needs noticeJob.
		initData();
		initBar();
		initView();
		// Loads the first page of replies, since the reply tab is the one shown at start.
		noticeJob.getReplyJob(0);
	}

	private void initData() {
		reply = getIntent().getIntExtra("reply", 0);
		help = getIntent().getIntExtra("help", 0);

		noticeJob = new PostNoticeJob(PussApplication.getInstance().getMuid());
	}

	@Override
	protected void initBar() {
		super.initBar();
		actionBar.getTitle().setText("小组通知");
	}

	private void initView() {
		reply_list_view = (XListView) findViewById(R.id.reply_list_view);
		help_list_view = (XListView) findViewById(R.id.help_list_view);
		replyRead = (TextView) findViewById(R.id.replyRead);
		helpRead = (TextView) findViewById(R.id.helpRead);
		if (reply > 0) {
			replyRead.setText(String.valueOf(reply));
			replyRead.setVisibility(View.VISIBLE);
		} else {
			replyRead.setVisibility(View.GONE);
		}
		if (help > 0) {
			helpRead.setText(String.valueOf(help));
			helpRead.setVisibility(View.VISIBLE);
		} else {
			helpRead.setVisibility(View.GONE);
		}

		reply_list_view.setXListViewListener(this);
		help_list_view.setXListViewListener(this);

		initListView(reply_list_view);
		initListView(help_list_view);

		replyButton = (LinearLayout) findViewById(R.id.replyButton);
		helpButton = (LinearLayout) findViewById(R.id.helpButton);
		helpText = (TextView) findViewById(R.id.helpLabel);
		replyText = (TextView) findViewById(R.id.replyLabel);

		replyButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		reply_list_view.setVisibility(View.VISIBLE);
		help_list_view.setVisibility(View.GONE);

		// notice types: 7 = post replies, 6 = help requests
		replyAdapter = new PostNoticeAdapter(this, 7);
		helpAdapter = new PostNoticeAdapter(this, 6);
		reply_list_view.setAdapter(replyAdapter);
		help_list_view.setAdapter(helpAdapter);

		replyButton.setBackgroundColor(getResources().getColor(
				R.color.theme_background));
		helpButton.setBackgroundColor(Color.parseColor("#dcdcdc"));
		replyText.setTextColor(getResources().getColor(
				R.color.text_color_20_32));
		helpText.setTextColor(Color.WHITE);

	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name, so the
	 * adapters can be touched directly.
	 */
	public void onEventMainThread(PostNoticeEvent event) {
		switch (event.getFlag()) {
		case 6:
			// A positive start marks a later page, which is appended; start 0 replaces the list,
			// as after a refresh.
			if (event.getStart() > 0) {
				helpAdapter.setMoreData(event.getNotices());
			} else {
				helpAdapter.setData(event.getNotices());
			}
			// Fewer than 20 items in total means no further pages. For example, a first page of 12
			// gives 12 < 20, and load-more stays off until the next refresh.
			if (helpAdapter.getCount() < 20) {
				disableLoadMore(help_list_view);
			}
			break;
		case 7:
			if (event.getStart() > 0) {
				replyAdapter.setMoreData(event.getNotices());
			} else {
				replyAdapter.setData(event.getNotices());
			}
			if (replyAdapter.getCount() < 20) {
				disableLoadMore(reply_list_view);
			}
			break;
		default:
			break;
		}

		// Both lists leave their loading state whatever the flag, since only one of them is
		// visible at a time.
		onLoad(reply_list_view);
		onLoad(help_list_view);

	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.replyButton:
			reply_list_view.setVisibility(View.VISIBLE);
			help_list_view.setVisibility(View.GONE);
			// Opening a tab hides its badge, and nothing later shows it again on this screen.
			replyRead.setVisibility(View.GONE);
			replyButton.setBackgroundColor(getResources().getColor(
					R.color.theme_background));
			helpButton.setBackgroundColor(Color.parseColor("#dcdcdc"));

			replyText.setTextColor(getResources().getColor(
					R.color.text_color_20_32));
			helpText.setTextColor(Color.WHITE);

			// Fetches only when the tab is still empty, so switching back and forth does not
			// reload.
			if (replyAdapter.getCount() <= 0) {
				noticeJob.getReplyJob(0);
			}
			break;

		case R.id.helpButton:
			reply_list_view.setVisibility(View.GONE);
			help_list_view.setVisibility(View.VISIBLE);
			helpRead.setVisibility(View.GONE);
			replyButton.setBackgroundColor(Color.parseColor("#dcdcdc"));
			helpButton.setBackgroundColor(getResources().getColor(
					R.color.theme_background));

			replyText.setTextColor(Color.WHITE);
			helpText.setTextColor(getResources().getColor(
					R.color.text_color_20_32));

			if (helpAdapter.getCount() <= 0) {
				noticeJob.getHelpJob(0);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// isShown tells which tab is active, because onClick keeps one list VISIBLE and the other
		// GONE.
		if (reply_list_view.isShown()) {
			noticeJob.getReplyJob(0);
		} else {
			noticeJob.getHelpJob(0);
		}

		// Re-enables load-more on both lists, undoing any cut-off from an earlier short page.
		enableLoadMore(reply_list_view);
		enableLoadMore(help_list_view);
	}

	@Override
	public void onLoadMore() {
		if (reply_list_view.isShown()) {
			// The loaded count is the next offset. With 20 replies shown, the request starts at
			// 20, and its event takes the append branch.
			noticeJob.getReplyJob(replyAdapter.getCount());
		} else {
			noticeJob.getHelpJob(helpAdapter.getCount());
		}
	}

}
