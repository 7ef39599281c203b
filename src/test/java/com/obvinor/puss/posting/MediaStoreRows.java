package com.obvinor.puss.posting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's media store as a test fills it: the picture rows that it puts there (over picture
 * files that it writes), answered to the app's queries with their selection and order.
 */
public class MediaStoreRows extends ContentProvider {
    /**
     * One in-memory database per provider, lost when the provider goes.
     */
    private SQLiteDatabase db;

    /** Registers an empty store for the "media" authority. */
    public static MediaStoreRows install() {
        // MediaStore.AUTHORITY is "media", so the app's image queries come here.
        return Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    /** Writes a picture file into dir and puts its row into the album (bucket) named. */
    public File putPicture(File dir, String name, String album, byte[] bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        // The bucket id is the album name's hash, so every picture put under "Camera" shares one
        // bucket.
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, String.valueOf(album.hashCode()));
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, album);
        // The media store keeps date_added in seconds and datetaken in milliseconds, hence / 1000
        // on one only.
        row.put(MediaStore.Images.ImageColumns.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        db.insert("images", null, row);
        return file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Column names are the MediaStore column values, so the app's projections and selections
        // match them.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, date_added INTEGER, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the images table is answered. Thumbnail and other queries get null.
        if (!uri.getPath().endsWith("/images/media")) {
            return null; // no thumbnails kept
        }
        // Selection, arguments and sort order pass through, so the app's own filters and ordering
        // apply to these rows.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are added only through putPicture. The app's writes change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
