/*
 * Serializable user account record holding identity, session token, profile fields, counters and
 * flags. Callers fill it through the full constructor, the head-only constructor or direct field
 * writes. Fields left out stay at Java defaults, except backUrl, which starts with a fixed image
 * address.
 */
package com.obvinor.puss.common.model;

import java.io.Serializable;

public class PussAccount implements Serializable {
    
    public PussAccount() {
    }
    
    /**
     * Sets only the fifteen listed fields. starLevel, device, the crown, diamond and star counts,
     * loginTime and ctime stay 0 or null.
     */
    public PussAccount(long uid, String token, String nick, String birthday, String head,
            String email, int gender, int status, String mobile, int age, int level, String tdcode,
            String city, boolean isVisitor, int hassina) {
        this.uid = uid;
        this.token = token;
        this.nick = nick;
        this.birthday = birthday;
        this.head = head;
        this.email = email;
        this.gender = gender;
        this.status = status;
        this.mobile = mobile;
        this.age = age;
        this.level = level;
        this.tdcode = tdcode;
        this.city = city;
        this.isVisitor = isVisitor;
        this.hassina = hassina;
    }
    
    /**
     * Builds an account in which only head and the preset backUrl carry values.
     */
    public PussAccount(String head) {
        this.head = head;
    }
    
    public long uid;
    
    public String token;
    
    public String nick;
    
    public String birthday;
    
    public String head;
    
    public String email;
    
    public String backUrl = "http://pic.cnr.cn/pic/shehui/20150104/W020150104233479607901.jpg";
    
    /** 性别 int */
    public int gender;
    
    public int status;
    
    /** 手机 */
    public String mobile;
    
    /** 年龄 */
    public int age;
    
    /** 用户等级 */
    public int level;

    public int starLevel;
    
    public String device;
    
    public int crowncount;
    
    public int diamondcount;
    
    public int starcount;
    
    public long loginTime;
    
    public long ctime;
    
    public String tdcode;
    
    public String city;
    
    /**
     * 是否游客账号，默认非游客
     */
    public boolean isVisitor;
    
    public int hassina;
}
