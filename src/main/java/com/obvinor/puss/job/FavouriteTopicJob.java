/*
 * Toggles a topic's favourite state on the server and reports the outcome through event objects
 * held by the job. startFavourite sends uid, topicId and type as a form POST. On status 200 the
 * callback copies the requested type into the success event before posting it, so listeners learn
 * which action succeeded. Any other outcome fills errorMsg on the failure event and posts that.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseTopicFavouriteFailureEvent;
import com.obvinor.puss.events.BaseTopicFavouriteSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class FavouriteTopicJob {

    private BaseTopicFavouriteSuccessEvent successEvent;
    private BaseTopicFavouriteFailureEvent favouriteFailureEvent;

    public FavouriteTopicJob(BaseTopicFavouriteSuccessEvent successEvent, BaseTopicFavouriteFailureEvent favouriteFailureEvent) {
        this.successEvent = successEvent;
        this.favouriteFailureEvent = favouriteFailureEvent;
    }

    /**
     * type is final because the anonymous callback reads it; for example, startFavourite(42, 1)
     * sends topicId=42 and type=1 and, on success, posts successEvent with type 1.
     */
    public void startFavourite(long topicId, final int type) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        builder.add("topicId", String.valueOf(topicId));
        builder.add("type", String.valueOf(type));
        String botLoginUrl = UrlUtils.TOGGLE_FAVOURITE_TOPIC;
        PussClient.postNCAsync(botLoginUrl, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                favouriteFailureEvent.errorMsg = "网络错误";
                EventBus.post(favouriteFailureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String strJson = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(strJson);
                if (UrlUtils.isGoogObjectJson(strJson)) {
                    PussModel<Object> result = JSON.parseObject(strJson, new TypeReference<PussModel<Object>>() {
                    });
                    if (result.status == 200) {
                        // The type comes from the call, not from the server reply, and it
                        // overwrites whatever an earlier call left in this shared event.
                        successEvent.type = type;
                        EventBus.post(successEvent);
                    } else {
                        favouriteFailureEvent.errorMsg = result.message;
                        EventBus.post(favouriteFailureEvent);
                    }
                } else {
                    // A body that fails the JSON check is never parsed and always posts the
                    // failure event with a fixed text.
                    favouriteFailureEvent.errorMsg = "服务器数据错误";
                    EventBus.post(favouriteFailureEvent);
                }
            }
        });
    }
}
