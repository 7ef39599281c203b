/*
 * Plays one VoiceModel at a time through a MediaPlayer subclass that remembers its clip and
 * whether it is still preparing. openPlay only records the clip; play builds a player for it,
 * preferring a local or cached file and otherwise streaming the url while asking
 * DownLoadAudioService to cache it. Preparation is asynchronous, and onPrepared calls play again
 * to start sound. While playing, a Handler task reports progress each second. Completion and
 * serious errors release the player, while error code -1 stops playback only after repeated
 * failures within a second.
 */
package com.obvinor.puss.audio;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class PlayerEngineImpl implements PlayerEngine {

    /**
     * preparing is true from prepareAsync until onPrepared; pause, play and isPlaying leave the
     * player alone during that time, since MediaPlayer rejects those calls before it is prepared.
     */
    private class InternalMediaPlayer extends MediaPlayer {
        public VoiceModel fsUser;

        public boolean preparing;

        public InternalMediaPlayer() {
            super();
            this.preparing = false;
        }
    }

    /**
     * Error -1 is tolerated until more than 2 of them fall within 1000 ms of the first in a burst.
     */
    private static final int ACCEPTABLE_FAIL_NUMBER = 2;
    private static final long FAIL_TIME_FRAME = 1000;

    private VoiceModel fsUser = null;
    private Context mContext;
    private Handler mHandler;
    private InternalMediaPlayer mCurrentMediaPlayer;
    private PlayerEngineListener mPlayerEngineListener;
    /**
     * Start time of the current burst of -1 errors and the count inside it.
     */
    private long mLastFailTime;
    private long mTimesFailed;

    public PlayerEngineImpl(Context context) {
        mContext = context;
        mLastFailTime = 0;
        mTimesFailed = 0;
        // The Handler binds to the constructing thread's Looper, so progress callbacks run on that
        // thread.
        mHandler = new Handler();
    }

    @Override
    public void pause() {
        // Nothing happens for a missing or preparing player; the listener hears of a pause only
        // when sound was actually playing.
        if (mCurrentMediaPlayer == null)
            return;
        if (mCurrentMediaPlayer.preparing)
            return;
        if (mCurrentMediaPlayer.isPlaying()) {
            mCurrentMediaPlayer.pause();
            if (mPlayerEngineListener != null) {
                mPlayerEngineListener.onTrackPause();
            }
        }
    }

    @Override
    public void play() {
        // Nothing to do until openPlay has set a clip.
        if (fsUser != null) {
            if (mCurrentMediaPlayer == null) {
                mCurrentMediaPlayer = build(fsUser);
            }
            // A player built for another mid is released and rebuilt, so openPlay with a new clip
            // followed by play switches tracks; the null check avoids a failed build.
            if (mCurrentMediaPlayer != null && mCurrentMediaPlayer.fsUser.mid != fsUser.mid) {
                cleanUp();
                mCurrentMediaPlayer = build(fsUser);
            }
            if (mCurrentMediaPlayer == null)
                return;
            // The first call after build returns here; onPrepared clears preparing and calls play
            // again, which then starts the player.
            if (mCurrentMediaPlayer.preparing)
                return;
            if (!mCurrentMediaPlayer.isPlaying()) {
                // Removing before posting keeps a single progress loop; the first report comes one
                // second after start.
                mHandler.removeCallbacks(mUpdateTimeTask);
                mHandler.postDelayed(mUpdateTimeTask, 1000);
                mCurrentMediaPlayer.start();
            }
        }
    }


    /**
     * Returns null when setup throws; with no source at all it reports a stream error and stops
     * instead.
     */
    private InternalMediaPlayer build(VoiceModel fsUser) {
        InternalMediaPlayer mediaPlayer = null;
        mediaPlayer = new InternalMediaPlayer();
        String sourcePath = fsUser.getUrl();
        File file = getLocalPath1(sourcePath);
        if (file != null && file.exists()) {
            sourcePath = file.getAbsolutePath();
        } else {
            // Only http urls go to the download service; this play still streams from the url
            // while the copy is cached for next time.
            if (!TextUtils.isEmpty(sourcePath) && sourcePath.startsWith("http")) {
                Intent intent = new Intent(mContext, DownLoadAudioService.class);
                DownTask task = new DownTask();
                task.taskID = DownTask.TS_DOWNLOAD_AUDIO;
                task.url = fsUser.getUrl();

                // The extra key "task" matches what DownLoadAudioService.onStartCommand reads.
                intent.putExtra("task", task);
                mContext.startService(intent);
            }
        }

        if (sourcePath == null) {
            if (mPlayerEngineListener != null) {
                mPlayerEngineListener.onTrackStreamError();
                mPlayerEngineListener.onTrackChanged(fsUser);
            }
            stop();
            return null;
        }

        try {
            mediaPlayer.setDataSource(sourcePath);
            mediaPlayer.fsUser = fsUser;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });

            // Final copy so the callbacks below change this exact player's fields.
            final InternalMediaPlayer player = mediaPlayer;
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.preparing = false;
                    // Calling play instead of start lets play rebuild if openPlay switched the
                    // clip while this one was preparing.
                    play();
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (mPlayerEngineListener != null) {
                        mPlayerEngineListener.onTrackBuffering(percent);
                        if (percent == 100) {
                            // Once fully buffered, the callback is removed so the listener gets no
                            // further buffering events.
                            player.setOnBufferingUpdateListener(null);
                        }
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error handled, so MediaPlayer does not go on to
                    // call onCompletion.
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                            || what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                            || what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                        if (mPlayerEngineListener != null) {
                            mPlayerEngineListener.onTrackStreamError();
                        }
                        stop();
                        return true;
                    }
                    /** 返回-1时不立即停止，短时间内频繁报错才停止 **/
                    else if (what == -1) {
                        // Example: -1 errors at 0, 300 and 600 ms give counts 1, 2 and 3, and 3 >
                        // 2 stops; a gap over 1000 ms restarts the count at 1.
                        long time = System.currentTimeMillis();
                        if (time - mLastFailTime > FAIL_TIME_FRAME) {
                            mLastFailTime = time;
                            mTimesFailed = 1;
                        } else {
                            mTimesFailed++;
                            /** 出现两次以上报错才吧现实出来 **/
                            if (mTimesFailed > ACCEPTABLE_FAIL_NUMBER) {
                                if (mPlayerEngineListener != null) {
                                    mPlayerEngineListener.onTrackStreamError();
                                }
                                stop();
                                return true;
                            }
                        }
                        return true;
                    }
                    // Other codes return false, so MediaPlayer then calls onCompletion, which
                    // stops playback.
                    return false;
                }
            });
            // Set before prepareAsync so a play() call arriving before onPrepared returns early.
            mediaPlayer.preparing = true;
            mediaPlayer.prepareAsync();
            if (mPlayerEngineListener != null) {
                mPlayerEngineListener.onTrackChanged(fsUser);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Any setup exception yields null, which play treats as nothing to play.
            mediaPlayer = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer = null;
        }
        return mediaPlayer;
    }

    /**
     * Local paths are used as given; otherwise the cache file for the url is returned, whether or
     * not it exists yet.
     */
    private File getLocalPath1(String soundurl) {
        if (AudioUtil.isLocalPath(soundurl)) {
            return new File(soundurl);
        }
        return AudioUtil.getMediaCachePath(mContext, soundurl);
    }

    @Override
    public void stop() {
        cleanUp();
        if (mPlayerEngineListener != null) {
            mPlayerEngineListener.onTrackStop();
        }
    }

    /**
     * If stop throws IllegalStateException, finally still releases the player and clears the field
     * before the return takes effect.
     */
    private void cleanUp() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }

        if (mCurrentMediaPlayer != null) {
            try {
                mCurrentMediaPlayer.stop();
            } catch (IllegalStateException e) {
                return;
            } finally {
                mCurrentMediaPlayer.release();
                mCurrentMediaPlayer = null;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // A preparing player counts as not playing.
        boolean playstausTaus = false;
        if (mCurrentMediaPlayer != null && !mCurrentMediaPlayer.preparing) {
             playstausTaus = mCurrentMediaPlayer.isPlaying();
        }

        return playstausTaus;
    }

    @Override
    public void setListener(PlayerEngineListener playerEngineListener) {
        mPlayerEngineListener = playerEngineListener;
    }

    /**
     * Reschedules itself each second while a listener is set, even with no player, sending the
     * position in whole seconds (12500 ms gives 12); only cleanUp or a null listener ends it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            if (mPlayerEngineListener != null) {
                if (mCurrentMediaPlayer != null) {
                    mPlayerEngineListener.onTrackProgress(mCurrentMediaPlayer.getCurrentPosition()
                            / 1000);
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void openPlay(VoiceModel fsUser) {
        // Only records the clip; play must follow to build and start a player.
        this.fsUser = fsUser;
    }
    @Override
    public VoiceModel getPlay() {
        return fsUser;
    }
}
