/*
 * Shared constants for audio recording: MIME types, bitrates, a log tag, saved-state keys, and
 * request and type codes.
 */
package com.obvinor.puss.recorder;

public class RecorderConstant {



    public static final String AUDIO_ANY = "audio/*";
    public static final String ANY_ANY = "*/*";

    // Defines for setting recording quality
    public static final int BITRATE_AAC = 96000; //96kbps
    /**
     * In bits per second like BITRATE_AAC, so 12.2 kbps.
     */
    public static final int BITRATE_3GPP = 12200;

    public static final String AUDIO_MP4 = "audio/mp4";
    public static final String AUDIO_3GPP = "audio/3gp";

    public static final String TAG = "SoundRecorder";
    public static final String SAMPLE_INTERRUPTED_KEY = "sample_interrupted";
    public static final String MAX_FILE_SIZE_KEY = "max_file_size";
    public static final String RECORDER_STATE_KEY = "recorder_state";

    public final static int requestCode = 8;
    public static final int TYPE_TRENDS = 1;
    public static final int TYPE_ACTIVITY = 2;

}
