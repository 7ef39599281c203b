/*
 * Drives the voice-message views of a chat list from player callbacks and user taps. play toggles
 * or switches tracks through the engine from AudioFetcher and registers this object as its
 * listener. The callbacks then move the current model's play_status between stopped (0), buffering
 * (1), playing (2) and paused (3), and redraw the row bound to it. Two maps tie each model mid to
 * the holder showing it and back. handleViewDataMap keeps them one-to-one as rows are recycled, so
 * updates reach only a row still showing that message.
 */
package com.obvinor.puss.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinor.puss.R;

import java.util.HashMap;

public class ChatAudioViewBinder implements PlayerEngineListener {

    public static class AudioHolder {
        public ImageView waveView;
        public ProgressBar progressbar;
        public TextView timeTxt;
        public View stopImg;

        public int id;
    }

    /**
     * Maps a model's mid to the holder now showing it; callbacks look rows up here and skip a
     * message with no entry.
     */
    private HashMap<Long, AudioHolder> id2View = new HashMap<>();
    /**
     * Maps a holder id to the mid it shows, the reverse of id2View.
     */
    private HashMap<Integer, Long> view2ID = new HashMap<>();

    private Context mContext;
    /**
     * Model of the track the callbacks act on; null after stop, and only onTrackStop checks for
     * null.
     */
    private VoiceModel fsUser = null;

	private VoiceModel lastFsUser;
    /**
     * List position passed with the remaining time to notifyToRefresh.
     */
    private int position;
    private NotifyToRefresh notifyToRefresh;

    public  ChatAudioViewBinder(Context context) {
        mContext = context;
    }

    protected void setNotifyToRefresh(NotifyToRefresh notifyToRefresh) {
        this.notifyToRefresh = notifyToRefresh;
    }

    protected void setView(VoiceModel fs) {
        fsUser = fs;
    }

    @Override
    public boolean onTrackStart() {
        // The service's forwarding listener discards this return value.
        return false;
    }

    @Override
    public void onTrackChanged(VoiceModel fsUser) {

    }

    @Override
    public void onTrackProgress(int seconds) {
        // Any progress tick, except while paused, marks the track as playing and so ends the
        // buffering state.
        if (fsUser.play_status != 3) {
            // when buffering change to playing
            fsUser.play_status = 2;
        }
        AudioHolder audioHolder = id2View.get(fsUser.mid);
        if (audioHolder != null) {
            if (seconds >= 1) {
                showStatus(audioHolder, fsUser);
            }
            if (fsUser != null && audioHolder.timeTxt != null) {
                // Shows seconds left, not elapsed: a 15000 ms message at 4 seconds shows 11''.
                if (notifyToRefresh != null) notifyToRefresh.timeReminding(fsUser.time / 1000 - seconds, position);
                audioHolder.timeTxt.setText(fsUser.time / 1000 - seconds + "''");
            }
        }
    }

    @Override
    public void onTrackBuffering(int percent) {
        // to buffering status
        if (fsUser.play_status == 0) {
            // Only a stopped track moves to buffering; playing or paused tracks keep their state,
            // so the redraw below is skipped for them.
            fsUser.play_status = 1;
        }
        // check is current table(view)
        AudioHolder audioHolder = id2View.get(fsUser.mid);
        // to buffering status
        if (audioHolder != null && fsUser.play_status == 1) {
            showStatus(audioHolder, fsUser);
        }
    }

    @Override
    public void onTrackStop() {
        // stop when track is completed
        if (fsUser != null) {
            changeToStopView(fsUser);
        }

    }

    /**
     * Resets the status to 0 and restores the row's full duration text; used when a track ends and
     * when play switches away from the previous track.
     */
    private void changeToStopView(VoiceModel fu) {
        fu.play_status = 0;
        // when buffering or playing stop list anim, change to static view
        AudioHolder audioHolder = id2View.get(fu.mid);
        if (audioHolder != null) {
            showStatus(audioHolder, fu);
            if (audioHolder.timeTxt != null && fu != null) {
                if (notifyToRefresh != null) notifyToRefresh.timeReminding(fu.time / 1000, position);
                audioHolder.timeTxt.setText(AudioUtil.getSoundTime(fu.time));
            }
        }
    }

    // set buffing animtion or stop
    private void showStatus(AudioHolder audioHolder,VoiceModel fu) {
        // Any status other than buffering (1) or playing (2), paused (3) included, falls through
        // to the static bubble image.
        if (fu.play_status == 1 ) {
            // buffing
            audioHolder.waveView.setVisibility(View.GONE);
            audioHolder.progressbar.setVisibility(View.VISIBLE);
        } else if (fu.play_status == 2) {
            // playing unstop wave view
            audioHolder.waveView.setVisibility(View.VISIBLE);
            audioHolder.progressbar.setVisibility(View.GONE);
            // right play  image
            if (fu.from == 0) {
                // from other user we need chang the voice direction
                audioHolder.waveView.setImageResource(R.drawable.chat_audio_wave_left);
            } else {
                audioHolder.waveView.setImageResource(R.drawable.chat_audio_wave_right);
            }
            // The cast requires the wave images to be frame-animation drawables.
            AnimationDrawable waveAnimation = (AnimationDrawable) audioHolder.waveView.getDrawable();
            waveAnimation.start();
        } else {
            // stop pause
            audioHolder.waveView.setVisibility(View.VISIBLE);
            // set wave stop icon
            if (fu.from == 0) {
                // from other user we need chang the voice direction
                audioHolder.waveView.setImageResource(R.drawable.chat_audio_buddle_left);
            } else {
                audioHolder.waveView.setImageResource(R.drawable.chat_audio_buddle_right);
            }
            audioHolder.progressbar.setVisibility(View.GONE);
        }
        // rebinding need refesh
        if (notifyToRefresh != null) {
            notifyToRefresh.refresh();
        }
    }

    @Override
    public void onTrackPause() {
        fsUser.play_status = 3;
        AudioHolder audioHolder = id2View.get(fsUser.mid);
        if (audioHolder != null) {
            showStatus(audioHolder, fsUser);
        }
    }

    @Override
    public void onTrackStreamError() {
        // Shows a short network-error toast and returns the row to stopped.
        Toast.makeText(mContext, "声音加载失败，请检查网络", Toast.LENGTH_SHORT).show();
        fsUser.play_status = 0;
        AudioHolder audioHolder = id2View.get(fsUser.mid);
        if (audioHolder != null) {
            showStatus(audioHolder, fsUser);
        }
    }

    /**
     * Keeps the maps one-to-one as rows are recycled. If holder 5 showed mid 100 and now binds mid
     * 200, which holder 7 showed, entries 100 and 7 are dropped before 5 and 200 are linked both
     * ways. Each bind also redraws the status and duration from fuser, so a recycled row shows
     * this message's state.
     */
    public void handleViewDataMap(AudioHolder audioHolder, int holderId, VoiceModel fuser) {
        audioHolder.id = holderId;
        // every rebind to need judge the status is play
        showStatus(audioHolder, fuser);
        // rebind refesh table's view must be when delete remove old map
        // set up new map
        // when view is renew delete old data
        if (!view2ID.isEmpty()) {
            Long currId = view2ID.get(holderId);
            if (!id2View.isEmpty() && currId != null) {
                id2View.remove(currId);
            }
        }
        if (!id2View.isEmpty()) {
            AudioHolder vh = id2View.get(fuser.mid);
            if (!view2ID.isEmpty() && vh != null) {
                view2ID.remove(vh.id);
            }
        }
        view2ID.put(holderId, fuser.mid);
        id2View.put(fuser.mid, audioHolder);
        audioHolder.timeTxt.setText(AudioUtil.getSoundTime(fuser.time));
    }

	// public EVENT
    public void play(final VoiceModel fuser) {
        // The previous model is kept so its row can be reset when a different message is tapped.
        lastFsUser = fsUser;
        // Registering also makes AudioFetcher send the service a bind intent so it re-reads the
        // listener.
        AudioFetcher.getInstance(mContext).setPlayerEngineListener(this);
        setView(fuser);

        // 马上向view回报有音频缓冲信息
        // immediately to buffering
        onTrackBuffering(1);

        // Reference comparison with the recorded model: tapping the same message stops it if it is
        // playing, and otherwise calls play again.
        if (getPlayerEngine().getPlay() == fuser) {
            //当前正在播放或者非停止状态
            if (getPlayerEngine().isPlaying()) {
                getPlayerEngine().stop();
            } else {
                fsUser.play_status = 2;
                getPlayerEngine().play();
            }
        } else {
			if(lastFsUser!=null){
				changeToStopView(lastFsUser);
			}
			// openPlay records the model in AudioFetcher even with no service, so play can start
			// the service, which then opens the same model.
			getPlayerEngine().openPlay(fuser);
            getPlayerEngine().play();

        }
    }

    public void stop() {
        // With fsUser null, a later onTrackStop here changes no view.
        setView(null);
        AudioFetcher.getInstance(mContext).setPlayerEngineListener(null);
        getPlayerEngine().stop();
        // 停止下载声音 service
        mContext.stopService(new Intent(mContext, DownLoadAudioService.class));
    }

    private PlayerEngine getPlayerEngine() {
        // Always the AudioFetcher forwarding engine, so calls reach the running service or start
        // it.
        return AudioFetcher.getInstance(mContext).getPlayerEngineInterface();
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
