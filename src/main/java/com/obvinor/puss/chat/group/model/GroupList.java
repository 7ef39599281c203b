/*
 * Holds the data part of group replies and parses raw JSON into PussModel wrappers with fastjson.
 * The two static methods check isGoogObjectJson first and return null when it fails, so callers
 * must handle a null model. The constructor gives every list an empty ArrayList, so lists the
 * parse leaves untouched come back empty rather than null.
 */
package com.obvinor.puss.chat.group.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RecommendEvents;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.model.GroupNotice;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussUser;

import java.util.ArrayList;
import java.util.List;

public class GroupList {
    private String content;
    /**
     * qua, onoff and total are ints, so a reply without them leaves them 0.
     */
    private int qua, onoff;
    private int total;
    private List<PussUser> users;
    private List<PussGroupMsg> chats;
    private List<PussUser> members;
    private List<GroupNotice> datas;
    private List<RecommendEvents> groupact;
    private List<RecommendEvents> otheract;
    private List<PussUser> warns;

    public GroupList() {
        users = new ArrayList<>();
        chats = new ArrayList<>();
        members = new ArrayList<>();
        datas = new ArrayList<>();
        groupact = new ArrayList<>();
        otheract = new ArrayList<>();
        warns = new ArrayList<>();
    }

    /**
     * The anonymous TypeReference keeps the full generic type, so fastjson builds the nested value
     * as a GroupList rather than a plain JSON object.
     */
    public static PussModel<GroupList> getGroupList(String result) {
        PussModel<GroupList> list = null;
        if (UrlUtils.isGoogObjectJson(result)) {
            list = JSON.parseObject(result,
                    new TypeReference<PussModel<GroupList>>() {
                    }
            );
        }
        return list;
    }

    /**
     * Same check and parse as getGroupList, but the nested value is read as a list of PussUser,
     * which MemberJob uses for member and user info.
     */
    public static PussModel<List<PussUser>> getCMembers(String result) {
        PussModel<List<PussUser>> list = null;
        if (UrlUtils.isGoogObjectJson(result)) {
            list = JSON.parseObject(result,
                    new TypeReference<PussModel<List<PussUser>>>() {
                    }
            );
        }
        return list;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getQua() {
        return qua;
    }

    public void setQua(int qua) {
        this.qua = qua;
    }

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

    public List<PussUser> getWarns() {
        return warns;
    }

    public void setWarns(List<PussUser> warns) {
        this.warns = warns;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<GroupNotice> getDatas() {
        return datas;
    }

    public List<PussUser> getMembers() {
        return members;
    }

    public List<PussUser> getUsers() {
        return users;
    }

    public List<PussGroupMsg> getChats() {
        return chats;
    }

    public List<RecommendEvents> getGroupact() {
        return groupact;
    }

    public List<RecommendEvents> getOtheract() {
        return otheract;
    }
}
