/*
 * Sends one private message to the server and reports the result locally and on the default
 * EventBus. sendJob posts the message fields as form parameters asynchronously. The callback then
 * stores a message and posts a LetterEvent. On status 200 it stores the server's copy with send
 * flag 1; on any failure it stores the outgoing copy with flag 3. Network errors and unparseable
 * replies post SEND_NO, and every parsed reply posts SEND_OK with the parsed model.
 */
package com.obvinor.puss.chat.whisper.job;

import com.obvinor.puss.common.util.UrlUtils;
import android.text.TextUtils;

import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.db.DbPriMsg;
import com.obvinor.puss.model.PussPriMsg;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class LetterSendJob {
    private static LetterSendJob _Job;

    public static LetterSendJob getInstance() {
        if (_Job == null) {
            // The second null check under the class lock keeps two racing threads from each
            // building an instance.
            synchronized (LetterSendJob.class) {
                if (_Job == null) {
                    _Job = new LetterSendJob();
                }
            }
        }
        return _Job;
    }

    /**
     * Returns at once; the outcome arrives in the callback, which may change priMsg's send flag
     * and other field before storing it.
     */
    public void sendJob(final PussPriMsg priMsg, final String mid) {
        RequestParams requestParams = new RequestParams();
        // A null or empty mid leaves excontent out of the request.
        if (!TextUtils.isEmpty(mid)) {
            requestParams.put("excontent", mid);
        }
        requestParams.put("uid", String.valueOf(priMsg.getFromuid()));
        requestParams.put("touid", String.valueOf(priMsg.getTouid()));
        requestParams.put("type", String.valueOf(priMsg.getMsgtype()));
        requestParams.put("content", priMsg.getMsgcontent());
        final String url = UrlUtils.BASE_URL + "/ptpmsg/sendMsg.json";
        PussClient.postAsync(url, requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                priMsg.setSendflag(3);
                DbPriMsg.getPriMsgDao().insert(priMsg);
                LetterEvent event = new LetterEvent(LetterEvent.LETTER_EVENT_SEND_NO);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An OkHttp body can be read only once, so it is kept as a string for the token
                // check, logging and parsing.
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                PussLog.pLog(getClass().getSimpleName(), responseStr);
                PussModel<PussPriMsg> address = PussPriMsg.getMessage(responseStr);
                if (address != null) {
                    if (address.status == 200) {
                        // This local priMsg shadows the outgoing one, so on 200 the server's copy
                        // is saved instead; a 200 with no attachment saves nothing.
                        PussPriMsg priMsg = address.attachment;
                        if (priMsg != null) {
                            priMsg.setSendflag(1);
                            DbPriMsg.insertOrUpdateMsg(priMsg, false);
                        }
                    } else {
                        priMsg.setSendflag(3);
                        priMsg.setOther(address.message);
                        DbPriMsg.getPriMsgDao().insert(priMsg);
                    }
                } else {
                    // A null model means the reply could not be parsed; this path returns early,
                    // so SEND_OK is not posted.
                    priMsg.setSendflag(3);
                    DbPriMsg.getPriMsgDao().insert(priMsg);
                    EventBus.getDefault().post(new LetterEvent(LetterEvent.LETTER_EVENT_SEND_NO));
                    return;
                }
                // The SEND_OK event is posted after any parsed response, including a non-200
                // status, so listeners must check the model's status.
                LetterEvent event = new LetterEvent(LetterEvent.LETTER_EVENT_SEND_OK);
                event.setMsgModel(address);
                EventBus.getDefault().post(event);
            }
        });
    }


}
