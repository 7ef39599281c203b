/*
 * Wraps the group endpoints: info, edit, create, dissolve, QR code, messages, the user's groups,
 * tags, search and notification setting. The constructor seeds one RequestParams with uid and gid,
 * and every job method adds its own keys to that same object before it sends. Read endpoints use
 * getNCAsync and write endpoints use postAsync. Each response is checked for an invalid token and
 * logged. Most are then parsed with fastjson and posted to the default EventBus as a GroupEvent
 * carrying a numeric code. Because the parameters are shared, keys added by one call stay in place
 * for later calls on the same instance.
 */
package com.obvinor.puss.chat.group.job;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.chat.group.model.SearchList;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.TagList;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.events.HomeEvent;
import com.obvinor.puss.events.Tag2RegEvent;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class GroupInfoJob {
	private GroupParams params;
	/**
	 * Shared by every job method. For example, after jobTags has run, a later jobMyGroups on the
	 * same object also sends itemId, idType and action with uid and gid.
	 */
	private RequestParams requestParams;

	public GroupInfoJob(GroupParams ps) {
		params = ps;
		requestParams = new RequestParams();
		requestParams.put("uid", ps.getUid());
		requestParams.put("gid", ps.getGid());
	}

	/**
	 * Only the non-empty arguments are added, so a null or empty value leaves that key out of the
	 * request instead of sending a blank.
	 */
	public void jobEditGroupInfo(final String qname, final String qnotice, final String qintro,
								 final String qtags, final String mids) {
		if (!TextUtils.isEmpty(qname)) {
			requestParams.put("name", qname);
		}
		if (!TextUtils.isEmpty(qnotice)) {
			requestParams.put("notice", qnotice);
		}
		if (!TextUtils.isEmpty(qintro)) {
			requestParams.put("intro", qintro);
		}
		if (!TextUtils.isEmpty(qtags)) {
			requestParams.put("tags", qtags);
		}
		if (!TextUtils.isEmpty(mids)) {
			requestParams.put("mid", mids);
		}

		// A failure is ignored, and a response is only token-checked and logged, so callers get no
		// event from an edit.
		PussClient.postAsync(UrlUtils.BASE_URL + "/group/editGroupInfo.json", requestParams,
				new Callback() {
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

	/**
	 * A failure posts code 2. A response posts code 10 with the parsed info only when the body
	 * passes the JSON check, so a body that fails the check posts nothing.
	 */
	public void jobGetGroupInfo() {
		PussClient.getNCAsync(UrlUtils.BASE_URL + "/group/getGroupInfo.json", requestParams,
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						EventBus.getDefault().post(new GroupEvent(2));
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						if (UrlUtils.isGoogObjectJson(json)) {
							PussModel<PussGroupInfo> data = PussGroupInfo.getGroupInfo(json);
							EventBus.getDefault().post(new GroupEvent(10, data));
						}
					}
				});
	}

	/**
	 * A dissolve reply is parsed as a generic message model and posted as code 14. A failure posts
	 * nothing.
	 */
	public void jobDissolveGroup() {
		PussClient.postAsync(UrlUtils.BASE_URL + "/group/dissolveGroup.json", requestParams,
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						if (UrlUtils.isGoogObjectJson(json)) {
							PussModel<Object> data = PussModel.getMessage(json);
							GroupEvent event = new GroupEvent(14);
							event.pussModel = data;
							EventBus.getDefault().post(event);
						}
					}
				});
	}


	/**
	 * Unlike jobEditGroupInfo, every field is put without an emptiness check. On success the
	 * created group's info is posted as code 15.
	 */
	public void jobCreateGroup(String qname, String qnotice, String qintro, String mid, String tags) {
		requestParams.put("name", qname);
		requestParams.put("notice", qnotice);
		requestParams.put("intro", qintro);
		requestParams.put("mid", mid);
		requestParams.put("tags", tags);
		PussClient.postAsync(UrlUtils.BASE_URL + "/group/createGroup.json", requestParams,
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						if (UrlUtils.isGoogObjectJson(json)) {
							PussModel<PussGroupInfo> data = PussGroupInfo.getGroupInfo(json);
							EventBus.getDefault().post(new GroupEvent(15, data));
						}
					}
				});
	}

	//创建二维码
	public void jobcreatQua() {
		// Code 86 is posted for every body that passes the JSON check, even when the parse
		// returned null; in that case qua and erro are both left unset.
		PussClient.getNCAsync(UrlUtils.BASE_URL + "/group/creatQua.json", requestParams, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {

			}

			@Override
			public void onResponse(Response response) throws IOException {
				String json = response.body().string();
				PussApplication.getInstance().checkIsTokenInvalid(json);
				PussLog.pLog(getClass().getSimpleName(), json);
				if (UrlUtils.isGoogObjectJson(json)) {

					PussModel<GroupList> data = GroupList.getGroupList(json);
					GroupEvent event = new GroupEvent(86);
					if (data != null) {
						if (data.attachment != null) {
							// With an attachment, the QR data goes in qua and the attachment's
							// content goes in erro.
							event.qua = data.attachment.getQua();
							event.erro = data.attachment.getContent();
						} else {
							// With no attachment, the server's message is passed on in erro.
							event.erro = data.message;
						}
					}

					EventBus.getDefault().post(event);
				}
			}
		});
	}


	public void jobGetGMessage() {
		// Posts code 18 with whatever getGroupList returned, which may be null. A failure is
		// ignored.
		PussClient.getNCAsync(UrlUtils.BASE_URL + "/group/getGMessage.json", requestParams, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {

			}

			@Override
			public void onResponse(Response response) throws IOException {
				String json = response.body().string();
				PussApplication.getInstance().checkIsTokenInvalid(json);
				PussLog.pLog(getClass().getSimpleName(), json);
				if (UrlUtils.isGoogObjectJson(json)) {
					PussModel<GroupList> data = GroupList.getGroupList(json);
					GroupEvent event = new GroupEvent(18);
					event.groupList = data;
					EventBus.getDefault().post(event);
				}
			}
		});
	}

	/**
	 * Refreshes the local copy of the user's groups, then always tells the home screen.
	 */
	public void jobMyGroups() {
		PussClient.getNCAsync(UrlUtils.BASE_URL + "/group/myGroups.json",
				requestParams, new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {

					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						if (UrlUtils.isGoogObjectJson(json)) {
							PussModel<List<PussGroupInfo>> payload = JSON.parseObject(
									json, new TypeReference<PussModel<List<PussGroupInfo>>>() {
									});
							if (payload != null) {
								List<PussGroupInfo> list = payload.attachment;
								if (list != null) {
									// For each group, the info is saved first. Then a message with
									// origin 100, msgtype -99 and the current local time in
									// milliseconds is passed to DbListMsg.updateGroup with false.
									for (PussGroupInfo one : list) {
										DbQunInfo.insertOrReplaceInfo(one);
										PussGroupMsg objmsg = new PussGroupMsg();
										objmsg.setOrigin(100);
										objmsg.setQid(one.getQid());
										objmsg.setMsgct(System.currentTimeMillis());
										objmsg.setMsgtype(-99);
										DbListMsg.updateGroup(objmsg, false);
									}
								}
							}
						}
						// This sits outside the JSON and null checks, so HomeEvent 200 is posted
						// after every response, even one that stored nothing. A network failure
						// posts nothing.
						EventBus.getDefault().post(new HomeEvent(200));
					}
				});
	}

	//请求标签
	public void jobTags(long itemId, int targetType) {
		// targetType is sent as idType, and action is always "1". The URL is the GROUP_TAG_LIST
		// constant rather than a path joined to BASE_URL.
		requestParams.put("itemId", String.valueOf(itemId));
		requestParams.put("idType", String.valueOf(targetType));
		requestParams.put("action", "1");
		PussClient.getNCAsync(UrlUtils.GROUP_TAG_LIST, requestParams, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {

			}

			@Override
			public void onResponse(Response response) throws IOException {
				String json = response.body().string();
				PussApplication.getInstance().checkIsTokenInvalid(json);
				PussLog.pLog(getClass().getSimpleName(), json);
				if (UrlUtils.isGoogObjectJson(json)) {
					PussModel<List<PussTag>> model = JSON.parseObject(
							json, new TypeReference<PussModel<List<PussTag>>>() {
							});
					// Code 97 is posted only when the tag list is present. A missing list, a bad
					// body or a failure posts nothing.
					if (model != null && model.attachment != null) {
						GroupEvent event = new GroupEvent(97);
						event.tags = model.attachment;
						EventBus.getDefault().post(event);
					}
				}
			}
		});
	}

	//关键词搜索小组
	public void gListGroups(String content,final int start) {
		// Keyword search, paged 25 at a time from start, sent by POST. For example, start 50 asks
		// for results from offset 50, and the resulting code 96 event carries taskId 50.
		requestParams.put("content", content);
		requestParams.put("start", String.valueOf(start));
		requestParams.put("size", "25");
		PussClient.postAsync(
				UrlUtils.BASE_URL + "/group/listGroups.json",
				requestParams, new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						EventBus.getDefault().post(new GroupEvent(2));
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						// The event is built before parsing but posted only on success. Every
						// other branch posts a fresh code 2 event instead.
						GroupEvent event = new GroupEvent(96);
						event.taskId = start;
						if (UrlUtils.isGoogObjectJson(json)) {
							PussModel<SearchList> model = JSON.parseObject(
									json, new TypeReference<PussModel<SearchList>>() {
									});
							if (model != null) {
								SearchList list = model.attachment;
								if (list != null) {
									event.searchList = list;
									EventBus.getDefault().post(event);
									// Returning right after the success post ensures that exactly
									// one event leaves this callback.
									return;
								} else {
									EventBus.getDefault().post(new GroupEvent(2));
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


	//标签搜索
	public void tListGroups(long tagId, final int start) {
		// Same flow as gListGroups but filtered by tagId and sent by GET. A content key left by an
		// earlier keyword search on this instance is sent as well.
		requestParams.put("tagId", String.valueOf(tagId));
		requestParams.put("start", String.valueOf(start));
		requestParams.put("size", "25");
		PussClient.getNCAsync(
				UrlUtils.BASE_URL + "/tag/listGroups.json",
				requestParams, new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						EventBus.getDefault().post(new GroupEvent(2));
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						GroupEvent event = new GroupEvent(96);
						event.taskId = start;
						if (UrlUtils.isGoogObjectJson(json)) {
							PussModel<SearchList> model = JSON.parseObject(
									json, new TypeReference<PussModel<SearchList>>() {
									});
							if (model != null) {
								SearchList list = model.attachment;
								if (list != null) {
									event.searchList = list;
									EventBus.getDefault().post(event);
									return;
								} else {
									EventBus.getDefault().post(new GroupEvent(2));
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

	//获取注册时的标签
	public void jobSignInTag() {
		// Has no JSON check, so a Tag2RegEvent is posted for every response with whatever
		// getTagListModel returned. A failure posts nothing.
		PussClient.getNCAsync(UrlUtils.BASE_URL + "/tag/listTagsForReg.json", requestParams,
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {

					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						PussModel<TagList> model = TagList.getTagListModel(json);
						Tag2RegEvent event = new Tag2RegEvent();
						event.tagList = model;
						EventBus.getDefault().post(event);
					}
				});
	}

	//获取板块小组
	public void JobOwnGroups(long pid) {
		// Lists the groups under plate pid. It uses the same code 96 and code 2 flow as the
		// searches, but it does not set taskId.
		requestParams.put("pid", String.valueOf(pid));
		PussClient.getNCAsync(UrlUtils.BASE_URL + "/plate/listOwnGroups.json",
				requestParams,
				new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						EventBus.getDefault().post(new GroupEvent(2));
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						GroupEvent event = new GroupEvent(96);
						if (UrlUtils.isGoogObjectJson(json)) {
							PussModel<SearchList> model = JSON.parseObject(
									json, new TypeReference<PussModel<SearchList>>() {
									});
							if (model != null) {
								SearchList list = model.attachment;
								if (list != null) {
									event.searchList = list;
									EventBus.getDefault().post(event);
									return;
								} else {
									EventBus.getDefault().post(new GroupEvent(2));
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

	/**
	 * Sends the notify value to the personal-settings endpoint. It posts code 91 with the parsed
	 * model when the body passes the JSON check, and code 2 for a bad body or a network failure.
	 */
	public void jobNotify(int jobnotify) {
		requestParams.put("notify", String.valueOf(jobnotify));
		PussClient.postAsync(UrlUtils.BASE_URL + "/group/psersonset.json",
				requestParams, new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						GroupEvent event = new GroupEvent(2);
						EventBus.getDefault().post(event);
					}

					@Override
					public void onResponse(Response response) throws IOException {
						final String json = response.body().string();
						PussApplication.getInstance().checkIsTokenInvalid(json);
						PussLog.pLog(getClass().getSimpleName(), json);
						if (UrlUtils.isGoogObjectJson(json)) {
							PussModel<Object> model = JSON.parseObject(
									json, new TypeReference<PussModel<Object>>() {
									});
							GroupEvent event = new GroupEvent(91);
							event.setPussModel(model);
							EventBus.getDefault().post(event);
						} else {
							GroupEvent event = new GroupEvent(2);
							EventBus.getDefault().post(event);
						}
					}
				});
	}

}
