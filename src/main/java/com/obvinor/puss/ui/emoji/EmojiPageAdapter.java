/*
 * Builds the pages of the emoji pager, one GridView per group of emojis, and turns grid clicks
 * into edits of an EmoticonsEditText. Groups come from R.array.regular and EmoticonsId.emoticons
 * by index. Each group has its own EmojiAdapter, built once in the constructor and reused whenever
 * its page is recreated. setViewPage must be called before any click, because the current pager
 * page picks the group. Until setEditText is called, clicks change nothing.
 */
package com.obvinor.puss.ui.emoji;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obvinor.puss.R;

import java.util.ArrayList;

/**
 * 表情ViewPage对应的Adapter,供EmoteInputView中的ViewPage使用
 *
 * @see {@link EmoteInputView#init()}
 * @see {@link EmoteInputView#emViewPage}
 */
public class EmojiPageAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private EmoticonsEditText mEEtView;
    private ViewPager viewPager;
    private Context context;
    /**
     * One adapter per group, in the same order as lists, so a page position indexes both.
     */
    private EmojiAdapter[] emojiAdapters = null;
    //数据分组
    private ArrayList<ArrayList<Emoji>> lists = new ArrayList<ArrayList<Emoji>>();
    private boolean isInNewPost;

    public EmojiPageAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initList();
        // initList always adds three groups, so there are always three adapters and three pages.
        emojiAdapters = new EmojiAdapter[lists.size()];

        for (int i = 0; i < lists.size(); i++) {
            emojiAdapters[i] = new EmojiAdapter(context, lists.get(i));
        }
    }

    private void initList() {
        lists.clear();
        String[] regular = context.getResources().getStringArray(R.array.regular);
        ArrayList<Emoji> list1 = new ArrayList<Emoji>();
        ArrayList<Emoji> list2 = new ArrayList<Emoji>();
        ArrayList<Emoji> list3 = new ArrayList<Emoji>();
        // Entries from index 9 onward are used, the same count as EmojiUtil.OLDEMOJI_NUM, though
        // it isn't referenced. Indices 9–31 fill the first page (23), 32–54 the second (23) and
        // 55–69 the third (15); entries from 70 are left out. EmoticonsId.emoticons is read at the
        // same index, so it must cover every index used.
        for (int i = 9; i < regular.length; i++) {
            if (i < 32) {
                list1.add(new Emoji(EmoticonsId.emoticons[i], regular[i]));
            } else if (i < 55) {
                list2.add(new Emoji(EmoticonsId.emoticons[i], regular[i]));
            } else if (i < 70) {
                list3.add(new Emoji(EmoticonsId.emoticons[i], regular[i]));
            }
        }
        lists.add(list1);
        lists.add(list2);
        lists.add(list3);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // A new GridView is inflated on each instantiation, but it gets the page's stored adapter,
        // so that adapter's background flag carries over.
        GridView view = (GridView) inflater.inflate(R.layout.emoji, null);
        if (isInNewPost) {
            // Only newly built pages get the white background; applyNewPostUI relies on
            // getItemPosition to rebuild pages that already exist.
            view.setBackgroundColor(Color.parseColor("#ffffffff"));
        }
        //每个pager其中的实际数据各不相同
        view.setAdapter(emojiAdapters[position]);
        view.setOnItemClickListener(this);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate its pages on notifyDataSetChanged,
        // which is how applyNewPostUI reaches pages already shown.
        return PagerAdapter.POSITION_NONE;
    }

    public EmojiAdapter getCurrAdapter(int pos) {
        // Returns null for a position past the last page instead of throwing.
        return emojiAdapters.length > 0
                && emojiAdapters.length > pos ? emojiAdapters[pos] : null;
    }

    /**
     * 点击表情时插入到输入框，点击删除键则删除一个字符
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The page comes from the pager, not from parent, and the id from that page's adapter; -1
        // means the delete cell.
        if (emojiAdapters[viewPager.getCurrentItem()].getItemId(position) == -1) {
            if (mEEtView != null) {
                int start = mEEtView.getSelectionStart();
                String temp = mEEtView.getText().toString().trim();
                // The text is trimmed only for this check, so an edit text holding only spaces
                // ignores delete. Otherwise a KEYCODE_DEL key-down is sent, deleting as a hardware
                // backspace would.
                if (!TextUtils.isEmpty(temp)) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL);
                    mEEtView.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                }
            }
            return;
        }
        ArrayList<Emoji> list = lists.get(viewPager.getCurrentItem());
        String txt = list.get(position).getRegular();
        if (mEEtView != null && !TextUtils.isEmpty(txt)) {

            // Inserts the emoji's text at the cursor, then places the cursor after it, since
            // setText resets the selection. For cursor 3 and a 4-character text, the cursor ends
            // at 7.
            int start = mEEtView.getSelectionStart();
            CharSequence content = mEEtView.getText()
                    .insert(start, txt);// 普通的表情符号
            mEEtView.setText(content);
            // 定位光标位置
            CharSequence info = mEEtView.getText();
            if (info instanceof Spannable) {
                Spannable spanText = (Spannable) info;
                Selection.setSelection(spanText, start + txt.length());
            }

        }
    }

    public void setEditText(EmoticonsEditText eEt) {
        this.mEEtView = eEt;
    }

    public void setViewPage(ViewPager viewPage) {
        viewPager = viewPage;
    }

    /**
     * Marks every page adapter for the alternate cell background and sets isInNewPost;
     * notifyDataSetChanged then rebuilds the pages with a white grid background.
     */
    public void applyNewPostUI() {

        if (emojiAdapters != null) {
            for (int i = 0; i < emojiAdapters.length; i++) {
                EmojiAdapter emojiAdapter = emojiAdapters[i];
                emojiAdapter.notifyToChangeUI();
                isInNewPost = true;
                notifyDataSetChanged();
            }
        }
    }
}
