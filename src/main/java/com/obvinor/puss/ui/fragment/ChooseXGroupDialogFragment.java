/*
 * Loads the user's joined groups in the background and shows them as a single-choice list inside
 * the dialog. build inflates the list and wires the confirm button. onActivityCreated starts
 * MyJoinedGroupJob with this class's own event types, and the @Subscribe handlers, which are
 * attached only between onStart and onStop, either fill the adapter or show the error. The chosen
 * row lives in the adapter's select position, with -1 meaning none.
 */
package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.ChooseGroupListAdapter;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.events.BaseMyJoinedGroupFailureEvent;
import com.obvinor.puss.events.BaseMyJoinedGroupSuccessEvent;
import com.obvinor.puss.job.MyJoinedGroupJob;
import com.obvinor.puss.ui.MyDirayActivity;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

/**
 * Dialog listing the user's joined groups. Confirming needs a selected row; the group id goes to
 * the host activity if it is an IGroupSelected, and the dialog listener receives
 * DIALOG_REQUEST_CODE.
 */
public class ChooseXGroupDialogFragment extends SimpleDialogFragment {

    public static final String TAG = ChooseXGroupDialogFragment.class.getSimpleName();

    /**
     * Passed to onPositiveButtonClicked so a shared dialog listener can tell this dialog apart.
     */
    public static final int DIALOG_REQUEST_CODE = 230;
    private View mContentView;
    private ListView groupsList;

    private ChooseGroupListAdapter adapter;

    private IGroupSelected iGroupSelected;

    public static void show(FragmentActivity activity) {
        new ChooseXGroupDialogFragment().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // instanceof is already false for null. A host that is not an IGroupSelected is told
        // nothing about the chosen group.
        if (activity != null && activity instanceof IGroupSelected) {
            iGroupSelected = (IGroupSelected) activity;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus handlers are attached only while the fragment is started, and onStop detaches
        // them.
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unregister(this);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle("选择小组");
        mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_xgroup, null);
        setUpViews(mContentView);
        builder.setView(mContentView);
        builder.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 means no row has been tapped yet, so the dialog stays open and shows a toast.
                if (adapter.getSelectPosition() == -1) {
                    Toast.makeText(getActivity(), "请选择小组", Toast.LENGTH_LONG).show();
                } else {
                    if (iGroupSelected != null)
                        iGroupSelected.select(((GroupModel) adapter.getItem(adapter.getSelectPosition())).id);
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(DIALOG_REQUEST_CODE);
                    }
                    // Dismisses only after a valid selection has been reported.
                    dismiss();
                }
            }
        });

        return builder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point build has run from onCreateDialog, so the adapter exists to receive the
        // results.
        fetchGroupsData();
    }

    private void fetchGroupsData() {
        // Otto matches handlers by event class, so using nested subclasses keeps these handlers
        // from receiving events posted with another screen's subclass.
        new MyJoinedGroupJob(new SuccessEvent(), new FailureEvent()).fetchGroups();
    }

    private void setUpViews(View mContentView) {

        groupsList = (ListView) mContentView.findViewById(R.id.group_list);
        adapter = new ChooseGroupListAdapter(getActivity(), new ArrayList<GroupModel>());
        groupsList.setAdapter(adapter);
        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only records the row, and confirming reads it back.
                adapter.setSelectPosition(position);
            }
        });
    }

    @Subscribe
    public void success(SuccessEvent successEvent) {
        // The fetched list replaces the adapter's data in one step.
        adapter.setData(successEvent.list);
    }

    @Subscribe public void failure(FailureEvent failureEvent) {
        Toast.makeText(getActivity(), failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Implemented by the host to receive the chosen group's id.
     */
    public interface IGroupSelected {
        void select(long groupId);
    }


    /**
     * Empty subclasses that give this dialog its own event types on the bus.
     */
    public static class SuccessEvent extends BaseMyJoinedGroupSuccessEvent {

    }

    public static class FailureEvent extends BaseMyJoinedGroupFailureEvent {
    }
}
