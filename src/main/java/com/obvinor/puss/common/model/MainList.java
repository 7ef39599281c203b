/*
 * Holds one main-page response: joined and other plates, hot diaries, groups and topics, two ad
 * lists, a group count and rid. Every list starts empty, so a missing key never leaves it null.
 */
package com.obvinor.puss.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.model.PussGroupInfo;

import java.util.ArrayList;
import java.util.List;

public class MainList {
    public List<GroupModel> joinPlates = new ArrayList<>();
    public List<Topic> hotdiary = new ArrayList<>();//日记帖子
    public List<PussGroupInfo> hotgroups = new ArrayList<>();//热门圈子
    public List<Topic> hottopic = new ArrayList<>();//热门话题
    public List<Advertisement> hamListTop = new ArrayList<>();
    public List<Advertisement> hamListHot = new ArrayList<>();
    public List<GroupModel> otherList = new ArrayList<>();
    public List<GroupModel> joinList = new ArrayList<>();
    public int groupnum;
    public long rid;

    /**
     * Parses only when isGoogObjectJson accepts the string and otherwise returns null, so callers
     * must handle null before reading the model.
     */
    public static PussModel<MainList> getMainList(String result) {
        if (UrlUtils.isGoogObjectJson(result)) {
            PussModel<MainList> model = JSON.parseObject(result, new TypeReference<PussModel<MainList>>() {
            });
            return model;
        }
        return null;
    }

}
