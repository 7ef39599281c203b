// Stand-in for the builder base of the eu.inmite styled-dialogs library (not served by a
// registry): stores what the project sets in the fragment's arguments and shows the fragment.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";
    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_POSITIVE_BUTTON = "positive_button";
    public static final String ARG_NEGATIVE_BUTTON = "negative_button";
    public static final String DEFAULT_TAG = "simple_dialog";
    public static final int DEFAULT_REQUEST_CODE = -42;

    protected final Context mContext;
    protected final FragmentManager mFragmentManager;
    protected final Bundle mArgs = new Bundle();
    private final Class<? extends BaseDialogFragment> mClass;
    private Fragment mTargetFragment;
    private int mRequestCode = DEFAULT_REQUEST_CODE;
    private String mTag = DEFAULT_TAG;
    private boolean mCancelable = true;

    protected BaseDialogBuilder(Context context, FragmentManager fragmentManager,
                                Class<? extends BaseDialogFragment> clazz) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = clazz;
        mArgs.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(CharSequence title) {
        mArgs.putCharSequence(ARG_TITLE, title);
        return self();
    }

    public T setMessage(CharSequence message) {
        mArgs.putCharSequence(ARG_MESSAGE, message);
        return self();
    }

    public T setPositiveButtonText(CharSequence text) {
        mArgs.putCharSequence(ARG_POSITIVE_BUTTON, text);
        return self();
    }

    public T setPositiveButtonText(int textId) {
        return setPositiveButtonText(mContext.getString(textId));
    }

    public T setNegativeButtonText(CharSequence text) {
        mArgs.putCharSequence(ARG_NEGATIVE_BUTTON, text);
        return self();
    }

    public T setNegativeButtonText(int textId) {
        return setNegativeButtonText(mContext.getString(textId));
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public T setCancelableOnTouchOutside(boolean cancelable) {
        mArgs.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelable);
        return self();
    }

    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    public T setTag(String tag) {
        mTag = tag;
        return self();
    }

    /**
     * The listener is then this fragment (with the request code) instead of the activity.
     */
    public T setTargetFragment(Fragment fragment, int requestCode) {
        mTargetFragment = fragment;
        mRequestCode = requestCode;
        return self();
    }

    public DialogFragment show() {
        mArgs.putInt(ARG_REQUEST_CODE, mRequestCode);
        BaseDialogFragment fragment = (BaseDialogFragment) Fragment.instantiate(mContext, mClass.getName(), mArgs);
        if (mTargetFragment != null) {
            fragment.setTargetFragment(mTargetFragment, mRequestCode);
        }
        fragment.setCancelable(mCancelable);
        fragment.show(mFragmentManager, mTag);
        return fragment;
    }
}
