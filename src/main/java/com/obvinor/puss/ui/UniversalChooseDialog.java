/*
 * Lists the user's groups for one pick. onStart fills the adapter in one of two ways. For type 2 a
 * background task reads the joined chat groups from the local database. For any other type
 * MyJoinedGroupJob fetches them, and its answer comes back as SuccessEvent or FailureEvent through
 * the EventBus. The dialog registers with the bus only for that path, in onStart, and unregisters
 * in onStop. A tap only marks a row; OK needs a marked row, sends its id to the host and
 * dismisses.
 */
package com.obvinor.puss.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.ChooseGroupListAdapter;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.util.AsyncTaskExecutor;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.events.BaseMyJoinedGroupFailureEvent;
import com.obvinor.puss.events.BaseMyJoinedGroupSuccessEvent;
import com.obvinor.puss.job.MyJoinedGroupJob;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.fragment.ChooseXGroupDialogFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the user's groups (type 1, from the server) or chat groups (type 2, from the local
 * database). Confirming needs a pick; its id goes to the host when the host is a
 * ChooseXGroupDialogFragment.IGroupSelected.
 */
public class UniversalChooseDialog extends Dialog {

    /**
     * The type of the chat-group picker; any other type (the callers use 1) picks a group.
     */
    private static final int TYPE_QUN = 2;

    /**
     * confirm sends the picked id only when this exact object implements IGroupSelected; a wrapped
     * context gets nothing.
     */
    private Context context;
    private int type;
    /**
     * Created in onCreate with an empty list. The task and the event handlers later call setData
     * on it, so they depend on onCreate having run before onStart.
     */
    private ChooseGroupListAdapter adapter;

    public UniversalChooseDialog(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_universal_choose);
        ((TextView) findViewById(R.id.tv_title)).setText(type == TYPE_QUN ? "选择猫群" : "选择小组");
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ChooseGroupListAdapter(context, new ArrayList<GroupModel>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the position; nothing is sent until OK is pressed.
                adapter.setSelectPosition(position);
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (type == TYPE_QUN) {
            AsyncTaskExecutor.executeConcurrently(new LoadQunTask());
        } else {
            // Registered before the fetch starts, so the answer events can reach success and
            // failure.
            EventBus.register(this);
            new MyJoinedGroupJob(new SuccessEvent(), new FailureEvent()).fetchGroups();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: only the server path registered, so only that path unregisters.
        if (type != TYPE_QUN) {
            EventBus.unregister(this);
        }
    }

    private void confirm() {
        // -1 means nothing is marked. For example, pressing OK right after the dialog opens shows
        // the toast and keeps the dialog open.
        if (adapter.getSelectPosition() == -1) {
            Toast.makeText(context, type == TYPE_QUN ? "请选择猫群" : "请选择小组", Toast.LENGTH_LONG).show();
            return;
        }
        // When the host does not implement the interface, the pick is dropped but the dialog still
        // closes.
        if (context instanceof ChooseXGroupDialogFragment.IGroupSelected) {
            ((ChooseXGroupDialogFragment.IGroupSelected) context)
                    .select(adapter.getItem(adapter.getSelectPosition()).id);
        }
        dismiss();
    }

    /**
     * The joined chat groups as rows of the same kind as groups: qid, name and icon.
     */
    static List<GroupModel> toGroups(List<PussGroupInfo> infos) {
        // Null input gives an empty list, so this path never hands null to setData.
        List<GroupModel> groups = new ArrayList<GroupModel>();
        if (infos != null) {
            for (PussGroupInfo info : infos) {
                GroupModel group = new GroupModel();
                // The qid fills the same id field that confirm sends, so a type 2 host receives a
                // qid.
                group.id = info.getQid();
                group.name = info.getQname();
                group.icon = info.getQicon();
                groups.add(group);
            }
        }
        return groups;
    }

    class LoadQunTask extends AsyncTask<Void, Void, List<GroupModel>> {
        @Override
        protected List<GroupModel> doInBackground(Void... params) {
            // The database read runs off the main thread; onPostExecute then sets the rows on the
            // UI thread.
            return toGroups(DbQunInfo.getJoinGroup());
        }

        @Override
        protected void onPostExecute(List<GroupModel> groups) {
            adapter.setData(groups);
        }
    }

    /**
     * Handlers are chosen by event type. The dialog's own subclasses keep its answers apart from
     * the base events that other screens subscribe to.
     */
    @Subscribe
    public void success(SuccessEvent successEvent) {
        adapter.setData(successEvent.list);
    }

    @Subscribe
    public void failure(FailureEvent failureEvent) {
        Toast.makeText(context, failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Empty subclasses that give this dialog its own event types for the job's answers.
     */
    public static class SuccessEvent extends BaseMyJoinedGroupSuccessEvent {
    }

    public static class FailureEvent extends BaseMyJoinedGroupFailureEvent {
    }
}
