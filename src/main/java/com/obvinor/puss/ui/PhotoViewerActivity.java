/*
 * Shows a swipeable pager of pictures and lets the user mark local pictures for a multi-pick. The
 * pictures are either local files read from a media-store album or one local path, or network
 * images given as one URL or a list. onCreate reads the intent extras into fields and picks the
 * view type, and setUpViews binds the title and bottom bar. onResume rebuilds the picture list and
 * adapter each time the screen comes back. The selection list starts from the intent, lives in the
 * adapter, and the done button hands it on through an event bus post.
 */
package com.obvinor.puss.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.PhotoViewerAdapter;
import com.obvinor.puss.common.model.PhotoViewer;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.MediaStoreCursorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoViewerActivity extends PussRootActivity {

    private String albumId;
    /**
     * Page to open first; when it is -1 the pager stays on its first page and the initial icon
     * update is skipped.
     */
    private int cursorPositioin;

    private String localPicPath;

    private String imageUrl;
    private List<PhotoViewer> imageUrlList;

    /**
     * Pictures already picked, read from the "selectList" extra; null when the caller sends none.
     */
    private ArrayList<String> selectList;

    private RelativeLayout backRl;

    private TextView backTv;

    private RelativeLayout bottomRl;

    private ImageView picSelectIv;

    private Button picSelectDoneBtn;

    private ViewPager picViewPager;

    /**
     * Kept as a field so onDestroy can close it.
     */
    private Cursor albumCursor;

    private PhotoViewerAdapter photoViewerAdapter;

    /**
     * Chosen in initIntentData; it stays null when the intent names no source, and both setUpViews
     * and loadPicsAndDisplay switch on it.
     */
    private TYPE viewType;

    public static final String I_ALBUM_ID = "album_id";

    public static final String I_ALBUM_POSITION = "album_position";

    public static final String I_IMAGE_URL = "a_image_url";

    public static final String I_LOCAL_PIC_PATH = "local_pic_path";

    public static final String I_IMAGE_LIST = "image_list";

    private static final String TAG = PhotoViewerActivity.class.getSimpleName();

    public static enum TYPE {
        LOCAL, NETWORK
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        initIntentData();
        setUpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPicsAndDisplay();
    }

    /**
     * Builds the path or URL list for the current view type, attaches a fresh adapter and restores
     * the selection icon; it runs on every onResume, so the adapter and both listeners are rebuilt
     * each time.
     */
    private void loadPicsAndDisplay() {
        List<String> picList = new ArrayList<String>();
        switch (viewType) {
            case LOCAL:
                // An album id wins over a single local path: with both present, every picture in
                // the album is shown.
                if (!TextUtils.isEmpty(albumId)) {
                    albumCursor = MediaStoreCursorHelper.openUsersPhotosCursor(this,
                            MediaStoreCursorHelper.MEDIA_STORE_CONTENT_URI, albumId);
                    swap(albumCursor, picList);
                } else {
                    if (!TextUtils.isEmpty(localPicPath)) {
                        picList.add(localPicPath);
                    }
                }
                break;
            case NETWORK:
                // A single URL wins over the list; the list is read only when no URL was given.
                if (!TextUtils.isEmpty(imageUrl)) {
                    picList.add(imageUrl);
                } else {
                    cook(picList);
                }
                break;
            default:
                break;
        }
        photoViewerAdapter = new PhotoViewerAdapter(picList, viewType, this);
        picViewPager.setAdapter(photoViewerAdapter);
        photoViewerAdapter.notifyDataSetChanged();
        picSelectIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> selectList = photoViewerAdapter.getSelectList();
                // A picked picture is unpicked; otherwise it is added unless the count already
                // equals the limit. For example, at the limit, tapping a picked page removes it,
                // but tapping an unpicked page only shows the limit toast.
                if (selectList.contains(photoViewerAdapter.getPicList().get(picViewPager.getCurrentItem()))) {
                    // indexOf finds the first matching entry, so remove(int) drops exactly one
                    // copy.
                    selectList.remove(selectList.indexOf(photoViewerAdapter.getPicList().get(picViewPager.getCurrentItem())));
                    unSelect();
                } else {
                    if (selectList.size() == LocalAlbumActivity.CHOOSE_MAX_NUM) {
                        Toast.makeText(
                                PhotoViewerActivity.this,
                                "图片不得超过" + LocalAlbumActivity.CHOOSE_MAX_NUM + "张",
                                Toast.LENGTH_LONG).show();
                    } else {
                        selectList.add(photoViewerAdapter.getPicList().get(picViewPager.getCurrentItem()));
                        select();
                    }
                }
            }
        });
        photoViewerAdapter.setSelectList(selectList);
        // Jumps to the requested page and draws its icon to match whether that path is already
        // picked; the null check covers an intent without a selection list.
        if (cursorPositioin != -1) {
            picViewPager.setCurrentItem(cursorPositioin);
            if (selectList != null && selectList.contains(photoViewerAdapter.getPicList().get(cursorPositioin))) {
                select();
            } else {
                unSelect();
            }
        }
        picViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Network images have their selection controls hidden in setUpViews, so only local
                // pages redraw the icon.
                if (viewType == TYPE.LOCAL) {
                    ArrayList<String> selectList = photoViewerAdapter.getSelectList();
                    if (selectList.contains(photoViewerAdapter.getPicList().get(position))) {
                        select();
                    } else {
                        unSelect();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Copies each item's imageUrl into picList in list order; a null list adds nothing.
     */
    private void cook(List<String> picList) {
        if (imageUrlList != null) {
            Iterator<PhotoViewer> iterator = imageUrlList.iterator();
            while (iterator.hasNext()) {
                PhotoViewer photoView = iterator.next();
                picList.add(photoView.imageUrl);
            }
        }
    }

    /**
     * Reads the DATA column (file path) of every row. An empty cursor adds nothing.
     */
    private void swap(Cursor cursor, List<String> picList) {
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no DATA
                // column.
                String uri = cursor.getString(cursor.getColumnIndexOrThrow(Images.ImageColumns.DATA));
                picList.add(uri);
            } while (cursor.moveToNext());
        }
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            selectList = getIntent().getStringArrayListExtra("selectList");
            albumId = intent.getStringExtra(I_ALBUM_ID);
            // Defaults to -1 when the caller gives no start position.
            cursorPositioin = intent.getIntExtra(I_ALBUM_POSITION, -1);
            localPicPath = intent.getStringExtra(I_LOCAL_PIC_PATH);
            imageUrl = intent.getStringExtra(I_IMAGE_URL);
            imageUrlList = intent.getParcelableArrayListExtra(I_IMAGE_LIST);
            if (!TextUtils.isEmpty(albumId) || !TextUtils.isEmpty(localPicPath)) {
                viewType = TYPE.LOCAL;
            }
            // network sources take precedence over local ones
            if (!TextUtils.isEmpty(imageUrl) || (imageUrlList != null && imageUrlList.size() > 0)) {
                // Example: an album id together with a two-item image list ends as NETWORK, so
                // only those two URLs are shown.
                viewType = TYPE.NETWORK;
            }
        }
    }

    private void setUpViews() {
        backRl = (RelativeLayout) findViewById(R.id.titlebar_left);
        backRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        backTv = (TextView) findViewById(R.id.titlebar_left_tv);
        picSelectIv = (ImageView) findViewById(R.id.right_select_sign);
        picViewPager = (ViewPager) findViewById(R.id.photoViewPager);
        picSelectDoneBtn = (Button) findViewById(R.id.select_done);
        picSelectDoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds the current page first if it is unpicked and the limit allows, so the
                // posted list includes the picture on screen; the event below is posted even when
                // the limit toast was shown instead.
                handleFinish();
                EventBus.post(new LocalAlbumActivity.PickDoneEvent(photoViewerAdapter.getSelectList(),
                        2));

                finish();
            }
        });
        bottomRl = (RelativeLayout) findViewById(R.id.bottom_rl);
        // Network viewing hides the bottom bar, the done button and the selection icon; local
        // viewing keeps them.
        switch (viewType) {
            case NETWORK:
                bottomRl.setVisibility(View.GONE);
                picSelectDoneBtn.setVisibility(View.GONE);
                picSelectIv.setVisibility(View.GONE);
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is null when no album id was given, and it may already be closed.
        if (albumCursor != null && !albumCursor.isClosed()) {
            albumCursor.close();
        }
        super.onDestroy();
    }

    public void select() {
        picSelectIv.setImageResource(R.drawable.album_photo_select_choose);
    }

    public void unSelect() {
        picSelectIv.setImageResource(R.drawable.upload_img_select_normal_bg);
    }

    /**
     * Adds the current page when it is unpicked and the count is below the limit; when the
     * selection is full it shows the limit toast and leaves the list as it is. Unlike the icon
     * tap, it never removes a picture.
     */
    public void handleFinish() {
        ArrayList<String> selectList = photoViewerAdapter.getSelectList();
        if (!selectList.contains(photoViewerAdapter.getPicList().get(picViewPager.getCurrentItem()))) {
            if (selectList.size() == LocalAlbumActivity.CHOOSE_MAX_NUM)
                Toast.makeText(this, "图片不得超过" + LocalAlbumActivity.CHOOSE_MAX_NUM + "张", Toast.LENGTH_LONG).show();
            else {
                selectList.add(photoViewerAdapter.getPicList().get(picViewPager.getCurrentItem()));
                select();
            }
        }
    }

}
