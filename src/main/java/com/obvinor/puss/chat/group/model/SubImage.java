/*
 * Holds big and small image URLs plus mid; fastjson reads the JSON keys big and small into them.
 */
package com.obvinor.puss.chat.group.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SubImage {
    @JSONField(name = "big")
    public String imageBig;
    @JSONField(name = "small")
    public String imageSmall;
    public long mid;

    public SubImage() {
    }

    /**
     * One URL fills both sizes.
     */
    public SubImage(String imageURL) {
        imageBig = imageURL;
        imageSmall = imageURL;
    }
}
