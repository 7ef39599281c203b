/*
 * Hosts a two-step password reset in one fragment container. The phone verification fragment is
 * shown first, and when it calls doNext through IVerificationListener with the mobile number and
 * code, ResetPasswordFragment replaces it.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.fragment.ResetPasswordFragment;
import com.obvinor.puss.ui.fragment.VerificationPhoneNumerFragment;

public class ForgotPasswordActivity extends PussRootActivity implements VerificationPhoneNumerFragment.IVerificationListener {

    /**
     * Carries no extras; the flow always starts at the verification step.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setUpActionbar();
        setUpViews();
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("重置密码");
    }

    private void setUpViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Runs only when the container is empty, so after recreation the restored step is kept.
        transaction.replace(R.id.fragment_container, new VerificationPhoneNumerFragment());
        transaction.commit();
    }

    @Override
    public void doNext(String mobile, String code) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Not added to the back stack, so Back leaves the activity instead of returning to
        // verification.
        transaction.replace(R.id.fragment_container, ResetPasswordFragment.newInstance(mobile, code));
        transaction.commit();
    }

}
