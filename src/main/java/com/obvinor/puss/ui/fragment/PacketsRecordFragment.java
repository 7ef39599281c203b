/*
 * Shows the user's red-packet records as one pull-to-refresh XListView. MergeAdapter stacks a
 * header view holding the sum text, a label row and the packet rows. PacketJob, built with the
 * current user id, loads a page from a given offset. Results arrive as PacketEvent on greenrobot
 * EventBus while the fragment is started. Refresh reloads from offset 0; load-more asks from the
 * number of packets already held.
 */
package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.RedPacketAdapter;
import com.obvinor.puss.events.PacketEvent;
import com.obvinor.puss.job.PacketJob;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

/**
 * A simple {@link PussRootFragment} subclass.
 * Use the {@link PacketsRecordFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class PacketsRecordFragment extends PussRootFragment implements XListView.IXListViewListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private PacketJob packetJob;
    private XListView listView;
    private MergeAdapter mergeAdapter;
    private RedPacketAdapter packetAdapter;

    private int mParam1;
    private String mParam2;

    private View view;
    private TextView textView;
    /**
     * Label row placed between the sum header and the packet rows.
     */
    GroupLabelLayout labelLayout;
    private View mContentView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PacketsRecordFragment.
     */
    public static PacketsRecordFragment newInstance(int param1, String param2) {
        PacketsRecordFragment fragment = new PacketsRecordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public PacketsRecordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packetJob = new PacketJob(PussApplication.getInstance().getMuid());

        mergeAdapter=new MergeAdapter();
        packetAdapter=new RedPacketAdapter(getActivity());

        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initView(inflater);

        // The inflated mContentView is not returned here; onActivityCreated installs it with
        // setContentView.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    private void initView(LayoutInflater inflater) {
        mContentView=inflater.inflate(R.layout.fragment_packets_record,null);
        //给list添加header和label
        view=inflater.inflate(R.layout.packets_record, null);
        textView= (TextView) view.findViewById(R.id.sum);
        labelLayout=new GroupLabelLayout(getActivity(),2);
        labelLayout.setLabel("明细详情");
        // The order added here sets the row order: sum header, then label, then packets.
        mergeAdapter.addView(view);
        mergeAdapter.addView(labelLayout);
        mergeAdapter.addAdapter(packetAdapter);
        listView= (XListView) mContentView.findViewById(R.id.red_list_view);
        listView.setXListViewListener(this);
        initListView(listView);

        listView.setAdapter(mergeAdapter);

    }

    protected void initListView(XListView listView) {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setRefreshTime(getTime());
    }
    /**
     * Stops both the refresh and load-more states, whichever one was running, and updates the
     * refresh time.
     */
    protected void onLoad(XListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getTime());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // The first load starts at offset 0.
        obtainData();
    }

    private void obtainData() {
        packetJob.jobBonus(0);
    }

    public void onEventMainThread(PacketEvent packetEvent) {
        // Content is marked shown before the null check, so the loading state ends even for a null
        // event.
        setContentShown(true);
        if (packetEvent!=null) {
            if (!TextUtils.isEmpty(packetEvent.bonusSum)) {
                textView.setText(Html.fromHtml(packetEvent.bonusSum));
            }
            // An event with start 0 goes to addPackets, and any later offset goes to
            // addMorePackets; an empty list leaves the adapter unchanged.
            if (!packetEvent.bonus.isEmpty()) {
                if (packetEvent.start==0) {
                    packetAdapter.addPackets(packetEvent.bonus);
                }else {
                    packetAdapter.addMorePackets(packetEvent.bonus);
                }
            }
        }
        // Load-more stays enabled only when the packet adapter holds more than 20 rows; 21 enables
        // it, 20 disables it. Header rows are not counted.
        if (packetAdapter.getCount()>20) {
            enableLoadMore(listView);
        }else {
            disableLoadMore(listView);
        }
        onLoad(listView);

    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is what lets onEventMainThread receive PacketEvent; it is undone
        // in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRefresh() {
        obtainData();
    }

    @Override
    public void onLoadMore() {
        // The offset is the count already loaded; for example, with 25 packets it requests from
        // 25, and that event's start of 25 makes the rows append.
        packetJob.jobBonus(packetAdapter.getCount());
    }
}
