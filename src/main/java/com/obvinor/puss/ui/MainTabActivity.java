/*
 * Hosts three fragment tabs in a FragmentTabHost and rewrites the shared action bar to match
 * whichever tab is current. onCreate builds the bar, then the tabs, then applies the tab id passed
 * in the intent. Every later tab change runs initTabBar again through the tab-change listener.
 * While the activity is started, it is registered on the default EventBus, and a LetterEvent with
 * flag 13 and a version status above 1 opens a download dialog. The back key has to be pressed
 * twice within two seconds to finish the activity.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.download.IGDialogDownloadNoBackground;
import com.obvinor.puss.download.UpdateJob;
import com.obvinor.puss.download.Version;
import com.obvinor.puss.ui.fragment.MainCathouseFragment;
import com.obvinor.puss.ui.fragment.MainEventsFragment;
import com.obvinor.puss.ui.fragment.MainGroupFragment;

import de.greenrobot.event.EventBus;

/**
 * This is an activity to show three tabs
 */
public class MainTabActivity extends PussRootActivity implements View.OnTouchListener{
    /**
     * Set up in initView. initTabBar switches its current tab by index, so those indices must
     * follow the order of the addTab calls in initTab.
     */
    private FragmentTabHost fragmentTabHost;
    private FragmentManager fragmentManager;
    private ImageView barLeftIv;
    private TextView barLeftText;
    /**
     * These three tags serve both as TabSpec tags in initTab and as values of the TAB_ID extra,
     * and initTabBar compares its argument against them.
     */
    public static final String TAB_GROUP = "tab_cat_group";
    public static final String TAB_EXPERIENCE = "tab_cat_experience";
    public static final String TAB_CATHOUSE = "tab_cat_house";

    public static final String TAB_ID = "tab_id";

    /**
     * onCreate reads the TAB_ID extra back and passes it to initTabBar, which calls equals on it,
     * so tabId must not be null.
     */
    public static void newIntent(Context context, String tabId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TAB_ID, tabId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initBar(){
		super.initBar();
		// The right bar button posts a GroupEvent built with code 102 to the default EventBus.
		// This activity does not handle that event itself.
		actionBar.getRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(
						new GroupEvent(102));
			}
		});
		// These two views are used in the experience branch of initTabBar, so initBar has to run
		// before initTabBar.
		barLeftIv = (ImageView)findViewById(R.id.barArrow);
	    barLeftText = (TextView)findViewById(R.id.left);
	}

    /**
     * init the actionbar depends on tab id
     * @param tabId
     */
	private void initTabBar(String tabId) {
		// point is assigned in createSpec only for the cathouse tab, so it is null-checked before
		// the indicator is hidden.
		if(tabId.equals(TAB_CATHOUSE)){
			if(point != null){
				point.setVisibility(View.GONE);
			}
			actionBar.getTitle().setText("猫窝");
			// Index 2 is the cathouse tab because it is the third tab added in initTab.
			fragmentTabHost.setCurrentTab(2);
            actionBar.getRight().setVisibility(View.VISIBLE);
            actionBar.getRight().setText("个人资料");
            actionBar.getBack().setVisibility(View.GONE);
			
		}else if(tabId.equals(TAB_EXPERIENCE)){
			fragmentTabHost.setCurrentTab(1);
 			actionBar.getTitle().setText("福利");
            actionBar.getRight().setVisibility(View.GONE);
            // After these calls barLeftIv ends up hidden, and barLeftText takes its place showing
            // the filter label.
            barLeftIv.setVisibility(View.GONE);
            barLeftIv.setVisibility(View.VISIBLE);
            actionBar.getBack().setVisibility(View.GONE);
            barLeftIv.setVisibility(View.GONE);
            barLeftText.setVisibility(View.VISIBLE);
            barLeftText.setText("筛选");
            // The listener is replaced each time this tab is selected, so only one filter action
            // stays attached.
            barLeftText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(EventsFilterActivity.newIntent(MainTabActivity.this));
				}
			});
		}else{
			// This branch covers TAB_GROUP and any other tag. It does not call setCurrentTab, so
			// the host stays on whatever tab it already shows.
			actionBar.getTitle().setText("小组");
			actionBar.getRight().setVisibility(View.GONE);
            actionBar.getBack().setVisibility(View.GONE);
		}
	}
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // The intent must carry extras holding TAB_ID, as newIntent puts them. Without extras,
        // bundle is null.
        Bundle bundle = getIntent().getExtras();
        initBar();
        initView();
        // This runs last because initTabBar needs the action bar views from initBar and the tab
        // host and point from initView.
        initTabBar(bundle.getString(TAB_ID));
       
        UpdateJob updateJob = new UpdateJob();
		updateJob.update();
    }
    @Override
    protected void onStart(){
    	super.onStart();
    	// Subscribers run only between onStart and onStop, so a LetterEvent posted while the
    	// activity is stopped is not handled here.
    	EventBus.getDefault().register(this);
    }
    protected void onStop(){
    	super.onStop();
    	EventBus.getDefault().unregister(this);
    }

	private void startIDialog(FragmentActivity context,Version version){
		// The dialog object is created with the version and the value 0, and no reference to it is
		// kept.
		new IGDialogDownloadNoBackground(context,version,0);
	}
	
	public void onEventMainThread(LetterEvent event){
		// Only flag 13 is acted on. For example, a version status of 2 opens the dialog, while a
		// status of 0 or 1 does nothing.
		if(event.getFlag() == 13){
			Version version = event.getVersion();
			int status = version.getStatus();
			if(status > 1){
				startIDialog(this, version);
			}
		}
	}

    
    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast.
     */
    private long mExitTime;  

	//重写onKeyDown，当物理键盘按下的时候会触发  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean status = false;  
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			//判断用户是否点击了“返回键”  
			if ( (System.currentTimeMillis() - mExitTime) > 2000) {  
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();               
				mExitTime = System.currentTimeMillis();  

			} else {  
				finish();
			}  
			status = true; //表示按键事件已经被完整的处理掉，不会再向控件派发  
		} else {  
			status = super.onKeyDown(keyCode, event); //将事件交给系统内容区处理  
		}  
		return status;  
	}
    /**
     * create the specific tab. This method only used in {@link #initTab}
     */
    private TabHost.TabSpec createSpec(String tag, String labelString, int id){
    	// Each tab gets its own inflated indicator view holding an icon (a selector drawable) and
    	// a label.
    	View spec = View.inflate(this, R.layout.main_tab_indicator, null);
    	ImageView imageView = (ImageView) spec.findViewById(R.id.tabIcon);
    	imageView.setBackgroundResource(id);
    	((TextView) spec.findViewById(R.id.label)).setText(labelString);
    	
    	// Only the cathouse indicator's point view is kept, so initTabBar can hide it when that
    	// tab is shown.
    	if(tag.equals(TAB_CATHOUSE)){
    		point = (ImageView) spec.findViewById(R.id.point);
    	}
    	// The tag given here is the tabId that onTabChanged later passes to initTabBar.
    	return fragmentTabHost.newTabSpec(tag).setIndicator(spec);
    }
    
    /**
     * Init the tabs
     */
    private void initTab() {
    	// All three fragments receive the same empty Bundle as their arguments.
    	Bundle brec = new Bundle();
    	fragmentTabHost.addTab(createSpec(TAB_GROUP, "小组", R.drawable.tab_cat_group_selector), MainGroupFragment.class, brec);
        fragmentTabHost.addTab(createSpec(TAB_EXPERIENCE, "活动", R.drawable.tab_cat_experience_selector), MainEventsFragment.class, brec);
        fragmentTabHost.addTab(createSpec(TAB_CATHOUSE, "猫窝", R.drawable.tab_cat_house_selector), MainCathouseFragment.class, brec);
    }
 
    private void initView() {
        fragmentManager = getSupportFragmentManager();
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab. The fragments are placed in the realtabcontent
        // container.
        fragmentTabHost.setup(this, fragmentManager, R.id.realtabcontent);
        fragmentTabHost.getTabWidget().setDividerDrawable(null);
        initTab();
        // The listener is set after the tabs are added, so the first tab becoming current while
        // tabs are added does not run initTabBar. onCreate calls initTabBar directly instead.
        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				initTabBar(tabId);
			}
		});
    }

}
