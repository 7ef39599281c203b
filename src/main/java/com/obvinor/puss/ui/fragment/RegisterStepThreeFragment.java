/*
 * Holds the registration step that collects a phone number and a password, exposing the raw field
 * text to the host through getPhoneNumber and getPassword. The host activity must implement
 * IRegisterDispatcher, or onAttach fails with ClassCastException.
 */
package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvinor.puss.R;

public class RegisterStepThreeFragment extends BaseFragment {

    public static final String TAG = "RegisterStepThreeFragment";

    private View mContentView;

    private EditText phoneNumberEt;
    private EditText passwordEt;

    private IRegisterDispatcher iRegisterDispatcher;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        /**
         * 强制依赖于IRegisterDispatcher
         */
        iRegisterDispatcher = (IRegisterDispatcher) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_register_step_one, container, false);
        // Setting a click listener makes the root clickable, so taps on empty space are consumed
        // here instead of reaching views behind the fragment.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setUpViews(mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setUpViews(View view) {
        phoneNumberEt = (EditText) view.findViewById(R.id.et_phone_number);
        passwordEt = (EditText) view.findViewById(R.id.et_password);
    }

    /**
     * Returns the untrimmed text; it needs the view to have been created, because phoneNumberEt is
     * set only in setUpViews.
     */
    public String getPhoneNumber() {
        return phoneNumberEt.getText().toString();
    }

    public String getPassword() {
        return passwordEt.getText().toString();
    }

    public static RegisterStepThreeFragment newInstance() {
        RegisterStepThreeFragment registerStepThreeFragment = new RegisterStepThreeFragment();
        return registerStepThreeFragment;
    }
}
