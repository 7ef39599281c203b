// Stand-in for eu.inmite.android.lib.dialogs.SimpleDialogFragment of the styled-dialogs library
// (not served by a registry): a title, a message and up to two buttons; a button tells the
// ISimpleDialogListener (target fragment, else activity) with the request code and closes.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class SimpleDialogFragment extends BaseDialogFragment {

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        if (args == null) {
            return builder;
        }
        builder.setTitle(args.getCharSequence(BaseDialogBuilder.ARG_TITLE));
        builder.setMessage(args.getCharSequence(BaseDialogBuilder.ARG_MESSAGE));
        CharSequence positive = args.getCharSequence(BaseDialogBuilder.ARG_POSITIVE_BUTTON);
        if (positive != null) {
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getRequestCode());
                    }
                    dismiss();
                }
            });
        }
        CharSequence negative = args.getCharSequence(BaseDialogBuilder.ARG_NEGATIVE_BUTTON);
        if (negative != null) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getRequestCode());
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    protected ISimpleDialogListener getDialogListener() {
        return findListener(ISimpleDialogListener.class);
    }

    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {

        protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager,
                                      Class<? extends SimpleDialogFragment> clazz) {
            super(context, fragmentManager, clazz);
        }
    }
}
