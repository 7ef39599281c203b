package com.obvinor.puss.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen figures read once at start (PussApplication.onCreate) and used for sizing views.
 */
public class Config {
    /**
     * These are 0 until init runs, and sizes derived before that come out 0 or negative. They hold
     * the orientation at init time and are not updated on rotation.
     */
    public static int screenwidth;
    public static int screenheight;
    public static float density;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
        density = metrics.density;
    }
}
