/*
 * Holds what one home response carries: the user, counters, topics, plates, diaries, replies,
 * activities and groups. The list fields start empty, so a key absent from the JSON leaves an
 * empty list rather than null.
 */
package com.obvinor.puss.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.model.PussGroupInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeList {

    public PussAccount user;
    public int bonus;
    public int acteam;
    /**
     * The JSON key nrorder fills actime.
     */
    @JSONField(name = "nrorder")
    public int actime;

    public List<Topic> topic = new ArrayList<>();
    public List<GroupModel> joinPlates = new ArrayList<>();
    public List<Topic> diarylist = new ArrayList<>();
    public List<DiaryQA> reply = new ArrayList<>();
    public List<GroupingPlastic> activity = new ArrayList<>();
    public List<PussGroupInfo> joinGroups = new ArrayList<>();

    public Diary lastDiary;

    /**
     * Returns null when isGoogObjectJson rejects the string, so callers must test for null before
     * reading the status.
     */
    public static PussModel<HomeList> getHomeList(String result) {
        if (UrlUtils.isGoogObjectJson(result)) {
            PussModel<HomeList> model = JSON.parseObject(result, new TypeReference<PussModel<HomeList>>() {
            });
            return model;
        }
        return null;
    }
}
