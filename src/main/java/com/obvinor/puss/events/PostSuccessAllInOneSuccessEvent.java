/*
 * Pairs a PostTopicResponse with an int type; the constructor sets both, and both stay public, so
 * either can change later.
 */
package com.obvinor.puss.events;

import com.obvinor.puss.common.model.PostTopicResponse;

public class PostSuccessAllInOneSuccessEvent {
    public PostTopicResponse postTopicResponse;
    public int type;

    public PostSuccessAllInOneSuccessEvent(PostTopicResponse postTopicResponse, int type) {
        this.postTopicResponse = postTopicResponse;
        this.type = type;
    }
}
