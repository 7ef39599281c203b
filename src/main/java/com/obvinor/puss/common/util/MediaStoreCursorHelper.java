package com.obvinor.puss.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

/**
 * Queries of the phone's photo store for the album screens.
 */
public class MediaStoreCursorHelper {

    public static final Uri MEDIA_STORE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /** The id comes first: the album adapter reads it as column 0. */
    private static final String[] PHOTOS_PROJECTION = {ImageColumns._ID, ImageColumns.DATA,
            ImageColumns.BUCKET_ID, ImageColumns.DATE_TAKEN};

    /**
     * The photos of one bucket (album), newest first.
     */
    public static Cursor openUsersPhotosCursor(Context context, Uri contentUri, String bucketId) {
        // bucketId is bound as a selection argument, not joined into the SQL. The caller closes
        // the cursor, which may be null.
        return context.getContentResolver().query(contentUri, PHOTOS_PROJECTION,
                ImageColumns.BUCKET_ID + " = ?", new String[]{bucketId},
                ImageColumns.DATE_TAKEN + " DESC");
    }

    /**
     * The store's small thumbnail of one photo, made on demand; null when there is none.
     */
    public static Bitmap getLocalImgThumbnail(ContentResolver contentResolver, long imageId) {
        // Can create the thumbnail on the calling thread, so it may take a while.
        return MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }
}
