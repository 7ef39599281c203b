/*
 * Represents a diary post with author, content, images, tags, counters and replies, and can be
 * passed between Android components as a Parcelable. Only id, title, content, imgs, pid, pdid and
 * tagList survive parcelling. Every other field comes back as 0 or null after a round trip.
 */
package com.obvinor.puss.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Diary implements Parcelable {

    public long id;
    public long uid;
    public String nick;
    public String head;
    public String title;
    public String content;
    public List<Pic> imgs;
    public String img;
    public int replynum;
    public int top;
    public long ctime;
    public long utime;
    public int type;
    public int usefulnum;
    public String[] usefulHeads;

    public List<GroupTag> tagList;
    public int isPraised;

    public long pid;
    public long pdid;
    public int topReplyTotal;
    public List<TopicComment> replyList;

    public Diary() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads the parcel.
     */
    public Diary(Parcel parcel) {
        id = parcel.readLong();
        title = parcel.readString();
        content = parcel.readString();
        imgs = new ArrayList<>();
        // readList fills an existing list, so the list is created first; its elements are rebuilt
        // with this class's loader.
        parcel.readList(imgs, getClass().getClassLoader());
        pid = parcel.readLong();
        pdid = parcel.readLong();
        tagList = new ArrayList<>();
        parcel.readList(tagList, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeList(imgs);
        dest.writeLong(pid);
        dest.writeLong(pdid);
        dest.writeList(tagList);
    }

    public static final Creator<Diary> CREATOR = new Creator<Diary>() {
        @Override
        public Diary createFromParcel(Parcel source) {
            return new Diary(source);
        }

        @Override
        public Diary[] newArray(int size) {
            return new Diary[size];
        }
    };
}
