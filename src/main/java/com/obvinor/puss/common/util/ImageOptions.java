package com.obvinor.puss.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvinor.puss.R;

import java.io.File;

/**
 * Image loader settings for the group and event pictures, and the folder of its disc cache.
 */
public class ImageOptions {

    /**
     * EXACTLY scales the decoded picture down to the size of its target view. Each call builds a
     * new options object, with one placeholder for loading, an empty URI and failure.
     */
    public static DisplayImageOptions groupImagesDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.puss_default_square)
                .showImageForEmptyUri(R.drawable.puss_default_square)
                .showImageOnFail(R.drawable.puss_default_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * "images" in the external cache, or in the internal cache when no external storage is there.
     */
    public static File getExternalCacheDir(Context context) {
        return HttpCacheUtils.getDiskCacheDir(context, "images");
    }
}
