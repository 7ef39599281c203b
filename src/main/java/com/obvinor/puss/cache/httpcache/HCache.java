/*
 * Stores response strings in a disk LRU cache, keyed by the MD5 hex of the request URL. get and
 * put are synchronized on the instance. They report IO failures by printing them: get then returns
 * null and put aborts the edit. Strings are turned into bytes and back with the platform default
 * charset in both directions.
 */
package com.obvinor.puss.cache.httpcache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.squareup.okhttp.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okio.ByteString;

public class HCache {

    /**
     * Passed to DiskLruCache as the app version, so opening a directory written under a different
     * value makes the library discard the old entries.
     */
    private static final int VERSION = 201412;

    /**
     * One value per entry, which is why get and put only use index 0.
     */
    private static final int ENTRY_COUNT = 1;

    private final DiskLruCache cache;

    public HCache(File directory, long maxSize) throws IOException {
        cache = DiskLruCache.open(directory, VERSION, ENTRY_COUNT, maxSize);
    }

    public synchronized String get(Request request) {
        String s = null;
        try {
            DiskLruCache.Snapshot snapshot = cache.get(urlToKey(request));
            if (snapshot != null) {
                try {
                    InputStream inputStream = snapshot.getInputStream(0);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024 * 4];
                    int numread;

                    while ((numread = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, numread);
                    }

                    try {
                        s = baos.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } finally {
                    // Closing the snapshot in finally releases its stream even when the read fails
                    // part way.
                    snapshot.close();
                }
            }

        } catch (IOException e) {

            e.printStackTrace();
        }

        return s;
    }

    public synchronized void put(Request request, String responseStr) {
        if (request != null) {
            DiskLruCache.Editor editor = null;
            try {

                editor = cache.edit(urlToKey(request));

                OutputStream outputStream = editor.newOutputStream(0);
                outputStream.write(responseStr.getBytes());
                outputStream.close();
                // commit makes the new value visible to get. If an IOException occurs first, the
                // edit is aborted instead and any earlier value for the key stays.
                editor.commit();

            } catch (IOException e) {
                abortQuietly(editor);
                e.printStackTrace();

            }
        }
    }

    /**
     * Unlike get and put, this is not synchronized, and it lets the IOException reach the caller.
     */
    public void remove(Request request) throws IOException {

        cache.remove(urlToKey(request));
    }

    private void abortQuietly(DiskLruCache.Editor editor) {
        if (editor != null) {
            try {
                editor.abort();
            } catch (IOException ignored) {
            }
        }
    }


    // the key is the MD5 hash of the request's URL
    private static String urlToKey(Request request) {
        // Only the URL counts, so requests with the same URL but different headers share one
        // entry.
        String key = md5Hex(request.urlString());
        return key;
    }

    public static String md5Hex(String s) {

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] md5bytes = messageDigest.digest(s.getBytes("UTF-8"));
            // The 16 digest bytes become 32 lowercase hex characters, a form DiskLruCache accepts
            // as a key.
            return ByteString.of(md5bytes).hex();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are both required on every Java platform, so this branch is treated as
            // impossible rather than declared as a checked exception.
            throw new AssertionError(e);
        }
    }

}
