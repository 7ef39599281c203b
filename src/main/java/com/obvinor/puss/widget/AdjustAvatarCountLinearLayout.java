/*
 * Shows a row of round avatars sized to fit the measured width, ending with a small more icon when
 * the list is long enough. The avatar size and spacing setters must be called first; onMeasure
 * records the width and derives how many avatars fit, and setAvatarList then rebuilds the children
 * through fillData and displayAvatars. A list set before the first measure produces no children,
 * since fillData returns while the width is still zero and onMeasure does not rebuild. Tapping an
 * avatar opens MyHomeActivity for that account's uid.
 */
package com.obvinor.puss.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdjustAvatarCountLinearLayout extends LinearLayout {

    private static final String TAG = AdjustAvatarCountLinearLayout.class.getSimpleName();

    private int mAvatarWidth;
    private int mAvatarSpaceEtra;
    private int mWidth;
    private int mHeight;

    private List<PussAccount> avatarList;
    private int maxAddAvatarCount;

    private int mSpaceLeft;
    private Context context;
    private ImageLoader loader;
    private DisplayImageOptions displayImageOptions;
    private ImageView moreImageView;

    public AdjustAvatarCountLinearLayout(Context context) {
        this(context, null);
    }

    public AdjustAvatarCountLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loader = ImageLoader.getInstance();
        displayImageOptions = ImageOptions.groupImagesDisplayOptions();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();

        calculateAvatarCount();
    }

    private void calculateAvatarCount() {

        // Nothing is computed until both the measured width and the avatar width are known; until
        // then maxAddAvatarCount keeps its earlier value.
        if (mWidth == 0 || mAvatarWidth == 0) {
            return;
        }
        // mWidth is reset from the measured width on every onMeasure, so this in-place subtraction
        // does not accumulate. Example: width 300, spacing 10, avatar 40 leaves 280, fitting 280 /
        // 50 = 5 avatars with 30 pixels left in mSpaceLeft.
        mWidth -= mAvatarSpaceEtra * 2;
        maxAddAvatarCount = mWidth / (mAvatarSpaceEtra + mAvatarWidth);
        mSpaceLeft = mWidth % (mAvatarSpaceEtra + mAvatarWidth);

    }

 @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    public void setmAvatarWidth(int mAvatarWidth) {
        this.mAvatarWidth = mAvatarWidth;
    }

    public void setAvatarList(List<PussAccount> avatarList) {
        this.avatarList = avatarList;
        fillData();
    }

    public void setmAvatarSpaceEtra(int mAvatarSpaceEtra) {
        this.mAvatarSpaceEtra = mAvatarSpaceEtra;
    }

    public void fillData() {
        // removeView indivation image of more avatar;
        removeAllViews();
        if (mWidth == 0 || mAvatarWidth == 0 || avatarList == null || avatarList.size() == 0) {
            return;
        }
        // Each slot is a square of the avatar width; only slots after the first get the left
        // margin, so n slots take n widths plus n - 1 gaps, which fits within the width used in
        // calculateAvatarCount.
        for (int i = 0; i < maxAddAvatarCount; i++) {
            CircleImageView circleImageView = new CircleImageView(getContext());
            LayoutParams params = new LayoutParams(mAvatarWidth, mAvatarWidth);
            if (i != 0) {
                params.leftMargin = mAvatarSpaceEtra;
            }
            addView(circleImageView, params);
        }
        displayAvatars();
    }

    public void displayAvatars() {
        // With at least maxAddAvatarCount - 1 accounts, the first maxAddAvatarCount - 1 slots get
        // images, the last circle slot gets none, and the more icon is appended after it; with
        // fewer accounts, one slot per account is filled and the rest stay blank. Children must
        // already exist from fillData, since getChildAt is cast without a check.
        if (avatarList.size() >= maxAddAvatarCount  - 1) {
            for (int i = 0; i < maxAddAvatarCount -1 ; i++) {
                CircleImageView circleImageView = (CircleImageView) getChildAt(i);
                final PussAccount pussAccount = avatarList.get(i);
                loader.displayImage(pussAccount.head, circleImageView, displayImageOptions);
                circleImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context given to the constructor must be an Activity, or this cast
                        // throws when the avatar is tapped.
                        MyHomeActivity.startMyHomeActivity((Activity) context, pussAccount.uid);
                    }
                });
            }
            //add subicon, to indicate lots of user
            ImageView moreImageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(GroupUtils.dip2px(10), GroupUtils.dip2px(10));
            params.gravity=Gravity.CENTER_VERTICAL;
            moreImageView.setImageResource(R.drawable.avatar_more);
            addView(moreImageView,params);
        } else {
            for (int i = 0; i < avatarList.size(); i++) {
                CircleImageView circleImageView = (CircleImageView) getChildAt(i);
                final PussAccount pussAccount = avatarList.get(i);
                loader.displayImage(pussAccount.head, circleImageView, displayImageOptions);
                circleImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyHomeActivity.startMyHomeActivity((Activity) context, pussAccount.uid);
                    }
                });
            }
        }
    }

}
