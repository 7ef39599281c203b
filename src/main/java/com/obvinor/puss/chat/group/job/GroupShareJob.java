/*
 * Shares an activity, given by aid, into chat groups for user uid. The constructor seeds the
 * request with uid and aid, and shareJob adds the group ids and posts it. The response is only
 * token-checked and logged, and failures are ignored, so the caller gets no result back.
 */
package com.obvinor.puss.chat.group.job;

import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class GroupShareJob {

	private long uid,aid;

	RequestParams requestParams = new RequestParams();

	public GroupShareJob(long uid, long aid){
		requestParams = new RequestParams();
		requestParams.put("uid", String.valueOf(uid));
		requestParams.put("aid", String.valueOf(aid));
	}


	/**
	 * gids is added to the same RequestParams each call, so a second call on this instance
	 * replaces gids and resends uid and aid.
	 */
	public void shareJob(String qids){
		// uid 用户id  aid活动id  gids小组id 多个以逗号','分割
		requestParams.put("gids", qids);
		PussClient.postAsync(UrlUtils.SHARE_EVENTS_TO_CHAT_GROUP, requestParams, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {

			}

			@Override
			public void onResponse(Response response) throws IOException {
				String json = response.body().string();
				PussApplication.getInstance().checkIsTokenInvalid(json);
				PussLog.pLog(getClass().getSimpleName(), json);
			}

		});

	}

}
