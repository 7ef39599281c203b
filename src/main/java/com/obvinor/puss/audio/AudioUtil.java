/*
 * Static helpers for where voice files live on disk and how durations are shown. Paths sit under a
 * base folder: a public external directory when storage is mounted, and the app cache directory
 * otherwise. Subfolders are created on demand, and cached media files are named from the URL's
 * hash code. It also formats millisecond durations and copies one file to another.
 */
package com.obvinor.puss.audio;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUtil {
    static String LP_NEW_STATUS = "new_status";
    static String LAUNCHER_SPLASH = "launcher_splash";
    public static boolean isLocalPath(final String soundurl) {
        // True only for a non-empty string that begins with the external storage root's absolute
        // path.
        return !TextUtils.isEmpty(soundurl) &&
                soundurl.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private static final String EXTERNALFILEPATH = "moipuss";
    private static final String FILE_LAUNCHER = "launcher";

    private static final String EXTERNALMEDIAPATH = "media";
    private static final String EXTERNALPICPATH = "pictemp";
    private static final String SUFFIX = ".ish";
    public static File getBaseFilePath(Context context) {
        File filePath;
        // Without mounted storage the cache directory is returned, so getPictempPath and
        // getLauncherPath then create their folders inside it.
        if (checkSDCard())
        {
            filePath =Environment.getExternalStoragePublicDirectory(EXTERNALFILEPATH);
            if(filePath != null && !filePath.exists()){
                filePath.mkdirs();
            }
        }else{
            filePath = context.getCacheDir();
        }
        return filePath;
    }

    public static File getPictempPath(Context context){
        File file  = new File(getBaseFilePath(context), EXTERNALPICPATH);
        if(!file.exists())
            file.mkdirs();
        return file;
    }

    public static String getFileNameFromUrl(String url){
        // Uses String.hashCode in decimal, so the name may start with a minus sign, and URLs with
        // equal hash codes share one name; a null url throws.
        return String.valueOf(url.hashCode());
    }

    public static File getLauncherPath(Context context){
        File file  = new File(getBaseFilePath(context), FILE_LAUNCHER);
        if(!file.exists())
            file.mkdirs();
        return file;
    }

    public static boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static File getMediaCachePath(Context context, String url) {
        File file = null;
        // Returns null when url is empty or storage is not mounted; only the folder is created,
        // never the file itself.
        if(!TextUtils.isEmpty(url) && checkSDCard()){
            File mediaDir = new File(getBaseFilePath(context), EXTERNALMEDIAPATH);
            if(mediaDir != null && !mediaDir.exists()){
                mediaDir.mkdirs();
            }
            file = new File(mediaDir, getFileNameFromUrl(url) + SUFFIX);
        }
        return file;
    }


    public static CharSequence getSoundTime(long morder){
        // Converts milliseconds to minutes and seconds, dropping any remainder under a second:
        // 75000 gives 1'15'', 42000 gives 42'', and 999, 0 or a negative value give 0''.
        String sTime = "0''";
        if(morder > 0){
            long second = morder/1000;
            long minute = second/60 ;
            if(minute > 0){
                sTime = String.valueOf(minute)+"'"+second%60 + "''";
            }else{
                sTime = String.valueOf(second%60)+"''";
            }
        }
        return sTime;
    }

    public static boolean copyFile(File src, File des) {
        if(src != null){
            if( !src.exists()){
            }
        }
        // Destination folders are made first, as FileOutputStream fails when the parent is
        // missing.
        if (!des.getParentFile().exists()) {
            des.getParentFile().mkdirs();
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        boolean finish = false;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(des));
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // Set only after every byte is written and flushed; any exception on the way leaves it
            // false, which is what callers get on failure.
            finish = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return finish;
    }
}
