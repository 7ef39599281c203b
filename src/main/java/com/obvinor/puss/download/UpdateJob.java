/*
 * Sends user feedback and checks for a new version over HTTP, reporting results as LetterEvent
 * objects on the default EventBus instead of return values. Both requests use one RequestParams
 * made in the constructor with the current muid and the package name. Subscribers tell the outcome
 * from the event type and the fields set on it.
 */
package com.obvinor.puss.download;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussConstants;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class UpdateJob {

	/**
	 * Shared by advise and update and never cleared, so keys added by advise stay in place for any
	 * later request made with the same instance.
	 */
	RequestParams params = new RequestParams();

	public UpdateJob() {
		params.put("uid", "" + PussApplication.getInstance().getMuid());
		params.put("version", PussConstants.PACKAGE_NAME);
	}

	public void advise(String contact, String content, int type) {
		params.put("contact", contact);
		params.put("content", content);
		params.put("type", "" + type);
		// LetterEvent 14 is posted on every path (parsed reply, unrecognized body, network
		// failure) and carries the message as mid only when status is 200, so subscribers tell
		// success by whether mid is set.
		final LetterEvent event = new LetterEvent(14);
		PussClient.postAsync(UrlUtils.BASE_URL + "/append/advise.json", params, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				String result = response.body().string();
				// The token check runs on the raw body before any parsing.
				PussApplication.getInstance().checkIsTokenInvalid(result);
				PussLog.pLog(this.getClass().getSimpleName(), result);
				// Parsing happens only when isGoogObjectJson accepts the body; otherwise the event
				// goes out with no mid.
				if (UrlUtils.isGoogObjectJson(result)) {
					PussModel<Object> fromJson = JSON.parseObject(result,
							new TypeReference<PussModel<Object>>() {
							});
					if (fromJson != null) {
						if (fromJson.status == 200) {
							event.setMid(fromJson.message);
						}
					}
					EventBus.getDefault().post(event);
				} else {
					EventBus.getDefault().post(event);
				}
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				EventBus.getDefault().post(event);
			}
		});

	}

	public void update() {
		// Uses the same params via getNCAsync; LetterEvent 13 carrying the Version is posted only
		// when the reply parses and has a non-null attachment, and failures post nothing, so
		// subscribers get no event when no update is reported.
		PussClient.getNCAsync(UrlUtils.BASE_URL + "/versionupdateinfo.json", params, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				String result = response.body().string();
				PussApplication.getInstance().checkIsTokenInvalid(result);
				PussLog.pLog(this.getClass().getSimpleName(), result);
				if (UrlUtils.isGoogObjectJson(result)) {
					PussModel<Version> fromJson = JSON.parseObject(result,
							new TypeReference<PussModel<Version>>() {
							});
					if (fromJson != null) {
						if (fromJson.attachment != null) {
							LetterEvent event = new LetterEvent(13);
							event.setVersion(fromJson.attachment);
							EventBus.getDefault().post(event);
						}
					}

				}

			}

			@Override
			public void onFailure(Request request, IOException arg1) {
			}
		});
	}

}
