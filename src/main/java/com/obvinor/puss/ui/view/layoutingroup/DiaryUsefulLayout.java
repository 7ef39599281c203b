/*
 * Shows a diary's "found useful" section: a row of avatar heads and a line with the count. The
 * constructor inflates the layout and sizes the avatar row once. loadData then fills both parts
 * from a DiarySet, wrapping each head string in a PussAccount because the avatar row takes
 * accounts.
 */
package com.obvinor.puss.ui.view.layoutingroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.DiarySet;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.widget.AdjustAvatarCountLinearLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiaryUsefulLayout extends LinearLayout {

    private LayoutInflater inflater;
    private Context context;
    private TextView feelUsefulUsersNum;
    private AdjustAvatarCountLinearLayout topicUsefulHeadsLl;

    private ImageLoader loader;

    public DiaryUsefulLayout(Context context) {
        this(context, null);
    }

    public DiaryUsefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
        setUpViews();
    }

    private void setUpViews() {
        // Inflating with this as root attaches the layout's views here, so the findViewById calls
        // below search them.
        inflater.inflate(R.layout.layout_diary_useful, this);

        feelUsefulUsersNum = (TextView) findViewById(R.id.tv_feel_useful_users_num);
        topicUsefulHeadsLl = (AdjustAvatarCountLinearLayout) findViewById(R.id.feel_useful_users_ll);

        // Avatars are 35dp wide with 10dp of extra spacing, converted to pixels for the screen
        // density.
        topicUsefulHeadsLl.setmAvatarWidth(GroupUtils.dip2px(35f));
        topicUsefulHeadsLl.setmAvatarSpaceEtra(GroupUtils.dip2px(10f));
    }

    public void loadData(DiarySet diary) {
        // A null or empty head list leaves the avatar row unchanged, so it keeps whatever it
        // showed before.
        if (diary.usefulimgs != null && diary.usefulimgs.size() > 0) {
            topicUsefulHeadsLl.setAvatarList(convertToList(diary.usefulimgs));
        }
        // The count is shown even without heads; for example, usefulnum 7 gives "7人觉得有用".
        feelUsefulUsersNum.setText(diary.usefulnum + "人觉得有用");
    }

    /**
     * Builds one PussAccount per head string, in the same order, with only head set.
     */
    private List<PussAccount> convertToList(List<String> usefulHeads) {
        List<PussAccount> list = new ArrayList<>();
        for (int i = 0; i < usefulHeads.size(); i++) {
            PussAccount account = new PussAccount();
            account.head = usefulHeads.get(i);
            list.add(account);
        }
        return list;
    }
}
