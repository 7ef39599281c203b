package com.obvinor.puss.db;

import com.obvinor.puss.model.NgpUploadFail;
import com.obvinor.puss.model.NgpUploadFailDao;

/**
 * Topic uploads that failed, kept so that the post can be sent again.
 */
public class DbNgpUpload {

	private static NgpUploadFailDao getNgpUploadFailDao() {
		return DbHelper.getInstance().getDaoSession().getNgpUploadFailDao();
	}

	/**
	 * Stamps the record with the time of the failure and returns its id.
	 */
	public static long insertOrUpdateUploadFail(NgpUploadFail uploadFail) {
		// Set on the caller's object, which keeps the stamp; insertOrReplace rewrites a record
		// that already has an id.
		uploadFail.setUploadDate(System.currentTimeMillis());
		return getNgpUploadFailDao().insertOrReplace(uploadFail);
	}
}
