package com.obvinor.puss.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon control that shows its word (the layout's contentDescription) over its picture, so that
 * a plain placeholder icon still tells what a tap on it does. The word stays with the control:
 * it hides and shows with it, and the picture under it still tells the control's states apart.
 */
public class WordImageView extends ImageView {

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWord(this, canvas);
    }

    /** Draws the view's word centred on it, white with a dark edge, at 12sp or smaller to fit. */
    static void drawWord(ImageView view, Canvas canvas) {
        CharSequence word = view.getContentDescription();
        // Without a description only the picture is drawn.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12 * view.getResources().getDisplayMetrics().scaledDensity);
        float width = paint.measureText(word.toString());
        // Keeps 1 px free on each side by scaling the size in proportion. Text 120 px wide in a
        // 100 px view is drawn at 98/120 of 12sp.
        if (width > view.getWidth() - 2) {
            paint.setTextSize(paint.getTextSize() * (view.getWidth() - 2) / width);
        }
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(3, 0, 0, Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this baseline puts the glyphs' middle at the view's vertical
        // centre.
        canvas.drawText(word.toString(), view.getWidth() / 2f, (view.getHeight() - metrics.ascent - metrics.descent) / 2f, paint);
    }
}
