package com.obvinor.puss.ngpupload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notification settings of a topic or reply upload; the same settings as the socket upload's
 * (see upload.UploadNotificationConfig), under the type this package's service reads back.
 */
public class UploadNotificationConfig extends com.obvinor.puss.upload.UploadNotificationConfig {

    public UploadNotificationConfig(int iconResourceID, String title, String message, String completed,
                                    String error, boolean autoClearOnSuccess) {
        super(iconResourceID, title, message, completed, error, autoClearOnSuccess);
    }

    /**
     * Used only by CREATOR. It reads the fields in the order the superclass writes them.
     */
    private UploadNotificationConfig(Parcel in) {
        super(in);
    }

    /**
     * Declared again so unparceling builds this type. The inherited CREATOR would build the
     * superclass, which cannot be cast back to this class.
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
}
