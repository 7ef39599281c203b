/*
 * Lists the phone's picture albums, one row per media-store bucket, and opens a bucket's photos
 * when its row is tapped. onViewCreated queries every picture newest first, buckets folds those
 * rows into one row per bucket, and the result goes to AlbumListAdapter. The same cursor serves
 * the tap handler, which reads the tapped bucket id and swaps AlbumPhotoFragment into the
 * activity's fragment_container. The fragment owns that cursor from onViewCreated until
 * onDestroyView closes it.
 */
package com.obvinor.puss.ui.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.AlbumListAdapter;
import com.obvinor.puss.ui.LocalAlbumActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The albums (media-store buckets) of the phone, newest first; a tap opens the bucket's photos in
 * the same container.
 */
public class AlbumListFragment extends Fragment {

    /**
     * The columns AlbumListAdapter reads, one row per bucket: the newest picture's id, the bucket
     * and the number of pictures in it.
     */
    static final String[] BUCKET_COLUMNS = {"_id", "bucket_id", "bucket_display_name", "count(0)"};

    private ListView albumList;
    private AlbumListAdapter adapter;
    /**
     * The per-bucket cursor given to the adapter; the tap handler reads from it too, so list
     * positions are taken as its row positions.
     */
    private Cursor cursor;

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        albumList = (ListView) view.findViewById(R.id.album_list);
        adapter = new AlbumListAdapter(getActivity());
        albumList.setAdapter(adapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This relies on onViewCreated having set the cursor before any tap.
                cursor.moveToPosition(position);
                String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, AlbumPhotoFragment.newInstance(bucketId),
                                LocalAlbumActivity.FRAGMENT_ALBUMPHOTO_TAG)
                        .commit();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The projection order (_id, bucket_id, bucket_display_name) matches the column indexes 0,
        // 1 and 2 that buckets reads, and the DATE_ADDED DESC order makes the first row of each
        // bucket its newest picture.
        Cursor images = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "bucket_id", "bucket_display_name"}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // buckets copies every value into a MatrixCursor, so the query cursor can be closed
        // straight away.
        cursor = buckets(images);
        if (images != null) {
            images.close();
        }
        adapter.setCursor(cursor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Groups the picture rows (_id, bucket_id, bucket_display_name, newest first) by bucket, in the
     * order the buckets first appear; a null cursor gives no rows.
     */
    static Cursor buckets(Cursor images) {
        // A LinkedHashMap keeps the buckets in the order they first appear, so albums come out
        // ordered by their newest picture.
        Map<String, Object[]> rows = new LinkedHashMap<String, Object[]>();
        if (images != null) {
            while (images.moveToNext()) {
                String bucketId = images.getString(1);
                Object[] row = rows.get(bucketId);
                if (row == null) {
                    // The first row seen for a bucket supplies its picture id, which is the newest
                    // one; the count starts at 0 and the next step adds this picture.
                    row = new Object[]{images.getLong(0), bucketId, images.getString(2), 0};
                    rows.put(bucketId, row);
                }
                // For pictures A (bucket x), B (bucket y) and C (bucket x), the result has a row
                // for x with A's id and count 2, then a row for y with B's id and count 1.
                row[3] = (Integer) row[3] + 1;
            }
        }
        MatrixCursor result = new MatrixCursor(BUCKET_COLUMNS);
        for (Object[] row : rows.values()) {
            result.addRow(row);
        }
        return result;
    }
}
