/*
 * Holds a user's profile fields, persisted by PussUserDao and filled from JSON by fastjson, where
 * @JSONField maps the JSON keys uid, nick, head, role and gender onto the longer field names.
 */
package com.obvinor.puss.model;

import com.alibaba.fastjson.annotation.JSONField;

public class PussUser {
	/**
	 * Primary key column in PussUserDao; a Long, so it can stay null until an insert assigns it.
	 */
	@JSONField(name="uid")
    private Long userid;

    private String username;
    
    @JSONField(name="nick")
    private String usernick;

    @JSONField(name="head")
    private String usericon;

    /**
     * An int, so a user whose JSON has no role reads back 0.
     */
    @JSONField(name="role")
    private int usertype;

    @JSONField(name="gender")
    private int usergender;

    private String userlable;

    private String usertag;

    private int userLevel;

    private String userLocation;

    public PussUser() {
    }

    public PussUser(Long userid) {
        this.userid = userid;
    }

    /**
     * The argument order matches the column order PussUserDao reads in readEntity.
     */
    public PussUser(Long userid, String username, String usernick,
    		String usericon, int usertype, int usergender,
    		String userlable, String usertag, int userLevel, String userLocation) {
        this.userid = userid;
        this.username = username;
        this.usernick = usernick;
        this.usericon = usericon;
        this.usertype = usertype;
        this.usergender = usergender;
        this.userlable = userlable;
        this.usertag = usertag;
        this.userLevel = userLevel;
        this.userLocation = userLocation;
    }
    
    /**
     * Has no column in PussUserDao, so it is never written to or read back from the database.
     */
    private String content;
    
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

    public Long getUserid() {
        return this.userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsernick() {
        return this.usernick;
    }

    public void setUsernick(String usernick) {
        this.usernick = usernick;
    }

    public String getUsericon() {
        return this.usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    /**
     * The int field is boxed on the way out, and the setter unboxes, so passing null throws a
     * NullPointerException.
     */
    public Integer getUsertype() {
        return this.usertype;
    }

    public void setUsertype(Integer usertype) {
        this.usertype = usertype;
    }

    /**
     * Same boxing as usertype: setUsergender(null) throws a NullPointerException.
     */
    public Integer getUsergender() {
        return this.usergender;
    }

    public void setUsergender(Integer usergender) {
        this.usergender = usergender;
    }

    public String getUserlable() {
        return this.userlable;
    }

    public void setUserlable(String userlable) {
        this.userlable = userlable;
    }

    public String getUsertag() {
        return this.usertag;
    }

    public void setUsertag(String usertag) {
        this.usertag = usertag;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

}
