/*
 * Red packet record: amount, text, share URL, flag, owner uid, and end and create times, each kept
 * both as a number and as a string.
 */
package com.obvinor.puss.common.model;

public class RedPacket {

    public long id;

    public String shareUrl;

    public String amount;

    public String content;

    public int flag;

    public long et;

    public String etstr;

    public long ct;

    public String ctstr;

    public long uid;

}
