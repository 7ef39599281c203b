/*
 * Holds third-party login data (profile basics, type, open id and tokens) plus the PussAccount and
 * token tied to it, and can be passed as a Parcelable. writeToParcel and the Parcel constructor
 * move the same seven fields in the same order. user and token are not part of that parcel.
 */
package com.obvinor.puss.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdLogin implements Parcelable {

    public String birthday;

    public String nick;

    public int type;

    public String head;

    public String openid;

    public String access_token;

    public String refresh_token;

    public PussAccount user;

    public String token;

    /**
     * Reads birthday, nick, type, head, openid, access_token and refresh_token in the order
     * writeToParcel writes them. Adding a field means adding it to both methods at the same
     * position.
     */
    public ThirdLogin(Parcel source) {
        this.birthday = source.readString();
        this.nick = source.readString();
        this.type = source.readInt();
        this.head = source.readString();
        this.openid = source.readString();
        this.access_token = source.readString();
        this.refresh_token = source.readString();
    }

    public ThirdLogin(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.birthday);
        dest.writeString(this.nick);
        dest.writeInt(this.type);
        dest.writeString(this.head);
        dest.writeString(this.openid);
        dest.writeString(this.access_token);
        dest.writeString(this.refresh_token);
    }

    public static final Parcelable.Creator<ThirdLogin> CREATOR = new Creator<ThirdLogin>() {

        @Override
        public ThirdLogin[] newArray(int size) {
            return new ThirdLogin[size];
        }

        @Override
        public ThirdLogin createFromParcel(Parcel source) {
            return new ThirdLogin(source);
        }
    };

}
