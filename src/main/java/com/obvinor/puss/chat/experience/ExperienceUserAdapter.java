/*
 * Feeds a grid of small images. In the default mode each item shows an account's head image
 * through the image loader; with from set to 1, each item shows the same star icon instead.
 * setLevel() fills the list with that many blank accounts so the grid shows that many stars, while
 * setData() and setStringData() supply real accounts.
 */
package com.obvinor.puss.chat.experience;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.group.adapter.GroupBaseAdapter;
import com.obvinor.puss.common.model.PussAccount;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ExperienceUserAdapter extends GroupBaseAdapter {

    private DisplayImageOptions options = DisplayOptions.getCircleHeadOptions();

    /**
     * Fixed at construction; the one-argument constructor leaves it at 0, which selects head-image
     * mode.
     */
    private int from;

    public ExperienceUserAdapter(FragmentActivity context) {
        super(context);
    }

    public ExperienceUserAdapter(FragmentActivity context, int from) {
        super(context);
        this.from = from;
    }

    List<PussAccount> accounts;

    /**
     * A null list keeps the current accounts but still refreshes the view.
     */
    public void setData(List<PussAccount> items) {
        if (items != null) {
            this.accounts = items;
        }
        notifyDataSetChanged();
    }

    public void setLevel(int level) {
        // For example, level 3 gives three empty accounts and so three stars, and level 0 empties
        // the grid; a negative level throws from the ArrayList constructor.
        List<PussAccount> items = new ArrayList<PussAccount>(level);
        for (int i = 0; i < level; i++) {
            items.add(new PussAccount());
        }
        this.accounts = items;
        notifyDataSetChanged();
    }

    public void setStringData(List<String> items) {
        if (items != null) {
            // Replaces the whole list with one account per string, in order; a null list keeps the
            // current accounts but still refreshes the view.
            accounts = new ArrayList<PussAccount>();
            for (String s : items) {
                PussAccount account = new PussAccount(s);
                accounts.add(account);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts != null ? accounts.size() : 0;
    }

    @Override
    public PussAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserHolder holder;

        if (convertView == null) {
            holder = new UserHolder();
            convertView = inflater.inflate(R.layout.item_experience_user, parent, false);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }

        // Star mode binds no item data, so getItem() is only called when showing head images.
        if (from == 1) {
            holder.starView.setImageResource(R.drawable.puss_icon_star);
        } else {
            PussAccount account = getItem(position);
            imageLoader.displayImage(account.head, holder.imageView, options);
        }

        return convertView;
    }

    class UserHolder {

        ImageView imageView, starView;

        public void initView(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageHead);
            starView = (ImageView) view.findViewById(R.id.imageStar);

            // Visibility is set once per inflated row; because from never changes after
            // construction, a recycled row already shows the right image view.
            if (from == 1) {
                imageView.setVisibility(View.GONE);
                starView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                starView.setVisibility(View.GONE);
            }
        }
    }
}
