package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.experience.ExperienceUserAdapter;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.common.model.HomeList;
import com.obvinor.puss.common.model.MsgPreferences;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.events.HomeEvent;
import com.obvinor.puss.job.HomeJob;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.ui.LocalAlbumActivity;
import com.obvinor.puss.ui.MyBookingsActivity;
import com.obvinor.puss.ui.MyDirayActivity;
import com.obvinor.puss.ui.MyFavouriteTopicActivity;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.ui.MyJoinedEventsActivity;
import com.obvinor.puss.ui.MyTopicActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussProfileActivity;
import com.obvinor.puss.ui.PussSettingActivity;
import com.obvinor.puss.ui.RedPacketsActivity;
import com.obvinor.puss.ui.view.LimitGridView;
import com.obvinor.puss.upload.StartUploadTask;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.obvinor.puss.zone.ZoneDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MainCathouseFragment extends ProgressFragment implements View.OnClickListener {

    private View mContentView;
    private CircleImageView godIcon;
    private TextView godName, godLevel, godAge, godCity, profileBtn;
    private RelativeLayout postLayout, favoriteLayout, actLayout, dayLayout, setLayout, redLayout, bookLayout;
    private LinearLayout godLayout;
    private ZoneDatabase database;
    private LimitGridView limitGridView;
    private ImageView godSex, godLocation, godBg;
    private TextView diaryTitle, bookNumber, redNumber, actNumber;
    private ImageView diaryImage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the profile editor started from onClick's default branch and from the
        // 102 group event; a returned account redraws the header without waiting for a server
        // push.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                PussAccount account = (PussAccount) data.getSerializableExtra("account");
                if (account != null) {
                    initView(account);
                }
            }
        }else if(requestCode==129&&data!=null){
            ArrayList<String> picList = data.getStringArrayListExtra("selectList");
            // Each chosen path becomes its own upload task. The background is repainted per file,
            // so the last path in the list is the one left showing.
            for(String temp:picList) {
                UploadTask imageTask = new UploadTask(PussApplication.getInstance().getMuid(), 5, 2, temp);
                // The task is stored first so the database id exists before media is attached and
                // the uploader is started.
                long id = DbUploadTask.insertTask(imageTask);
                imageTask.setId(id);
                imageTask.addMediaTask(temp, "jpg");
                new StartUploadTask(getActivity()).execute();
                ImageLoader.getInstance().displayImage("file://"+temp, godBg, DisplayOptions.getSquareHeadOptions());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here but handed to ProgressFragment later, in onActivityCreated
        // through setContentView. The super call returns the progress container that wraps it.
        initView(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initProfileView(View headView) {
        godLayout = (LinearLayout) headView.findViewById(R.id.godLayout);
        godLayout.setOnClickListener(this);
        godBg = (ImageView) headView.findViewById(R.id.godBg);
        godBg.setVisibility(View.VISIBLE);
        godIcon = (CircleImageView) headView.findViewById(R.id.godIcon);
        godIcon.setOnClickListener(this);
        godName = (TextView) headView.findViewById(R.id.godName);
        godLevel = (TextView) headView.findViewById(R.id.godLevel);
        godSex = (ImageView) headView.findViewById(R.id.godSex);
        godAge = (TextView) headView.findViewById(R.id.godAge);
        godLocation = (ImageView) headView.findViewById(R.id.godLocation);
        godCity = (TextView) headView.findViewById(R.id.godCity);
        profileBtn = (TextView) headView.findViewById(R.id.profileBtn);
        profileBtn.setOnClickListener(this);
        profileBtn.setVisibility(View.GONE);
        limitGridView = (LimitGridView) headView.findViewById(R.id.godGrid);
    }

    private void initContentView(View contentView) {
        diaryTitle = (TextView) contentView.findViewById(R.id.diaryTitle);
        diaryImage = (ImageView) contentView.findViewById(R.id.diaryImage);
        bookNumber = (TextView) contentView.findViewById(R.id.bookNumber);
        redNumber = (TextView) contentView.findViewById(R.id.redNumber);
        actNumber = (TextView) contentView.findViewById(R.id.actNumber);
        dayLayout = (RelativeLayout) contentView.findViewById(R.id.dayLayout);
        dayLayout.setOnClickListener(this);
        postLayout = (RelativeLayout) contentView.findViewById(R.id.postLayout);
        postLayout.setOnClickListener(this);
        favoriteLayout = (RelativeLayout) contentView.findViewById(R.id.favoriteLayout);
        favoriteLayout.setOnClickListener(this);
        actLayout = (RelativeLayout) contentView.findViewById(R.id.actLayout);
        actLayout.setOnClickListener(this);
        setLayout = (RelativeLayout) contentView.findViewById(R.id.setLayout);
        setLayout.setOnClickListener(this);
        redLayout = (RelativeLayout) contentView.findViewById(R.id.redLayout);
        redLayout.setOnClickListener(this);
        bookLayout = (RelativeLayout) contentView.findViewById(R.id.bookLayout);
        bookLayout.setOnClickListener(this);
    }

    private void initView(LayoutInflater inflater) {
        // Inflated with a null parent because ProgressFragment inserts it into its own container
        // afterwards.
        mContentView = inflater.inflate(R.layout.fragment_main_cathouse, null);
        initProfileView(mContentView);
        initContentView(mContentView);
        // Badges are first drawn from the stored counts, before any push arrives.
        showReadPoint();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and closed in onDestroy, so it outlives the views that read city
        // names from it.
        database = new ZoneDatabase(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content view must be set before setEmptyText and setContentShown, which act on the
        // ProgressFragment containers.
        setContentView(mContentView);
        setEmptyText(R.string.empty_view_string);
        obtainData();
    }

    private void obtainData() {
        // Content is shown at once with the locally stored account; HomeJob fetches fresh data,
        // which comes back as a HomeEvent.
        setContentShown(true);
        PussAccount account = AccountManager.get(getActivity()).getAccount();
        initView(account);
        HomeJob.getInstance().jobMyHome();
    }

    /**
     * A null account leaves every header view as it was, so a push without a user does not blank
     * the header.
     */
    private void initView(PussAccount account) {
        if (account != null) {
            ImageLoader.getInstance().displayImage(account.head, godIcon, DisplayOptions.getSquareHeadOptions());
            godName.setText(account.nick);
            ImageLoader.getInstance().displayImage(account.backUrl, godBg, DisplayOptions.getSquareProfileOptions());
            godLevel.setText("LV" + account.level);
            godAge.setText(account.age + "岁");
            // The city field holds a numeric code that the zone database turns into a name. Empty
            // or non-numeric values leave the previous city text in place.
            if (!TextUtils.isEmpty(account.city) && MessageUtils.isNumeric(account.city)) {
                godCity.setText(database.currentCity(Integer.parseInt(account.city)));
            }
            // One star cell is 22dp wide, so the grid is sized to fit exactly; for example, 3
            // stars give a width of 66dp converted to pixels.
            if (account.starcount > 0) {
                limitGridView.setVisibility(View.VISIBLE);
                ExperienceUserAdapter adapter = new ExperienceUserAdapter(getActivity(), 1);
                adapter.setLevel(account.starcount);
                ViewGroup.LayoutParams params = limitGridView.getLayoutParams();
                params.width = account.starcount * DisplayOptions.dip2px(getActivity(), 22);
                limitGridView.setAdapter(adapter);
            } else {
                limitGridView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts from 1 to 9 use the small badge background and counts of 10 or more use the wide one.
     * Zero and negative counts hide the badge.
     */
    private void showNumber(TextView textView, int number) {
        if (number > 0 && number < 10) {
            textView.setVisibility(View.VISIBLE);
            textView.setBackgroundResource(R.drawable.one_page_home_icon_unread_less);
            textView.setText(number > 99 ? "99+" : String.valueOf(number));
        } else if (number > 9) {
            textView.setVisibility(View.VISIBLE);
            textView.setBackgroundResource(R.drawable.one_page_home_icon_unread_more);
            textView.setText(number > 99 ? "99+" : String.valueOf(number));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setLayout:
                startActivity(new Intent(getActivity(), PussSettingActivity.class));
                break;
            case R.id.actLayout:
                // Opening a section hides its badge and clears the stored count, so showReadPoint
                // will not bring the badge back.
                actNumber.setVisibility(View.GONE);
                MsgPreferences.getInstance().setDoing(0);
                startActivity(MyJoinedEventsActivity.newIntent(getActivity()));
                break;
            case R.id.dayLayout:
                startActivity(MyDirayActivity.newInstance(getActivity()));
                break;
            case R.id.postLayout:
                startActivity(MyTopicActivity.newIntent(getActivity()));
                break;
            case R.id.favoriteLayout:
                startActivity(MyFavouriteTopicActivity.newIntent(getActivity()));
                break;
            case R.id.redLayout:
                // remember the unread badge before hiding it
                boolean hasUnreadPackets = redNumber.isShown();
                redNumber.setVisibility(View.GONE);
                MsgPreferences.getInstance().setPacket(0);
                if (hasUnreadPackets) {
                    RedPacketsActivity.startRedPacketsActivity(getActivity(), 1);
                } else {
                    RedPacketsActivity.startRedPacketsActivity(getActivity(), 0);
                }
                break;
            case R.id.bookLayout:
                bookNumber.setVisibility(View.GONE);
                MsgPreferences.getInstance().setBooking(0);
                startActivity(MyBookingsActivity.newIntent(getActivity()));
                break;
            case R.id.godLayout:
                // The returned selection comes back through onActivityResult under request code
                // 129.
                startActivityForResult(LocalAlbumActivity.newIntent(getActivity(),
                        2, new ArrayList<String>()), 129);
                break;
            case R.id.godIcon:
                MyHomeActivity.startMyHomeActivity(getActivity(),
                        PussApplication.getInstance().getMuid());
                break;
            default:
                // Every other registered view, here only profileBtn, opens the profile editor
                // under request code 1.
                startActivityForResult(new Intent(getActivity(), PussProfileActivity.class), 1);
                break;
        }
    }

    /**
     * Each badge is redrawn from the stored counts in MsgPreferences.
     */
    public void showReadPoint() {
        showNumber(bookNumber, MsgPreferences.getInstance().getBooking());
        showNumber(actNumber, MsgPreferences.getInstance().getDoing());
        showNumber(redNumber, MsgPreferences.getInstance().getPacket());
    }

    //刷新推送过来的内容
    public void onEventMainThread(HomeEvent event) {
        if (event.model != null && event.model.attachment != null) {
            HomeList homeList = event.model.attachment;
            //首先刷新三个提示界面
            MsgPreferences.getInstance().setPacket(homeList.bonus);
            MsgPreferences.getInstance().setDoing(homeList.acteam);
            MsgPreferences.getInstance().setBooking(homeList.actime);
            showReadPoint();
            initView(homeList.user);
            if (homeList.lastDiary != null) {
                diaryImage.setVisibility(View.VISIBLE);
                diaryTitle.setText(homeList.lastDiary.title);
                ImageLoader.getInstance().displayImage(homeList.lastDiary.img,
                        diaryImage, DisplayOptions.getSquareHeadOptions());
            } else {
                diaryImage.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(GroupEvent event) {
        // Flag 101 hands the event's mid to HomeJob. Flag 102 opens the profile editor, using the
        // same request code 1 as a header tap.
        if (event.flag == 101) {
            HomeJob.getInstance().jobBack(event.mid);
        } else if (event.flag == 102) {
            startActivityForResult(new Intent(getActivity(),
                    PussProfileActivity.class), 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps events from reaching the
        // fragment while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
