/*
 * Reads or writes one cached JSON response in the database off the main thread, and the number of
 * strings passed to execute picks the mode. One string (a uri) loads the stored row, keeps its id
 * and parses the JSON into a PussModel<T> using the stored Type. Two strings (uri and json) insert
 * a new row or update the row found by id. onPostExecute hands read results to the ICache callback
 * and drops the write marker.
 */
package com.obvinor.puss.cache;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbCache;
import com.obvinor.puss.model.PussCache;

import java.lang.reflect.Type;

/**
 *  缓存网络请求结果
 */
public class CacheTask<T> extends AsyncTask<String, Void, PussModel<T>> {

    private ICache<T> iCache;
    /**
     * The attachment's type that T stands for, as erasure leaves no trace of it at run time.
     */
    private Type type;
    /**
     * Database row id of the cached entry, where -1 means no row is known yet; either branch of
     * doInBackground may set it on the background thread.
     */
    private long id;

    public long getId() {
        return id;
    }

    public CacheTask(ICache<T> iCache, Type type) {
        this.iCache = iCache;
        this.type = type;
        id = -1;
    }

    @Override
    protected PussModel<T> doInBackground(String... params) {
        if (params == null) {
            return null;
        }
        if (params.length == 1) {
            String uri = params[0];
            PussCache cache = DbCache.getCache(uri);
            if (cache != null) {
                id = cache.getId();
                // Only JSON accepted by UrlUtils.isGoogObjectJson is parsed. Otherwise, or when no
                // row exists, the method falls through and returns null, and onPostExecute still
                // passes that null to the callback.
                if (UrlUtils.isGoogObjectJson(cache.getCacheJson())) {
                    // The anonymous TypeReference built with type lets fastjson fill PussModel
                    // with T's real class instead of generic maps.
                    PussModel<T> pussModel = JSON.parseObject(cache.getCacheJson(), new TypeReference<PussModel<T>>(type) {
                    });
                    return pussModel;
                }
            }
        }
        if (params.length == 2) {
            String uri = params[0];
            String json = params[1];
            // With no id known yet, the row is looked up by uri so that an existing entry is
            // updated rather than duplicated.
            if (id == -1) {
                PussCache existing = DbCache.getCache(uri);
                if (existing != null) {
                    id = existing.getId();
                }
            }
            if (id == -1) {
                DbCache.insertCache(uri, json);
            } else {
                PussCache cache = DbCache.getPussUserDao().load(id);
                if (cache != null) {
                    cache.setCacheJson(json);
                    cache.setCacheUri(uri);
                    cache.setCacheTimestamp(System.currentTimeMillis());
                    DbCache.updateCache(cache);
                }
            }
            // Marks a finished write, since onPostExecute skips any model whose status is -1.
            return new PussModel<>(-1);
        }
        return null;
    }

    @Override
    protected void onPostExecute(PussModel<T> tPussModel) {
        super.onPostExecute(tPussModel);
        // Any model with status -1 is treated as the write marker, so a parsed read model carrying
        // status -1 would also never reach the callback.
        if (tPussModel != null && tPussModel.status == -1) {

        } else {
            if (iCache != null)
                iCache.onSuccess(tPussModel);
        }
    }

    public interface ICache<T> {
        /**
         * 缓存请求结果
         */
        void onSuccess(PussModel<T> pussModel);
    }
}
