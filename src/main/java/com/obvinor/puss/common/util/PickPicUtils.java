/*
 * Runs a photo-picking flow: startPick shows a titled list dialog with a take-photo choice and an
 * album choice. The host passes the chosen item to onListItemSelected, which either launches
 * LocalAlbumActivity for a result or starts a capture through CapturePicUtils. The host must
 * forward its activity results to onActivityResult, which matches the request code and either
 * reads the album's "selectList" extra or hands the result to the capture helper. Picked paths
 * gather in selectList, which is passed to IPickedPic after each pick.
 */
package com.obvinor.puss.common.util;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.obvinor.puss.ui.LocalAlbumActivity;

import eu.inmite.android.lib.dialogs.ListDialogFragment;

import java.util.ArrayList;

public class PickPicUtils {
    /**
     * The pick-type constants are private, so callers of the three-argument constructor pass the
     * raw int, 1 or 2, which is forwarded unchanged to LocalAlbumActivity.
     */
    private static final int PICK_TYPE_ONE = 1;
    private static final int PICK_TYPE_FEW = 2;
    private ArrayList<String> selectList;
    private FragmentActivity activity;
    private CapturePicUtils capturePicUtils;
    private static final int REQUEST_CODE_PICK_FROM_GALLERY = 217;
    /**
     * Reused from CapturePicUtils so onActivityResult can recognise the capture result; if it ever
     * equalled 217, the gallery branch would take that result first.
     */
    private static final int REQUEST_CODE_PICK_FROM_CAPTURE = CapturePicUtils.REQUEST_IMAGE_CAPTURE;
    private int pickType;
    private IPickedPic iPickedPic;

    public PickPicUtils(FragmentActivity activity, IPickedPic iPickedPic) {
        this.activity = activity;
        capturePicUtils = new CapturePicUtils(activity, false);
        pickType = PICK_TYPE_FEW;
        this.iPickedPic = iPickedPic;
    }

    public PickPicUtils(FragmentActivity activity, int pickType, IPickedPic iPickedPic) {
        this.activity = activity;
        capturePicUtils = new CapturePicUtils(activity, false);
        this.pickType = pickType;
        this.iPickedPic = iPickedPic;
    }

    public void startPick() {
        ListDialogFragment
                .createBuilder(activity, activity.getSupportFragmentManager())
                .setTitle("选择照片")
                .setItems(new String[]{"拍照", "相册"})
                .setCancelButtonText("取消")
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_FROM_GALLERY) {
            if (data != null) {
                // Replaces the accumulated list with the one returned by the album screen instead
                // of appending to it.
                selectList = data.getStringArrayListExtra("selectList");
                if (iPickedPic != null) {
                    iPickedPic.pickedPic(selectList);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_FROM_CAPTURE) {
            if (capturePicUtils != null) {
                capturePicUtils.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Items are matched against the same literals the dialog was built with in startPick, so both
     * must change together. The list is created here so the capture callback below has a list to
     * add to.
     */
    public void onListItemSelected(String item, int number) {
        if (selectList == null) {
            selectList = new ArrayList<String>();
        }
        if ("相册".equals(item)) {
            activity.startActivityForResult(LocalAlbumActivity.newIntent(activity,
                    pickType, selectList), REQUEST_CODE_PICK_FROM_GALLERY);
        } else if ("拍照".equals(item)) {
            capturePicUtils.startCapture(new CapturePicUtils.ICaptureInfo() {
                @Override
                public void onCaptured(String capturePicUrl) {
                    // Appends the new photo path to whatever was picked before, then reports the
                    // whole list.
                    selectList.add(capturePicUrl);
                    if (iPickedPic != null) {
                        iPickedPic.pickedPic(selectList);
                    }
                }
            });
        }
    }

    /**
     * Clears in place, so the list object already passed to pickedPic empties too.
     */
    public void clearSelectList(){
        if (selectList!=null){
            selectList.clear();
        }
    }

    // 选择照片以后
    public interface IPickedPic {
        public void pickedPic(ArrayList<String> selectList);
    }
}
