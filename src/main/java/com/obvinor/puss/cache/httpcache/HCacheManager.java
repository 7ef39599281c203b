/*
 * Gives the app one shared HTTP response cache on top of HCache, stored in the directory passed to
 * the first getInstance call. Both getCacheResponse and putResponse build the same GET Request
 * from the URL and parameters. A response is therefore stored and found under the same full query
 * string.
 */
package com.obvinor.puss.cache.httpcache;

import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussConstants;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

public class HCacheManager {
    /**
     * 20971520 bytes is 20 × 1024 × 1024, so the cache holds at most 20 MiB.
     */
    public static final long HTTP_CACHE_SIZE = 20971520L;

    public static final String HTTP_CACHE_DIR = "puss_http_cache";

    private static HCacheManager hCacheManager;
    private HCache hCache;

    private HCacheManager(File httpCacheDir) {
        try {
            // If opening fails, hCache stays null; getCacheResponse then returns null and
            // putResponse does nothing.
            hCache = new HCache(httpCacheDir, HTTP_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The directory only matters on the first call, and later calls return the existing manager
     * whatever directory they pass.
     */
    public static synchronized HCacheManager getInstance(File httpCacheDir) {
        if (hCacheManager == null) {
            hCacheManager = new HCacheManager(httpCacheDir);
        }
        return hCacheManager;
    }


    public String getCacheResponse(String url, RequestParams requestParams) {
        Request request = requestGetBuilder(url, requestParams);

        return hCache == null ? null : hCache.get(request);

    }

    public void putResponse(String url, RequestParams requestParams, String response) {
        if (hCache != null) {
            hCache.put(requestGetBuilder(url, requestParams), response);
        }
    }


    public Request requestGetBuilder(String url, RequestParams requestParams) {
        if (requestParams == null) {
            requestParams = new RequestParams();
        }
        // pname is added to the caller's RequestParams object, so the caller sees the change. The
        // token header does not affect the cache key, which HCache derives from the URL alone.
        requestParams.put("pname", PussConstants.PACKAGE_NAME);
        String requestUrl = UrlUtils.getUrlWithQueryString(url, requestParams);

        Request request = new Request.Builder()
                .url(requestUrl)
                .header("token", PussApplication.getInstance().getToken() == null ? "" : PussApplication.getInstance().getToken())
                .build();

        return request;
    }
}
