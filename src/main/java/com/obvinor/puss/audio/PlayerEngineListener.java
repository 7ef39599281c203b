/*
 * Events from a PlayerEngine: progress in seconds, buffering percent, pause, stop, stream errors
 * and track changes.
 */
package com.obvinor.puss.audio;

public interface PlayerEngineListener {
    void onTrackProgress(int progress);

    boolean onTrackStart();

    void onTrackPause();

    void onTrackStop();

    void onTrackBuffering(int percent);

    void onTrackStreamError();

    void onTrackChanged(VoiceModel fsUser);
}
