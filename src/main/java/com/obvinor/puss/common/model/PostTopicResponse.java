/*
 * Pairs a Topic with a Diary named topicHead.
 */
package com.obvinor.puss.common.model;

public class PostTopicResponse {
    public Topic topic;
    public Diary topicHead;
}
