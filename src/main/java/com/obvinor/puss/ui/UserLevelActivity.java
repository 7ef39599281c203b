/*
 * Shows a user's level page as one list: a profile header, a scope header, the star levels, a star
 * header and the ordinary levels, merged into a single adapter. onCreate requests the data once
 * through HomeJob. It arrives as a HomeEvent on the main thread while the activity is between
 * onStart and onStop, and then fills the header and both adapters.
 */
package com.obvinor.puss.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.PussLevelAdapter;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.experience.ExperienceUserAdapter;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.model.UserLevel;
import com.obvinor.puss.events.HomeEvent;
import com.obvinor.puss.job.HomeJob;
import com.obvinor.puss.ui.view.LimitGridView;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class UserLevelActivity extends PussRootActivity {

    PussLevelAdapter levelAdapter;
    PussLevelAdapter starAdapter;
    MergeAdapter mergeAdapter;
    XListView xListView;
    View profileView;
    View scopeView;
    View starView;

    private ImageView godIcon;
    private TextView godName;
    private TextView godLevel;
    private TextView levelContent;
    private LimitGridView limitGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_experience);
        // initData must run first because initView adds the adapters it creates to mergeAdapter.
        initData();
        initBar();
        initView();
        HomeJob.getInstance().jobLevel();
    }

    private void initData(){
        mergeAdapter = new MergeAdapter();
        // levelAdapter later receives userLevel.level, and starAdapter receives
        // userLevel.starlevel.
        levelAdapter = new PussLevelAdapter(this, 0);
        starAdapter = new PussLevelAdapter(this, 1);
    }

    private void initView() {
        xListView = (XListView) findViewById(R.id.puss_list_view);
        // Refresh and load-more are both off; the list is filled only from the HomeEvent.
        xListView.setPullRefreshEnable(false);
        disableLoadMore(xListView);

        // Runs before the other pieces are added, so the profile header is the first row, since
        // MergeAdapter shows pieces in the order they are added.
        initProfile();

        scopeView = getLayoutInflater().inflate(R.layout.level_header_scope, null);
        mergeAdapter.addView(scopeView);
        mergeAdapter.addAdapter(starAdapter);
        starView = getLayoutInflater().inflate(R.layout.level_header_star, null);
        mergeAdapter.addView(starView);
        mergeAdapter.addAdapter(levelAdapter);

        xListView.setAdapter(mergeAdapter);
    }

    void initProfile(){
        profileView = getLayoutInflater().inflate(R.layout.level_profile, null);
        godIcon = (ImageView) profileView.findViewById(R.id.godIcon);
        godName = (TextView) profileView.findViewById(R.id.godName);
        godLevel = (TextView) profileView.findViewById(R.id.godLevel);
        limitGridView = (LimitGridView) profileView.findViewById(R.id.godGrid);
        levelContent = (TextView) profileView.findViewById(R.id.levelContent);
        mergeAdapter.addView(profileView);
    }

    void setProfile(PussAccount account){
        ImageLoader.getInstance().displayImage(account.head, godIcon, DisplayOptions.getCircleHeadOptions());
        godName.setText(account.nick);
        // Shows the level with an LV prefix, e.g. level 5 gives "LV5".
        godLevel.setText("LV"+account.level);
        if(account.starcount > 0){
            limitGridView.setVisibility(View.VISIBLE);
            ExperienceUserAdapter adapter = new ExperienceUserAdapter(this, 1);
            adapter.setLevel(account.starcount);
            ViewGroup.LayoutParams lp = limitGridView.getLayoutParams();
            // Sizes the star grid at 22 dp per star, converted to pixels, e.g. 3 stars give a
            // width of 66 dp. With no stars the grid is hidden instead.
            lp.width = account.starcount* DisplayOptions.dip2px(this, 22);
            limitGridView.setAdapter(adapter);
        }else{
            limitGridView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("我的等级");
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(HomeEvent event){
        // An event with start equal to 200, or one carrying no level model, is ignored and leaves
        // the views unchanged.
        if (event.start == 200 || event.levelModel == null) {
            return;
        }
        UserLevel userLevel = event.levelModel.attachment;
        if(userLevel == null)return;
        // Without a user, the profile header and both adapters keep their previous account.
        if(userLevel.user != null){
            setProfile(userLevel.user);
            levelAdapter.setAccount(userLevel.user);
            starAdapter.setAccount(userLevel.user);
        }
        if(!TextUtils.isEmpty(userLevel.content)){
            levelContent.setText(Html.fromHtml(userLevel.content));
        }
        // An empty list leaves that adapter's current levels unchanged. Both lists must be
        // non-null, since isEmpty is called on them directly.
        if(!userLevel.level.isEmpty()){
            levelAdapter.setLevels(userLevel.level);
        }
        if(!userLevel.starlevel.isEmpty()){
            starAdapter.setLevels(userLevel.starlevel);
        }
    }

}
