/*
 * Shows the user's posted topics and replied topics in one container, switched by two tabs under
 * the action bar. A fresh launch adds the posted fragment. Each tab click recolours both tabs and
 * replaces the container's fragment. The selected tab gets dark text on white, the other white
 * text on grey. On re-creation the fragment manager restores whichever fragment was shown, and
 * onCreate only recolours the tabs when the reply fragment is the one restored.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.fragment.MyPostTopicFragment;
import com.obvinor.puss.ui.fragment.MyReplyTopicFragment;

public class MyTopicActivity extends PussRootActivity implements View.OnClickListener {

    public static final int TYPE_MY_POST = 1;
    public static final int TYPE_MY_REPLAY = 2;

    private TextView myPostTv;
    private TextView myReplyTv;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MyTopicActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        // Must run before the restore branch, which uses myPostTv and myReplyTv assigned here.
        setUpActionBar();
        // Only a fresh start adds a fragment; on re-creation the manager restores one, and adding
        // another would stack a second fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, MyPostTopicFragment.newInstance(), MyPostTopicFragment.TAG).commit();
        } else if (getSupportFragmentManager().findFragmentByTag(MyReplyTopicFragment.TAG) != null) {
            // setUpActionBar styled the posted tab as selected, so this swaps the colours to match
            // the restored reply list.
            myPostTv.setTextColor(getResources().getColor(android.R.color.white));
            myPostTv.setBackgroundColor(getResources().getColor(R.color.text_color_99_220));
            myReplyTv.setTextColor(getResources().getColor(R.color.text_color_20_32));
            myReplyTv.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
    }

    private void setUpActionBar() {
        initBar();
        actionBar.getTitle().setText("我的帖子");
        myPostTv = (TextView) findViewById(R.id.my_post_tv);
        myPostTv.setOnClickListener(this);
        myPostTv.setText("我发布的");
        myReplyTv = (TextView) findViewById(R.id.my_reply_tv);
        myReplyTv.setOnClickListener(this);
        myReplyTv.setText("我回复的");
        // The default styling marks the posted tab selected, matching the fragment added on first
        // start.
        myReplyTv.setTextColor(getResources().getColor(android.R.color.white));
        myReplyTv.setBackgroundColor(getResources().getColor(R.color.text_color_99_220));
        myPostTv.setTextColor(getResources().getColor(R.color.text_color_20_32));
        myPostTv.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_post_tv:
                myReplyTv.setTextColor(getResources().getColor(android.R.color.white));
                myReplyTv.setBackgroundColor(getResources().getColor(R.color.text_color_99_220));
                myPostTv.setTextColor(getResources().getColor(R.color.text_color_20_32));
                myPostTv.setBackgroundColor(getResources().getColor(android.R.color.white));
                // Each click replaces the container with a new instance, even when that list is
                // already showing.
                switchTo(1);
                break;
            case R.id.my_reply_tv:
                myPostTv.setTextColor(getResources().getColor(android.R.color.white));
                myPostTv.setBackgroundColor(getResources().getColor(R.color.text_color_99_220));
                myReplyTv.setTextColor(getResources().getColor(R.color.text_color_20_32));
                myReplyTv.setBackgroundColor(getResources().getColor(android.R.color.white));
                switchTo(2);
                break;
        }
    }


    /**
     * 1 shows posted topics and 2 shows replies; any other value leaves the container unchanged.
     */
    private void switchTo(int type) {
        if (type == 1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, MyPostTopicFragment.newInstance(), MyPostTopicFragment.TAG).commit();
        } else if (type == 2) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, MyReplyTopicFragment.newInstance(), MyReplyTopicFragment.TAG).commit();
        }
    }
}
