/*
 * Playback contract: pick a VoiceModel with openPlay, then play, pause or stop it.
 */
package com.obvinor.puss.audio;

public interface PlayerEngine {

    void pause();

    void stop();

    boolean isPlaying();

    void setListener(PlayerEngineListener listener);

    void openPlay(VoiceModel fsUser);

    VoiceModel getPlay();

    void play();

}
