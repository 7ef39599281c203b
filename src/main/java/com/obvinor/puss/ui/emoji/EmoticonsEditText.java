package com.obvinor.puss.ui.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input box that shows the emoticon codes of EmojiUtil as their images: each setText (including
 * the one EmojiPageAdapter makes after inserting a code) covers every known code with an
 * ImageSpan. The text itself keeps the codes, so getText().toString() is what gets sent.
 */
public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // An empty code list would compile an empty pattern, which matches at every position.
        if (!TextUtils.isEmpty(text) && !EmojiUtil.mEmoticons.isEmpty()) {
            super.setText(replace(text), type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * Puts an image span over every emoticon code in text whose drawable decodes; other text and
     * codes without a drawable stay as they are.
     */
    private CharSequence replace(CharSequence text) {
        // Quoted alternatives make regex characters in a code match literally. Alternation takes
        // the first code that fits, in mEmoticons order, so a code listed before a longer one that
        // it prefixes hides the longer one.
        StringBuilder alternatives = new StringBuilder();
        for (String code : EmojiUtil.mEmoticons) {
            if (alternatives.length() > 0) {
                alternatives.append('|');
            }
            alternatives.append(Pattern.quote(code));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = Pattern.compile(alternatives.toString()).matcher(text);
        while (matcher.find()) {
            Integer id = EmojiUtil.mEmoticonsId.get(matcher.group());
            Bitmap bmp = id == null ? null : BitmapFactory.decodeResource(getResources(), id);
            if (bmp != null) {
                // Spans are exclusive at both ends, so text typed next to an emoticon is not drawn
                // as part of it.
                builder.setSpan(new ImageSpan(getContext(), bmp), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
