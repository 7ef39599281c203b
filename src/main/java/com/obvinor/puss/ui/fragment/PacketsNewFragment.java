package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.RedPacketAdapter;
import com.obvinor.puss.events.PacketEvent;
import com.obvinor.puss.job.PacketJob;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

/**
 * The red packets the user has newly received: the amount given on top and the packets below, read
 * through PacketJob.jobList in pages of PAGE_SIZE.
 */
public class PacketsNewFragment extends PussRootFragment implements XListView.IXListViewListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The page size jobList asks for; a shorter page is the last one.
     */
    static final int PAGE_SIZE = 25;

    private PacketJob packetJob;
    private RedPacketAdapter packetAdapter;
    private XListView listView;
    private TextView giveTv;
    private View mContentView;

    public static PacketsNewFragment newInstance(String param1, String param2) {
        PacketsNewFragment fragment = new PacketsNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packetJob = new PacketJob(PussApplication.getInstance().getMuid());
        packetAdapter = new RedPacketAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept. onCreateView returns ProgressFragment's own view,
        // and the content is attached in onActivityCreated.
        mContentView = inflater.inflate(R.layout.fragment_packets_new, null);
        giveTv = (TextView) mContentView.findViewById(R.id.give);
        listView = (XListView) mContentView.findViewById(R.id.red_list_view);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        // Load-more stays off until a full page arrives.
        disableLoadMore(listView);
        listView.setAdapter(packetAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // First page. The list shows the loading state until the PacketEvent arrives.
        packetJob.jobList(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the default greenrobot bus only while started, so PacketEvent is handled only between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A start of 0 replaces the list and any other start appends to it; only a full page leaves
     * load-more on.
     */
    public void onEventMainThread(PacketEvent packetEvent) {
        setContentShown(true);
        giveTv.setText("获得红包 " + packetEvent.giveMoney + " 元");
        // An unusable response comes as an empty event, which leaves what is shown in place.
        if (!packetEvent.bonus.isEmpty()) {
            if (packetEvent.start == 0) {
                packetAdapter.addPackets(packetEvent.bonus);
            } else {
                packetAdapter.addMorePackets(packetEvent.bonus);
            }
        }
        // Example: 25 packets turn load-more on; 24, or an empty event, turn it off.
        if (packetEvent.bonus.size() >= PAGE_SIZE) {
            enableLoadMore(listView);
        } else {
            disableLoadMore(listView);
        }
        // Both are stopped, since the event does not say whether a refresh or a load-more asked
        // for it.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getTime());
    }

    @Override
    public void onRefresh() {
        packetJob.jobList(0);
    }

    @Override
    public void onLoadMore() {
        // The next start is the number of packets shown: after one full page, start is 25.
        packetJob.jobList(packetAdapter.getCount());
    }
}
