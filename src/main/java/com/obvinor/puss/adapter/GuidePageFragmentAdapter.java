/*
 * Pages through a fixed set of three guide images, creating one GuidePageFragment per position
 * from the drawable ids in PAGE.
 */
package com.obvinor.puss.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.fragment.GuidePageFragment;

public class GuidePageFragmentAdapter extends FragmentPagerAdapter {

    private static final int[] PAGE = new int[]{R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    private static final int LENGTH = PAGE.length;

    public GuidePageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps the index inside PAGE; because getCount equals LENGTH, positions 0–2
        // map to themselves.
        return GuidePageFragment.newInstance(PAGE[position % LENGTH]);
    }

    @Override
    public int getCount() {
        return LENGTH;
    }

}
