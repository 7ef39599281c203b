/*
 * Keeps one process-wide hub between UI code and the playback service. Callers use the engine
 * returned by getPlayerEngineInterface, which forwards to the concrete engine that
 * AudioPlayService registers through setConcretePlayerEngine. While no engine is registered, it
 * starts that service with an action intent instead. The shared fields hold the last model passed
 * to openPlay and the current listener, and the service reads both back through fetchPlay and
 * fetchPlayerEngineListener.
 */
package com.obvinor.puss.audio;

import android.content.Context;
import android.content.Intent;

public class AudioFetcher {
    /**
     * Created lazily by getInstance; the context from the first call is kept, and later calls
     * ignore their argument.
     */
    private static AudioFetcher audioFetcher = null;

    private Context mContext;

    private PlayerEngineListener mPlayerEngineListener;
    /**
     * Null until the service's onCreate registers its engine, and set back to null in its
     * onDestroy; each inner method checks it before forwarding.
     */
    private PlayerEngine mServicePlayerEngine;
    private PlayerEngine mIntentPlayerEngine;
    /**
     * Last model given to openPlay, kept even with no service so the service can open it once
     * started.
     */
    private VoiceModel mFSUser = null;

    private AudioFetcher(Context context) {
        mContext = context;
    }

    public static AudioFetcher getInstance(Context context) {
        if (audioFetcher == null) {
            audioFetcher = new AudioFetcher(context);
        }
        return audioFetcher;
    }

    public void setConcretePlayerEngine(PlayerEngine playerEngine) {
        mServicePlayerEngine = playerEngine;
    }

    public PlayerEngine getPlayerEngineInterface() {
        if (mIntentPlayerEngine == null) {
            mIntentPlayerEngine = new IntentPlayerEngine();
        }
        return mIntentPlayerEngine;
    }

    public void setPlayerEngineListener(PlayerEngineListener playerEngineListener) {
        getPlayerEngineInterface().setListener(playerEngineListener);
    }

    public PlayerEngineListener fetchPlayerEngineListener() {
        return mPlayerEngineListener;
    }

    VoiceModel fetchPlay() {
        return mFSUser;
    }

    private class IntentPlayerEngine implements PlayerEngine {
        @Override
        public boolean isPlaying() {
            if (mServicePlayerEngine == null) return false;
            return mServicePlayerEngine.isPlaying();
        }

        @Override
        public void pause() {
            if (mServicePlayerEngine != null)
                mServicePlayerEngine.pause();
        }

        @Override
        public void play() {
            if (mServicePlayerEngine != null) {
                playlistCheck();
                mServicePlayerEngine.play();
            } else {
                // The service's onCreate registers its engine, and its onStartCommand then opens
                // mFSUser and plays it.
                startAction(AudioPlayService.ACTION_PLAY);
            }
        }

        @Override
        public void setListener(PlayerEngineListener playerEngineListener) {
            mPlayerEngineListener = playerEngineListener;
            // With neither a service engine nor a listener there is nothing to rebind; otherwise a
            // bind intent makes the service re-read mPlayerEngineListener, which may be null.
            if (mServicePlayerEngine != null || mPlayerEngineListener != null) {
                startAction(AudioPlayService.ACTION_BIND_LISTENER);
            }
        }

        @Override
        public void stop() {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.stop();
            }
        }

        private void startAction(String action) {
            Intent intent = new Intent(mContext, AudioPlayService.class);
            intent.setAction(action);
            mContext.startService(intent);
        }

        private void playlistCheck() {
            // Reopens the stored model only when the engine holds none, so play has a track to
            // start.
            if (mServicePlayerEngine != null
                    && mServicePlayerEngine.getPlay() == null
                    && mFSUser != null) {
                mServicePlayerEngine.openPlay(mFSUser);
            }
        }

        @Override
        public void openPlay(VoiceModel fsUser) {
            mFSUser = fsUser;
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.openPlay(fsUser);
            }
        }

        @Override
        public VoiceModel getPlay() {
            return mFSUser;
        }
    }
}
