/*
 * Builds the chat plugin pager, which holds one page of a grid with two entries, and handles taps
 * on the grid's entries by appId. Entry 0 opens the local album for a result, entry 1 starts a
 * camera capture and posts the file path as a LetterEvent on EventBus, and entry 2 reports "emoji"
 * to the listener given at construction. The constructors chain from five arguments to four to
 * two, so the pager adapter is installed whenever a ViewPager is given. The page indicator is
 * hidden because the pager has a single page.
 */
package com.obvinor.puss.input;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.common.util.CapturePicUtils;
import com.obvinor.puss.ui.LocalAlbumActivity;
import com.obvinor.puss.widget.viewpagerindicator.CirclePageIndicator;
import com.obvinor.puss.ui.view.LimitGridView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PluginTask extends BaseTask implements AdapterView.OnItemClickListener,LayoutPagerAdapter.OnViewLoadedListener{

    private InputInfo InputInfo;
    private Activity activity;
    private File mPhotoFile;
    private ViewPager pluginViewPager;
    private CirclePageIndicator indicator;
    private CapturePicUtils capturePicUtils;

    public void setInputInfo(InputInfo inputInfo) {
        this.InputInfo = inputInfo;
    }

    public PluginTask(Activity activity, IToActivityListener listener) {
        super(listener);
        this.activity = activity;
    }


    public PluginTask(Activity activity, CapturePicUtils capturePicUtils, IToActivityListener listener, ViewPager pluginViewPager, CirclePageIndicator indicator) {
        this(activity, listener, pluginViewPager, indicator);
        this.capturePicUtils = capturePicUtils;
    }
    /**
     * Installs the single-page adapter with this task as its load listener, so
     * onViewLoadedListener fills the grid once ViewPager inflates page 0.
     */
    public PluginTask(Activity activity, IToActivityListener listener, ViewPager pluginViewPager, CirclePageIndicator indicator) {
        this(activity, listener);
        this.pluginViewPager = pluginViewPager;
        this.indicator = indicator;
        ArrayList<Integer> layoutIds = new ArrayList<>();
        layoutIds.add(R.layout.nav_footer_brand_plugin_viewstub_html5_layout);
        LayoutPagerAdapter layoutPagerAdapter = new LayoutPagerAdapter(
                layoutIds);
        layoutPagerAdapter.setOnViewLoadedListener(this);
        this.pluginViewPager.setAdapter(layoutPagerAdapter);
        this.indicator.setVisibility(View.GONE);
    }

    /**
     * Produces the grid's entries in order: appId 0 first, then appId 1; these ids are what
     * onItemClick switches on.
     */
    private ArrayList<InputInfo> initPhotoAndCamera(){
        ArrayList<InputInfo> mInputInfos = new ArrayList<>();

        InputInfo inputInfo = new InputInfo();
        inputInfo.setAppId(0L);
        inputInfo.setAppName("相册");
        mInputInfos.add(inputInfo);

        InputInfo inputInfo2 = new InputInfo();
        inputInfo2.setAppId(1L);
        inputInfo2.setAppName("拍照");
        mInputInfos.add(inputInfo2);

        return mInputInfos;
    }

    /**
     * The clicked entry is read back from the grid's adapter, and its appId alone selects the
     * action; each handled case returns at once.
     */
    public void onItemClick(AdapterView<?> parent, final View view, int positionInAdapter,
                            long id) {
        final InputInfo inputInfo = (InputInfo) parent.getAdapter().getItem(positionInAdapter);

        if (inputInfo.getAppId() == 2L) {
            listener.success("emoji");
            return;
        }


        if (inputInfo.getAppId() == 0L) {
            selectImage();
            return;
        }

        if (inputInfo.getAppId() == 1L) {
            // The capture result arrives asynchronously, and the path is sent out as an event
            // instead of being returned.
            capturePicUtils.startCapture(new CapturePicUtils.ICaptureInfo() {
                @Override
                public void onCaptured(String filePath) {
                    LetterEvent event = new LetterEvent(1115);
                    event.setCaptureUrl(filePath);
                    EventBus.getDefault().post(event);
                }
            });
            return;
        }

    }


    /**
     * Starts the album screen with startActivityForResult, so the result returns to the host
     * activity's onActivityResult with request code 129.
     */
    private void selectImage() {
        Intent intent = LocalAlbumActivity.newIntent(activity,
                2, new ArrayList<>());
        activity.startActivityForResult(intent, 129);
    }

    public File getmPhotoFile() {
        return mPhotoFile;
    }


    @Override
    public void onViewLoadedListener(LayoutPagerAdapter adapter, View view, int position) {
        // Position 0 is the only page the adapter creates, so only it needs a grid.
        if(position == 0) {
            final LimitGridView myGridView = (LimitGridView) view.findViewById(R.id
                    .myGridView);
            // Sets this task as click handler, then the adapter, then the data.
            myGridView.setOnItemClickListener(this);
            ChatStartGameAdapter chatStartGameAdapter = new ChatStartGameAdapter(activity);
            myGridView.setAdapter(chatStartGameAdapter);
            chatStartGameAdapter.setData(initPhotoAndCamera());
        }
    }
}
