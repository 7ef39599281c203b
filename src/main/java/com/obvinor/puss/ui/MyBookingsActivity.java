/*
 * Shows the user's orders in three lists, switched by three buttons, each backed by its own
 * EventsAllInOneAdapter. The field from selects the list: 1 for noaAdapter (middle button), 2 for
 * paidAdapter (left button), and 3 for usedAdapter (right button); it is also sent to the server
 * as the "type" parameter. fetchMyBookingData sends an async PussClient request using the shared
 * start and type fields, and the callback posts a SuccessEvent or FailureEvent on the app EventBus
 * instead of touching views. The @Subscribe handlers then fill the matching adapter and switch
 * between the list and the empty layout.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.adapter.EventsAllInOneAdapter;
import com.obvinor.puss.common.model.EventsAllInOne;
import com.obvinor.puss.common.model.LimitedTimeBigScaleWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RecommendEvents;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyBookingsActivity extends PussRootActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	
	/**
	 * Tab buttons. Their click handling in onClick restyles all three and sets from.
	 */
	private Button left, middle, right;
	
	/**
	 * Offset sent as "start". It is 0 for a refresh or tab switch, and the current list size for
	 * load-more.
	 */
	private int start = 0;
	
	/**
	 * Decides whether a reply replaces or appends. fetchMyBookingData copies it per request,
	 * because it can change before the reply arrives.
	 */
	private int type = TYPE_REFRESH;
	
	/**
	 * Which list is shown: 1, 2 or 3, as in the adapters below. It starts at 1 to match the
	 * noaAdapter set in setUpViews.
	 */
	public int from = 1;
	
	private XListView myBookingList;
	
	/**
	 * Page size sent as "size". showEmpty enables load-more only when a list holds more than 20
	 * items.
	 */
	public static int ONECE_LOAD_SIZE = 20;
	
	public static int TYPE_REFRESH = 1;
	
	public static int TYPE_LOAD_MORE = 2;
	
	TextView emptyLabel;
	
	LinearLayout emptyLayout;

	/**
	 * Each adapter is built with the from value of the list it serves: noa 1, paid 2, used 3.
	 */
	private EventsAllInOneAdapter paidAdapter, noaAdapter, usedAdapter;
	
	public static Intent newIntent(Context context){
		Intent intent = new Intent(context, MyBookingsActivity.class);
		return intent;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_experience);
		setUpActionbar();
		setUpViews();
		// The first load is for list 1 from offset 0 as a refresh, using the field defaults.
		fetchMyBookingData(from);
	}

	private void setUpViews() {
		left = (Button) findViewById(R.id.leftButton);
		left.setOnClickListener(this);
		middle = (Button) findViewById(R.id.middleButton);
		middle.setOnClickListener(this);
		right = (Button) findViewById(R.id.rightButton);
		right.setOnClickListener(this);
		
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		emptyLabel = (TextView) findViewById(R.id.emptyLabel);
		
		myBookingList = (XListView) findViewById(R.id.puss_list_view);
		
		myBookingList.setPullRefreshEnable(true);
		myBookingList.setPullLoadEnable(true);
		myBookingList.setAutoLoadEnable(false);
		myBookingList.setXListViewListener(this);
		myBookingList.setRefreshTime(getTime());
		
		noaAdapter = new EventsAllInOneAdapter(MyBookingsActivity.this, new ArrayList<EventsAllInOne>(), 1);
		paidAdapter = new EventsAllInOneAdapter(MyBookingsActivity.this, new ArrayList<EventsAllInOne>(), 2);
		usedAdapter = new EventsAllInOneAdapter(MyBookingsActivity.this, new ArrayList<EventsAllInOne>(), 3);
		
		// noaAdapter is shown first, matching the initial from value of 1.
		myBookingList.setAdapter(noaAdapter);
		myBookingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object object = parent.getAdapter().getItem(position);
				// Only EventsAllInOne rows open the detail screen, using the tapped order's aid.
				if(object instanceof EventsAllInOne){
					EventsAllInOne limitedTimeBigScale = (EventsAllInOne) object;
					startActivity(EventsDetailActivity.newIntent(MyBookingsActivity.this, 2, limitedTimeBigScale.aid));
				}
				
			}
		});
		
	}

	private void setUpActionbar() {
		initBar();
		actionBar.getTitle().setText("我的订单");
	}

	@Override
	public void onRefresh() {
		type = TYPE_REFRESH;
		// Resetting the offset makes the reply replace the current list, not extend it.
		start = 0;
		fetchMyBookingData(from);
	}

	@Override
	public void onLoadMore() {
		type = TYPE_LOAD_MORE;
		if(from == 1){
			// Example: with 20 orders loaded in list 1, the next request asks from start 20.
			start = noaAdapter.getList().size();
		}else if(from == 2){
			start = paidAdapter.getList().size();
		}else if(from == 3){
			start = usedAdapter.getList().size();
		}
		fetchMyBookingData(from);
	}
	
	/**
	 * The parameter shadows the field. The callback captures this value, so each reply carries the
	 * list it was requested for.
	 */
	private void fetchMyBookingData(int from){
		RequestParams params = new RequestParams();
		params.put("uid", PussApplication.getInstance().getMuid() + "");
		params.put("start", start + "");
		params.put("type", from + "");
		params.put("size", ONECE_LOAD_SIZE + "");
		final int reqType = type;
		// The callback does not touch views. It turns every outcome into a posted event.
		PussClient.getAsync(UrlUtils.MY_BOOKINGS, params, new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				EventBus.post(new FailureEvent("网络错误!"));
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String responseStr = response.body().string();
				checkIsTokenInvalid(responseStr);
				// Only text passing isGoogObjectJson is parsed. Anything else posts the
				// server-data-error failure.
				if(UrlUtils.isGoogObjectJson(responseStr)){
					PussModel<LimitedTimeBigScaleWrap> result = JSON.parseObject(responseStr, new TypeReference<PussModel<LimitedTimeBigScaleWrap>>(){});
					// Only status 200 counts as success. Any other status posts the server's own
					// message.
					if(result.status == 200){
						EventBus.post(new SuccessEvent(result.attachment, from, reqType));
					}else{
						EventBus.post(new FailureEvent(result.message));
					}
				}else{
					EventBus.post(new FailureEvent("服务器数据错误"));
				}
			}
		});
	}
	
	/**
	 * Stops both the pull-refresh and load-more indicators, whichever one started the request, and
	 * updates the refresh time.
	 */
	private void onLoad(){
		myBookingList.stopRefresh();
		myBookingList.stopLoadMore();
		myBookingList.setRefreshTime(getTime());
	}
	
	/**
	 * An empty adapter shows the empty layout and disables load-more. More than 20 items enables
	 * load-more. A count from 1 to 20 leaves the load-more state as it was, so 20 items change
	 * nothing while 21 turn it on. All three empty texts are the same.
	 */
	private void showEmpty(EventsAllInOneAdapter adapter, int from){
		if(adapter.getCount() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
			myBookingList.setVisibility(View.GONE);
		}else{
			emptyLayout.setVisibility(View.GONE);
			myBookingList.setVisibility(View.VISIBLE);
		}
		if(adapter.getCount() == 0){
			if(from == 1){
				emptyLabel.setText("赶快去看看,猫爪为您准备的福利吧");
			}else if(from == 2){
				emptyLabel.setText("赶快去看看,猫爪为您准备的福利吧");
			}else if(from == 3){
				emptyLabel.setText("赶快去看看,猫爪为您准备的福利吧");
			}
			disableLoadMore(myBookingList);
		}else if(adapter.getCount() > 20){
			enableLoadMore(myBookingList);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every button click starts a fresh first-page request context before the switch picks the
		// list.
		type = TYPE_REFRESH;
		start = 0;
		switch (v.getId()) {
		case R.id.leftButton:
			left.setTextColor(Color.WHITE);
			left.setBackgroundResource(R.drawable.order_left_pressed);
			middle.setBackgroundResource(R.drawable.order_middle_normal);
			middle.setTextColor(getResources().getColor(R.color.theme_primary));
			right.setBackgroundResource(R.drawable.order_right_normal);
			right.setTextColor(getResources().getColor(R.color.theme_primary));
			from = 2;
			myBookingList.setAdapter(paidAdapter);
			// A list is fetched only while its adapter is empty. Otherwise its cached rows are
			// shown again without a request.
			if(paidAdapter.getCount() < 1){
				fetchMyBookingData(from);
			}else{
				showEmpty(paidAdapter, from);
			}
			break;
		case R.id.middleButton:
			middle.setTextColor(Color.WHITE);
			middle.setBackgroundResource(R.drawable.order_middle_pressed);
			left.setBackgroundResource(R.drawable.order_left_normal);
			left.setTextColor(getResources().getColor(R.color.theme_primary));
			right.setBackgroundResource(R.drawable.order_right_normal);
			right.setTextColor(getResources().getColor(R.color.theme_primary));
			from = 1;
			myBookingList.setAdapter(noaAdapter);
			if(noaAdapter.getCount() < 1){
				fetchMyBookingData(from);
			}else{
				showEmpty(noaAdapter, from);
			}
			
			break;
		case R.id.rightButton:
			right.setTextColor(Color.WHITE);
			right.setBackgroundResource(R.drawable.order_right_pressed);
			middle.setBackgroundResource(R.drawable.order_middle_normal);
			middle.setTextColor(getResources().getColor(R.color.theme_primary));
			left.setBackgroundResource(R.drawable.order_left_normal);
			left.setTextColor(getResources().getColor(R.color.theme_primary));
			from = 3;
			myBookingList.setAdapter(usedAdapter);
			if(usedAdapter.getCount() < 1){
				fetchMyBookingData(from);
			}else{
				showEmpty(usedAdapter, from);
			}
			
			break;
		}

	}
	
	@Subscribe
	public void success(SuccessEvent successEvent){
		// Indicators stop even when the wrap is null. A null wrap leaves adapters and the empty
		// view untouched.
		onLoad();
		if(successEvent.limitedTimeBigScaleWrap != null){
			// The result goes to the adapter for the from value of the request that produced it,
			// so a reply that arrives after a tab switch stays in its own tab.
			if(successEvent.type == TYPE_REFRESH){
				if(successEvent.from == 1){
					noaAdapter.setData(cookEventsData(successEvent.limitedTimeBigScaleWrap.orders));
				}else if(successEvent.from == 2){
					paidAdapter.setData(cookEventsData(successEvent.limitedTimeBigScaleWrap.orders));
				}else if(successEvent.from == 3){
					usedAdapter.setData(cookEventsData(successEvent.limitedTimeBigScaleWrap.orders));
				}
			}else{
				if(successEvent.from == 1){
					noaAdapter.addData(cookEventsData(successEvent.limitedTimeBigScaleWrap.orders));
				}else if(successEvent.from == 2){
					paidAdapter.addData(cookEventsData(successEvent.limitedTimeBigScaleWrap.orders));
				}else if(successEvent.from == 3){
					usedAdapter.addData(cookEventsData(successEvent.limitedTimeBigScaleWrap.orders));
				}
			}
			
			// The empty-view state follows the list currently shown (the field from), not the list
			// the reply was for.
			if(from == 1){
				showEmpty(noaAdapter, from);
			}else if(from == 2){
				showEmpty(paidAdapter, from);
			}else if(from == 3){
				showEmpty(usedAdapter, from);
			}
		}
	}
	
	/**
	 * Flattens each order into up to two rows, its team part then its time part, and copies the
	 * order's orderpwd onto each. Example: orders [team+time, time only] give three rows. A null
	 * list returns null, and an order with neither part adds nothing.
	 */
	private List<EventsAllInOne> cookEventsData(List<RecommendEvents> pact){
		List<EventsAllInOne> list = null;
		if(pact == null){
			list = null;
		}else{
			list = new ArrayList<EventsAllInOne>();
			for(int i = 0; i < pact.size(); i++){
				RecommendEvents recommendEvents = pact.get(i);
				if(recommendEvents.team != null){
					// The nested objects are changed in place before they are added.
					recommendEvents.team.orderpwd = recommendEvents.orderpwd;
					list.add(recommendEvents.team);
				}
				if(recommendEvents.time != null){
					recommendEvents.time.orderpwd = recommendEvents.orderpwd;
					list.add(recommendEvents.time);
				}
			}
		}
		return list;
	}
	
	@Subscribe
	public void failure(FailureEvent failureEvent){
		// Indicators are stopped and the message is shown as a long toast. The adapters keep their
		// rows.
		onLoad();
		Toast.makeText(MyBookingsActivity.this, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
	}
	
	/** 模块内部事件 定义 */
	public static class SuccessEvent {
		/**
		 * Payload of a status-200 reply. success reads its orders list.
		 */
		public LimitedTimeBigScaleWrap limitedTimeBigScaleWrap;

		/**
		 * The list the request was made for: 1, 2 or 3.
		 */
		public int from;

		/**
		 * TYPE_REFRESH replaces the list's rows. Any other value appends to them.
		 */
		public int type;

		public SuccessEvent(LimitedTimeBigScaleWrap limitedTimeBigScaleWrap, int from, int type) {
			super();
			this.limitedTimeBigScaleWrap = limitedTimeBigScaleWrap;
			this.from = from;
			this.type = type;
		}
	}
	
	/**
	 * Carries the text shown by failure: either a fixed network or data error text, or the
	 * server's message.
	 */
	public static class FailureEvent {
		public String errorMsg;

		public FailureEvent(String errorMsg) {
			super();
			this.errorMsg = errorMsg;
		}
	}

}
