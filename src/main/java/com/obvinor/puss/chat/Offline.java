package com.obvinor.puss.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.model.PussPriMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON body of the offline-messages response, with totals, private messages and group messages.
 */
public class Offline {
    /**
     * Several fields are bound to server keys whose names differ from the field names; renaming
     * those keys breaks parsing.
     */
    @JSONField(name = "nrorder")
    private int actime;
    private int acteam;
    private int bonus;

    @JSONField(name = "tpreply")
    private int postReply;
    @JSONField(name = "tpraise")
    private int postHelp;

    public static PussModel<Offline> getOfflineMessage(String json){
        // Returns null unless UrlUtils accepts the string as object JSON, so callers must
        // null-check.
        if(UrlUtils.isGoogObjectJson(json)){
            return JSON.parseObject(json,new TypeReference<PussModel<Offline>>(){});
        }
        return null;
    }

    private int total;

    @JSONField(name = "offline")
    private int offline;
    @JSONField(name = "chats")
    private OfflineGroup chats;

    /**
     * Starts as an empty list so reading it before parsing gives no null, though setDatas can
     * still set it to null.
     */
    private List<PussPriMsg> datas = new ArrayList<>();

    @JSONField(name = "ptpmsgtotal")
    private int ptpmsgtotal;


    public int getActeam() {
        return acteam;
    }

    public void setActeam(int acteam) {
        this.acteam = acteam;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getActime() {
        return actime;
    }

    public void setActime(int actime) {
        this.actime = actime;
    }

    public int getPostHelp() {
        return postHelp;
    }

    public void setPostHelp(int postHelp) {
        this.postHelp = postHelp;
    }

    public int getPostReply() {
        return postReply;
    }

    public void setPostReply(int postReply) {
        this.postReply = postReply;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDatas(List<PussPriMsg> datas) {
        this.datas = datas;
    }

    public void setChats(OfflineGroup chats) {
        this.chats = chats;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public void setPtpmsgtotal(int ptpmsgtotal) {
        this.ptpmsgtotal = ptpmsgtotal;
    }


    public int getTotal() {
        return total;
    }

    public int getPtpmsgtotal() {
        return ptpmsgtotal;
    }

    public int getOffline() {
        return offline;
    }

    public OfflineGroup getChats() {
        return chats;
    }

    public List<PussPriMsg> getDatas() {
        return datas;
    }
}
