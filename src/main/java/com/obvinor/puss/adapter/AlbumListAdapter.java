/*
 * Binds a cursor of grouped image albums, supplied through setCursor, to list rows that show the
 * album name with its picture count and a thumbnail. The cursor is shared state. getItemId and
 * getView each move it to the requested position before reading, so it must stay open while the
 * list shows it. Thumbnails load on a background task and are applied only if the row still
 * expects that image.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.AsyncTaskExecutor;
import com.obvinor.puss.common.util.MediaStoreCursorHelper;
import com.obvinor.puss.widget.LocalAlbumImageView;

public class AlbumListAdapter extends BaseAdapter {
    private Context context;
    private Cursor cursor;

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A missing or closed cursor counts as empty, so the list shows no rows instead of reading
        // a dead cursor.
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        return cursor.getCount();
    }

    /**
     * Returns null for every position; rows are read straight from the cursor, so callers use
     * getItemId or getCursor instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;

        // Moves the shared cursor and reads column 0 as an int. With no open cursor, every
        // position reports id 0.
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
            id = cursor.getInt(0);
        }

        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.albumName = (TextView) convertView.findViewById(R.id.album_name);
            viewHolder.albumImage = (LocalAlbumImageView) convertView.findViewById(R.id.album_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Without an open cursor, the recycled row keeps whatever text and image it showed before.
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);

            cursor.getString(cursor.getColumnIndex("bucket_id"));
            // The name and count are joined into one label. For example, bucket name Camera with
            // count 12 gives Camera(12).
            int picCountInBucket = cursor.getInt(cursor.getColumnIndex("count(0)"));
            String imgName = cursor.getString(cursor.getColumnIndex("bucket_display_name")) + "("+ picCountInBucket +")";

            final int _idColumn = cursor.getColumnIndex("_id");
            // read the id now, the cursor may have moved before the task runs
            final long imageId = cursor.getLong(_idColumn);
            // The task holds the holder, not the row; the holder records which image it now waits
            // for, so a late bitmap for a recycled view is dropped.
            viewHolder.imageId = imageId;
            // The thumbnail is fetched off the main thread. onPostExecute runs on the main thread,
            // where the view may be touched.
            AsyncTaskExecutor.executeConcurrently(new AsyncTask<Void, Bitmap, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = MediaStoreCursorHelper.getLocalImgThumbnail(
                            context.getContentResolver(),
                            imageId);
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // A null bitmap leaves the image view unchanged.
                    if (bitmap != null && viewHolder.imageId == imageId) {
                        viewHolder.albumImage.setImageBitmap(bitmap);
                    }
                }
            }, new Void[] {});

            viewHolder.albumName.setText(imgName);
        }

        return convertView;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * notifyDataSetChanged makes the list call getCount and getView again against the new cursor.
     * Passing null empties the list.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView albumName;
        public LocalAlbumImageView albumImage;
        /**
         * The id of the image this row last requested; onPostExecute compares against it.
         */
        public long imageId;
    }
}
