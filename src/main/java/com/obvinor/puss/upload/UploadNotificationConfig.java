/*
 * Holds the settings for an upload notification, fixed at construction, and makes them Parcelable
 * so they can be put in a Parcel such as an intent extra. writeToParcel flattens the six fields in
 * a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Each getter returns its field unchanged.
 */
package com.obvinor.puss.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the upload notification shows: its icon, title, the text while uploading, after success and
 * after an error, and whether a finished upload leaves no notification behind. It travels to the
 * upload service as an intent extra.
 */
public class UploadNotificationConfig implements Parcelable {

    private final int iconResourceID;
    private final String title;
    private final String message;
    private final String completed;
    private final String error;
    private final boolean autoClearOnSuccess;

    public UploadNotificationConfig(int iconResourceID, String title, String message, String completed,
                                    String error, boolean autoClearOnSuccess) {
        this.iconResourceID = iconResourceID;
        this.title = title;
        this.message = message;
        this.completed = completed;
        this.error = error;
        this.autoClearOnSuccess = autoClearOnSuccess;
    }

    /**
     * Must read in exactly the order writeToParcel writes: an int, four strings, then an int.
     * Swapping any two would put text into the wrong field or misread the flag.
     */
    protected UploadNotificationConfig(Parcel in) {
        iconResourceID = in.readInt();
        title = in.readString();
        message = in.readString();
        completed = in.readString();
        error = in.readString();
        // The flag arrives as an int: 1 means true and any other value means false.
        autoClearOnSuccess = in.readInt() == 1;
    }

    /**
     * Android's Parcelable mechanism uses this static CREATOR field to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<UploadNotificationConfig> CREATOR =
            new Parcelable.Creator<UploadNotificationConfig>() {
                @Override
                public UploadNotificationConfig createFromParcel(Parcel in) {
                    return new UploadNotificationConfig(in);
                }

                @Override
                public UploadNotificationConfig[] newArray(int size) {
                    return new UploadNotificationConfig[size];
                }
            };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconResourceID);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(completed);
        dest.writeString(error);
        // true is written as 1 and false as 0, to match the comparison in the Parcel constructor.
        dest.writeInt(autoClearOnSuccess ? 1 : 0);
    }

    public int getIconResourceID() {
        return iconResourceID;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCompleted() {
        return completed;
    }

    public String getError() {
        return error;
    }

    public boolean isAutoClearOnSuccess() {
        return autoClearOnSuccess;
    }
}
