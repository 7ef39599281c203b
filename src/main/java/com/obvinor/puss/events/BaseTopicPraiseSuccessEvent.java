/*
 * Holds one public int that stays 0 until assigned.
 */
package com.obvinor.puss.events;

public class BaseTopicPraiseSuccessEvent {
    public int praiseType; //点赞类型
}
