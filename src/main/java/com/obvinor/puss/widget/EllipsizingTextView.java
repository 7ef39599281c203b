/*
 * Keeps the caller's full text and, after each layout, replaces the shown text with the longest
 * prefix plus "…" that fits within maxLines lines. The cutting flag marks the view's own setText
 * call, so fullText is not overwritten by the shortened text.
 */
package com.obvinor.puss.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that cuts text longer than its maximum lines and ends the last line with "…".
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    private CharSequence fullText;
    private int maxLines;
    /**
     * True only while onLayout is setting the shortened text.
     */
    private boolean cutting;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!cutting) {
            fullText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
        if (!cutting) {
            // The new limit is applied to the full text, not to a version already cut for the old
            // limit.
            super.setText(fullText);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        // maxLines stays 0 until setMaxLines is called, and Integer.MAX_VALUE means there is no
        // limit; both leave the text untouched.
        if (cutting || layout == null || maxLines == Integer.MAX_VALUE || maxLines <= 0) {
            return;
        }
        // Measure the whole text at this width; cut once it needs more lines than allowed.
        Layout full = new android.text.StaticLayout(fullText, getPaint(), layout.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        if (full.getLineCount() <= maxLines) {
            return;
        }
        // The offset just past the last allowed line: with maxLines 2 and a second line ending at
        // offset 40, the first 40 characters are tried first.
        int end = full.getLineEnd(maxLines - 1);
        String cut = fullText.subSequence(0, end).toString();
        // Characters are dropped one at a time, because adding the ellipsis can push the last word
        // onto an extra line.
        while (cut.length() > 0) {
            Layout probe = new android.text.StaticLayout(cut + ELLIPSIS, getPaint(), layout.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            if (probe.getLineCount() <= maxLines) {
                break;
            }
            cut = cut.substring(0, cut.length() - 1);
        }
        String shown = cut.replaceAll("\\s+$", "") + ELLIPSIS;
        // setText starts another layout, so the text is set only when it changed; this keeps
        // onLayout from setting it again on every pass.
        if (!shown.contentEquals(getText())) {
            cutting = true;
            setText(shown);
            cutting = false;
        }
    }
}
