/*
 * Records microphone audio to an AMR-NB file with a random UUID name. The file goes in a public
 * external folder when storage is mounted, or in the app cache otherwise. start configures and
 * launches the single MediaRecorder held in a field, and stop ends it and stores the elapsed
 * seconds. delete and clear end recording and reset the sample. State changes and error codes
 * reach callers only through the registered OnStateChangedListener, and failures in start arrive
 * via onError rather than as exceptions, except when the folder cannot be created.
 */
package com.obvinor.puss.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class RecordUtil {

    public static final int SDCARD_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;
    public static final int RECORD_PATH_ERROR = 4;
    public static final int NO_ERROR = 0;

    private static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;

    /**
     * True on API level 10 (GINGERBREAD_MR1) and above.
     */
    public static boolean AAC_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;

    /**
     *
     * If encode with amr, set audio sample rate to 8 KHz.
     */
    private static final int SAMPLE_RATE_IN_HZ = 8000;

    /**
     * Created once per instance; start's failure paths and stop release it and set it to null, and
     * stop and getAmplitude check for null before use.
     */
    private MediaRecorder recorder = new MediaRecorder();

    long mSampleStart = 0;       //Time at which latest record or play operation started
    int mSampleLength = 0;      //Length of current sample
    File mSampleFile = null;
    /**
     * Changed only through setState, which ignores repeats, so the listener hears only real
     * transitions from it.
     */
    public int mState = IDLE_STATE;
    OnStateChangedListener mOnStateChangedListener = null;

    /**
     * Unmounted storage is reported through onError with SDCARD_ACCESS_ERROR and the method
     * returns without throwing, so callers must watch the listener as well as catch exceptions.
     */
    public void start(Context context) throws IOException {

        if (!checkSDCard()) {
            setError(SDCARD_ACCESS_ERROR);
            return;
        }

        String name = UUID.randomUUID().toString() + ".amr";
        mSampleFile = new File(getBaseFilePath(context), name);

        File parentDir = mSampleFile.getParentFile();
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            throw new IOException("Path to file could not be created");
        }

        // MediaRecorder needs source, then output format, then encoder, then output file before
        // prepare; the 180000 ms cap ends recording after three minutes.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setMaxDuration(180000);
        recorder.setOutputFile(mSampleFile.getAbsolutePath());

        // Handle IOException
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the recorder is released and nulled, so later stop and getAmplitude calls
            // do nothing, and the state stays unchanged.
            recorder.reset();
            recorder.release();
            recorder = null;
            setError(INTERNAL_ERROR);
            return;
        }
        // Handle RuntimeException if the recording couldn't start
        try {
            recorder.start();
        } catch (RuntimeException e) {
            recorder.reset();
            recorder.release();
            recorder = null;
            setError(INTERNAL_ERROR);
            return;
        }

        // This start time feeds both progress and the length computed in stop.
        mSampleStart = System.currentTimeMillis();
        setState(RECORDING_STATE);
    }

    public void stop() throws IOException {
        if (null != recorder) {
            try {
                // A RuntimeException from stop is logged and swallowed so the recorder is still
                // released and the state returns to idle.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            setState(IDLE_STATE);

            // Whole seconds, truncated: a 2999 ms recording gives 2.
            mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
        }
    }


    /**
     * Returns the recorder's maximum amplitude since the last call, or 0 if unavailable.
     */
    public int getAmplitude() {
        try {
            return recorder == null ? 0 : recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }


    public int sampleLength() {
        return mSampleLength;
    }

    /**
     * Elapsed whole seconds since mSampleStart while recording or playing, 0 otherwise; for
     * example, 4500 ms after start returns 4.
     */
    public int progress() {
        return ((mState == RECORDING_STATE) || (mState == PLAYING_STATE))
                ? (int) ((System.currentTimeMillis() - mSampleStart) / 1000) : 0;
    }


    public File sampleFile() {
        return mSampleFile;
    }

    private void setState(int state) {
        if (state == mState)
            return;

        mState = state;
        signalStateChanged(mState);
    }

    public void delete() {
        try {
            stop();
        } catch (IOException e) {
            setError(INTERNAL_ERROR);
            e.printStackTrace();
        }

        // The file is removed from disk only if it exists; the listener is then told IDLE_STATE
        // directly, even when the state was already idle.
        if (mSampleFile != null && mSampleFile.exists())
            mSampleFile.delete();

        mSampleFile = null;
        mSampleLength = 0;

        signalStateChanged(IDLE_STATE);
    }

    public void clear() {
        try {
            stop();
        } catch (IOException e) {
            setError(INTERNAL_ERROR);
            e.printStackTrace();
        }

        // Unlike delete, this keeps the recorded file and mSampleFile.
        mSampleLength = 0;
        signalStateChanged(IDLE_STATE);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        if (listener == mOnStateChangedListener)
            return;

        mOnStateChangedListener = listener;
    }

    private void signalStateChanged(int state) {
        if (mOnStateChangedListener != null)
            mOnStateChangedListener.onStateChanged(state);
    }

    private void setError(int error) {
        if (mOnStateChangedListener != null)
            mOnStateChangedListener.onError(error);
    }

    public int state() {
        return mState;
    }

    static final String EXTERNALFILEPATH = "beibei";

    public static File getBaseFilePath(Context context) {
        // TODO 根据实际情况进行保存位置调整 sdcard/beibei
        File file;
        // Uses the public external folder named by EXTERNALFILEPATH when storage is mounted,
        // creating it if needed; otherwise it falls back to the app's cache directory.
        if (checkSDCard()) {
            file = Environment.getExternalStoragePublicDirectory(EXTERNALFILEPATH);
            if (null != file && !file.exists()) {
                file.mkdirs();
            }
        } else {
            file = context.getCacheDir();
        }
        return file;
    }


    /**
     * True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
     */
    public static boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }


    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }


}
