/*
 * Hosts the local photo picker: the album list and album photo fragments swap inside one
 * container, and this activity holds the shared selection state. Fragments read the pick mode and
 * the selected paths through the ISelect methods, and report back by calling selectDone or
 * selectCancel, or by posting a PickDoneEvent. The result goes back to the caller as a string list
 * under RESULT_INTENT_PARAM.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.fragment.AlbumListFragment;
import com.obvinor.puss.ui.fragment.AlbumPhotoFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class LocalAlbumActivity extends PussRootActivity implements AlbumPhotoFragment.ISelect{
    public static final String FRAGMENT_ALBUMPHOTO_TAG = "AlbumPhotoFragment";
    public static final String FRAGMENT_ALBUMLIST_TAG = "AlbumListFragment";
    public static final int TYPE_CHOOSE_ONE = 1;//单选
    public static final int TYPE_CHOOSE_FEW = 2;//多选
    public static final int TYPE_CHOOSE_THREE = 3;//选3张图
    /**
     * Static and rewritten in every onCreate, so its value follows whichever picker instance was
     * created last: 3 for TYPE_CHOOSE_THREE and 9 for every other type.
     */
    public static int CHOOSE_MAX_NUM = 9;//默认选择9张图片
    public static final String RESULT_INTENT_PARAM = "selectList";

    private ArrayList<String> selectList;//相册被选择的照片列表
    private int type;//选择类型


    /**
     *
     * @param type  1单选 2多选 3选3张图
     */
    public static Intent newIntent(Context context, int type, ArrayList<String> selectedList){
        Intent intent = new Intent(context, LocalAlbumActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("selectList",selectedList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        if(getIntent() != null) {
            type = getIntent().getIntExtra("type",TYPE_CHOOSE_ONE);
            if(type == TYPE_CHOOSE_THREE){
                CHOOSE_MAX_NUM = 3;
            }else{
                CHOOSE_MAX_NUM = 9;
            }
            // Paths passed in through newIntent start out as selected, and a missing list becomes
            // an empty one, so getSelect does not return null when an intent is present.
            selectList = getIntent().getStringArrayListExtra("selectList");
            if(selectList == null){
                selectList = new ArrayList<String>();
            }
        }
        // Adds the album list only on a fresh start. After recreation the fragment manager
        // restores the fragments, and adding here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, AlbumListFragment.newInstance(), FRAGMENT_ALBUMLIST_TAG).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // While the photo grid is showing, Back returns to the album list instead of closing the
        // picker.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_ALBUMPHOTO_TAG)!=null){
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_container,AlbumListFragment.newInstance(),FRAGMENT_ALBUMLIST_TAG).
                    commit();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public ArrayList<String> getSelect() {
        return selectList;
    }

    @Override
    public void changed() {

    }

    @Override
    public void selectDone() {
        final Intent data = new Intent();
        // Puts the list under "selectList", the same key that newIntent uses for its input, so a
        // caller can pass the result straight back in.
        data.putStringArrayListExtra(RESULT_INTENT_PARAM, selectList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void selectCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    //多选的时候，选够照片后的完成事件
    public static class PickDoneEvent{
        public static final int TYPE_BACK=1;//按返回键直接退出
        public static final int TYPE_DONE=2;//选择完图片调用完成
        public PickDoneEvent(ArrayList<String> selectList,int type){
            this.selectList = selectList;
            this.type = type;
        }
        public ArrayList<String> selectList;
        public int type;
    }

    @Subscribe
    public void pickDone(PickDoneEvent pickDoneEvent){
        // The event's list replaces the current selection before either branch runs, so even a
        // TYPE_BACK event updates what a later selectDone returns.
        selectList = pickDoneEvent.selectList;
        if (pickDoneEvent.type == PickDoneEvent.TYPE_DONE){
            selectDone();
        }else if(pickDoneEvent.type == PickDoneEvent.TYPE_BACK){
            // On TYPE_BACK the picker stays open, and the photo grid, if showing, is told to
            // redraw from the new selection.
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_ALBUMPHOTO_TAG)!=null){
                AlbumPhotoFragment albumPhotoFragment = (AlbumPhotoFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_ALBUMPHOTO_TAG);
                albumPhotoFragment.notifyToRefresh();
            }
        }
    }
}
