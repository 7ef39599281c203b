/*
 * Shows one guide picture, whose drawable id is passed in through the fragment arguments.
 */
package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;

/**
 * One guide page: a full-size picture whose drawable id travels in the arguments.
 */
public class GuidePageFragment extends Fragment {

    /**
     * The argument key under which newInstance stores the drawable id.
     */
    private static final String ARG_IMAGE = "image";

    public static GuidePageFragment newInstance(int imageRes) {
        GuidePageFragment fragment = new GuidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guid_page_item, container, false);
        ImageView pageImage = (ImageView) view.findViewById(R.id.pageImage);
        // The fragment expects to be created through newInstance, because this reads the id from
        // the arguments that newInstance sets.
        pageImage.setImageResource(getArguments().getInt(ARG_IMAGE));
        return view;
    }
}
