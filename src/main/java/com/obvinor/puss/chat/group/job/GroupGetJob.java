/*
 * Fetches group data from the server and passes the results on, either as EventBus events or as
 * database writes. One shared instance serves all callers. actWarns sends uid and gid and posts
 * code 90 with the parsed list when the body passes the JSON check. getJob also sends a direction
 * and message id for paging. It stores the returned users and chats, and posts code 2 whenever the
 * request or parse gives nothing usable. Every response body goes through the token check before
 * it is parsed.
 */
package com.obvinor.puss.chat.group.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.db.DbUser;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class GroupGetJob {

	private static GroupGetJob _Job = null;

	/**
	 * Creates the instance lazily on first use. The second null check inside the lock stops two
	 * threads that both passed the first check from each creating an instance.
	 */
	public static GroupGetJob getInstance() {
		if (_Job == null) {
			synchronized (GroupGetJob.class) {
				if (_Job == null)
					_Job = new GroupGetJob();
			}
		}
		return _Job;
	}

	/**
	 * A network failure is ignored here, so listeners hear nothing. The TypeReference keeps the
	 * generic GroupList type when fastjson parses the body.
	 */
	public void actWarns(final GroupParams params) {
		RequestParams rp = new RequestParams();
		rp.put("uid", params.getUid());
		rp.put("gid", params.getGid());
		PussClient.getNCAsync(UrlUtils.BASE_URL + "/group/actWarns.json", rp, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				final String json = response.body().string();
				PussApplication.getInstance().checkIsTokenInvalid(json);
				if (UrlUtils.isGoogObjectJson(json)) {
					PussModel<GroupList> data = JSON.parseObject(json, new TypeReference<PussModel<GroupList>>() {
					});
					GroupEvent groupEvent = new GroupEvent(90);
					groupEvent.groupList = data;
					EventBus.getDefault().post(groupEvent);
				}
			}
		});
	}

	/**
	 * The success path posts no event: new chats reach the rest of the app only through
	 * DbQunMsg.insertListMsg. Every other outcome posts code 2.
	 */
	public void getJob(final GroupParams params) {
		RequestParams rp = new RequestParams();
		rp.put("uid", params.getUid());
		rp.put("gid", params.getGid());
		rp.put("direction", params.getDirection());
		rp.put("msgid", params.getMsgid());
		PussClient.getNCAsync(
				UrlUtils.BASE_URL + "/group/getChat.json",
				rp, new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						EventBus.getDefault().post(new GroupEvent(2));
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussModel<GroupList> data = GroupList.getGroupList(json);
						if (data != null) {
							if (data.status == 200) {
								GroupList objgl = data.attachment;
								// Users are saved before the chat list is checked, so they are
								// stored even when the response has no chats.
								if (objgl.getUsers() != null) {
									DbUser.insertOrUpdateAll(objgl.getUsers());
								}
								// An empty page counts the same as a failure, so a reply with
								// status 200 and zero chats still posts code 2.
								if (objgl.getChats() == null || objgl.getChats().isEmpty()) {
									EventBus.getDefault().post(new GroupEvent(2));
								} else {
									DbQunMsg.insertListMsg(objgl.getChats(), params.direction);
								}
							} else {
								EventBus.getDefault().post(new GroupEvent(2));
							}
						} else {
							EventBus.getDefault().post(new GroupEvent(2));
						}
					}
				});
	}
}
