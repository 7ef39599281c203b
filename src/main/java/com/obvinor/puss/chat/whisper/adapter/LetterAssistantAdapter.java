/*
 * Feeds a nested list of assistant entries, each with an image URL and a title, into two row
 * layouts: the first row uses a big-image layout and every later row an image-right layout. Rows
 * are inflated once per type and then recycled through holder objects stored as view tags. Images
 * load asynchronously through the image loader inherited from the base class, and the divider line
 * is hidden only on the last row.
 */
package com.obvinor.puss.chat.whisper.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.whisper.model.LetterAssistant;

import java.util.List;

/**
 * Description:
 * 与信息助手有关的适配器
 */
public class LetterAssistantAdapter extends LetterBaseAdapter {

    //大图
    public static final int TYPE_IMAGE_BIG = 0;
    //右图左文
    public static final int TYPE_IMAGE_RIGHT = 1;
    //类型数量
    public static final int TYPE_SIZE = 2;
    //数据
    private List<LetterAssistant> assistants;

    /**
     * Stores the given list by reference, so later reads by getCount and getItem see the caller's
     * list directly.
     */
    public LetterAssistantAdapter(FragmentActivity activity, List<LetterAssistant> assistants) {

        // Chains to the single-argument constructor, which sets up the inflater and image loader
        // through the base class.
        this(activity);
        this.assistants = assistants;
    }


    /**
     * Leaves the list null, so getCount returns 0 and the list view shows no rows.
     */
    public LetterAssistantAdapter(FragmentActivity activity) {

        super(activity);
    }

    @Override
    public int getViewTypeCount() {

        // Must match the number of distinct values getItemViewType returns (0 and 1) so the list
        // view keeps a separate recycle pool per layout.
        return TYPE_SIZE;
    }

    @Override
    public int getItemViewType(int position) {

        // Type depends only on position, not on the item: in a 3-item list rows 0, 1, 2 get types
        // 0, 1, 1.
        switch(position) {
            case 0:
                return TYPE_IMAGE_BIG;

            default:
                return TYPE_IMAGE_RIGHT;
        }
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so an adapter built without data renders nothing instead of
        // failing.
        return (assistants != null) ? assistants.size() : 0;
    }

    @Override
    public LetterAssistant getItem(int position) {

        // No bounds check; it relies on the list view asking only for positions below getCount.
        return assistants.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BigImageViewHolder bigImageViewHolder = null;
        RightImageViewHolder rightImageViewHolder = null;
        // A new row is inflated against the parent for its layout params but not attached, and its
        // holder is kept in the tag so recycled rows skip the view lookups.
        if(convertView == null) {
            switch(getItemViewType(position)) {
                case TYPE_IMAGE_BIG:
                    bigImageViewHolder = new BigImageViewHolder();
                    convertView = inflater.inflate(R.layout.item_assistant_big, parent, false);
                    bigImageViewHolder.initView(convertView);
                    convertView.setTag(bigImageViewHolder);
                    break;
                case TYPE_IMAGE_RIGHT:
                    rightImageViewHolder = new RightImageViewHolder();
                    convertView = inflater.inflate(R.layout.item_assistant_right, parent, false);
                    rightImageViewHolder.initView(convertView);
                    convertView.setTag(rightImageViewHolder);
                    break;
            }
        }
        else {
            // The cast holds because the list view only hands back a convertView created for the
            // same view type, which getViewTypeCount makes possible.
            switch(getItemViewType(position)) {
                case TYPE_IMAGE_BIG:
                    bigImageViewHolder = (BigImageViewHolder)convertView.getTag();
                    break;
                case TYPE_IMAGE_RIGHT:
                    rightImageViewHolder = (RightImageViewHolder)convertView.getTag();
                    break;
            }
        }

        LetterAssistant assistant = getItem(position);
        switch(getItemViewType(position)) {
            case TYPE_IMAGE_BIG:
                imageLoader.displayImage(assistant.imageUrl,
                        bigImageViewHolder.bigImage, DisplayOptions.getSquareHeadOptions());
                bigImageViewHolder.content.setText(assistant.title);
                // The divider is reset on every bind because a recycled view may come from an
                // earlier last row; with 3 items, row 2 hides it and rows 0 and 1 show it.
                if(position == getCount() - 1) {
                    bigImageViewHolder.line.setVisibility(View.GONE);
                }
                else {
                    bigImageViewHolder.line.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_IMAGE_RIGHT:
                imageLoader.displayImage(assistant.imageUrl,
                        rightImageViewHolder.rightImage, DisplayOptions.getSquareHeadOptions());
                rightImageViewHolder.content.setText(assistant.title);
                if(position == getCount() - 1) {
                    rightImageViewHolder.line.setVisibility(View.GONE);
                }
                else {
                    rightImageViewHolder.line.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }


    /**
     * Both holders look up the same ids (adImage, content, line), so both row layouts must define
     * views with these ids.
     */
    class BigImageViewHolder {

        ImageView bigImage;

        TextView content;

        View line;

        public void initView(View convertView) {

            bigImage = (ImageView)convertView.findViewById(R.id.adImage);
            content = (TextView)convertView.findViewById(R.id.content);
            line = convertView.findViewById(R.id.line);
        }
    }

    class RightImageViewHolder {

        ImageView rightImage;

        TextView content;

        View line;

        public void initView(View convertView) {

            rightImage = (ImageView)convertView.findViewById(R.id.adImage);
            content = (TextView)convertView.findViewById(R.id.content);
            line = convertView.findViewById(R.id.line);
        }
    }
}
