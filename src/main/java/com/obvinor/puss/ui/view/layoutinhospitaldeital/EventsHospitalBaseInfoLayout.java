/*
 * Builds a hospital summary block by inflating a fixed layout into this LinearLayout and exposing
 * its name, avatar, intro text and horizontal picture strip as public fields for callers to fill.
 * Both constructors run setUpViews, so the fields are set before a caller can reach them. Tapping
 * any picture turns every URL the adapter currently holds into a PhotoViewer entry and opens
 * PhotoViewerActivity with that whole list.
 */
package com.obvinor.puss.ui.view.layoutinhospitaldeital;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.HospitalPicsAdapter;
import com.obvinor.puss.common.model.PhotoViewer;
import com.obvinor.puss.ui.PhotoViewerActivity;
import com.obvinor.puss.widget.SmartHorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class EventsHospitalBaseInfoLayout extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Public view handles are assigned once in setUpViews, and callers write into them directly.
     */
    public TextView hospitalName;
    public ImageView hospitalAvatar;
    public TextView hospitalIntro;
    public SmartHorizontalListView hospitalPicsList;
    public HospitalPicsAdapter hospitalPicsAdapter;

    public EventsHospitalBaseInfoLayout(Context context) {
        this(context, null);
    }

    public EventsHospitalBaseInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews(){
        inflater.inflate(R.layout.layout_events_hospital_base_info ,this);
        hospitalAvatar = (ImageView)findViewById(R.id.hospital_avatar);
        hospitalName = (TextView)findViewById(R.id.hospital_name);
        hospitalIntro = (TextView)findViewById(R.id.hospital_intro);
        hospitalPicsList = (SmartHorizontalListView) findViewById(R.id.hospitalPicsList);
        // The adapter starts with an empty list, so the strip shows nothing until that list is
        // filled.
        hospitalPicsAdapter = new HospitalPicsAdapter(context, new ArrayList<String>());
        hospitalPicsList.setAdapter(hospitalPicsAdapter);
        hospitalPicsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position i is not used: the viewer gets the full list, so with three
                // URLs it receives three entries whichever picture was tapped.
                Intent intent = new Intent(context, PhotoViewerActivity.class);
                List<PhotoViewer> list = new ArrayList<PhotoViewer>();
                for (String url : hospitalPicsAdapter.getList()) {
                    PhotoViewer p = new PhotoViewer();
                    p.imageUrl = url;
                    list.add(p);
                }
                // The raw ArrayList cast lets the list pass to putParcelableArrayListExtra under
                // the key image_list, which needs PhotoViewer to be Parcelable.
                intent.putParcelableArrayListExtra("image_list", (ArrayList) list);
                context.startActivity(intent);
            }
        });
    }
}
