package com.obvinor.puss.db;

import com.obvinor.puss.model.PussCache;
import com.obvinor.puss.model.PussCacheDao;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Cached server answers, one row per request URI (see cache.CacheTask).
 */
public class DbCache {

	public static PussCacheDao getPussUserDao() {
		return DbHelper.getInstance().getDaoSession().getPussCacheDao();
	}

	private static QueryBuilder<PussCache> queryBuilder() {
		return getPussUserDao().queryBuilder();
	}

	/**
	 * Returns null when the uri has no row yet; the caller must then insert, as updateCache needs
	 * a stored row.
	 */
	public static PussCache getCache(String uri) {
		QueryBuilder<PussCache> queryBuilder = queryBuilder();
		queryBuilder.where(PussCacheDao.Properties.CacheUri.eq(uri));
		// limit(1) keeps unique() from throwing if a uri ever has two rows.
		queryBuilder.limit(1);
		return queryBuilder.unique();
	}

	public static long insertCache(String uri, String json) {
		return getPussUserDao().insert(new PussCache(uri, json));
	}

	public static void updateCache(PussCache cache) {
		getPussUserDao().update(cache);
	}
}
