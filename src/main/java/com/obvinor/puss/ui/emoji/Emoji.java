/*
 * Pairs an emoji's drawable resource id with the text string inserted into input for it.
 */
package com.obvinor.puss.ui.emoji;

public class Emoji {
    private int resId;
    private String regular;

    public Emoji(int id, String regular) {
        this.resId = id;
        this.regular = regular;
    }

    public int getResId() {
        return resId;
    }

    public String getRegular() {
        return regular;
    }

}
