package com.obvinor.puss.common.model;

import java.io.Serializable;

/**
 * A picture of a topic, diary, reply or event: its address, its upload id (mid, kept when a post
 * is edited) and its size in pixels. Serializable, so the models holding it can put it in a Parcel.
 */
public class Pic implements Serializable {
    public String img;
    public long mid;
    /**
     * Unset ints stay 0, so a picture without a size reads as 0 by 0.
     */
    public int w;
    public int h;
}
