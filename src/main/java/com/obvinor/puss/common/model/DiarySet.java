/*
 * Groups a diary list with useful replies, images, comments and counters, and parses a response
 * into that shape.
 */
package com.obvinor.puss.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class DiarySet {

    public List<Diary> diaryList;
    public List<DiaryQA> usefulReply;
    public List<String> usefulimgs;
    public List<TopicComment> replyList;
    public int usefulnum;
    public int replyCount;
    public int userfulReplyCount;
    public String title;
    public String head;
    public String nick;
    public long utime;
    public long dutime;

    /**
     * Parses the whole string into a PussModel holding a DiarySet, without the isGoogObjectJson
     * pre-check used elsewhere, so malformed input makes fastjson throw.
     */
    public static PussModel<DiarySet> convertReponse(String responseStr) {
        return JSON.parseObject(responseStr, new TypeReference<PussModel<DiarySet>>() {
        });
    }

}
