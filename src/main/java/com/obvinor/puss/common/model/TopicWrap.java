/*
 * Pairs a Topic with separate create and update times.
 */
package com.obvinor.puss.common.model;

public class TopicWrap {
    public Topic topic;
    public long  ctime;
    public long  utime;

}
