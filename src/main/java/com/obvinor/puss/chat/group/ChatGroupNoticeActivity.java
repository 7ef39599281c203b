package com.obvinor.puss.chat.group;

import android.os.Bundle;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.adapter.GroupNoticeAdapter;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.db.DbNotice;
import com.obvinor.puss.model.GroupNotice;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

/**
 * Lists group notices. Requests go out through GroupInfoJob and results come back as GroupEvent on
 * the main thread. The list is always redrawn from the local DbNotice table.
 */
public class ChatGroupNoticeActivity extends PussRootActivity implements XListView.IXListViewListener {

    private XListView xListView;

    private GroupNoticeAdapter noticeAdapter;

    private GroupParams params;

    private GroupInfoJob infoJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_experience);
        initData();
        initBar();
        initView();
        // This spinner is dismissed by the first GroupEvent of any flag, or in onStop.
        loading = MessageUtils.loadShow(this);
        infoJob.jobGetGMessage();
    }

    private void initData() {
        params = new GroupParams(PussApplication.getInstance().getMuid(), 0L);
        infoJob = new GroupInfoJob(params);
    }

    private void initView() {
        xListView = (XListView) findViewById(R.id.puss_list_view);
        initListView(xListView);
        xListView.setXListViewListener(this);
        noticeAdapter = new GroupNoticeAdapter(this);
        xListView.setAdapter(noticeAdapter);
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("群通知");
    }

    /**
     * For flags 16 and 17, event.start is the adapter position of the notice acted on. It must
     * still point at the same row when the event arrives.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.flag) {
            case 16:
                if (event.status == 200) {
                    GroupNotice notice = noticeAdapter.getItem(event.start);
                    // The new status is saved to DbNotice so that it survives the reload from the
                    // table on the next flag 18.
                    notice.setMsgStatus(-1);
                    DbNotice.insertOrReplaceNotice(notice);
                    noticeAdapter.notifyDataSetChanged();
                }
                break;
            case 17:
                if (event.status == 200) {
                    GroupNotice notice = noticeAdapter.getItem(event.start);
                    notice.setMsgStatus(-2);
                    DbNotice.insertOrReplaceNotice(notice);
                    noticeAdapter.notifyDataSetChanged();
                }
                break;
            case 18:
                if (null != event.groupList) {
                    if (event.groupList.status == 200) {
                        GroupList groupList = event.groupList.attachment;
                        if (null != groupList) {
                            if (null != groupList.getDatas()) {
                                DbNotice.insertOrReplaceNotices(groupList.getDatas());
                                noticeAdapter.setData(groupList.getDatas());
                            }
                        }
                    }
                }
                // This always runs, whatever the response status. A failed or empty request
                // therefore still shows the notices saved earlier.
                noticeAdapter.setData(DbNotice.getNotices(0L));
                // Fewer than 25 rows is taken as the last page, so pull-up loading is switched
                // off.
                if (noticeAdapter.getCount() < 25) {
                    disableLoadMore(xListView);
                }
                break;
            default:
                break;
        }
        // This runs for every flag, including unhandled ones, so the spinner and the refresh
        // header never stay stuck.
        MessageUtils.loadDismiss(loading);
        onLoad(xListView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop. A reply that arrives while the
        // screen is stopped is not applied to the list.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageUtils.loadDismiss(loading);
        EventBus.getDefault().unregister(this);
        noticeAdapter.updateNotice();
    }

    @Override
    public void onRefresh() {
        infoJob.jobGetGMessage();
    }

    @Override
    public void onLoadMore() {
        // Paging reads only the local table, starting after the adapter's last id. It makes no
        // server request.
        noticeAdapter.setData(DbNotice.getNotices(noticeAdapter.getLastId()));
        onLoad(xListView);
    }
}
