/*
 * Builds the banner pager's pages, one per advertisement. Each page is inflated when the pager
 * asks for it, loads the ad's content as an image address, and on tap passes the ad to
 * TopHeadLineLayout.goOther. Pages are added to the container when created and removed when
 * destroyed, and the page view itself is the key the pager matches.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.Advertisement;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.ui.view.layoutingroup.TopHeadLineLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The banner pages of the group tab's headline: each shows the picture at the ad's content and
 * opens what the ad points to when tapped.
 */
public class GroupHeadLineAdapter extends PagerAdapter {

    private List<Advertisement> data;
    private Context context;

    public GroupHeadLineAdapter(List<Advertisement> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages; the pager asks only for
        // positions below this count.
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so the click listener below captures this page's ad.
        final Advertisement advertisement = data.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_headline, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_group_headline);
        ImageLoader.getInstance().displayImage(advertisement.content, image,
                ImageOptions.groupImagesDisplayOptions());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopHeadLineLayout.goOther(context, advertisement);
            }
        });
        // The page is added here and removed in destroyItem through the same view object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
