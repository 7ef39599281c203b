/*
 * Serializable voice clip: its url, a duration in time that the binder divides by 1000 into
 * seconds, a mid, and a play_status holding one PLAYSTATE value.
 */
package com.obvinor.puss.audio;

import java.io.Serializable;

public class VoiceModel implements Serializable {

    private static final long serialVersionUID = 2298750333072965358L;
    public static final int PLAYSTATE_NONE = 0;
    public static final int PLAYSTATE_BUFFERING = 1;
    public static final int PLAYSTATE_PLAYING = 2;
    public static final int PLAYSTATE_PAUSED = 3;

    public int storage;
    private String url;
    public int time;
    public int from;
    public int play_status = PLAYSTATE_NONE;

    public long mid;

    public VoiceModel() {

    }

    public VoiceModel(String url, int time) {
        this.url = url;
        this.time = time;
        // mid comes from the clock at construction; the binder keys rows by it and the engine
        // compares it to detect a new clip.
        mid = System.currentTimeMillis();
    }

    public String getUrl(){
        if (url.contains("http") || url.contains("content://") || url.contains("/storage/")) {
            return url;
        } else {
            return url;
        }
    }

    public void setUrl(String url){
        this.url = url;
    }
}
