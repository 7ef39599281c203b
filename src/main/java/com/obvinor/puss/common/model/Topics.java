/*
 * A group's page data: its name, icon, description, member count, join state, managers and posts.
 * convertResponse parses it from JSON, and it can be passed as a Parcelable. The parcel carries
 * chatGroup, desc, managers, name, join, members and icon in that order. topiclist is not written,
 * so it is null after unparceling.
 */
package com.obvinor.puss.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题的集合.
 */
public class Topics implements Parcelable {
    
    public int              chatGroup;
    public String           desc;           // 描述
    public List<GroupManager> managers;         // 管理员, may be empty
    public String           name;
    public int              join;           // >0 has join this group, 0 not join this group
    public int              members;
    public String           icon;
    public List<Topic>      topiclist;      // 所有的帖子

    
    public Topics() {
    }
    
    /**
     * managers is always a fresh list here, so it is non-null after unparceling. readList uses
     * this class's loader to rebuild the GroupManager elements.
     */
    public Topics(Parcel parcel) {
        this.chatGroup = parcel.readInt();
        this.desc = parcel.readString();
        this.managers = new ArrayList<GroupManager>();
        parcel.readList(this.managers, getClass().getClassLoader());
        this.name = parcel.readString();
        this.join = parcel.readInt();
        this.members = parcel.readInt();
        this.icon = parcel.readString();
    }

    /**
     * Parses straight into a PussModel with a Topics attachment, without any pre-check of the
     * text.
     */
    static public PussModel<Topics> convertResponse(String responseStr){
        return JSON.parseObject(responseStr,new TypeReference<PussModel<Topics>>(){});
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<Topics> CREATOR = new Creator<Topics>() {
        
        @Override
        public Topics[] newArray(int size) {
            return new Topics[size];
        }
        
        @Override
        public Topics createFromParcel(Parcel source) {
            return new Topics(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chatGroup);
        dest.writeString(desc);
        dest.writeList(managers);
        dest.writeString(name);
        dest.writeInt(join);
        dest.writeInt(members);
        dest.writeString(icon);
    }
}
