/*
 * Runs a four-step sign-up wizard for both normal registration and a first login through a social
 * account. Each step is a fragment that is added on first visit and then hidden or shown;
 * `currentStep` decides what the action bar's next and back buttons, the system back key and
 * `isVerification` do. Joining groups, the nickname check and both registration requests run
 * asynchronously, and their results come back as events to the `@Subscribe` handlers here, which
 * move to the next step or finish. The progress dialog field and the account manager are shared
 * between the request code and those handlers.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.common.model.PussAccountWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.ThirdLogin;
import com.obvinor.puss.common.util.EncryptUtils;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseJoinGroupFailureEvent;
import com.obvinor.puss.events.BaseJoinGroupSuccessEvent;
import com.obvinor.puss.events.BaseRegisterCheckFailureEvent;
import com.obvinor.puss.events.BaseRegisterCheckSuccessEvent;
import com.obvinor.puss.job.JoinGroupJob;
import com.obvinor.puss.job.RegisterCheckJob;
import com.obvinor.puss.social.SocialApi;
import com.obvinor.puss.social.SocialAuth;
import com.obvinor.puss.ui.fragment.IRegisterDispatcher;
import com.obvinor.puss.ui.fragment.RegisterStepFourFragment;
import com.obvinor.puss.ui.fragment.RegisterStepOneFragment;
import com.obvinor.puss.ui.fragment.RegisterStepThreeFragment;
import com.obvinor.puss.ui.fragment.RegisterStepTwoFragment;
import com.obvinor.puss.ui.view.GenderConfirmDialog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;

public class MRegisterActivity extends PussRootActivity implements IRegisterDispatcher, GenderConfirmDialog.IConfrimOperate {
    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;
    public static final int STEP_FOUR = 4;
    /**
     * Current wizard position, one of the STEP_* values; every navigation and validation switch
     * reads it, so each step method sets it before anything else.
     */
    private int currentStep = STEP_ONE;

    private RegisterStepOneFragment stepOneFragment;
    private RegisterStepTwoFragment stepTwoFragment;
    private RegisterStepThreeFragment stepThreeFragment;
    private RegisterStepFourFragment stepFourFragment;

    public static final String INTENT_TYPE_PARAM = "type";
    /**
     * Registration mode read from the launching intent; TYPE_THIRD_LOGIN changes step two's
     * prefill, the agreement check, the nickname-check outcome and the success toast.
     */
    public static int TYPE_NORMAL = 1;
    public static int TYPE_THIRD_LOGIN = 2;
    private int type = TYPE_NORMAL;
    /**
     * Set by `doRegister` or `doThirdRegister` just before their requests, which are the only
     * places in this class that post the step-one result events, so those handlers can dismiss it.
     */
    private DialogFragment progressDialog;
    private AccountManager accountManager;

    public static final String INTENT_THIRD_PARAM = "thirdLogin";
    private ThirdLogin thirdLogin;

    /**
     * Codes compared with `thirdLogin.type` to choose which social credentials go into the
     * third-party login form.
     */
    public static final int TYPE_SINA = 1;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_WECHAT = 4;

    /**
     * Keeps the gender dialog from showing more than once per activity instance when step one is
     * passed repeatedly.
     */
    private boolean isDialogShowed = false;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MRegisterActivity.class);
        return intent;
    }

    /**
     * Use this for a third-party login with `TYPE_THIRD_LOGIN`; `stepTwo` and `doThirdRegister`
     * then read fields of `thirdLogin`, so it must not be null in that mode.
     */
    public static Intent newIntent(Context context, int type, ThirdLogin thirdLogin) {
        Intent intent = new Intent(context, MRegisterActivity.class);
        intent.putExtra(INTENT_TYPE_PARAM, type);
        intent.putExtra(INTENT_THIRD_PARAM, thirdLogin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mregister);
        accountManager = PussApplication.getInstance().getAccountManager();
        // Starts a visitor pull at creation; `doThirdRegister` later asks for its result and pulls
        // again if it has not succeeded.
        accountManager.pullVisitorIfNeeded(true);
        // Without extras, the type stays TYPE_NORMAL and `thirdLogin` stays null.
        if (getIntent() != null) {
            type = getIntent().getIntExtra(INTENT_TYPE_PARAM, TYPE_NORMAL);
            thirdLogin = getIntent().getParcelableExtra(INTENT_THIRD_PARAM);
        }
        // The action bar is set up first because every step method writes to `actionBar`, which
        // `initBar` prepares.
        setUpActionbar();
        setUpFragments();
    }

    /**
     * Despite its name, this always shows the dialog; the caller checks `isDialogShowed`. This
     * activity is the dialog's callback, so its `back()` finishes the wizard.
     */
    private void showGenderConfirmDialogIfNeeded() {
        isDialogShowed = true;
        GenderConfirmDialog genderConfirmDialog = new GenderConfirmDialog(this, this);
        genderConfirmDialog.show();
    }

    private void setUpFragments() {
        stepOne();
    }

    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setText("登录信息");
        actionBar.getRight().setText("下一步");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation comes first; for step one with groups selected it returns false and
                // starts the join, and `joinSuccess` advances instead of this handler.
                if (isVerification()) {
                    switch (currentStep) {
                        case STEP_ONE:
                            // When no groups are chosen, the gender dialog is shown the first time
                            // only, and step two opens at the same moment.
                            if (!isDialogShowed) showGenderConfirmDialogIfNeeded();
                            stepTwo();
                            break;
                        case STEP_TWO:
                            // Step two moves on only when the nickname check answers, through
                            // `checkSuccess`. Step four hides this button, so there is no case for
                            // it.
                            doStartCheckNick();
                            break;
                        case STEP_THREE:
                            stepFour();
                            break;
                    }
                }
            }
        });
        actionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping as `onBackPressed`: step one leaves the activity, and any later
                // step shows the previous one.
                switch (currentStep) {
                    case STEP_ONE:
                        finish();
                        break;
                    case STEP_TWO:
                        stepOne();
                        break;
                    case STEP_THREE:
                        stepTwo();
                        break;
                    case STEP_FOUR:
                        stepThree();
                }
            }
        });
    }

    private void doStartCheckNick() {
        // The job posts `CheckSuccessEvent` or `CheckFailureEvent`, which are handled by
        // `checkSuccess` and `checkFailure` below.
        new RegisterCheckJob(new CheckSuccessEvent(), new CheckFailureEvent()).startCheckNick(stepTwoFragment.getUserName());
    }

    /**
     * Checks the fields of the current step, shows a toast for the first problem found and returns
     * true only when the step may proceed. It reads the step fragments through the fields, so that
     * step's fragment must already exist.
     */
    private boolean isVerification() {
        String userName, birthDate, password, phoneNum, code;
        boolean isCheckOK = false;
        switch (currentStep) {
            case STEP_ONE:
                String ids = stepOneFragment.getIds();
                if (!TextUtils.isEmpty(ids)) {
                    // The join job runs asynchronously and `isCheckOK` stays false, so the caller
                    // does nothing more; `joinSuccess` moves to step two or `joinFailure` reports
                    // the error.
                    new JoinGroupJob(new JoinGroupsSuccessEvent(), new JoinGroupsFailureEvent()).joinGroups(stepOneFragment.getIds());
                } else {
                    isCheckOK = true;
                }
                break;
            case STEP_TWO:
                userName = stepTwoFragment.getUserName();
                birthDate = stepTwoFragment.getBirthDate();
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(this, "昵称不能为空!", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(birthDate)) {
                    Toast.makeText(this, "生日不能为空!", Toast.LENGTH_LONG).show();
                } else { // 第三方登录验证是否同意猫爪协议
                    // This is false only for a third-party login whose agreement box is unchecked.
                    // For example, with type TYPE_THIRD_LOGIN and no agreement, the first term is
                    // false and the negated term is false; in normal mode the first term alone is
                    // true.
                    isCheckOK = type != TYPE_THIRD_LOGIN || !(type == TYPE_THIRD_LOGIN && !stepTwoFragment.isAgreeXieYi());
                    if (!isCheckOK) {
                        Toast.makeText(this, "同意猫爪用户协议才可以注册哦", Toast.LENGTH_LONG).show();
                    }
                }// 昵称与生日可用
                break;
            case STEP_THREE:
                password = stepThreeFragment.getPassword();
                phoneNum = stepThreeFragment.getPhoneNumber();
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_LONG).show();
                } else if (phoneNum.length() != 11) {
                    Toast.makeText(this, "请输入11位的手机号!", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "密码不能为空!", Toast.LENGTH_LONG).show();
                } else {
                    isCheckOK = true;
                }
                break;
            case STEP_FOUR:
                code = stepFourFragment.getVerificationCode();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    isCheckOK = true;
                }
                break;
        }
        return isCheckOK;
    }

    /**
     * Each step method sets the step, updates the action bar, creates its fragment lazily and
     * either adds it to `fragment_container` on first use or hides the neighbouring fragment and
     * shows its own.
     */
    public void stepOne() {
        currentStep = STEP_ONE;
        actionBar.getTitle().setText("个性设置");
        actionBar.getRight().setVisibility(View.VISIBLE);
        if (stepOneFragment == null) {
            stepOneFragment = RegisterStepOneFragment.newInstance();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(RegisterStepOneFragment.TAG);
        // Returning to step one is only possible from step two, so step two's fragment is the one
        // hidden.
        if (stepOneFragment.isAdded()) {
            fragmentTransaction.hide(stepTwoFragment).show(stepOneFragment).commit();
        } else {
            fragmentTransaction.add(R.id.fragment_container, stepOneFragment, RegisterStepOneFragment.TAG);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }
    }

    public void stepTwo() {
        currentStep = STEP_TWO;
        actionBar.getTitle().setText("个人信息");
        actionBar.getRight().setVisibility(View.VISIBLE);
        if (stepTwoFragment == null) {
            stepTwoFragment = RegisterStepTwoFragment.newInstance();
        }

        // add thirdlogin param
        if (type == TYPE_THIRD_LOGIN && stepTwoFragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("nick", thirdLogin.nick);
            bundle.putString("birthdate", thirdLogin.birthday);
            stepTwoFragment.setArguments(bundle);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(RegisterStepTwoFragment.TAG);
        if (stepTwoFragment.isAdded()) {
            // A visible step three means the user is going back, so it is hidden; otherwise the
            // user is coming forward from step one.
            if (stepThreeFragment != null && stepThreeFragment.isVisible()) {
                fragmentTransaction.hide(stepThreeFragment).show(stepTwoFragment).commit();
            } else {
                fragmentTransaction.hide(stepOneFragment).show(stepTwoFragment).commit();
            }
        } else {
            fragmentTransaction.add(R.id.fragment_container, stepTwoFragment, RegisterStepTwoFragment.TAG);
            fragmentTransaction.addToBackStack(RegisterStepTwoFragment.TAG);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }
    }

    public void stepThree() {
        currentStep = STEP_THREE;
        actionBar.getTitle().setText("登录信息");
        actionBar.getRight().setVisibility(View.VISIBLE);
        if (stepThreeFragment == null) {
            stepThreeFragment = RegisterStepThreeFragment.newInstance();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Step three's tag is a string literal rather than a TAG constant, and `doRegister` and
        // `getMobile` look it up with the same literal.
        fragmentTransaction.addToBackStack("RegisterStepThreeFragment");
        if (stepThreeFragment.isAdded()) {
            if (stepFourFragment != null && stepFourFragment.isVisible()) {
                fragmentTransaction.hide(stepFourFragment).show(stepThreeFragment).commit();
            } else {
                fragmentTransaction.hide(stepTwoFragment).show(stepThreeFragment).commit();
            }
        } else {
            fragmentTransaction.add(R.id.fragment_container, stepThreeFragment, "RegisterStepThreeFragment");
            fragmentTransaction.addToBackStack("RegisterStepThreeFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }
    }

    public void stepFour() {
        currentStep = STEP_FOUR;
        actionBar.getTitle().setText("最后一步");
        // The next button is hidden on the last step; submission goes through `doRegister`
        // instead.
        actionBar.getRight().setVisibility(View.GONE);
        if (stepFourFragment == null) {
            stepFourFragment = RegisterStepFourFragment.newInstance();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (stepFourFragment.isAdded()) {
            fragmentTransaction.hide(stepThreeFragment).show(stepFourFragment).commit();
        } else {
            fragmentTransaction.addToBackStack(RegisterStepFourFragment.TAG).
                    add(R.id.fragment_container, stepFourFragment, RegisterStepFourFragment.TAG).
                    setTransition(FragmentTransaction.TRANSIT_NONE).
                    commit();
        }
    }

    @Override
    public void doRegister() {
        // The agreement and the code are checked here again because the next button, which
        // normally runs `isVerification`, is hidden on this step.
        if (!stepFourFragment.isAgreeXieYi()) {
            Toast.makeText(this, "同意猫爪用户协议才可以注册哦", Toast.LENGTH_LONG).show();
            return;
        }

        String code = stepFourFragment.getVerificationCode();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // Stays on screen until `registerStepOneSuccess` or `registerStepOneFailureEvent`
        // dismisses it.
        progressDialog = GroupUtils.getProgressDialog(this, "正在注册");

        // Fragments are looked up again by the same tags the step methods used when they added
        // them.
        RegisterStepOneFragment stepOneFragment = (RegisterStepOneFragment) getSupportFragmentManager().
                findFragmentByTag(RegisterStepOneFragment.TAG);
        RegisterStepTwoFragment stepTwoFragment = (RegisterStepTwoFragment) getSupportFragmentManager().
                findFragmentByTag(RegisterStepTwoFragment.TAG);
        RegisterStepThreeFragment stepThreeFragment = (RegisterStepThreeFragment) getSupportFragmentManager().
                findFragmentByTag("RegisterStepThreeFragment");
        RegisterStepFourFragment stepFourFragment = (RegisterStepFourFragment) getSupportFragmentManager().
                findFragmentByTag(RegisterStepFourFragment.TAG);

        String phoneNumer = stepThreeFragment.getPhoneNumber();
        String password = stepThreeFragment.getPassword();
        String userName = stepTwoFragment.getUserName();
        String birthDate = stepTwoFragment.getBirthDate();
        String verficationCode = stepFourFragment.getVerificationCode();

        String url = UrlUtils.M_REGISTER;

        FormEncodingBuilder builder = new FormEncodingBuilder();
        // The uid comes from the application's current muid, as a string.
        builder.add("uid", "" + PussApplication.getInstance().getMuid());
        builder.add("nick", userName);
        builder.add("birthday", birthDate);
        // Only the password is encrypted before sending; the other fields go as typed.
        builder.add("password", EncryptUtils.encrypt(password));
        builder.add("mobile", phoneNumer);
        builder.add("code", verficationCode);
        // Gender is always sent as the fixed value "1".
        builder.add("gender", "1");

        PussClient.postNCAsync(url, builder, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new RegisterStepOneFailureEvent("网络错误!"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);
                // Non-object bodies are rejected before parsing. Status 200 carries the account
                // wrapper to the success handler, and any other status forwards the server's
                // message to the failure handler.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<PussAccountWrap> result = JSON.parseObject(responseStr, new TypeReference<PussModel<PussAccountWrap>>() {
                    });
                    if (result != null) {
                        if (result.status == 200) {
                            EventBus.post(new RegisterStepOneSuccessEvent(result.attachment));
                        } else {
                            EventBus.post(new RegisterStepOneFailureEvent(result.message));
                        }
                    } else {
                        EventBus.post(new RegisterStepOneFailureEvent("服务器错误!"));
                    }
                } else {
                    EventBus.post(new RegisterStepOneFailureEvent("服务器数据错误!"));
                }
            }
        });
    }

    @Override
    public String getMobile() {
        RegisterStepThreeFragment stepThreeFragment = (RegisterStepThreeFragment) getSupportFragmentManager().
                findFragmentByTag("RegisterStepThreeFragment");
        String phoneNumer = this.stepThreeFragment.getPhoneNumber();
        return phoneNumer;
    }

    @Override
    public int getRegisterType() {
        // Lets the step fragments learn whether this is a normal or a third-party registration.
        return type;
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void ok() {
    }
    /*======================================EVENTS=====================================0*/

    //第一步
    public static class RegisterStepOneSuccessEvent {
        /**
         * Carries the parsed account wrapper from either registration request to
         * `registerStepOneSuccess`.
         */
        public PussAccountWrap pussAccountWrap;

        public RegisterStepOneSuccessEvent(PussAccountWrap pussAccountWrap) {
            this.pussAccountWrap = pussAccountWrap;
        }
    }

    public static class RegisterStepOneFailureEvent {
        public String errorMsg;
        /**
         * Set only by the two-argument constructor, which `doThirdRegister_` uses for status 405;
         * it makes the failure handler show the gender dialog instead of a toast.
         */
        public boolean isAABoy;

        public RegisterStepOneFailureEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public RegisterStepOneFailureEvent(String errorMsg, boolean isAABoy) {
            this.errorMsg = errorMsg;
            this.isAABoy = isAABoy;
        }
    }

    @Subscribe
    public void registerStepOneSuccess(RegisterStepOneSuccessEvent successEvent) {
        progressDialog.dismiss();
        if (type == TYPE_THIRD_LOGIN) {
            Toast.makeText(this, "登录成功!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "注册成功!", Toast.LENGTH_LONG).show();
        }

        // The token and the hassina flag arrive on the wrapper, not on the user, so they are
        // copied onto the user before it becomes the current account.
        successEvent.pussAccountWrap.user.token = successEvent.pussAccountWrap.token;
        successEvent.pussAccountWrap.user.hassina = successEvent.pussAccountWrap.hassina;
        PussApplication.getInstance().getAccountManager().setAccount(successEvent.pussAccountWrap.user);

        MainTabActivity.newIntent(this, "tab_cat_group");
        finish();
    }

    @Subscribe
    public void registerStepOneFailureEvent(RegisterStepOneFailureEvent failureEvent) {
        progressDialog.dismiss();
        // Shows a dialog that cannot be cancelled; its back action starts `GuideActivity` in a
        // new, cleared task, which ends this wizard along with the rest of the task.
        if (failureEvent.isAABoy) {
            GenderConfirmDialog genderConfirmDialog = new GenderConfirmDialog(MRegisterActivity.this,
                    new GenderConfirmDialog.IConfrimOperate() {
                        @Override
                        public void back() {
                            // startActivity
                            Intent intent = new Intent(PussApplication.getInstance().getApplicationContext(),
                                    GuideActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void ok() {
                        }
                    }, true);
            genderConfirmDialog.setCancelable(false);
            genderConfirmDialog.show();
        } else {
            // Otherwise the server or network message is appended to a generic failure text.
            Toast.makeText(this, "注册失败!" + failureEvent.errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    public static class JoinGroupsSuccessEvent extends BaseJoinGroupSuccessEvent {
    }

    public static class JoinGroupsFailureEvent extends BaseJoinGroupFailureEvent {
    }

    @Subscribe
    public void joinSuccess(JoinGroupsSuccessEvent successEvent) {
        // Group joining succeeded, so the wizard moves on from step one; the gender dialog shown
        // by the no-group path is not shown here.
        stepTwo();
    }

    @Subscribe
    public void joinFailure(JoinGroupsFailureEvent failureEvent) {
        Toast.makeText(this, "加入小组失败," + failureEvent.errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Overridden without calling super, so the system back key never pops the fragment back
        // stack or finishes the activity by default; it follows the wizard steps instead.
        switch (currentStep) {
            case STEP_ONE:
                finish();
                break;
            case STEP_TWO:
                stepOne();
                break;
            case STEP_THREE:
                stepTwo();
                break;
            case STEP_FOUR:
                stepThree();
        }
    }

    public static class CheckSuccessEvent extends BaseRegisterCheckSuccessEvent {
    }

    public static class CheckFailureEvent extends BaseRegisterCheckFailureEvent {
    }

    @Subscribe
    public void checkSuccess(CheckSuccessEvent successEvent) {
        // An `isUsed` value of 1 means the nickname is taken and the user stays on step two; any
        // other value counts as free.
        if (successEvent.isUsed == 1) {
            Toast.makeText(this, "昵称已存在，请修改", Toast.LENGTH_LONG).show();
        } else {
            // A third-party login skips steps three and four and submits from step two.
            if (type == TYPE_THIRD_LOGIN) {
                doThirdRegister();
            } else {
                stepThree();
            }
        }
    }

    @Subscribe
    public void checkFailure(CheckFailureEvent failureEvent) {
        Toast.makeText(this, failureEvent.errorMsg + ",请重试", Toast.LENGTH_LONG).show();
    }

    private void doThirdRegister() {
        if (!GroupUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接到网络!", Toast.LENGTH_LONG).show();
        }
        // If the visitor pull from `onCreate` has not succeeded yet, it is retried and nothing is
        // submitted; the user has to press next again.
        if (!accountManager.getPullVisitorResult()) {
            accountManager.pullVisitorIfNeeded(true);
        } else {
            progressDialog = GroupUtils.getProgressDialog(this, "正在登录");
            RegisterStepTwoFragment stepTwoFragment = (RegisterStepTwoFragment) getSupportFragmentManager().
                    findFragmentByTag(RegisterStepTwoFragment.TAG);
            String userName = stepTwoFragment.getUserName();
            String birth = stepTwoFragment.getBirthDate();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            // The common fields are uid, nick, birthday and the numeric social type; each branch
            // below adds that platform's credentials. A type matching none of the three codes
            // sends no request.
            builder.add("uid", "" + PussApplication.getInstance().getMuid())
                    .add("nick", userName)
                    .add("birthday", birth)
                    .add("type", "" + thirdLogin.type);
            // QQ sends only the token held by the QQ social auth. Weibo adds the token, user id
            // and expiry from its auth. WeChat takes its tokens and openid from the `thirdLogin`
            // extra.
            if (thirdLogin.type == TYPE_QQ) {
                SocialAuth socialAuth = SocialApi.ALL.get("qq").getSocialAuth(this, null);
                String accessToken = socialAuth.getToken();
                builder.add("qqToken", accessToken);
                doThirdRegister_(builder);
            } else if (thirdLogin.type == TYPE_SINA) {
                SocialAuth socialAuth = SocialApi.ALL.get("weibo").getSocialAuth(this, null);
                String accessToken = socialAuth.getToken();
                String openId = socialAuth.getId();
                builder.add("sinaToken", accessToken)
                        .add("sinaUid", openId)
                        .add("expirein", socialAuth.expires);
                doThirdRegister_(builder);
            } else if (thirdLogin.type == TYPE_WECHAT) {
                builder.add("access_token", thirdLogin.access_token)
                        .add("openid", thirdLogin.openid)
                        .add("refresh_token", thirdLogin.refresh_token);
                doThirdRegister_(builder);
            }
        }
    }

    public void doThirdRegister_(FormEncodingBuilder builder) {
        // Posts to the third-party first-login endpoint and reports the result through the same
        // step-one events that `doRegister` uses.
        String url = UrlUtils.THIRD_FIRST_LOGN_REGISTER;
        PussClient.postNCAsync(url, builder, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(new RegisterStepOneFailureEvent("网络错误!"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                checkIsTokenInvalid(responseStr);
                // Unlike doRegister, the body is parsed without the object check first; a body
                // that is not JSON fails in parsing here and is reported as a data error.
                PussModel<PussAccountWrap> result;
                try {
                    result = JSON.parseObject(responseStr, new TypeReference<PussModel<PussAccountWrap>>() {
                    });
                } catch (JSONException e) {
                    EventBus.post(new RegisterStepOneFailureEvent("服务器数据错误!"));
                    return;
                }
                if (result != null) {
                    if (result.status == 200) {
                        // On success the account is stored here on the callback thread, and
                        // `registerStepOneSuccess` then copies the same fields and stores the
                        // account again.
                        result.attachment.user.token = result.attachment.token;
                        result.attachment.user.hassina = result.attachment.hassina;
                        PussApplication.getInstance().getAccountManager().setAccount(result.attachment.user);
                        EventBus.post(new RegisterStepOneSuccessEvent(result.attachment));
                    } else if (result.status == 405) {
                        EventBus.post(new RegisterStepOneFailureEvent(result.message, true));
                    } else {
                        EventBus.post(new RegisterStepOneFailureEvent(result.message));
                    }
                } else {
                    EventBus.post(new RegisterStepOneFailureEvent("服务器错误!"));
                }
            }
        });
    }

}
