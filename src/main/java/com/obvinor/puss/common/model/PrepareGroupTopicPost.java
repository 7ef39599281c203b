/*
 * Holds a group post being prepared (title, body, kind, ids, tags, picture URLs) and passes it
 * between Android components as a Parcelable. Values come in through one of the two field
 * constructors or through direct field writes. They travel through writeToParcel and the Parcel
 * constructor, which CREATOR calls. Those two must keep the same field order and types.
 */
package com.obvinor.puss.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class PrepareGroupTopicPost implements Parcelable {
    
    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_DIARY = 1;
    public static final int TYPE_SUB_DIARY = 2;
    
    public static final int TYPE_REPLY_TOPIC = 3;
    
    public String title;
    
    public String content;
    
    public int type;
    
    public ArrayList<String> networkPics;
    
    public long pdid;
    
    public long id;
    
    public String successMids;
    
    public String tags;
    
    public long pid;

    
    public int opreateType;
    
    public PrepareGroupTopicPost() {
    }
    
    public PrepareGroupTopicPost(String title, String content, int type, long pdid,
            String tags, long pid) {
        this.title = title;
        this.content = content;
        this.type = type;
        this.pdid = pdid;
        this.tags = tags;
        this.pid = pid;
        
    }
    
    /**
     * Unlike the other constructor, this one turns a null or empty title, content or successMids
     * into "" through wrap, so those three are non-null afterwards. tags is stored as given, and
     * pid stays 0.
     */
    public PrepareGroupTopicPost(String title, String content,
            int type, long pdid, long id, String successMids, String tags) {
        this.title = wrap(title);
        this.content = wrap(content);
        this.type = type;
        this.pdid = pdid;
        this.id = id;
        this.successMids = wrap(successMids);
        this.tags = tags;
    }
    
    /**
     * TextUtils.isEmpty is true for both null and "", so null becomes "". Any other string, even a
     * blank " ", is returned unchanged.
     */
    private String wrap(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<PrepareGroupTopicPost> CREATOR = new Creator<PrepareGroupTopicPost>() {
        
        @Override
        public PrepareGroupTopicPost[] newArray(int size) {
            return new PrepareGroupTopicPost[size];
        }
        
        @Override
        public PrepareGroupTopicPost createFromParcel(Parcel source) {
            return new PrepareGroupTopicPost(source);
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them: title, content, type, pdid, id,
     * successMids, networkPics, tags, pid, opreateType. networkPics is always a fresh list here,
     * so it is non-null after unparceling.
     */
    public PrepareGroupTopicPost(Parcel parcel) {
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.type = parcel.readInt();
        this.pdid = parcel.readLong();
        this.id = parcel.readLong();
        this.successMids = parcel.readString();
        this.networkPics = new ArrayList<String>();
        parcel.readList(this.networkPics, this.getClass().getClassLoader());
        this.tags = parcel.readString();
        this.pid = parcel.readLong();
        this.opreateType = parcel.readInt();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeLong(this.pdid);
        dest.writeLong(this.id);
        dest.writeString(this.successMids);
        dest.writeList(this.networkPics);
        dest.writeString(this.tags);
        dest.writeLong(this.pid);
        dest.writeInt(this.opreateType);
    }
    
}
