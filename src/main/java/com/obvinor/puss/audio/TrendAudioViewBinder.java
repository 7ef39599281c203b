/*
 * Drives the play icon, buffering spinner and countdown text of list rows for voice clips, serving
 * as the listener of the shared engine from AudioFetcher. play toggles the tapped clip or switches
 * to a new one, resetting the previous clip's row. Engine callbacks then set play_status on the
 * current clip and redraw its row if it has one. Rows are reused, so two maps pair each row id
 * with one clip mid, and handleViewDataMap rebinds them. stop detaches this listener, stops
 * playback and stops the download service.
 */
package com.obvinor.puss.audio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinor.puss.R;

import java.util.HashMap;

public class TrendAudioViewBinder implements PlayerEngineListener {
    private NotifyToRefresh notifyToRefresh;
    private Context mContext;
    private VoiceModel fsUser = null;
    /**
     * The clip current before the latest play call, whose row is reset when a different clip
     * starts.
     */
    private VoiceModel lastFsUser;
    /**
     * id2View maps a clip mid as text to its row and view2ID maps a row id back to that mid;
     * handleViewDataMap keeps them inverse.
     */
    private HashMap<String, ViewHolder> id2View = new HashMap<String, ViewHolder>();
    private HashMap<String, String> view2ID = new HashMap<String, String>();
    /**
     * Sent with each timeReminding call; set only through setPosition.
     */
    private int position;

    public TrendAudioViewBinder(Context context) {
        mContext = context;
    }

    public void setNotifyToRefresh(NotifyToRefresh notifyToRefresh) {
        this.notifyToRefresh = notifyToRefresh;
    }

    private void setView(VoiceModel fsUser) {
        this.fsUser = fsUser;
    }


    @Override
    public boolean onTrackStart() {
        return false;
    }

    @Override
    public void onTrackChanged(VoiceModel fsUser) {
    }

    @Override
    public void onTrackProgress(int progress) {
        // A paused clip stays paused; any other state becomes playing once progress arrives. These
        // callbacks assume play has already set a current clip.
        if (fsUser.play_status != VoiceModel.PLAYSTATE_PAUSED) {
            fsUser.play_status = VoiceModel.PLAYSTATE_PLAYING;
        }
        ViewHolder vh = id2View.get("" + fsUser.mid);
        if (vh != null) {
            // From the first second on, the row is redrawn to match the playing state.
            if (progress >= 1) {
                if (vh.playing.getVisibility() != View.VISIBLE) {
                    showStatus(vh, fsUser);
                }
            }
            if (fsUser != null) {
                if (vh.timeTxt != null) {
                    if (notifyToRefresh != null)
                        notifyToRefresh.timeReminding((fsUser.time / 1000 - progress),position);
                    // Example: time 15000 and progress 4 show 11''.
                    vh.timeTxt.setText(fsUser.time / 1000 - progress + "''");
                }
            }
        }
    }

    @Override
    public void onTrackBuffering(int percent) {
        // Only a clip with no status becomes buffering, and the spinner shows only while it stays
        // buffering, so later buffering updates leave a playing row alone.
        if (fsUser.play_status == VoiceModel.PLAYSTATE_NONE) {
            fsUser.play_status = VoiceModel.PLAYSTATE_BUFFERING;
        }
        ViewHolder vh = id2View.get("" + fsUser.mid);
        if (vh != null && fsUser.play_status == VoiceModel.PLAYSTATE_BUFFERING) {
            showStatus(vh, fsUser);
        }
    }

    @Override
    public void onTrackStop() {
        if (fsUser != null)
            changeToStopView(fsUser);
    }

    /**
     * Resets the clip to no status and restores the full length, e.g. time 15000 sends 15 to
     * timeReminding.
     */
    private void changeToStopView(VoiceModel fu) {
        fu.play_status = VoiceModel.PLAYSTATE_NONE;
        ViewHolder vh = id2View.get("" + fu.mid);
        if (vh != null) {
            showStatus(vh, fu);
            if (vh.timeTxt != null && fu != null) {
                if (notifyToRefresh != null) notifyToRefresh.timeReminding(fu.time / 1000,position);
                vh.timeTxt.setText(AudioUtil.getSoundTime(fu.time));
            }
        }
    }

    /**
     * Buffering shows the spinner, playing shows the stop icon, and any other state shows the play
     * icon; the playing bar is always hidden.
     */
    private void showStatus(ViewHolder vh, VoiceModel fu) {
        vh.playing.setVisibility(View.GONE);
        if (fu.play_status == VoiceModel.PLAYSTATE_BUFFERING) {
            vh.stopImg.setVisibility(View.GONE);
            vh.progressbar.setVisibility(View.VISIBLE);
        } else if (fu.play_status == VoiceModel.PLAYSTATE_PLAYING) {
            vh.stopImg.setVisibility(View.VISIBLE);
            vh.progressbar.setVisibility(View.GONE);
            vh.stopImg.setImageResource(R.drawable.new_trends_voice_play_stop);
        } else {
            vh.stopImg.setImageResource(R.drawable.new_trends_voice_play_new);
            vh.stopImg.setVisibility(View.VISIBLE);
            vh.progressbar.setVisibility(View.GONE);
        }
        if (notifyToRefresh != null)
            notifyToRefresh.refresh();
    }

    @Override
    public void onTrackPause() {
        fsUser.play_status = VoiceModel.PLAYSTATE_PAUSED;
        ViewHolder vh = id2View.get("" + fsUser.mid);
        if (vh != null)
            showStatus(vh, fsUser);
    }

    @Override
    public void onTrackStreamError() {
        // The clip returns to no status so its row shows the play icon again.
        Toast.makeText(mContext, "声音加载失败，请检查网络", Toast.LENGTH_SHORT).show();
        fsUser.play_status = VoiceModel.PLAYSTATE_NONE;
        ViewHolder vh = id2View.get("" + fsUser.mid);
        if (vh != null)
            showStatus(vh, fsUser);
    }

    /**
     * Example: row A showed clip 1 and now gets clip 2, which row B showed; pairs 1→A and B→2 are
     * removed, then A and 2 are paired, so each row and mid stays in one pair.
     */
    public void handleViewDataMap(ViewHolder vh, VoiceModel fuser) {
        showStatus(vh, fuser);
        String fu;
        if (!view2ID.isEmpty()) {
            fu = view2ID.get(vh.id);
            if (!id2View.isEmpty() && fu != null)
                id2View.remove(fu);
        }

        if (!id2View.isEmpty()) {
            ViewHolder viewHolder = id2View.get("" + fuser.mid);
            if (!view2ID.isEmpty() && viewHolder != null)
                view2ID.remove(viewHolder.id);
        }
        view2ID.put(vh.id, "" + fuser.mid);
        id2View.put("" + fuser.mid, vh);

        vh.timeTxt.setText(AudioUtil.getSoundTime(fuser.time));
    }


    public void play(VoiceModel fuser) {
        lastFsUser = fsUser;
        AudioFetcher.getInstance(mContext).setPlayerEngineListener(this);
        setView(fuser);
        // Marks a clip with no status as buffering and shows its spinner before the engine is
        // touched.
        onTrackBuffering(1);
        // Same clip object: a playing clip is stopped, not paused, and any other state resumes it.
        if (getPlayerEngine().getPlay() == fuser) {
            if (getPlayerEngine().isPlaying()) {
                getPlayerEngine().stop();
            } else {
                fsUser.play_status = VoiceModel.PLAYSTATE_PLAYING;
                getPlayerEngine().play();
            }
        } else {
            if (lastFsUser != null) {
                changeToStopView(lastFsUser);
            }
            // A different clip: its predecessor's row was reset above, and openPlay plus play
            // makes the engine rebuild its player.
            getPlayerEngine().openPlay(fuser);
            getPlayerEngine().play();
        }

    }

    /**
     * Clears the current clip before stopping; stopService ends DownLoadAudioService, whose worker
     * then stops before its next task.
     */
    public void stop() {
        setView(null);
        AudioFetcher.getInstance(mContext).setPlayerEngineListener(null);
        getPlayerEngine().stop();
        Intent intent = new Intent(mContext, DownLoadAudioService.class);
        mContext.stopService(intent);
    }

    /**
     * Looked up on each call from the AudioFetcher singleton rather than held here.
     */
    private PlayerEngine getPlayerEngine() {
        return AudioFetcher.getInstance(mContext).getPlayerEngineInterface();
    }

    public static class ViewHolder {
        public ProgressBar playing;
        public ProgressBar progressbar;
        public ImageView stopImg;
        public TextView timeTxt;
        public String id;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
