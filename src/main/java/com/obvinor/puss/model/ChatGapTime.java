/*
 * Entity row for the chat_gap_time table. It holds a gap time and a counter keyed either by a
 * message group string or by a numeric qid, with a nullable Long id that the DAO fills after
 * insert.
 */
package com.obvinor.puss.model;

public class ChatGapTime {

    private Long id;
    private String msgGroup;
    private long qid;
    private long gapTime;
    private int number;

    /**
     * Group-keyed form: qid stays 0, id stays null so that insertion assigns one, and number
     * starts at 0.
     */
    public ChatGapTime(String msgGroup, long gapTime) {
        this.msgGroup = msgGroup;
        this.gapTime = gapTime;
        this.number = 0;
    }

    /**
     * Qid-keyed form: msgGroup stays null, which the schema allows because MSG_GROUP is the only
     * nullable data column.
     */
    public ChatGapTime(long qid, long gapTime) {
        this.qid = qid;
        this.gapTime = gapTime;
        this.number = 0;
    }

    public ChatGapTime() {
    }

    public ChatGapTime(Long id) {
        this.id = id;
    }

    /**
     * All-fields form that ChatGapTimeDao.readEntity uses to rebuild a row from a cursor, with
     * arguments in column order.
     */
    public ChatGapTime(Long id, String msgGroup, long qid, long gapTime, int number) {
        this.id = id;
        this.msgGroup = msgGroup;
        this.qid = qid;
        this.gapTime = gapTime;
        this.number = number;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgGroup() {
        return this.msgGroup;
    }

    public void setMsgGroup(String msgGroup) {
        this.msgGroup = msgGroup;
    }

    public long getQid() {
        return this.qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public long getGapTime() {
        return this.gapTime;
    }

    public void setGapTime(long gapTime) {
        this.gapTime = gapTime;
    }

    public int getNumber() {
        return this.number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

}
