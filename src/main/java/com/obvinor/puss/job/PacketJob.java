/*
 * Fetches a user's bonus summary and bonus list and posts the parsed PacketEvent on the default
 * EventBus. The uid is put into params once, at construction, and both methods send that object;
 * jobList also adds start and size to it. Replies are parsed straight into PussModel<PacketEvent>,
 * so the attachment itself is the event that gets posted, with start stamped on it. A body that
 * isGoogObjectJson rejects produces an empty PacketEvent instead.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.PacketEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class PacketJob {

    /**
     * Holds the uid from the constructor for every request this instance makes.
     */
    private RequestParams params = new RequestParams();

    public PacketJob(long uid) {
        params.put("uid", String.valueOf(uid));
    }

    /**
     * jobBonus does not put start into the query; it only stamps start on the posted event so
     * subscribers can match the reply.
     */
    public void jobBonus(final int start) {
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/bonus/bonusInfo.json", params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                if (UrlUtils.isGoogObjectJson(json)) {
                    PussModel<PacketEvent> model = JSON.parseObject(json, new TypeReference<PussModel<PacketEvent>>() {
                    });
                    if (model.attachment != null) {
                        PacketEvent event = model.attachment;
                        event.start = start;
                        EventBus.getDefault().post(event);
                    }
                } else {
                    // A new, empty PacketEvent is posted so that subscribers still hear back when
                    // the body is not accepted as an object.
                    EventBus.getDefault().post(new PacketEvent());
                }
            }
        });
    }

    /**
     * Asks for 25 entries starting at start. start goes both into the shared params and onto the
     * posted event.
     */
    public void jobList(final int start) {
        params.put("start", String.valueOf(start));
        params.put("size", "25");
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/bonus/bonusList.json", params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                if (UrlUtils.isGoogObjectJson(json)) {
                    PussModel<PacketEvent> model = JSON.parseObject(json, new TypeReference<PussModel<PacketEvent>>() {
                    });
                    // Nothing is posted when parsing gives no model or no attachment.
                    if (model != null && model.attachment != null) {
                        model.attachment.start = start;
                        EventBus.getDefault().post(model.attachment);
                    }
                } else {
                    EventBus.getDefault().post(new PacketEvent());
                }
            }
        });
    }
}
