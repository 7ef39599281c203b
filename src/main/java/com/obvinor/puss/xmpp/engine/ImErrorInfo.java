package com.obvinor.puss.xmpp.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a connection changed state; crosses the AIDL boundary with IConnectionListener. The code is
 * the ImConnection state it goes with (5 lost, 6 time-out, 7 invalid user or password, 8 logged in
 * on another device).
 */
public class ImErrorInfo implements Parcelable {
    private final int mCode;
    private final String mDescription;

    public ImErrorInfo(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields in exactly this order, so the two must change
        // together.
        dest.writeInt(mCode);
        dest.writeString(mDescription);
    }

    public static final Parcelable.Creator<ImErrorInfo> CREATOR = new Parcelable.Creator<ImErrorInfo>() {
        @Override
        public ImErrorInfo createFromParcel(Parcel source) {
            return new ImErrorInfo(source.readInt(), source.readString());
        }

        @Override
        public ImErrorInfo[] newArray(int size) {
            return new ImErrorInfo[size];
        }
    };

    @Override
    public String toString() {
        // A null description prints as "null", e.g. "5: null".
        return mCode + ": " + mDescription;
    }
}
