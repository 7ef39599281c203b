/*
 * Pulls the signed-in user's offline data from the server, writes it into the local database, then
 * posts PushEvent(5) on the EventBus so listeners can refresh. offline() fetches a summary, and
 * when that summary reports private messages it calls offlineLetter(). offlineLetter() sends a
 * second request with the same requestParams, so it reuses the uid that offline() put there. The
 * summary also carries a group notice, group messages, two post counts and three preference
 * values, each stored in turn. Both requests are asynchronous, so their callbacks can finish in
 * either order, and PushEvent(5) can reach listeners twice for one offline() call.
 */
package com.obvinor.puss.chat;

import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.common.model.MsgPreferences;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbNotice;
import com.obvinor.puss.db.DbPriMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussListMsg;
import com.obvinor.puss.model.PussPriMsg;
import com.obvinor.puss.push.PushEvent;
import com.obvinor.puss.push.PushFrom;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class OfflineJob {

    /**
     * Shared by both requests: offline() puts the uid here, and offlineLetter() sends the params
     * as they are.
     */
    private RequestParams requestParams = new RequestParams();

    private static OfflineJob _OfflineJob;

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static OfflineJob getInstance() {
        if (_OfflineJob == null)
            synchronized (OfflineJob.class) {
                if (_OfflineJob == null) {
                    _OfflineJob = new OfflineJob();
                }
            }
        return _OfflineJob;
    }

    public void offline() {

        // The uid is read from the application on each call rather than cached in this object.
        requestParams.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));

        PussClient.getNCAsync(UrlUtils.BASE_URL + "/ptpmsg/getOfflineMessage.json", requestParams, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request posts the same event as a successful one, so listeners get
                // PushEvent(5) either way.
                EventBus.getDefault().post(new PushEvent(5));
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                String content = response.body().string();
                PussLog.pLog(getClass().getSimpleName(), content);

                // A null model, or a null attachment below, ends handling after posting the event,
                // with nothing stored.
                PussModel<Offline> model = Offline.getOfflineMessage(content);
                if (model == null) {
                    EventBus.getDefault().post(new PushEvent(5));
                    return;
                }

                Offline peer = model.attachment;
                if (peer == null) {
                    EventBus.getDefault().post(new PushEvent(5));
                    return;
                }

                // Only a positive total starts the second request; its callback runs later and
                // independently of the steps below.
                if (peer.getPtpmsgtotal() > 0) {
                    offlineLetter(peer.getPtpmsgtotal());
                }

                OfflineGroup group = peer.getChats();
                if (group != null) {
                    if (group.getMessage() != null) {

                        // Looks up this user's list entry of type 101, whose message id is
                        // compared below with the incoming notice's id.
                        PussListMsg msg = DbListMsg.getSingleMsgByType(PussApplication.getInstance().getMuid(), 101);

                        if (msg == null) {
                            // When there is no such entry, a notice of type 10 or 5 first resets
                            // the stored group's qrole to 0 and deletes the user's list entries
                            // for that qid; then the notice is stored like any other.
                            if (group.getMessage().getMsgType() == 10 || group.getMessage().getMsgType() == 5) {

                                PussGroupInfo info = DbQunInfo.getGroupInfo(group.getMessage().getQid());
                                info.setQrole(0);
                                DbQunInfo.insertOrReplaceInfo(info);

                                DbListMsg.deleteByQid(PussApplication.getInstance().getMuid(), group.getMessage().getQid());
                            }
                            DbNotice.insertOrReplaceNotice(group.getMessage());
                            DbListMsg.updateGroupNotice(group.getMessage(), true);
                        } else {
                            // A notice whose id matches the entry's is not written again; for
                            // example, entry id 42 and incoming id 42 writes nothing.
                            if (msg.getMsgid() != group.getMessage().getMsgId()) {
                                DbNotice.insertOrReplaceNotice(group.getMessage());
                                DbListMsg.updateGroupNotice(group.getMessage(), true);
                            }
                        }
                    }
                    if (group.getHave() != null) {
                        // Each message from getHave() is saved, and then its group's list entry is
                        // updated, in the order the server sent them.
                        for (PussGroupMsg msg : group.getHave()) {
                            DbQunMsg.insertOrReplaceServerMsg(msg);
                            DbListMsg.updateGroup(msg, true);
                        }
                    }
                }

                // Post counts become PushFrom records, with source 301 for getPostHelp() and 300
                // for getPostReply(); a count of 0 or less writes nothing.
                if (peer.getPostHelp() > 0) {
                    PushFrom from = new PushFrom();
                    from.setFrom(301);
                    from.setNum(peer.getPostHelp());
                    DbListMsg.updatePost(from, true);
                }

                if (peer.getPostReply() > 0) {
                    PushFrom from = new PushFrom();
                    from.setFrom(300);
                    from.setNum(peer.getPostReply());
                    DbListMsg.updatePost(from, true);
                }

                // Unlike the counts above, these three values are written on every successful
                // parse, replacing whatever the preferences held.
                MsgPreferences.getInstance().setPacket(peer.getBonus());
                MsgPreferences.getInstance().setDoing(peer.getActeam());
                MsgPreferences.getInstance().setBooking(peer.getActime());

                EventBus.getDefault().post(new PushEvent(5));
            }
        });
    }

    /**
     * Sends requestParams as offline() left it, so offline() must have put the uid first. A failed
     * request or an unparsable response posts no event.
     */
    public void offlineLetter(final int total) {

        PussClient.getNCAsync(UrlUtils.BASE_URL + "/ptpmsg/getMsg.json", requestParams, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String content = response.body().string();

                // Lets the application react to an invalid-token response before the body is
                // parsed.
                PussApplication.getInstance().checkIsTokenInvalid(content);

                PussLog.pLog(getClass().getSimpleName(), content);

                PussModel<Offline> model = Offline.getOfflineMessage(content);
                if (model == null) {
                    return;
                }

                // A response without an attachment stores nothing but still posts the completion
                // event.
                Offline peer = model.attachment;

                if (peer != null && peer.getDatas() != null) {
                    for (PussPriMsg msg : peer.getDatas()) {
                        // Messages of type 4 only update their list entry through updateCreate and
                        // are not saved as private messages. Every other message is saved with
                        // flag false and then updates its list entry.
                        if (msg.getMsgtype() == 4) {
                            DbListMsg.updateCreate(msg, true);
                        } else {
                            DbPriMsg.insertOrUpdateMsg(msg, false);
                            DbListMsg.updateLetter(msg, true);
                        }
                    }
                }

                // This event is posted even when offline() has already posted its own
                // PushEvent(5).
                EventBus.getDefault().post(new PushEvent(5));
            }
        });
    }
}
