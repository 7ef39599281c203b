/*
 * Serializable bundle of what to share: link, title, text, one image address or a list of them, an
 * in-memory Bitmap and an event id.
 */
package com.obvinor.puss.common.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class ShareContent implements Serializable{

    public String url;

    public String title;

    public String content;

    public String img;
    
    public Bitmap shareBitmap;
    
    public List<String> imgList;
    
    public long eventsAid;
}
