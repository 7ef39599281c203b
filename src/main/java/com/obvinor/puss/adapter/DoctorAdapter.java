/*
 * Binds a list of Doctor records into ListView rows, inflating one item_doctor layout per new row.
 * The avatar loads through the shared ImageLoader, and the text fields are copied straight from
 * the record. A ViewHolder kept in the view's tag carries the looked-up child views, so
 * findViewById runs only when a row is first inflated.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.Doctor;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoctorAdapter extends PussBaseAdapter<Doctor> {
    private LayoutInflater inflater;

    public DoctorAdapter(Context context, List<Doctor> list) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null ;
        // A recycled row already holds the holder built at inflation in its tag, so only a new row
        // pays for the id lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_doctor, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.doctorAvatar = (CircleImageView) convertView.findViewById(R.id.doctor_avatar);
            viewHolder.doctorIntro = (TextView) convertView.findViewById(R.id.doctor_intro);
            viewHolder.doctorJobDesc = (TextView) convertView.findViewById(R.id.doctor_job_desc);
            viewHolder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
            viewHolder.doctotSkills = (TextView) convertView.findViewById(R.id.doctor_skills);
            viewHolder.itemBottomBlock = convertView.findViewById(R.id.item_bottom_block);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Doctor doctor = list.get(position);
        // The image loads from the record's head value using the display options inherited from
        // the base adapter; the loader may finish after this method returns.
        loader.displayImage(doctor.head, viewHolder.doctorAvatar, displayImageOptions);
        viewHolder.doctorName.setText(doctor.name);
        viewHolder.doctorJobDesc.setText(doctor.jobTitle);
        viewHolder.doctotSkills.setText(doctor.goodProj);
        viewHolder.doctorIntro.setText(doctor.info);
        // The divider block is hidden only on the last row. The else branch must set it back to
        // visible, because a view that was once the last row can be recycled at another position.
        if (position + 1 == list.size()) {
            viewHolder.itemBottomBlock.setVisibility(View.GONE);
        } else {
            viewHolder.itemBottomBlock.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        CircleImageView doctorAvatar;
        TextView doctorName;
        TextView doctorJobDesc;
        TextView doctorIntro;
        TextView doctotSkills;
        View itemBottomBlock;
    }
    /**
     * One process-wide loader instance, shared with every other caller of
     * ImageLoader.getInstance().
     */
    private ImageLoader loader = ImageLoader.getInstance();
}
