package com.obvinor.puss.chat;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvinor.puss.R;

/**
 * Image loader settings for avatars and profile backgrounds, each with its own placeholder.
 */
public class DisplayOptions {

    /**
     * Rounds to the nearest pixel. For example, 3 dp at density 1.5 is 4.5 px, and adding 0.5
     * makes it 5.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Avatars shown round (the circle image views). */
    public static DisplayImageOptions getCircleHeadOptions() {
        return build(R.drawable.puss_default_circle_head);
    }

    /** Square avatars and pictures in lists and chat. */
    public static DisplayImageOptions getSquareHeadOptions() {
        return build(R.drawable.puss_default_square_head);
    }

    /** The background picture of a profile page. */
    public static DisplayImageOptions getSquareProfileOptions() {
        return build(R.drawable.profile_default);
    }

    /**
     * One placeholder serves for loading, for an empty URI and for failure. RGB_565 uses half the
     * memory of ARGB_8888 but has no alpha channel. Each call builds a new options object.
     */
    private static DisplayImageOptions build(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
