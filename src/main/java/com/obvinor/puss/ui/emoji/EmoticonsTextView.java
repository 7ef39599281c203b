/*
 * Shows text with known emoticon tokens drawn as inline bitmaps, and can add a long-press menu for
 * copying or deleting the text. Every non-empty setText call goes through replace. replace builds
 * a regex from EmojiUtil.mEmoticons, looks up each match's drawable id in EmojiUtil.mEmoticonsId
 * and covers the match with an ImageSpan. The two enableTextOperate overloads each set a
 * long-click listener that opens a ListMenuDialog, and the tapped row index decides the action.
 */
package com.obvinor.puss.ui.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsTextView extends TextView {

    public EmoticonsTextView(Context context) {
        super(context);
    }

    public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmoticonsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Long press opens a one-row menu where index 0 copies the whole text with no toast. Calling
     * either overload replaces the long-click listener set by the other.
     */
    public void enableTextOperate() {
        setOnLongClickListener(new OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {
                ListMenuDialog dialog = new ListMenuDialog(getContext(), "选择操作", new String[]{"复制文本"}, new ListMenuDialog.TextClick() {
                    @Override
                    public void textClick(int postion) {
                        if (postion == 0) {
                            String content = getText().toString();
                            copy(content);
                        }
                    }
                });
                dialog.show();
                // Returning false leaves the long click unconsumed, so the view's default
                // long-press handling still runs after the dialog is shown.
                return false;
            }

            protected void copy(String content) {
                // Null or empty text is skipped, so the clipboard keeps its previous contents.
                if (!TextUtils.isEmpty(content)) {
                    ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(content);

                }
            }
        });
    }

    /**
     * Index 0 copies the text and index 1 calls the listener, which does nothing when null. The
     * toast appears even when copy skipped empty text.
     */
    public void enableTextOperate(final IDeleteListener iDeleteListener) {
        setOnLongClickListener(new OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {
                ListMenuDialog dialog = new ListMenuDialog(getContext(), "选择操作", new String[]{"复制文本", "删除"}, new ListMenuDialog.TextClick() {
                    @Override
                    public void textClick(int postion) {
                        if (postion == 0) {
                            String content = getText().toString();
                            copy(content);
                            Toast.makeText(getContext(), "文本已复制", Toast.LENGTH_SHORT).show();
                        } else if (postion == 1) {
                            if (iDeleteListener != null) {
                                iDeleteListener.delete();
                            }
                        }
                    }
                });
                dialog.show();
                return false;
            }

            protected void copy(String content) {
                if (!TextUtils.isEmpty(content)) {
                    ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(content);

                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text bypasses replace, which avoids building a pattern for nothing.
        if (!TextUtils.isEmpty(text)) {
            super.setText(replace(text), type);
        } else {
            super.setText(text, type);
        }

    }


    /**
     * Joins every quoted token into one alternation, so regex metacharacters match literally:
     * "[smile]" and ":)" give (\Q[smile]\E|\Q:)\E). When two tokens could match at the same
     * position, the earlier list entry wins. An empty list leaves only "(", which becomes ")" and
     * fails to compile, and replace's catch then returns the text unstyled.
     */
    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(EmojiUtil.mEmoticons.size() * 3);

        patternString.append('(');
        for (int i = 0; i < EmojiUtil.mEmoticons.size(); i++) {
            String s = EmojiUtil.mEmoticons.get(i);
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // replace the last '|' with ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * 把text中的转换成表情
     *
     * @param text
     * @return text
     */
    private CharSequence replace(CharSequence text) {

        SpannableStringBuilder builder;
        try {
            // Spans go on a copy of the text. The original is returned if anything in the loop
            // throws.
            builder = new SpannableStringBuilder(text);
            // The pattern is rebuilt from the current emoticon list on every call.
            Pattern pattern = buildPattern();
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                // A match with no entry in the id map, or whose resource does not decode to a
                // bitmap, stays as plain characters.
                if (EmojiUtil.mEmoticonsId.containsKey(matcher
                        .group())) {
                    int id = EmojiUtil.mEmoticonsId
                            .get(matcher.group());
                    Bitmap bmp = BitmapFactory.decodeResource(
                            getResources(), id);
                    if (bmp != null) {
                        ImageSpan span = new ImageSpan(getContext(),
                                bmp);
                        // Exclusive on both ends, so text inserted right before or after an
                        // emoticon is not drawn as part of the image.
                        builder.setSpan(span, matcher.start(),
                                matcher.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            }
        } catch (Exception e) {
            return text;
        }
        return builder;

    }

    /**
     * Callback for the menu's delete row.
     */
    public interface IDeleteListener {
        public void delete();
    }
}
