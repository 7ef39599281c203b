/*
 * Holds the registration step for nickname and birth date, with an agreement checkbox shown only
 * for third-party login. Optional arguments "nick" and "birthdate" prefill the two fields; tapping
 * the date field opens a DatePickDialog, which starts at the current text or at 1990-01-01 and
 * writes its result back. The host activity must implement IRegisterDispatcher and reads the
 * values through getUserName, getBirthDate and isAgreeXieYi.
 */
package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.MRegisterActivity;
import com.obvinor.puss.ui.PolicyActivity;
import com.obvinor.puss.widget.datepicker.DatePickDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RegisterStepTwoFragment extends BaseFragment {

    public static final String TAG = RegisterStepTwoFragment.class.getSimpleName();

    private View mContentView;

    private IRegisterDispatcher iRegisterDispatcher;


    private EditText userNameEt;
    private TextView birthDateTv;
    private String userName;
    private String birthday;
    private ImageView xieyiIv;
    private LinearLayout xieyiLL;
    /**
     * Starts true, so the icon first shows as selected; each tap on the icon flips it.
     */
    private boolean isAgreeXieYi = true;
    private TextView policyTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets no arguments, so the prefill only happens when a caller supplies the
        // arguments some other way.
        if (getArguments() != null) {
            userName = getArguments().getString("nick");
            birthday = getArguments().getString("birthdate");
        }
    }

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
        mContentView = inflater.inflate(R.layout.fragment_register_step_two, container, false);
        setUpViews(mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setUpViews(View view) {
        xieyiLL = (LinearLayout) view.findViewById(R.id.cat_paw_xy_ll);
        // Visible only for TYPE_THIRD_LOGIN; step four shows its agreement row for TYPE_NORMAL
        // instead.
        if (iRegisterDispatcher.getRegisterType() == MRegisterActivity.TYPE_THIRD_LOGIN) {
            xieyiLL.setVisibility(View.VISIBLE);
        }
        xieyiIv = (ImageView) view.findViewById(R.id.xieyi_iv);
        xieyiIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgreeXieYi = !isAgreeXieYi;
                changeXieYiState();
            }
        });
        policyTv = (TextView) view.findViewById(R.id.policy_tv);
        policyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PolicyActivity.newIntent(getActivity()));
            }
        });
        // Syncs the icon with the initial true value before any tap.
        changeXieYiState();
        userNameEt = (EditText) view.findViewById(R.id.et_user_name);
        // An empty or missing nickname leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(userName))
            userNameEt.setText(userName);
        birthDateTv = (TextView) view.findViewById(R.id.et_birth_date);
        if (!TextUtils.isEmpty(birthday))
            birthDateTv.setText(birthday);
        birthDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickDate();
            }
        });

    }

    private void changeXieYiState() {
        if (isAgreeXieYi) {
            xieyiIv.setImageResource(R.drawable.avaliable_bonus_select);
        } else {
            xieyiIv.setImageResource(R.drawable.avaliable_bonus);
        }
    }

    private void doPickDate() {
        // The dialog starts from the shown date, or from 1990-01-01 when the field is empty; text
        // that fails to parse gives a null date.
        Date date = null;
        if (TextUtils.isEmpty(birthDateTv.getText().toString())) {
            date = parseTime("1990-01-01");
        } else {
            date = parseTime(birthDateTv.getText().toString());
        }

        DatePickDialog dialog = new DatePickDialog(getActivity(), "请选择年龄", date);
        dialog.setiDatePicker(new DatePickDialog.IDatePicker() {
            @Override
            public void datePicked(String dateStr, Date date) {
                // Writes the dialog's string as is; a later open parses it with yyyy-MM-dd, so any
                // other format becomes a null starting date.
                birthDateTv.setText(dateStr);
            }
        });
        dialog.show();
    }

    private Date parseTime(String time) {
        // A new formatter is made per call; SimpleDateFormat is lenient by default, so
        // "1990-13-01" rolls over to 1991-01-01 instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date dateTime = null;
        try {
            dateTime = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    public static RegisterStepTwoFragment newInstance() {
        RegisterStepTwoFragment registerStepTwoFragment = new RegisterStepTwoFragment();
        return registerStepTwoFragment;
    }

    public String getUserName() {
        return userNameEt.getText().toString();
    }

    public String getBirthDate() {
        // Returns the shown text, which is empty if no date was prefilled or picked.
        return birthDateTv.getText().toString();
    }

    public boolean isAgreeXieYi() {
        return isAgreeXieYi;
    }

}
