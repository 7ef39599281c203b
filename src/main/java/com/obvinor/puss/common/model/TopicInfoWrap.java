/*
 * Post detail response holding the TopicInfo, a list of DiaryQA replies and two reply counts.
 */
package com.obvinor.puss.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class TopicInfoWrap{
    
    public List<DiaryQA> usefulReply;
    
    public int           userfulReplyCount;
    
    public int           replyCount; // 全部的回复数量
    
    public TopicInfo     topic;
    
    /**
     * Parses without the UrlUtils pre-check that the other parsers use, so handling of malformed
     * input is left to fastjson.
     */
    public static PussModel<TopicInfoWrap> covertResponse(String responseStr) {
        
        return JSON.parseObject(responseStr, new TypeReference<PussModel<TopicInfoWrap>>() {
        });
    }
    
}
