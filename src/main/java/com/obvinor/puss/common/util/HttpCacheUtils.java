package com.obvinor.puss.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class HttpCacheUtils {

    /**
     * A folder named uniqueName in the external cache when the storage is mounted, else in the
     * internal cache. The folder is created if missing.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // Even when storage is mounted, getExternalCacheDir can give null, hence the internal
        // fallback below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, uniqueName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
