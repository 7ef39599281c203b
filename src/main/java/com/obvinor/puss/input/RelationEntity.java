/*
 * Plain data holder pairing an int voice value with a toast description text, exposed through
 * getters and setters.
 */
package com.obvinor.puss.input;

public class RelationEntity {
    private int voice;//语音
    private String toastDescription;


    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public String getToastDescription() {
        return toastDescription;
    }

    public void setToastDescription(String toastDescription) {
        this.toastDescription = toastDescription;
    }
}
