/*
 * A group post, either a topic or a diary entry, with author, text, counters, images, tags and
 * board data, which can be passed between components as a Parcelable. JSON or callers fill the
 * public fields. writeToParcel writes twenty of them, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order. Fields outside that list, such as imgflag, plateid,
 * flag and usefulHeads, are not carried and stay at their defaults after unparceling.
 */
package com.obvinor.puss.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情.
 */
public class Topic implements Parcelable {
    
    public static final int TYPE_TOPIC          = 0;
    public static final int TYPE_DIARY          = 1;
    public static final int TYPE_DIARY_AS_TOPIC = 2; // 晒美照彩蛋话题的 type，显示在观点列表中
    
    public static final int NOT_FAVOURITE       = 0;
    public static final int FAVOURITE           = 1;
    
    public long             id;               // 话题ID
    public String           title;            // 标题
    public long             uid;              // 回复最后的用户ID
    public String           nick;             // 回复最后的nick名称
    public int              type;             // 类型 0:话题, 1:美照日记
    public String           content;          // 正文
    public long             ctime;            // 创建时间
    public int              usefulnum;        // 赞同数量
    public long             utime;            // 更新时间
    public int              replynum;         // 回复数量,常量列表接口返回结果无此字段
    public String           head;             // 用户头像
    public int              imgflag;
    public List<Pic>        imgs;             // 图像地址
    public int              topReplyTotal;
    public List<GroupTag>   tagList;
    
    public long             pid;
    public String           platename;
    public int              top;              // 0:不置顶, 1:置顶, 常量列表接口返回结果无此字段
    public int              isPraised;        // 1表示已经赞，0表示没有赞
    public long             plateid;          // 版块id
    public long             pdid;             // 美照日记
    
    public int              isFavor;
    
    public int              flag;            // 0位暂未同步的回复
 
    public List<String>     usefulHeads;
    
    public Topic() {
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Must mirror writeToParcel field for field: id, title, uid, nick, type, content, ctime,
     * usefulnum, utime, replynum, head, imgs, topReplyTotal, tagList, platename, pid, top,
     * isPraised, pdid, isFavor. A mismatch in order or type, such as readInt against writeLong,
     * shifts every later read.
     */
    public Topic(Parcel parcel) {
        this.id = parcel.readLong();
        this.title = parcel.readString();
        this.uid = parcel.readLong();
        this.nick = parcel.readString();
        this.type = parcel.readInt();
        this.content = parcel.readString();
        this.ctime = parcel.readLong();
        this.usefulnum = parcel.readInt();
        this.utime = parcel.readLong();
        this.replynum = parcel.readInt();
        this.head = parcel.readString();
        // imgs and tagList are always allocated here, so both are non-null after unparceling.
        // readList uses this class's loader to load the element classes.
        this.imgs = new ArrayList<Pic>();
        parcel.readList(this.imgs, getClass().getClassLoader());
        this.topReplyTotal = parcel.readInt();
        this.tagList = new ArrayList<GroupTag>();
        parcel.readList(this.tagList, getClass().getClassLoader());
        this.platename = parcel.readString();
        this.pid = parcel.readLong();
        this.top = parcel.readInt();
        this.isPraised = parcel.readInt();
        this.pdid = parcel.readLong();
        this.isFavor = parcel.readInt();
    }
    
    /**
     * createFromParcel always builds a plain Topic through the Parcel constructor.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        
        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
        
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }
        
    };
    
    /**
     * platename is written before pid here, the opposite of their declaration order. The reader
     * follows this write order, not the field layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(uid);
        dest.writeString(nick);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeLong(ctime);
        dest.writeInt(usefulnum);
        dest.writeLong(utime);
        dest.writeInt(replynum);
        dest.writeString(head);
        dest.writeList(imgs);
        dest.writeInt(topReplyTotal);
        dest.writeList(tagList);
        dest.writeString(platename);
        dest.writeLong(pid);
        dest.writeInt(top);
        dest.writeInt(isPraised);
        dest.writeLong(pdid);
        dest.writeInt(isFavor);
    }
    
}
