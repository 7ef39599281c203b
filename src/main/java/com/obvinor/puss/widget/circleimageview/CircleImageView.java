/*
 * Replaces ImageView's drawing with a circle filled from the current drawable: onDraw gets a
 * bitmap, scales and centres it through a shader matrix so it covers the circle, fills the circle,
 * then strokes the ring over its rim. The size comes from the padded content box, the centre from
 * the whole view.
 */
package com.obvinor.puss.widget.circleimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvinor.puss.R;

/**
 * ImageView that shows its picture cropped to the largest centred circle, with an optional ring
 * (border_width, border_color).
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter padded side, so the circle fits inside the padding both ways.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (bitmap != null && radius > 0) {
            // Centre-crop the bitmap onto the circle.
            float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            matrix.setScale(scale, scale);
            // Moves the scaled bitmap's centre onto (cx, cy); for that bitmap in a 100x60 view
            // without padding the shift is (50 - 60, 30 - 30) = (-10, 0).
            matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            bitmapPaint.setShader(shader);
            // The picture stops at the ring's inner edge, so the ring does not cover it.
            canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        }
        if (borderWidth > 0 && radius > 0) {
            // A stroke is centred on its path, so this radius puts the ring's outer edge exactly
            // at radius.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is kept at 1 pixel or more
        // for createBitmap.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
