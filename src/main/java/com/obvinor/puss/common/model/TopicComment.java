/*
 * A first-level reply to a post, holding author and target accounts, time, text, praise data,
 * nested replies and a flagged-content note with its kind. As a Parcelable it carries id, ct,
 * content, praiseNum, isPraised, secondReplyTotal, user, excontent and extype. touser and
 * replyList are not part of the parcel.
 */
package com.obvinor.puss.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 帖子一级回复.
 */
public class TopicComment implements Parcelable {
    
    public long id;
    public PussAccount user;  // 回复人的信息
    public PussAccount touser;
    public long ct;          // 创建时间
    public String content;   // 回复内容
    public int praiseNum;    // 赞同数量
    public int secondReplyTotal;
    public int isPraised; // isPraised == 0代表没有赞过
    
    public List<TopicComment> replyList;
    
    public String excontent;
    
    public int    extype;   // 0:疑似涉及广告 1:疑似诈骗链接
   
    public TopicComment() {
    }
    
    /**
     * Reads in the order writeToParcel writes, where isPraised comes before secondReplyTotal,
     * unlike the field declarations. user comes back through Java serialization because
     * PussAccount is Serializable, which gives a new object rather than the sender's instance.
     */
    public TopicComment(Parcel parcel) {
        this.id = parcel.readLong();
        this.ct = parcel.readLong();
        this.content = parcel.readString();
        this.praiseNum = parcel.readInt();
        this.isPraised = parcel.readInt();
        this.secondReplyTotal = parcel.readInt();
        this.user = (PussAccount) parcel.readSerializable();
        this.excontent = parcel.readString();
        this.extype = parcel.readInt();
    }
    
    public static final Creator<TopicComment> CREATOR = new Creator<TopicComment>() {
        
        @Override
        public TopicComment[] newArray(int size) {
            return new TopicComment[size];
        }
        
        @Override
        public TopicComment createFromParcel(Parcel source) {
            return new TopicComment(source);
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(ct);
        dest.writeString(content);
        dest.writeInt(praiseNum);
        dest.writeInt(isPraised);
        dest.writeInt(secondReplyTotal);
        dest.writeSerializable(user);
        dest.writeString(excontent);
        dest.writeInt(extype);
    }

}
