/*
 * Sends group chat messages and presence pings. sendJob posts a message's sender, group, type and
 * content. On status 200 it saves the server's copy with sendflag 1; otherwise it marks the local
 * message with sendflag 3 and saves it. It then posts a GroupEvent carrying the parsed reply, or
 * code 0 on a network failure. chatHeartJob and outChatJob send the current user and a group id
 * and post code 95 or 94 after any response.
 */
package com.obvinor.puss.chat.group.job;

import com.obvinor.puss.common.util.UrlUtils;
import android.text.TextUtils;

import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class GroupSendJob {

	private static GroupSendJob _Job = null;

	/**
	 * Same lazy, double-checked creation as the other job singletons.
	 */
	public static GroupSendJob getInstance() {
		if (_Job == null) {
			synchronized (GroupSendJob.class) {
				if (_Job == null)
					_Job = new GroupSendJob();
			}
		}
		return _Job;
	}

	/**
	 * Local copies go through insertOrReplaceLocalMsg. Server-confirmed copies use
	 * insertOrReplaceServerMsg instead.
	 */
	private void saveDB(PussGroupMsg msg) {
		DbQunMsg.insertOrReplaceLocalMsg(msg);
	}

	public void sendJob(final PussGroupMsg msg, String mid) {
		RequestParams rp = new RequestParams();
		// excontent is sent only when mid is non-empty.
		if (!TextUtils.isEmpty(mid)) {
			rp.put("excontent", mid);
		}
		rp.put("uid", String.valueOf(msg.getFromuid()));
		rp.put("gid", String.valueOf(msg.getQid()));
		rp.put("type", String.valueOf(msg.getMsgtype()));
		rp.put("content", msg.getMsgcontent());
		PussClient.postAsync(UrlUtils.BASE_URL + "/group/sendChat.json", rp,
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						// Marks the message with sendflag 3 on a network failure and stores it,
						// then posts code 0.
						msg.setSendflag(3);
						saveDB(msg);
						EventBus.getDefault().post(new GroupEvent(0));
					}

					@Override
					public void onResponse(Response response) throws IOException {
						String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussModel<PussGroupMsg> data = PussGroupMsg.getMessage(json);

						if (data != null) {
							if (data.status == 200) {
								PussGroupMsg objmsg = data.attachment;
								if (objmsg != null) {
									// The server's returned message is stored instead of the local
									// one. If status is 200 but no attachment came back, nothing
									// is written.
									objmsg.setSendflag(1);
									DbQunMsg.insertOrReplaceServerMsg(objmsg);
								}
							} else {
								msg.setSendflag(3);
								// The server's message text is kept in other alongside sendflag 3.
								msg.setOther(data.message);
								saveDB(msg);
							}
						} else {
							msg.setSendflag(3);
							saveDB(msg);
						}
						// Posted on every response, including when data is null, so listeners must
						// handle a GroupEvent built from a null model.
						EventBus.getDefault().post(new GroupEvent(data));
					}
				});
	}

	public void chatHeartJob(long qid) {
		RequestParams rp = new RequestParams();
		rp.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
		rp.put("gid", String.valueOf(qid));
		PussClient.postAsync(UrlUtils.BASE_URL + "/group/chatHeart.json", rp,
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {

					}

					@Override
					public void onResponse(Response response) throws IOException {
						String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						// Code 95 is posted whatever the body contains. A network failure posts
						// nothing.
						GroupEvent event = new GroupEvent(95);
						EventBus.getDefault().post(event);
					}
				});
	}

	public void outChatJob(long qid) {
		RequestParams rp = new RequestParams();
		rp.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
		rp.put("gid", String.valueOf(qid));
		PussClient.postAsync(UrlUtils.BASE_URL + "/group/outChat.json", rp,
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {

					}

					@Override
					public void onResponse(Response response) throws IOException {
						String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						// Like the heartbeat, code 94 follows any response, and a failure posts
						// nothing.
						GroupEvent event = new GroupEvent(94);
						EventBus.getDefault().post(event);
					}
				});
	}
}
