/*
 * A dialog that offers confirm and back buttons, forwards each click to an IConfrimOperate
 * callback, and then dismisses itself. The three-argument constructor sets isAABoy before
 * setUpViews runs. That turns the dialog into a rejection notice: the confirm button is hidden,
 * the backgrounds change, and the tip text is recentred and replaced. With the two-argument
 * constructor, isAABoy stays false and the layout is used as inflated.
 */
package com.obvinor.puss.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.GroupUtils;

/**
 * 进组性别验证Dialog
 */
public class GenderConfirmDialog extends Dialog implements View.OnClickListener {
    private IConfrimOperate iConfrimOperate;
    private Button confirmBtn;
    private Button exitBtn;
    private RelativeLayout dialogGenderRl;
    private boolean isAABoy;
    private TextView genderTipTv;

    public GenderConfirmDialog(Context context, IConfrimOperate iConfrimOperate) {
        super(context, R.style.dialog_gender_confirm_dialog);
        setContentView(R.layout.dialog_gender_confirm);
        WindowManager.LayoutParams wl = getWindow()
                .getAttributes();
        // Zero offsets leave the window at the position its gravity gives, with no shift.
        wl.x = 0;
        wl.y = 0;

        getWindow().setAttributes(wl);
        this.iConfrimOperate = iConfrimOperate;
        setUpViews();
    }

    public GenderConfirmDialog(Context context, IConfrimOperate iConfrimOperate, boolean isAABoy) {
        super(context, R.style.dialog_gender_confirm_dialog);
        setContentView(R.layout.dialog_gender_confirm);
        WindowManager.LayoutParams wl = getWindow()
                .getAttributes();
        wl.x = 0;
        wl.y = 0;

        getWindow().setAttributes(wl);
        this.iConfrimOperate = iConfrimOperate;
        // Must be set before setUpViews, which reads the flag only once.
        this.isAABoy = isAABoy;
        setUpViews();
    }

    private void setUpViews() {
        genderTipTv = (TextView) findViewById(R.id.tv_confrim_sign);
        dialogGenderRl = (RelativeLayout) findViewById(R.id.dialog_gender_rl);
        confirmBtn = (Button) findViewById(R.id.btn_comfirm);
        confirmBtn.setOnClickListener(this);

        exitBtn = (Button) findViewById(R.id.btn_back);
        exitBtn.setOnClickListener(this);

        if (isAABoy) {
            confirmBtn.setVisibility(View.GONE);
            exitBtn.setBackgroundResource(R.drawable.btn_gender_is_boy_exit);
            dialogGenderRl.setBackgroundResource(R.drawable.gender_is_boy_bg);

            /** 让文案居中 */
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) genderTipTv.getLayoutParams();
            textParams.topMargin = GroupUtils.dip2px(80);
            // Side margins are zeroed so that margins from the layout do not push the text off the
            // horizontal centre rule added below.
            textParams.leftMargin = 0;
            textParams.rightMargin = 0;
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            genderTipTv.setLayoutParams(textParams);
            genderTipTv.setText("很抱歉！\n\r男森不可进入哦～");
        }

        dialogGenderRl = (RelativeLayout) findViewById(R.id.dialog_gender_rl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // In both branches the callback runs before dismiss is called.
                iConfrimOperate.back();
                dismiss();
                break;
            case R.id.btn_comfirm:
                iConfrimOperate.ok();
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface IConfrimOperate {
        void ok();

        void back();
    }
}
