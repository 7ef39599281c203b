/*
 * A Topic extended with its list of first-level replies.
 */
package com.obvinor.puss.common.model;

import java.util.List;

/**
 * 帖子详情.
 */
public class TopicInfo extends Topic {
 
    public List<TopicComment> replyList;

}
