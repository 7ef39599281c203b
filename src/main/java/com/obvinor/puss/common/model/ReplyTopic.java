package com.obvinor.puss.common.model;

/**
 * 回复这个话题.
 */
public class ReplyTopic {
    /**
     * tid is the topic being replied to and pdid is the photo diary.
     */
    public long   id;
    public long   tid;   // topic id
    public long   pdid;  // pic diary id
    public String pdcontent;
    public String content;
    public long   ctime;
}
