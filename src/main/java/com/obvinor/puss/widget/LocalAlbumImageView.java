package com.obvinor.puss.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Square tile of the local album: shows a picture from the device by its file URI.
 */
public class LocalAlbumImageView extends SqareImageView {

    public LocalAlbumImageView(Context context) {
        super(context);
    }

    public LocalAlbumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the picture at a URI such as file:///sdcard/DCIM/a.jpg, scaled down to this view; a
     * tile reused for another picture drops the earlier load.
     */
    public void setLocalImageUri(String uri) {
        // Clears the previous picture first, so a reused tile shows nothing, not the old picture,
        // until the new one is loaded.
        setImageDrawable(null);
        ImageLoader.getInstance().displayImage(uri, this);
    }
}
