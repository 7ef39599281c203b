// Stand-in for eu.inmite.android.lib.dialogs.ListDialogFragment of the styled-dialogs library
// (not served by a registry): a title, a list of labels and a cancel button; picking an item
// tells the IListDialogListener (target fragment, else activity) its label and position.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class ListDialogFragment extends BaseDialogFragment {

    private static final String ARG_ITEMS = "items";

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ListDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        final String[] items = args.getStringArray(ARG_ITEMS);
        builder.setTitle(args.getCharSequence(BaseDialogBuilder.ARG_TITLE));
        builder.setItems(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        IListDialogListener listener = findListener(IListDialogListener.class);
                        if (listener != null) {
                            listener.onListItemSelected(items[position], position);
                        }
                        dismiss();
                    }
                });
        CharSequence cancel = args.getCharSequence(BaseDialogBuilder.ARG_NEGATIVE_BUTTON);
        if (cancel != null) {
            builder.setNegativeButton(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return builder;
    }

    public static class ListDialogBuilder extends BaseDialogBuilder<ListDialogBuilder> {

        ListDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, ListDialogFragment.class);
        }

        public ListDialogBuilder setItems(String[] items) {
            mArgs.putStringArray(ARG_ITEMS, items);
            return this;
        }

        public ListDialogBuilder setItems(int itemsArrayId) {
            return setItems(mContext.getResources().getStringArray(itemsArrayId));
        }

        public ListDialogBuilder setCancelButtonText(CharSequence text) {
            return setNegativeButtonText(text);
        }
    }
}
