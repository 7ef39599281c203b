/*
 * Generic response envelope that holds a status code, a message and a typed attachment, parsed
 * from JSON with fastjson.
 */
package com.obvinor.puss.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.util.UrlUtils;

public class PussModel<T> {
    
    public PussModel(){}
    
    public PussModel(int type){
        status = type;
    }
    
    /* 具体内容 */
    public T attachment;
    
    /* 信息 */
    public String message;
    
    /* 接口调用状态，0代表正常，非0代表失败 */
    public int status;
    
    /**
     * Returns null unless UrlUtils.isGoogObjectJson accepts the text. The anonymous TypeReference
     * keeps the generic type, so fastjson fills a PussModel whose attachment stays an untyped
     * Object.
     */
    public static PussModel<Object> getMessage(String content) {
        if (UrlUtils.isGoogObjectJson(content)) {
            return JSON.parseObject(content, new TypeReference<PussModel<Object>>() {
            });
        }
        return null;
    }
}
