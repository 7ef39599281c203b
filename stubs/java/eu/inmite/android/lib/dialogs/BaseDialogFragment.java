// Stand-in for eu.inmite.android.lib.dialogs.BaseDialogFragment of the styled-dialogs library
// (not served by a registry): a support-library DialogFragment whose subclasses fill a Builder
// with a title, message, custom view, list and buttons; the views are made in code.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle args = getArguments();
        if (args != null) {
            dialog.setCanceledOnTouchOutside(
                    args.getBoolean(BaseDialogBuilder.ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
        }
        dialog.setContentView(build(new Builder(getActivity())).create());
        return dialog;
    }

    /**
     * Fills the builder with what this dialog shows.
     */
    protected abstract Builder build(Builder builder);

    /**
     * The target fragment if it is a T, else the activity if it is one, else null.
     */
    protected <T> T findListener(Class<T> type) {
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) {
            return type.cast(target);
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    /**
     * The target request code when a target fragment was set, else the one the builder stored.
     */
    protected int getRequestCode() {
        if (getTargetFragment() != null) {
            return getTargetRequestCode();
        }
        Bundle args = getArguments();
        return args == null ? BaseDialogBuilder.DEFAULT_REQUEST_CODE
                : args.getInt(BaseDialogBuilder.ARG_REQUEST_CODE, BaseDialogBuilder.DEFAULT_REQUEST_CODE);
    }

    /**
     * Collects the parts of the dialog and lays them out top to bottom: title, message, custom
     * view, list, then a row with the negative and the positive button.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private ListAdapter listAdapter;
        private AdapterView.OnItemClickListener itemClickListener;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;
        private CharSequence negativeText;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setItems(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
            this.listAdapter = adapter;
            this.itemClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        View create() {
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setMinimumWidth(pad * 18);
            root.setPadding(pad, pad, pad, pad / 2);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setId(android.R.id.title);
                titleView.setTextSize(20);
                titleView.setText(title);
                titleView.setPadding(0, 0, 0, pad / 2);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setId(android.R.id.message);
                messageView.setTextSize(16);
                messageView.setText(message);
                root.addView(messageView);
            }
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                root.addView(view);
            }
            if (listAdapter != null) {
                ListView list = new ListView(context);
                list.setId(android.R.id.list);
                list.setAdapter(listAdapter);
                list.setOnItemClickListener(itemClickListener);
                root.addView(list);
            }
            if (positiveText != null || negativeText != null) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                addButton(buttons, android.R.id.button2, negativeText, negativeListener);
                addButton(buttons, android.R.id.button1, positiveText, positiveListener);
                root.addView(buttons);
            }
            return root;
        }

        private void addButton(LinearLayout row, int id, CharSequence text, View.OnClickListener listener) {
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(listener);
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
