/*
 * Runs a PlayerEngineImpl inside a started service and exposes it through the AudioFetcher
 * singleton rather than through binding. On creation it registers its engine with AudioFetcher and
 * picks up any listener already stored there. Each start intent then acts on its action, syncs the
 * loaded model with the one AudioFetcher holds, and may play. Engine callbacks go to a local
 * listener that relays them to the remote listener, and a phone-state listener pauses playback
 * during calls.
 */
package com.obvinor.puss.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class AudioPlayService extends Service {
    public static final String TAG =AudioPlayService.class.getSimpleName();
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_BIND_LISTENER = "bind_listener";
    /**
     * Listener supplied by UI code through AudioFetcher; may be null, and is replaced whenever a
     * bind action arrives.
     */
    private PlayerEngineListener mRemoteEngineListener;
    /**
     * Given to the engine once in onCreate so the remote listener can be swapped later without
     * touching the engine; each callback is dropped while no remote listener is set.
     */
    private PlayerEngineListener mLocalEngineListener = new PlayerEngineListener() {
        @Override
        public void onTrackBuffering(int percent) {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackBuffering(percent);
            }
        }

        @Override
        public void onTrackProgress(int seconds) {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackProgress(seconds);
            }
        }
        @Override
        public void onTrackStop() {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackStop();
            }
        }

        @Override
        public boolean onTrackStart() {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackStart();
            }
            // Reports true whatever the remote listener returns; its result is discarded.
            return true;
        }

        @Override
        public void onTrackPause() {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackPause();
            }
        }

        @Override
        public void onTrackStreamError() {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackStreamError();
            }
        }
        @Override
        public void onTrackChanged(VoiceModel fsUser) {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackChanged(fsUser);
            }
        }
    };
    private PlayerEngine mPlayerEngine;


    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so clients reach the engine only through AudioFetcher.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayerEngine = new PlayerEngineImpl(this);
        mPlayerEngine.setListener(mLocalEngineListener);
        mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing or off-hook pauses the engine; returning to idle does not resume
                // playback.
                switch(state){
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mPlayerEngine != null) {
                            mPlayerEngine.pause();
                        }
                        break;
                }

            }
        };
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        AudioFetcher.getInstance(this).setConcretePlayerEngine(mPlayerEngine);
        // Picks up a listener stored before the service existed, such as one set just before the
        // first play intent started it.
        mRemoteEngineListener = AudioFetcher.getInstance(this).fetchPlayerEngineListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals(ACTION_STOP)) {
                mPlayerEngine.stop();
                // Asks the system to stop this service only if startId is still the latest start
                // request.
                stopSelfResult(startId);
            }
            if (action.equals(ACTION_BIND_LISTENER)) {
                mRemoteEngineListener = AudioFetcher.getInstance(this).fetchPlayerEngineListener();
            }
            // Runs for every action, stop and bind included, so the engine is given AudioFetcher's
            // model, when it differs, before play starts.
            updatePlaylist();
            if (action.equals(ACTION_PLAY)) {
                mPlayerEngine.play();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void updatePlaylist() {
        // Compares references, not contents, so a distinct but equal model object is opened again.
        if (mPlayerEngine.getPlay() != AudioFetcher.getInstance(this).fetchPlay()) {
            mPlayerEngine.openPlay(AudioFetcher.getInstance(this).fetchPlay());
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the phone listener and clears the engine from AudioFetcher, so later play
        // calls start the service again rather than reaching this stopped engine.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mPlayerEngine.stop();
        AudioFetcher.getInstance(this).setConcretePlayerEngine(null);
        super.onDestroy();
    }
}
