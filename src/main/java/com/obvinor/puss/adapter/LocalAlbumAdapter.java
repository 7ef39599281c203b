/*
 * Lists device images from a MediaStore cursor and lets the user mark them as selected. The caller
 * supplies the cursor through setCursor, the shared list of selected file paths through
 * setSelectList, and the mode through setType. getView reads the row's path from the cursor, shows
 * its selection mark and toggles the path in that list on tap, then notifies the
 * ISelectImgListener and redraws. After closeCursor the adapter reports no rows.
 */
package com.obvinor.puss.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.LocalAlbumActivity;
import com.obvinor.puss.widget.LocalAlbumImageView;

import java.util.ArrayList;

public class LocalAlbumAdapter extends BaseAdapter {

    private Cursor cursor;
    private Activity activity;
    private ArrayList<String> selectList;
    private ISelectImgListener selectImgListener;
    /**
     * 1单选 2多选
     */
    private int type;

    public LocalAlbumAdapter(Activity activity) {
        activity.getLayoutInflater();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A missing or closed cursor counts as empty, so after closeCursor the list shows nothing
        // on the next refresh.
        if (cursor != null && !cursor.isClosed()) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null && !cursor.isClosed()) {
            // Column 0 serves as the row id; moving the cursor here changes its position for any
            // later read.
            cursor.moveToPosition(position);
            int id = cursor.getInt(0);
            return id;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_local_album, null);
            holder = new ViewHolder();
            holder.userPhoto = (LocalAlbumImageView) convertView.findViewById(R.id.user_photo_iv);
            holder.uploadSelectIv = (ImageView) convertView.findViewById(R.id.select_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // setSelectList must be called before rows are bound, because the selection lookup below
        // reads that list directly.
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
            cursor.getInt(0);
            // The DATA column holds the file path; it becomes a file URI for the image view, while
            // the raw path is what gets stored in selectList.
            final String uri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            holder.userPhoto.setLocalImageUri("file:///" + uri);
            if (selectList.indexOf(uri) == -1) {
                holder.uploadSelectIv.setImageResource(R.drawable.album_photo_select_normal);
            } else {
                holder.uploadSelectIv.setImageResource(R.drawable.album_photo_select_choose);
            }
            holder.uploadSelectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single mode (1) replaces the whole selection with this image. In multi mode,
                    // once CHOOSE_MAX_NUM paths are selected, a tap on an unselected image is
                    // refused with a toast, but a selected image can still be deselected.
                    if (type == 1) {
                        selectList.clear();
                        selectList.add(uri);
                    } else {
                        if (selectList.size() == LocalAlbumActivity.CHOOSE_MAX_NUM && selectList.indexOf(uri) == -1) {
                            Toast.makeText(activity, "图片不得超过" + LocalAlbumActivity.CHOOSE_MAX_NUM + "张", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (selectList.indexOf(uri) != -1) {
                            selectList.remove(selectList.indexOf(uri));
                        } else {
                            selectList.add(uri);
                        }
                    }
                    if (selectImgListener != null) {
                        selectImgListener.changed();
                    }
                    // Every row is redrawn so the select marks match the updated list.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    public void setCursor(Cursor cursor) {
        // The previous cursor is replaced without being closed; closeCursor closes only the
        // current one.
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public void setSelectImgListener(ISelectImgListener selectImgListener) {
        this.selectImgListener = selectImgListener;
    }

    public void closeCursor() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelectList(ArrayList<String> selectList) {
        // The list is kept by reference, so every selection change is made directly on the
        // caller's list.
        this.selectList = selectList;
    }

    public interface ISelectImgListener {
        public void changed();
    }

    class ViewHolder {
        LocalAlbumImageView userPhoto;
        ImageView uploadSelectIv;
    }
}
