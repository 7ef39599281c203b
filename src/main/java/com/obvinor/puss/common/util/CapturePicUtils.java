package com.obvinor.puss.common.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the camera app. The photo goes to a new entry of the phone's photo store
 * (a content URI, which any camera app may write to), and its file path is handed to the
 * ICaptureInfo once the host forwards onActivityResult for REQUEST_IMAGE_CAPTURE here.
 */
public class CapturePicUtils {
    /**
     * Hosts must forward onActivityResult with this code. Results with other codes are ignored.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0x3e1;

    /** A compressed photo's longest side is halved only while it stays at least this. */
    private static final int COMPRESS_MAX_SIDE = 1280;

    private Activity activity;
    private boolean compress;
    private Uri photoUri;
    private ICaptureInfo captureInfo;

    /**
     * @param compress whether the photo is scaled down (halved while its longest side stays at
     *                 least 1280) and re-saved as JPEG before it is handed on; false hands on the
     *                 camera's own file
     */
    public CapturePicUtils(Activity activity, boolean compress) {
        this.activity = activity;
        this.compress = compress;
    }

    public void startCapture(ICaptureInfo captureInfo) {
        this.captureInfo = captureInfo;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The entry is made before the camera starts so the camera writes into it. When insert
        // gives null, no camera starts and the ICaptureInfo never hears back.
        photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (photoUri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write to the content URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * A cancelled capture removes the empty entry and reports nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no capture pending is ignored.
        if (requestCode != REQUEST_IMAGE_CAPTURE || photoUri == null) {
            return;
        }
        Uri uri = photoUri;
        // Cleared before any outcome, so a repeated result for the same capture is ignored.
        photoUri = null;
        if (resultCode != Activity.RESULT_OK) {
            activity.getContentResolver().delete(uri, null, null);
            return;
        }
        String path = null;
        // DATA is the file path behind the entry. Compression and the report both need a path.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        // Without a path nothing is compressed and onCaptured is not called.
        if (path == null) {
            return;
        }
        if (compress) {
            compressInPlace(path);
        }
        if (captureInfo != null) {
            captureInfo.onCaptured(path);
        }
    }

    private static void compressInPlace(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves while the halved side stays at least 1280. A 4000 px side gives sample 2 (2000,
        // then 1000 stops). A 2000 px side stays at 1. If the bounds cannot be read, outWidth is
        // -1 and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= COMPRESS_MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        // The loop yields only powers of two, which the decoder takes as they are.
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        try {
            // Writes over the camera's file at the same path, so the path reported afterwards is
            // unchanged.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // A failed write is only logged. The path is still reported after this returns.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // In finally, so the pixel memory is released whether or not the write worked.
            bitmap.recycle();
        }
    }

    public interface ICaptureInfo {
        void onCaptured(String path);
    }
}
