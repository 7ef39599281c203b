/*
 * Shows the photos of one media-store bucket in a grid with done and cancel buttons, and the host
 * keeps the selection through ISelect. newInstance puts the bucket id in the arguments and
 * onCreate reads it back. onCreateView builds the adapter, onViewCreated gives it a fresh cursor,
 * and onDestroyView closes that cursor through the adapter, so each view lifetime opens one cursor
 * and closes it. Tapping a cell opens PhotoViewerActivity with the bucket, the position and the
 * host's current selection.
 */
package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.LocalAlbumAdapter;
import com.obvinor.puss.common.util.MediaStoreCursorHelper;
import com.obvinor.puss.ui.LocalAlbumActivity;
import com.obvinor.puss.ui.PhotoViewerActivity;

import java.util.ArrayList;

public class AlbumPhotoFragment extends Fragment implements View.OnClickListener {
    private GridView albumPhotoGridView;

    private LocalAlbumAdapter adapter;

    private Cursor cursor;

    private String buckId;

    private Button selectDoneBtn, selecCancelBtn;

    private ISelect iSelect;

    public static AlbumPhotoFragment newInstance(String buckId) {
        AlbumPhotoFragment fragment = new AlbumPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bucketId", buckId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a LocalAlbumActivity host is cast to ISelect, and that cast fails if the activity
        // does not implement it. With any other host iSelect stays null and setUpViews leaves the
        // adapter's type and selection unset.
        if (activity instanceof LocalAlbumActivity) {
            iSelect = (ISelect) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in newInstance.
        buckId = getArguments().getString("bucketId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_photo, container, false);
        setUpViews(view);
        return view;
    }

    private void setUpViews(View view) {
        selectDoneBtn = (Button) view.findViewById(R.id.select_done);
        selecCancelBtn = (Button) view.findViewById(R.id.select_cancel);
        selectDoneBtn.setOnClickListener(this);
        selecCancelBtn.setOnClickListener(this);

        albumPhotoGridView = (GridView) view.findViewById(R.id.album_photos);
        adapter = new LocalAlbumAdapter(getActivity());
        // Type and selected paths come from the host, so the adapter reflects the host's current
        // selection state.
        if (iSelect != null) {
            adapter.setType(iSelect.getType());
            adapter.setSelectList(iSelect.getSelect());
            adapter.setSelectImgListener(new LocalAlbumAdapter.ISelectImgListener() {
                @Override
                public void changed() {
                }
            });
        }
        albumPhotoGridView.setAdapter(adapter);
        albumPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the cell's index in this bucket's grid, which the viewer uses
                // with album_id to find the photo.
                Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
                intent.putExtra("album_id", buckId);
                intent.putExtra("album_position", position);
                intent.putStringArrayListExtra("selectList", iSelect.getSelect());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the adapter already exists when the cursor is attached.
        cursor = MediaStoreCursorHelper.openUsersPhotosCursor(getActivity(), MediaStoreCursorHelper.MEDIA_STORE_CONTENT_URI, buckId);
        adapter.setCursor(cursor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter owns the cursor and closes it here, while the fragment's cursor field still
        // refers to it.
        adapter.closeCursor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_done:
                iSelect.selectDone();
                break;
            case R.id.select_cancel:
                iSelect.selectCancel();
                break;
        }
    }

    /**
     * Re-reads the host's selection list and redraws the grid.
     */
    public void notifyToRefresh() {
        adapter.setSelectList(iSelect.getSelect());
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host, which holds the selected paths and the selection type and handles
     * done and cancel.
     */
    public interface ISelect {
        void selectDone();

        void selectCancel();

        void changed();

        int getType();

        ArrayList<String> getSelect();
    }

}
