/*
 * Dialog for editing a nickname, prefilled with the given value and with the cursor at its end. OK
 * posts a GroupEvent with code 92 and the entered text to greenrobot's default bus, and both
 * buttons close the dialog.
 */
package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.group.model.GroupEvent;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class EditDialogFragment extends SimpleDialogFragment {
    String nick;

    /**
     * The nickname is kept in the arguments, which a fragment recreated through the empty
     * constructor gets back; build reads it from there.
     */
    public EditDialogFragment(String nick){
        Bundle args = new Bundle();
        args.putString("nick", nick);
        setArguments(args);
    }

    /**
     * Needed so the framework can recreate the fragment, with its arguments restored.
     */
    public EditDialogFragment(){
    }

    public static void show(FragmentActivity activity, String snick) {
        // Shown with an empty tag, so it cannot be looked up later by tag.
        new EditDialogFragment(snick).show(activity.getSupportFragmentManager(), "");
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle("修改资料");

        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.nick_edit);
        // Requires a non-null "nick" argument, because setSelection below calls length on it.
        nick = getArguments().getString("nick");
        editText.setText(nick);
        editText.setSelection(nick.length());
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is posted exactly as typed, including when it is empty or unchanged.
                GroupEvent groupEvent = new GroupEvent(92, editText.getText().toString());
                EventBus.getDefault().post(groupEvent);
                dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder;
    }
}
