/*
 * Response payload of tags plus a map from string keys to lists of GroupModel, parsed from JSON by
 * getTagListModel.
 */
package com.obvinor.puss.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.common.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagList {

    /**
     * Both collections start empty, so the getters return non-null until a setter or the JSON
     * parser stores null. The setters keep the instance they are passed.
     */
    private List<PussTag> tagList = new ArrayList<>();

    private Map<String, List<GroupModel>> plateMap = new HashMap<String, List<GroupModel>>();

    public List<PussTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<PussTag> tagList) {
        this.tagList = tagList;
    }

    public Map<String, List<GroupModel>> getPlateMap() {
        return plateMap;
    }

    public void setPlateMap(Map<String, List<GroupModel>> plateMap) {
        this.plateMap = plateMap;
    }

    /**
     * Returns null when UrlUtils.isGoogObjectJson rejects the text. Otherwise fastjson fills a
     * PussModel whose attachment is a TagList.
     */
    public static PussModel<TagList> getTagListModel(String content) {
        if (UrlUtils.isGoogObjectJson(content)) {
            return JSON.parseObject(content, new TypeReference<PussModel<TagList>>() {
            });
        }
        return null;
    }
}
