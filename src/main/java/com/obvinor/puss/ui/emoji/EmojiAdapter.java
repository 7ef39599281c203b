/*
 * Feeds one page of the emoji grid: each emoji shows as its drawable, and one extra last cell acts
 * as the delete key. Cells are recycled through a ViewHolder, and notifyToChangeUI switches every
 * cell to the alternate background.
 */
package com.obvinor.puss.ui.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvinor.puss.R;

import java.util.ArrayList;

/**
 * 表情GridView对应的adapter
 */
public class EmojiAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<Emoji> emojis = new ArrayList<Emoji>();
    private boolean isUseInNewPostUI = false;
    public EmojiAdapter(Context context, ArrayList<Emoji> list) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != list)
            emojis = list;
    }

    @Override
    public int getCount() {
        // There is one cell more than the emojis, for delete: 23 emojis give 24 cells, with
        // position 23 as delete. A null list leaves only the delete cell.
        return emojis.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < emojis.size() ? emojis.get(position) : -1;
    }

    @Override
    public long getItemId(int position) {
        // -1 marks the delete cell; EmojiPageAdapter.onItemClick checks this id to tell delete
        // from an emoji.
        return position < emojis.size() ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.emoji_item, null);
            holder.mEmotcon = (ImageView) convertView
                    .findViewById(R.id.emotcons_item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < emojis.size()) {

            holder.mEmotcon.setImageResource(emojis.get(position).getResId());
            // A recycled view may come from the delete cell, so the description is reset for emoji
            // cells.
            holder.mEmotcon.setContentDescription(null);
        } else {
            holder.mEmotcon.setImageResource(R.drawable.del_btn_press);
            // the delete key's word, which its WordImageView shows
            holder.mEmotcon.setContentDescription("删除");
        }

        // The background is set on every bind, so recycled cells follow the current flag.
        if (isUseInNewPostUI) {
            holder.mEmotcon.setBackgroundResource(R.drawable.emotion_item_bg2);
        } else {
            holder.mEmotcon.setBackgroundResource(R.drawable.emotion_item_bg);
        }

        return convertView;
    }


    public void notifyToChangeUI(){
        // The flag is only ever set to true, here; notifyDataSetChanged rebinds the visible cells
        // with the new background.
        this.isUseInNewPostUI = true;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView mEmotcon;
    }
}
